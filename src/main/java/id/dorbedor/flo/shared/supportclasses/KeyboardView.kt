/*
 * Builds a PIN keypad entirely in code as a vertical LinearLayout of horizontal rows, with each
 * cell taking an equal share of its row's width. The init block lays out eleven entries three per
 * row, then appends the delete button to the last row, so the fourth row holds a blank cell, 0 and
 * delete. Each tap is forwarded to whatever listener onClickKeyboard holds at that moment. While
 * it is null, taps do nothing.
 */
package id.dorbedor.flo.shared.supportclasses

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

/**
 * PIN keypad built in code: rows 1-3, 4-6, 7-9 and [blank] 0 [delete]. Digit taps report
 * onKeyPressed(digit), the delete key onDeletePressed().
 */
class KeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface KeyboardListener {
        fun onKeyPressed(value: String)
        fun onDeletePressed()
    }

    /**
     * Read at click time, not captured at construction, so the listener can be set or replaced
     * after the view is inflated.
     */
    var onClickKeyboard: KeyboardListener? = null

    private val deleteButton: Button

    /** Shows (true) or hides the delete key; hidden keeps its place in the grid. */
    var visibleDelete: Boolean
        get() = deleteButton.visibility == View.VISIBLE
        set(value) {
            // INVISIBLE rather than GONE keeps the cell's weight in the row, so 0 stays in the
            // middle column.
            deleteButton.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    init {
        orientation = VERTICAL
        // The empty string marks the blank cell to the left of 0; index 9 is where the fourth row
        // starts.
        val keys = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0")
        var row: LinearLayout? = null
        keys.forEachIndexed { i, key ->
            if (i % 3 == 0) row = addRow()
            // An empty key becomes a plain View with no click handler; any other key becomes a
            // button that reports its own digit.
            row?.addView(if (key.isEmpty()) View(context) else makeButton(key) { onClickKeyboard?.onKeyPressed(key) }, cell())
        }
        // Must be assigned inside init because it is a non-null val; it becomes the third cell of
        // the row holding the blank and 0.
        deleteButton = makeButton("Hapus") { onClickKeyboard?.onDeletePressed() }
        row?.addView(deleteButton, cell())
    }

    private fun addRow(): LinearLayout {
        val row = LinearLayout(context)
        row.orientation = HORIZONTAL
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        return row
    }

    /**
     * Width 0 with weight 1 splits the row equally among its three cells.
     */
    private fun cell() = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)

    private fun makeButton(text: String, onClick: () -> Unit): Button {
        val button = Button(context)
        button.text = text
        button.isAllCaps = false
        button.setOnClickListener { onClick() }
        return button
    }
}
