/*
 * Shows the biller categories for the type passed in the intent, with a search box that swaps the
 * list for a filtered product adapter. initBundle reads the categories and payment methods from
 * the intent and builds both adapters over the same list. The text watcher then decides which of
 * the two the RecyclerView shows. Tapping an entry opens either another instance of this screen
 * for its sub-categories or the field screen for its fields, and passes the payment methods along.
 * A RESULT_OK from either screen is handed back up the chain.
 */
package id.dorbedor.flo.screen.home.beranda.billerproduct

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import id.dorbedor.baseapp.ui.toolbar.ToolbarUtil
import id.dorbedor.baseapp.util.ViewUtils
import id.dorbedor.flo.R
import id.dorbedor.flo.model.BillerCategory
import id.dorbedor.flo.model.PaymentMethodDetail
import id.dorbedor.flo.shared.ui.base.BaseFloActivity
import kotlinx.android.synthetic.main.activity_biller_product_list.*

class BillerProductListView : BaseFloActivity() {

    private val TAG = BillerProductListView::class.java.simpleName

    /***
     * View & Variables
     */
    private var paymentMethodList: ArrayList<PaymentMethodDetail> = arrayListOf()
    // Assigned only when the intent carries PAYMENT_METHOD_PRIMARY; onActionClick passes it on to
    // whichever screen is opened next.
    private lateinit var paymentMethodPrimary : PaymentMethodDetail
    private lateinit var adapterProductList: BillerProductListAdapter
    private lateinit var adapterProduct: BillerProductAdapter
    private val textWatcherSearch = SearchTextWatcher()

    /**
     * Lifecycle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView and initBundle, since both reach views through
        // the synthetic layout properties; initView runs first so the RecyclerView has its layout
        // manager before initBundle attaches an adapter.
        setContentView(R.layout.activity_biller_product_list)
        initView()
        initBundle()
    }

    /**
     * Init View
     */
    private fun initView() {
        txtSearchProduct.addTextChangedListener(textWatcherSearch)
        imgClearSearch.setOnClickListener{
            // Clearing the text triggers afterTextChanged with length 0, which restores the
            // category list.
            txtSearchProduct.setText("")
        }
        val linearLayoutManager = LinearLayoutManager(this)
        rvBillerProductList.run {
            layoutManager = linearLayoutManager
            setHasFixedSize(true)
        }
    }

    private fun initBundle() {
        // TYPE becomes the toolbar title; newIntent always puts it, together with the category and
        // payment-method lists read below.
        val type: String = intent.getStringExtra(TYPE)
        if (intent.hasExtra(PAYMENT_METHOD_PRIMARY)) {
            paymentMethodPrimary = intent.getParcelableExtra(PAYMENT_METHOD_PRIMARY)
        }
        paymentMethodList = intent.getParcelableArrayListExtra(PAYMENT_METHOD_LIST)

        toolbar.run {
            ToolbarUtil.setupToolbar(this@BillerProductListView,
                    toolbar,
                    lblToolbarTitle,
                    type,
                    ContextCompat.getDrawable(this@BillerProductListView, R.drawable.ic_nav_back_indiepay) as Drawable)
        }
        lblToolbarTitle.setTextColor(ContextCompat.getColor(this@BillerProductListView, R.color.purple_dark))
        ViewUtils.hide(imgToolbarBg)

        // Both adapters share this one list: the category adapter serves the unfiltered view and
        // the product adapter serves search results.
        val listBillerProduct = intent.getParcelableArrayListExtra<BillerCategory>(LIST_CATEGORIES)
        adapterProductList = BillerProductListAdapter(this, listBillerProduct, object : BillerProductListAdapter.OnCategoryClickListener {
            override fun onActionClick(category: BillerCategory) {
                this@BillerProductListView.onActionClick(category)
            }
        })

        adapterProduct = BillerProductAdapter(this, listBillerProduct, object : BillerProductAdapter.OnProductClickListener {
            override fun onActionClick(category: BillerCategory) {
                this@BillerProductListView.onActionClick(category)
            }
        }, true)

        // The screen starts on the category adapter, which matches the empty search box.
        rvBillerProductList.adapter = adapterProductList
    }

    /**
     * Action Click
     */
    private fun onActionClick(category: BillerCategory) {
        // Sub-categories take priority over fields: a category with both opens a nested list, and
        // a category with neither does nothing.
        when {
            category.category.size > 0 -> {
                // Both branches use the same request code, so onActivityResult handles a purchase
                // finished in either child screen.
                startActivityForResult(BillerProductListView.newIntent(this@BillerProductListView,
                        category.type,
                        category.category,
                        paymentMethodPrimary,
                        paymentMethodList), INTENT_PURCHASE)
            }
            category.fields.size > 0 -> {
                startActivityForResult(BillerProductFieldView.newIntent(this, category, paymentMethodPrimary, paymentMethodList), INTENT_PURCHASE)
            }
        }
    }

    // A finished purchase (RESULT_OK) is passed back through every list level to the caller.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == INTENT_PURCHASE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    private inner class SearchTextWatcher : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            val len = editable.toString().length
            // Example: typing one character gives len 1, so the product adapter is shown and the
            // not-found view follows hasResults; deleting it gives len 0, which restores the
            // category list and hides both the not-found view and the clear button.
            if (len == 0) {
                rvBillerProductList.adapter = adapterProductList
                ViewUtils.hide(constSearchNotFound)
            } else {
                rvBillerProductList.adapter = adapterProduct
                ViewUtils.setVisible(constSearchNotFound, !adapterProduct.hasResults(editable.toString()))
            }
            ViewUtils.setVisible(imgClearSearch, len > 0)
        }
    }

    companion object {
        val TYPE = "type"
        val LIST_CATEGORIES = "list_categories"
        val PAYMENT_METHOD_PRIMARY = "payment_method_primary"
        val PAYMENT_METHOD_LIST = "payment_method_list"
        /**
         * Request code shared by both child screens; it is only compared in onActivityResult.
         */
        val INTENT_PURCHASE = 999

        /**
         * Intent
         */
        fun newIntent(context: Context, type: String,
                      listBillerProduct: ArrayList<BillerCategory>,
                      paymentMethodPrimary: PaymentMethodDetail,
                      paymentMethodList: ArrayList<PaymentMethodDetail>) : Intent {
            val intent = Intent(context, BillerProductListView::class.java)
            intent.putExtra(TYPE, type)
            intent.putExtra(LIST_CATEGORIES, listBillerProduct)
            intent.putExtra(PAYMENT_METHOD_PRIMARY, paymentMethodPrimary)
            intent.putExtra(PAYMENT_METHOD_LIST, paymentMethodList)
            return intent
        }
    }
}
