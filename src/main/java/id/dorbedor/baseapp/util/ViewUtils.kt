/*
 * Static view helpers for callers that want an object rather than the ViewExt extensions; hiding
 * always means GONE, never INVISIBLE, and keyboard hiding goes through Activity.hideKeyboard.
 */
package id.dorbedor.baseapp.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object ViewUtils {

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun isVisible(view: View): Boolean = view.visibility == View.VISIBLE

    fun enable(view: View) {
        view.isEnabled = true
    }

    fun disable(view: View) {
        view.isEnabled = false
    }

    fun showKeyboard(activity: Activity, editText: EditText) {
        // The field is focused first so the soft keyboard opens for it.
        editText.requestFocus()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(activity: Activity) {
        activity.hideKeyboard()
    }

    /** Sets the top margin (px) when the view sits in a layout with margins. */
    fun setTopMargin(view: View, margin: Int) {
        // If the params carry no margins, the view is left unchanged.
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.topMargin = margin
        // Reassigning layoutParams makes the view lay itself out again with the new margin.
        view.layoutParams = params
    }

    /** Height (px) of the system status bar, 0 when the system does not define it. */
    fun getStatusBarHeight(context: Context): Int {
        // Looks the platform dimension up by name; getIdentifier returns 0 when no such resource
        // exists.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Read from the current display metrics, so the value changes with screen orientation.
     */
    fun getScreenHeight(activity: Activity): Int = activity.resources.displayMetrics.heightPixels
}
