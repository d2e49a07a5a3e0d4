/*
 * Base activity that lets a subclass drop the window title bar; the flag from setShowToolbar is
 * read once, in onCreate.
 */
package id.dorbedor.baseapp.ui.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Window

open class BaseActivity : AppCompatActivity() {

    private var showToolbar = true

    /** Call before super.onCreate: false removes the window's title/action bar. */
    fun setShowToolbar(show: Boolean) {
        showToolbar = show
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate because window features must be requested before any
        // content is added.
        if (!showToolbar) requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
    }
}
