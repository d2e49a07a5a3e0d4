/*
 * Shows a transient red error banner. It starts GONE. showError sets the text, background and
 * visibility, then schedules hideRunnable to set it back to GONE after SHOW_MILLIS.
 */
package id.dorbedor.flo.shared.supportclasses

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView

/** Banner that shows an error message on red for [SHOW_MILLIS], then hides itself (GONE). */
class SimpleNotif @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    private val hideRunnable = Runnable { visibility = View.GONE }

    init {
        visibility = View.GONE
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        // Converts 12 dp to pixels; for example, density 2.0 gives 24 px on every side.
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
    }

    fun showError(message: String) {
        text = message
        setBackgroundColor(Color.parseColor("#D32F2F"))
        visibility = View.VISIBLE
        // Drops any pending hide, so a second error shown within 3 s stays for a full 3 s instead
        // of vanishing early.
        removeCallbacks(hideRunnable)
        postDelayed(hideRunnable, SHOW_MILLIS)
    }

    companion object {
        const val SHOW_MILLIS = 3000L
    }
}
