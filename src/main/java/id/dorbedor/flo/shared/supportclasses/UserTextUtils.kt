package id.dorbedor.flo.shared.supportclasses

import android.content.Context
import android.util.TypedValue
import android.widget.TextView
import id.dorbedor.flo.shared.prefs.getUser

/** The stored user's name ("" before registration). */
fun Context.getFullName(): String = getUser(this).name

/** Sets the text size in dp of this context's display. */
fun setTextSizeDp(context: Context, textView: TextView, sizeDp: Int) {
    // Converts dp to pixels by hand, so the size ignores the user's font scale. At density 3.0, 14
    // dp gives 42 px.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeDp * context.resources.displayMetrics.density)
}
