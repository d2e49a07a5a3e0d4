/*
 * Lists the member's payment methods and lets them add a debit card or link a source, all through
 * PaymentMethodPresenter. The presenter is created and asked for the list in the onAttach override
 * of BaseFloActivity, and it is released in onDetach. Each successful add or link asks for the
 * list again, and showPaymentMethods then rebuilds the rows in linPaymentMethods from scratch.
 * Errors hide the spinner and show the server's message.
 */
package id.dorbedor.flo.screen.home.paymentmethod

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import eu.amirs.JSON
import id.dorbedor.baseapp.ui.toolbar.setupToolbar
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.baseapp.util.visibleGone
import id.dorbedor.flo.R
import id.dorbedor.flo.model.PaymentMethodDetail
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.shared.ui.base.BaseFloActivity
import kotlinx.android.synthetic.main.activity_payment_method.*
import kotlinx.android.synthetic.main.item_payment_method.view.*

/**
 * The member's payment methods (sources of fund). A debit card is added with the number and name
 * typed above the list; a source not linked yet is linked from its row. The list reloads after each.
 */
class PaymentMethodView : BaseFloActivity(), PaymentMethodInterface {

    // Assigned in onAttach rather than in onCreate.
    private lateinit var presenter: PaymentMethodPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_method)
        setupToolbar(toolbar, lblToolbarTitle, getString(R.string.payment_method_title),
                ContextCompat.getDrawable(this, R.drawable.ic_nav_back_white) as Drawable)
        btnAddDebitCard.setOnClickListener { addDebitCard() }
    }

    override fun onAttach() {
        presenter = PaymentMethodPresenter(this)
        presenter.onAttach(this)
        presenter.paymentMethodList()
    }

    override fun onDetach() {
        presenter.onDetach()
    }

    private fun addDebitCard() {
        val number = txtSourceOfFundNumber.text.toString().trim()
        // Only the number is required locally. The name is sent as typed, trimmed, and may be
        // empty.
        if (number.isEmpty()) {
            toastLong(getString(R.string.payment_method_fill_number))
            return
        }
        presenter.sourceOfFundAdd(DEBIT_CARD, number, txtSourceOfFundName.text.toString().trim())
    }

    override fun showLoading() {
        progressBarPaymentMethod.visibleGone(true)
    }

    override fun showPaymentMethods(paymentMethods: ArrayList<PaymentMethodDetail>) {
        progressBarPaymentMethod.visibleGone(false)
        // Old rows are removed first so that a reload does not duplicate them.
        linPaymentMethods.removeAllViews()
        for (method in paymentMethods) {
            val row = LayoutInflater.from(this).inflate(R.layout.item_payment_method, linPaymentMethods, false)
            // The primary method's name is wrapped in the payment_method_primary string; other
            // methods show the bare name.
            row.lblPaymentMethodName.text = if (method.primary) getString(R.string.payment_method_primary, method.name) else method.name
            row.lblPaymentMethodNumber.text = method.sofNumber
            // The balance (primary) needs no linkage; a linked source carries its sofToken.
            row.btnLinkBalance.visibleGone(!method.primary && method.sofToken.isEmpty())
            row.btnLinkBalance.setOnClickListener { presenter.sofBalanceLinkage(method._id.toIntOrNull() ?: 0) }
            linPaymentMethods.addView(row)
        }
    }

    override fun onSourceOfFundAdded(response: JSON) {
        // The fields are cleared only on success, so after an error the typed number stays for
        // another try.
        txtSourceOfFundNumber.setText("")
        txtSourceOfFundName.setText("")
        toastLong(getString(R.string.topup_source_added))
        // Reloads the list so the new source appears, and the same happens after a linkage.
        presenter.paymentMethodList()
    }

    override fun showLinkage(linkage: JSON) {
        toastLong(getString(R.string.payment_method_linked))
        presenter.paymentMethodList()
    }

    override fun onError(statusResponse: StatusResponse) {
        progressBarPaymentMethod.visibleGone(false)
        // No toast is shown once the activity is closing.
        if (!isFinishing) toastLong(statusResponse.message)
    }

    companion object {
        /** Payment method id of a debit card, the kind of source of fund a member can add. */
        const val DEBIT_CARD = 2

        fun newIntent(context: Context): Intent = Intent(context, PaymentMethodView::class.java)
    }
}
