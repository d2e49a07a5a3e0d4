/*
 * Reads one BillerPayment from the intent and draws its receipt rows with showReceipt, which
 * rebuilds the rows from scratch on every call. onAttach may start a receipt inquiry. Its reply
 * merges into the same payment object and redraws, and it sets a flag so the inquiry is not
 * repeated on a later onAttach.
 */
package id.dorbedor.flo.screen.home.beranda.billerproduct.struct

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import id.dorbedor.baseapp.ui.toolbar.setupToolbar
import id.dorbedor.baseapp.util.dateFormat
import id.dorbedor.baseapp.util.saveScreenshotScrollToDevice
import id.dorbedor.baseapp.util.shareImage
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.baseapp.util.visibleGone
import id.dorbedor.flo.R
import id.dorbedor.flo.model.BillerPayment
import id.dorbedor.flo.model.InquiryField
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.shared.ui.base.BaseFloActivity
import kotlinx.android.synthetic.main.activity_purchase.*
import kotlinx.android.synthetic.main.item_receipt_field.view.*

/**
 * The receipt of a transaction: right after a payment ([IS_STRUCK_UP]) or opened from the history.
 * Where the transaction needs it (needReceiptInquiry) the receipt lines are fetched first. Share
 * saves a screenshot of the receipt and shares it through the FileProvider.
 */
class PurchaseView : BaseFloActivity(), PurchaseInterface {

    private lateinit var presenter: PurchasePresenter
    private lateinit var payment: BillerPayment
    // Becomes true only after a receipt inquiry succeeds; a failed inquiry leaves it false, so the
    // next onAttach tries again.
    private var inquired = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        // A missing extra gives an empty BillerPayment rather than a crash.
        payment = intent.getParcelableExtra(BILLER_PAYMENT) ?: BillerPayment()
        val isStruckUp = intent.getBooleanExtra(IS_STRUCK_UP, false)
        setupToolbar(toolbar, lblToolbarTitle, getString(R.string.purchase_title),
                ContextCompat.getDrawable(this, R.drawable.ic_nav_back_white) as Drawable)
        lblPurchaseHeader.text = getString(if (isStruckUp) R.string.purchase_success else R.string.purchase_detail)
        showReceipt()
        btnSharePurchase.setOnClickListener {
            // When saveScreenshotScrollToDevice returns null, nothing is shared and the failure
            // toast is shown instead.
            saveScreenshotScrollToDevice(svPurchase)?.let { shareImage(it, getString(R.string.purchase_share)) }
                    ?: toastLong(getString(R.string.purchase_share_failed))
        }
    }

    override fun onAttach() {
        presenter = PurchasePresenter(this)
        presenter.onAttach(this)
        // Only payments flagged needReceiptInquiry fetch lines, and only until one fetch has
        // succeeded.
        if (payment.needReceiptInquiry && !inquired) presenter.receiptInquiry(payment)
    }

    override fun onDetach() {
        presenter.onDetach()
    }

    private fun showReceipt() {
        // Any parse failure falls back to showing the raw transactionDate text.
        val date = try {
            dateFormat(payment.transactionDate, "yyyy-MM-dd'T'HH:mm:ss.SSS", "dd MMM yyyy HH:mm")
        } catch (e: Exception) {
            payment.transactionDate
        }
        // Transaction number, date and status always come first, followed by description and then
        // receiptFields.
        val lines = arrayListOf(
                InquiryField(getString(R.string.purchase_transaction_number), payment.transactionNumber),
                InquiryField(getString(R.string.purchase_date), date),
                InquiryField(getString(R.string.purchase_status), payment.transactionStatus))
        lines.addAll(payment.description)
        lines.addAll(payment.receiptFields)

        // The old rows are removed first because showReceipt runs again after the inquiry.
        linPurchaseFields.removeAllViews()
        // Lines equal in both name and value show once; lines with the same name but different
        // values are both kept.
        for (line in lines.distinctBy { it.field to it.value }) {
            val row = LayoutInflater.from(this).inflate(R.layout.item_receipt_field, linPurchaseFields, false)
            row.lblFieldName.text = line.field
            row.lblFieldValue.text = line.value
            linPurchaseFields.addView(row)
        }
    }

    override fun onProgress() {
        progressBarPurchase.visibleGone(true)
    }

    override fun onFinishProgress() {
        progressBarPurchase.visibleGone(false)
    }

    override fun onSuccessReceiptInquiry(billerPayment: BillerPayment) {
        onFinishProgress()
        inquired = true
        // The receipt lines are replaced outright. The status changes only when the server sends a
        // non-empty one; otherwise the original status stays.
        payment.receiptFields = billerPayment.receiptFields
        if (billerPayment.transactionStatus.isNotEmpty()) payment.transactionStatus = billerPayment.transactionStatus
        showReceipt()
    }

    override fun onFailed(statusResponse: StatusResponse) {
        onFinishProgress()
        if (!isFinishing) toastLong(statusResponse.message)
    }

    companion object {
        const val BILLER_PAYMENT = "biller_payment"
        const val IS_STRUCK_UP = "is_struck_up"

        fun newIntent(context: Context, billerPayment: BillerPayment, isStruckUp: Boolean): Intent =
                Intent(context, PurchaseView::class.java)
                        .putExtra(BILLER_PAYMENT, billerPayment)
                        .putExtra(IS_STRUCK_UP, isStruckUp)
    }
}
