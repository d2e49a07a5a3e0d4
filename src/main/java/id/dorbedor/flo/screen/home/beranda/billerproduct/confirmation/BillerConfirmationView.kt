/*
 * Builds the confirmation screen from intent extras in onCreate: the typed fields, the inquiry's
 * extra fields, the formatted total and a payment-method spinner. The spinner's choice is written
 * back into the same BillerInquiry that pay later sends. onAttach creates the payment presenter
 * and the OTP presenter, and the click handlers need both. The two presenters share one onProgress
 * and one onFailed, so either request shows the bar, disables Pay and clears the PIN when it
 * fails. A successful payment opens PurchaseView, sets RESULT_OK and closes this screen.
 */
package id.dorbedor.flo.screen.home.beranda.billerproduct.confirmation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import id.dorbedor.baseapp.ui.toolbar.setupToolbar
import id.dorbedor.baseapp.util.currencyFormater
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.baseapp.util.visibleGone
import id.dorbedor.flo.R
import id.dorbedor.flo.model.BillerCategory
import id.dorbedor.flo.model.BillerField
import id.dorbedor.flo.model.BillerInquiry
import id.dorbedor.flo.model.BillerPayment
import id.dorbedor.flo.model.PaymentMethodDetail
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.screen.home.beranda.billerproduct.inputpinotp.InputPINOTPInterface
import id.dorbedor.flo.screen.home.beranda.billerproduct.inputpinotp.InputPINOTPPresenter
import id.dorbedor.flo.screen.home.beranda.billerproduct.struct.PurchaseView
import id.dorbedor.flo.shared.ui.base.BaseFloActivity
import kotlinx.android.synthetic.main.activity_biller_confirmation.*
import kotlinx.android.synthetic.main.item_receipt_field.view.*

/**
 * Confirms a biller inquiry: shows its fields and the total, lets the member pick the payment
 * method, takes the PIN and, when asked for, an OTP (requested through InputPINOTPPresenter), then
 * pays. Success opens the receipt and returns RESULT_OK; a refusal shows the server's message.
 */
class BillerConfirmationView : BaseFloActivity(), BillerConfirmationInterface, InputPINOTPInterface {

