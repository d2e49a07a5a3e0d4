/*
 * Two presenters start their requests together when the screen attaches: one loads the pending
 * bills, the other loads the biller categories and the payment methods. Every loading signal
 * raises a shared counter and every result or error lowers it, so the progress bar hides only once
 * the count falls back to zero. Category taps rely on the payment methods already loaded and start
 * a purchase screen for a result. A successful purchase is forwarded to this screen's own caller,
 * and the screen closes.
 */
package id.dorbedor.flo.screen.tagihan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import id.dorbedor.baseapp.ui.toolbar.setupToolbar
import id.dorbedor.baseapp.util.currencyFormater
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.baseapp.util.visibleGone
import id.dorbedor.flo.R
import id.dorbedor.flo.model.BillerCategory
import id.dorbedor.flo.model.PaymentMethodDetail
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.model.SubCategory
import id.dorbedor.flo.model.TagihanData
import id.dorbedor.flo.screen.home.beranda.billerproduct.BillerProductFieldView
import id.dorbedor.flo.screen.home.beranda.billerproduct.BillerProductInterface
import id.dorbedor.flo.screen.home.beranda.billerproduct.BillerProductListAdapter
import id.dorbedor.flo.screen.home.beranda.billerproduct.BillerProductListView
import id.dorbedor.flo.screen.home.beranda.billerproduct.BillerProductPresenter
import id.dorbedor.flo.shared.ui.base.BaseFloActivity
import kotlinx.android.synthetic.main.activity_tagihan.*
import kotlinx.android.synthetic.main.item_receipt_field.view.*

/**
 * The biller menu's screen: the member's pending bills (TagihanPresenter) and the biller categories
 * of the menu's type, whose id is the type sent to getBillerCategories, with the payment methods
 * (BillerProductPresenter). A category opens the product list or the field form; a finished
 * purchase (RESULT_OK) is passed back to the caller.
 */
class TagihanView : BaseFloActivity(), TagihanInterface, BillerProductInterface {

    private lateinit var menu: SubCategory
    private lateinit var tagihanPresenter: TagihanPresenter
    private lateinit var billerPresenter: BillerProductPresenter
    // Empty until the payment method list arrives; a category tap before then shows the
    // no-payment-method toast.
    private var paymentMethods = ArrayList<PaymentMethodDetail>()
    /** Requests still running; the progress bar shows while any is. */
    private var loading = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tagihan)
        // Falls back to an empty SubCategory when the extra is missing, so the title and the id
        // come from that default.
        menu = intent.getParcelableExtra(MENU) ?: SubCategory()
        setupToolbar(toolbar, lblToolbarTitle, menu.title,
                ContextCompat.getDrawable(this, R.drawable.ic_nav_back_white) as Drawable)
        rvBillerCategory.layoutManager = LinearLayoutManager(this)
    }

    /** Attached from onStart, so coming back after a purchase reloads the pending bills too. */
    override fun onAttach() {
        // New presenters are made on every attach, because onDetach detached the previous ones.
        tagihanPresenter = TagihanPresenter(this)
        tagihanPresenter.attachView(this)
        billerPresenter = BillerProductPresenter(this)
        billerPresenter.onAttach(this)
        tagihanPresenter.loadTagihan()
        billerPresenter.getBillerCategories(menu.id)
        billerPresenter.paymentMethodList()
    }

    override fun onDetach() {
        tagihanPresenter.detachView()
        billerPresenter.onDetach()
        // The count restarts at zero for the next attach, which sends its requests again.
        loading = 0
    }

    private fun onCategoryClick(category: BillerCategory) {
        // The primary payment method pays by default; without any the purchase cannot start.
        val primary = paymentMethods.firstOrNull { it.primary } ?: paymentMethods.firstOrNull()
        // Example: for [A, B with primary set] B is picked; for [A, B] with neither flagged A is
        // picked; an empty list stops here.
        if (primary == null) {
            toastLong(getString(R.string.tagihan_no_payment_method))
            return
        }
        when {
            // Phone credit takes the number first; BillerPhoneView then picks the provider by its prefix.
            category.fields.any { it.type == "phone" } -> startActivityForResult(BillerProductFieldView.newIntent(this,
                    category, primary, paymentMethods), REQUEST_PURCHASE)
            // Reached only when no field has type phone; a category with sub-categories opens the
            // product list even if it also has fields.
            category.category.size > 0 -> startActivityForResult(BillerProductListView.newIntent(this,
                    category.type, category.category, primary, paymentMethods), REQUEST_PURCHASE)
            // A category with neither sub-categories nor fields matches no branch, and the tap
            // does nothing.
            category.fields.size > 0 -> startActivityForResult(BillerProductFieldView.newIntent(this,
                    category, primary, paymentMethods), REQUEST_PURCHASE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a finished purchase is passed up with its data; a cancelled one leaves this screen
        // open.
        if (requestCode == REQUEST_PURCHASE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    private fun startLoading() {
        // Example: if three signals raise the count to 3, the bar stays up until the third answer
        // brings it back to 0.
        loading++
        progressBarTagihan.visibleGone(true)
    }

    private fun stopLoading() {
        // Floored at zero, so a result that arrives without a matching start, for example after
        // onDetach reset the count, cannot make it negative.
        if (loading > 0) loading--
        progressBarTagihan.visibleGone(loading > 0)
    }

    // Loading signals from both presenters feed the same counter.
    override fun showLoading() = startLoading()

    override fun onProgress() = startLoading()

    override fun showTransactionPending(data: ArrayList<TagihanData>) {
        stopLoading()
        // Rows are rebuilt from scratch each time, so a reload after coming back does not
        // duplicate them.
        linPendingBills.removeAllViews()
        for (bill in data) {
            val row = LayoutInflater.from(this).inflate(R.layout.item_receipt_field, linPendingBills, false)
            row.lblFieldName.text = bill.name
            // A numeric amount is formatted with currencyFormater; any other text, such as an
            // empty amount, is shown as is after "Rp ".
            row.lblFieldValue.text = "Rp ${bill.amount.toDoubleOrNull()?.currencyFormater() ?: bill.amount}"
            linPendingBills.addView(row)
        }
        // An empty list switches the heading to the no-pending text; the rows were already cleared
        // above.
        lblPendingBills.text = getString(if (data.isEmpty()) R.string.tagihan_no_pending else R.string.tagihan_pending)
    }

    override fun onSuccessBillerCategories(categories: ArrayList<BillerCategory>) {
        stopLoading()
        rvBillerCategory.adapter = BillerProductListAdapter(this, categories, object : BillerProductListAdapter.OnCategoryClickListener {
            override fun onActionClick(category: BillerCategory) = onCategoryClick(category)
        })
    }

    override fun onSuccessPaymentMethodList(paymentMethods: ArrayList<PaymentMethodDetail>) {
        stopLoading()
        // Replaces the list by reference; later taps pick the primary method from it.
        this.paymentMethods = paymentMethods
    }

    // Bill errors take the same path, so they also lower the loading count.
    override fun showError(statusResponse: StatusResponse) = onFailed(statusResponse)

    override fun onFailed(statusResponse: StatusResponse) {
        stopLoading()
        // The count is lowered even while finishing; only the toast is skipped.
        if (!isFinishing) toastLong(statusResponse.message)
    }

    companion object {
        const val MENU = "menu"
        const val REQUEST_PURCHASE = 999

        fun newIntent(context: Context, menu: SubCategory): Intent =
                Intent(context, TagihanView::class.java).putExtra(MENU, menu)
    }
}
