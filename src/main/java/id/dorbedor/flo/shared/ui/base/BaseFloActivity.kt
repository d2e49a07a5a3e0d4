package id.dorbedor.flo.shared.ui.base

import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import id.dorbedor.baseapp.ui.base.BaseActivity

/**
 * Base of the app's screens. Lifecycle hooks: onAttach() runs from onStart and onDetach() from
 * onDestroy, so a request that ends while the screen is stopped still reaches it (screens that also
 * attach in onResume simply attach again).
 */
open class BaseFloActivity : BaseActivity() {

    private var backAnimation = false
    private var statusBarTransparent = true
    private var logoutState = false
    private var backPressedEnabled = true

    /**
     * statusBarTransparent is read here, so setStatusBarTransparent only takes effect if called
     * before this runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (statusBarTransparent) window.statusBarColor = Color.TRANSPARENT
    }

    override fun onStart() {
        super.onStart()
        onAttach()
    }

    override fun onDestroy() {
        // onDetach runs before super.onDestroy, so subclasses detach while the activity is still
        // intact.
        onDetach()
        super.onDestroy()
    }

    open fun onAttach() {}

    open fun onDetach() {}

    /** true shows the progress state (window ignores touches), false hides it. */
    fun showProgress(show: Boolean) {
        // The window takes no touches while this flag is set. Every show(true) needs a matching
        // false, or the screen stays unresponsive.
        if (show) window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /** When true, finishing plays the slide-back transition. */
    fun setBackAnimation(enable: Boolean) {
        backAnimation = enable
    }

    /** Call before super.onCreate; true (default) makes the status bar transparent. */
    fun setStatusBarTransparent(transparent: Boolean) {
        statusBarTransparent = transparent
    }

    /** In logout state, back leaves the app (closes every screen of the task) instead of going back. */
    fun setLogoutState(isLogout: Boolean) {
        logoutState = isLogout
    }

    /** Whether back is allowed; when false, back presses are ignored. */
    fun setBackPressed(enable: Boolean) {
        backPressedEnabled = enable
    }

    override fun onBackPressed() {
        // When disabled, back does nothing, even in logout state.
        if (!backPressedEnabled) return
        // finishAffinity closes every activity of this task below this one too.
        if (logoutState) finishAffinity() else super.onBackPressed()
    }

    override fun finish() {
        super.finish()
        // Called right after finish, so the slide transition replaces the default exit animation
        // for this screen.
        if (backAnimation) overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }
}