    // lateinit and set only in onAttach, so any use before onAttach throws.
    private lateinit var presenter: BillerConfirmationPresenter
    private lateinit var otpPresenter: InputPINOTPPresenter
    // The spinner listener overwrites paymentMethodId and sofId here, and pay sends this object as
    // it stands.
    private lateinit var inquiry: BillerInquiry
    // Kept in the same order as the spinner entries, so a spinner position indexes it directly.
    private var paymentMethods = ArrayList<PaymentMethodDetail>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_biller_confirmation)
        // A missing extra falls back to an empty BillerInquiry instead of failing.
        inquiry = intent.getParcelableExtra(INQUIRY) ?: BillerInquiry()
        val category: BillerCategory = intent.getParcelableExtra(CATEGORY) ?: BillerCategory()
        setupToolbar(toolbar, lblToolbarTitle, category.title,
                ContextCompat.getDrawable(this, R.drawable.ic_nav_back_white) as Drawable)

        val fields: ArrayList<BillerField> = intent.getParcelableArrayListExtra(FIELDS) ?: ArrayList()
        // What the member typed, then the bill details the server adds (a typed value only once).
        for (field in fields) addRow(field.placeholder.ifEmpty { field.field }, field.value)
        // Matching is by value only: with "0812" typed, a server field of any name whose value is
        // "0812" is dropped. Every totalAmount field is skipped here, whatever its letter case,
        // because the total has its own label.
        inquiry.fields.filter { field -> !field.field.equals(TOTAL_AMOUNT, true) && fields.none { it.value == field.value } }
                .forEach { addRow(it.field, it.value) }
        // If the server sends several totalAmount fields the last one wins; with none, the label
        // is empty.
        val total = inquiry.fields.lastOrNull { it.field.equals(TOTAL_AMOUNT, true) }?.value ?: ""
        // A numeric total such as "150000" gets the Rp prefix and currency formatting, while
        // non-numeric text is shown unchanged.
        lblConfirmationAmount.text = total.toDoubleOrNull()?.let { "Rp ${it.currencyFormater()}" } ?: total

        initPaymentMethods()
        // On success onSuccess makes the OTP field visible, and from then on pay requires an OTP.
        btnRequestOTP.setOnClickListener { otpPresenter.requestOTPNonTransaction() }
        btnPay.setOnClickListener { pay() }
    }

    private fun addRow(name: String, value: String) {
        // The container is passed as parent so the row gets its layout params, but it is not
        // attached here; addView attaches it once.
        val row = LayoutInflater.from(this).inflate(R.layout.item_receipt_field, linConfirmationFields, false)
        row.lblFieldName.text = name
        row.lblFieldValue.text = value
        linConfirmationFields.addView(row)
    }

    /** The chosen payment method is stamped on the inquiry, as the inquiry presenter does. */
    private fun initPaymentMethods() {
        paymentMethods = intent.getParcelableArrayListExtra(PAYMENT_METHOD_LIST) ?: ArrayList()
        val primary: PaymentMethodDetail? = intent.getParcelableExtra(PAYMENT_METHOD_PRIMARY)
        // The primary method goes first unless a method with the same _id is already listed, so it
        // never appears twice.
        if (primary != null && paymentMethods.none { it._id == primary._id }) paymentMethods.add(0, primary)
        spPaymentMethod.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, paymentMethods.map { it.name })
        // Preselects the method whose _id equals the inquiry's sofId. When none matches,
        // indexOfFirst gives -1 and maxOf turns that into the first entry.
        if (paymentMethods.isNotEmpty()) spPaymentMethod.setSelection(maxOf(0, paymentMethods.indexOfFirst { it._id == inquiry.sofId }))
        spPaymentMethod.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Both ids are copied so that the payment goes out with the method the spinner
                // shows.
                inquiry.paymentMethodId = paymentMethods[position].paymentMethod
                inquiry.sofId = paymentMethods[position]._id
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    private fun pay() {
        val pin = txtConfirmationPIN.text.toString()
        val otp = txtConfirmationOTP.text.toString()
        when {
            // Only the length is checked, so any six characters pass.
            pin.length != PIN_LENGTH -> toastLong(getString(R.string.register_input_pin_please))
            // An OTP is required only while its field is visible, which onSuccess makes it after
            // an OTP was sent.
            txtConfirmationOTP.visibility == View.VISIBLE && otp.isEmpty() -> toastLong(getString(R.string.confirmation_input_otp))
            else -> presenter.billerPayment(inquiry, pin, otp)
        }
    }

    override fun onAttach() {
        presenter = BillerConfirmationPresenter(this)
        presenter.onAttach(this)
        otpPresenter = InputPINOTPPresenter(this)
        otpPresenter.onAttach(this)
    }

    override fun onDetach() {
        presenter.onDetach()
        otpPresenter.onDetach()
    }

    // Serves both interfaces, so an OTP request also disables Pay until onFinishProgress.
    override fun onProgress() {
        progressBarConfirmation.visibleGone(true)
        btnPay.isEnabled = false
    }

    override fun onFinishProgress() {
        progressBarConfirmation.visibleGone(false)
        btnPay.isEnabled = true
    }

    /** The OTP was sent: its field shows and is required for the payment. */
    override fun onSuccess() {
        onFinishProgress()
        txtConfirmationOTP.visibleGone(true)
        txtConfirmationOTP.requestFocus()
        toastLong(getString(R.string.input_otp_sent))
    }

    override fun onSuccessTicketConfirmation(billerPayment: BillerPayment) {
        onFinishProgress()
        // isStruckUp = true makes the receipt show the success header.
        startActivity(PurchaseView.newIntent(this, billerPayment, isStruckUp = true))
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onFailed(statusResponse: StatusResponse) {
        onFinishProgress()
        // Any failure, from either presenter, clears the PIN so it must be typed again; the OTP
        // text is kept.
        txtConfirmationPIN.setText("")
        // No toast is shown when the activity is already finishing.
        if (!isFinishing) toastLong(statusResponse.message)
    }

    companion object {
        const val INQUIRY = "inquiry"
        const val PAYMENT_METHOD_PRIMARY = "payment_method_primary"
        const val PAYMENT_METHOD_LIST = "payment_method_list"
        const val CATEGORY = "category"
        const val FIELDS = "fields"
        private const val TOTAL_AMOUNT = "totalAmount"
        private const val PIN_LENGTH = 6

        /**
         * The keys must match the reads in onCreate and initPaymentMethods. The primary method
         * travels apart from the list and is merged into it there.
         */
        fun newIntent(context: Context, billerInquiry: BillerInquiry, paymentMethodPrimary: PaymentMethodDetail,
                      paymentMethodList: ArrayList<PaymentMethodDetail>, category: BillerCategory,
                      fields: ArrayList<BillerField>): Intent =
                Intent(context, BillerConfirmationView::class.java)
                        .putExtra(INQUIRY, billerInquiry)
                        .putExtra(PAYMENT_METHOD_PRIMARY, paymentMethodPrimary)
                        .putParcelableArrayListExtra(PAYMENT_METHOD_LIST, paymentMethodList)
                        .putExtra(CATEGORY, category)
                        .putParcelableArrayListExtra(FIELDS, fields)
    }
}
