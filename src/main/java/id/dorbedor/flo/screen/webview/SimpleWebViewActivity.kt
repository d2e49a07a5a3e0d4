package id.dorbedor.flo.screen.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import id.dorbedor.flo.shared.ui.base.BaseFloActivity

/**
 * Shows a web page under its title in the window's bar. Full screen drops the bar and the status
 * bar. With the navigation bar, the bar has an up arrow and back goes back through the visited
 * pages first. With pull to refresh, dragging down from the top of the page reloads it.
 */
class SimpleWebViewActivity : BaseFloActivity() {

    private lateinit var webView: WebView
    private var isEnableNavigationBar = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        val isFullScreen = intent.getBooleanExtra(IS_FULL_SCREEN, false)
        // Both the toolbar choice and the flag depend on the same extra, read before
        // super.onCreate runs.
        setShowToolbar(!isFullScreen)
        super.onCreate(savedInstanceState)
        // FLAG_FULLSCREEN also hides the status bar.
        if (isFullScreen) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        isEnableNavigationBar = intent.getBooleanExtra(IS_ENABLE_NAVIGATION_BAR, false)
        title = intent.getStringExtra(TITLE) ?: ""
        // Without an action bar, no up arrow is shown.
        actionBar?.setDisplayHomeAsUpEnabled(isEnableNavigationBar)

        webView = WebView(this)
        // Links open inside this screen rather than in a browser.
        webView.webViewClient = WebViewClient()
        setContentView(webView)

        if (intent.getBooleanExtra(IS_ENABLE_PULL_TO_REFRESH, false)) {
            // For example, at density 2.0 the pull must exceed 80 × 2 = 160 px.
            val pullDistance = PULL_DISTANCE_DP * resources.displayMetrics.density
            var downY = 0f
            webView.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> downY = event.y
                    // The page reloads only if it was scrolled to the top and the finger ended
                    // more than pullDistance below where it went down.
                    MotionEvent.ACTION_UP -> if (webView.scrollY == 0 && event.y - downY > pullDistance) webView.reload()
                }
                // Returning false leaves the touch to the WebView, so scrolling and links keep
                // working.
                false
            }
        }
        webView.loadUrl(intent.getStringExtra(URL) ?: "")
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            // The up arrow behaves exactly like back, history included.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Without the navigation bar, back closes the screen even when pages were visited.
        if (isEnableNavigationBar && webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    companion object {
        private const val TITLE = "title"
        private const val URL = "url"
        private const val IS_FULL_SCREEN = "is_full_screen"
        private const val IS_ENABLE_NAVIGATION_BAR = "is_enable_navigation_bar"
        private const val IS_ENABLE_PULL_TO_REFRESH = "is_enable_pull_to_refresh"
        private const val PULL_DISTANCE_DP = 80

        fun newIntent(
            context: Context,
            title: String,
            url: String,
            isFullScreen: Boolean,
            isEnableNavigationBar: Boolean,
            isEnablePullToRefresh: Boolean = false
        ): Intent = Intent(context, SimpleWebViewActivity::class.java)
            .putExtra(TITLE, title)
            .putExtra(URL, url)
            .putExtra(IS_FULL_SCREEN, isFullScreen)
            .putExtra(IS_ENABLE_NAVIGATION_BAR, isEnableNavigationBar)
            .putExtra(IS_ENABLE_PULL_TO_REFRESH, isEnablePullToRefresh)
    }
}
