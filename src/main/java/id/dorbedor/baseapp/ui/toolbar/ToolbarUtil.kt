package id.dorbedor.baseapp.ui.toolbar

import android.app.Activity
import android.graphics.drawable.Drawable
import android.widget.TextView
import android.widget.Toolbar

/**
 * Sets up a layout Toolbar (not as the window's action bar): the text goes into [title] when given,
 * otherwise into the Toolbar's own title when [showTitle]; a non-null [icon] becomes the navigation
 * icon, whose tap calls activity.onBackPressed().
 */
object ToolbarUtil {
    fun setupToolbar(activity: Activity, toolbar: Toolbar, title: TextView?, text: String, icon: Drawable?, showTitle: Boolean = true) {
        if (title != null) title.text = text
        // Cleared when a separate TextView is given, so the text is never shown twice.
        toolbar.title = if (title == null && showTitle) text else null
        if (icon != null) {
            toolbar.navigationIcon = icon
            // Without an icon no listener is set, and any earlier navigation icon stays.
            toolbar.setNavigationOnClickListener { activity.onBackPressed() }
        }
    }
}

/**
 * Uses the default showTitle of true, so the Toolbar's own title shows when no TextView is given.
 */
fun Activity.setupToolbar(toolbar: Toolbar, title: TextView?, text: String, icon: Drawable?) {
    ToolbarUtil.setupToolbar(this, toolbar, title, text, icon)
}
