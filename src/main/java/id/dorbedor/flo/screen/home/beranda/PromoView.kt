/*
 * Shows the promotions passed in by the launching intent and opens a tapped promotion in an in-app
 * web view. onCreate sets the layout, then initView configures the toolbar and gives the list its
 * layout manager. After that, initBundle reads the Promo parcelable and attaches a PromoAdapter.
 * Without the LIST_PROMO extra, no adapter is set and the list stays empty.
 */
package id.dorbedor.flo.screen.home.beranda

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.widget.TextView
import id.dorbedor.baseapp.ui.toolbar.setupToolbar
import id.dorbedor.flo.R
import id.dorbedor.flo.model.Promo
import id.dorbedor.flo.model.PromoItem
import id.dorbedor.flo.screen.webview.SimpleWebViewActivity
import id.dorbedor.flo.shared.ui.base.BaseFloActivity
import kotlinx.android.synthetic.main.activity_promo.*

class PromoView : BaseFloActivity() {

    private val tag = PromoView::class.java.simpleName

    // Assigned only when the intent carries the extra, so reading it in any other case throws.
    private lateinit var promo: Promo

    companion object {
        /**
         * Intent extra key under which callers must put the Promo parcelable.
         */
        val LIST_PROMO = "list_promo"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promo)
        initView()
        initBundle()
    }

    private fun initView() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        val toolbartitle: TextView = findViewById(R.id.lblToolbarTitle)
        // The title is upper-cased with the device's default locale.
        val title = resources.getString(R.string.beranda_promosi).toUpperCase()
        // If getDrawable returns null, this cast throws.
        val icon = ContextCompat.getDrawable(this, R.drawable.ic_nav_back_indiepay) as Drawable
        setupToolbar(toolbar, toolbartitle, title, icon)

        rvPromo.layoutManager = LinearLayoutManager(this)
        // Tells RecyclerView that its size does not depend on the adapter's contents, which lets
        // it skip re-measuring when items change.
        rvPromo.setHasFixedSize(true)
    }

    private fun initBundle() {
        if (intent.hasExtra(LIST_PROMO)) {
            promo = intent.getParcelableExtra<Promo>(LIST_PROMO)
            val promos = promo.promos

            val adapter = PromoAdapter(this, promos, object : PromoAdapter.PromoItemClickListener {
                override fun onItemClick(promoItem: PromoItem) {
                    // Opens the promotion's URL titled with its name, not full screen, with the
                    // navigation bar and pull-to-refresh enabled.
                    startActivity(
                        SimpleWebViewActivity.newIntent(
                            this@PromoView,
                            promoItem.title,
                            promoItem.url,
                            isFullScreen = false,
                            isEnableNavigationBar = true,
                            isEnablePullToRefresh = true
                        )
                    )

                }
            })
            rvPromo.adapter = adapter
        }
    }

    override fun onBackPressed() {
        // The back animation flag is set before the superclass call finishes the activity.
        setBackAnimation(true)
        super.onBackPressed()
    }
}
