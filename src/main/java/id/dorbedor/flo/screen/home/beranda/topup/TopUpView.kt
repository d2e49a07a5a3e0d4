/*
 * Two presenters drive this screen and share one progress bar and one error path. onAttach loads
 * the payment methods, and showPaymentMethods turns them into the spinner of sources. The spinner
 * position picks from sources for top-up, link and unlink. Each change to a source ends in
 * onSourceOfFundChanged, which reloads the list. A successful top-up updates the balance shown and
 * sets RESULT_OK.
 */
package id.dorbedor.flo.screen.home.beranda.topup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.ArrayAdapter
import eu.amirs.JSON
import id.dorbedor.baseapp.ui.toolbar.setupToolbar
import id.dorbedor.baseapp.util.currencyFormater
import id.dorbedor.baseapp.util.generateTraceNumber
import id.dorbedor.baseapp.util.getString
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.baseapp.util.visibleGone
import id.dorbedor.flo.R
import id.dorbedor.flo.model.PaymentMethodDetail
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.screen.home.paymentmethod.PaymentMethodInterface
import id.dorbedor.flo.screen.home.paymentmethod.PaymentMethodPresenter
import id.dorbedor.flo.screen.home.paymentmethod.PaymentMethodView
import id.dorbedor.flo.shared.ui.base.BaseFloActivity
import kotlinx.android.synthetic.main.activity_top_up.*

/**
 * Top-up: shows the balance and pending state it is given, tops the balance up from a chosen linked
 * source of fund (listed by PaymentMethodPresenter; the balance itself is left out), adds a debit
 * card virtual account, links or unlinks the chosen source, and leads to BankTransferView.
 * RESULT_OK once the balance changed.
 */
class TopUpView : BaseFloActivity(), TopUpInterface, PaymentMethodInterface {

    private lateinit var presenter: TopUpPresenter
    private lateinit var paymentMethodPresenter: PaymentMethodPresenter
    // Replaced on every load of the payment methods; the spinner position indexes it directly.
    private var sources = ArrayList<PaymentMethodDetail>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top_up)
        setupToolbar(toolbar, lblToolbarTitle, getString(R.string.topup_title),
                ContextCompat.getDrawable(this, R.drawable.ic_nav_back_white) as Drawable)
        // A missing extra shows an empty balance.
        showBalance(intent.getStringExtra(BALANCE) ?: "")
        lblTopUpPending.visibleGone(intent.getBooleanExtra(HAS_PENDING, false))

        btnTopUp.setOnClickListener { topUp() }
        btnAddSourceOfFund.setOnClickListener { presenter.sourceOfFundAdd(PaymentMethodView.DEBIT_CARD) }
        btnLinkSourceOfFund.setOnClickListener {
            // A non-numeric _id is sent as 0.
            selectedSource()?.let { paymentMethodPresenter.sofBalanceLinkage(it._id.toIntOrNull() ?: 0) }
        }
        btnUnlinkSourceOfFund.setOnClickListener {
            selectedSource()?.let { presenter.unlinkEcash(it._id.toIntOrNull() ?: 0) }
        }
        btnBankTransfer.setOnClickListener { startActivity(BankTransferView.newIntent(this)) }
    }

    override fun onAttach() {
        presenter = TopUpPresenter(this)
        presenter.onAttach(this)
        paymentMethodPresenter = PaymentMethodPresenter(this)
        paymentMethodPresenter.onAttach(this)
        // The first load of the sources; every change of a source calls this again.
        paymentMethodPresenter.paymentMethodList()
    }

    override fun onDetach() {
        presenter.onDetach()
        paymentMethodPresenter.onDetach()
    }

    /** Balance is the plain number as text; anything else is shown as given. */
    private fun showBalance(balance: String) {
        lblTopUpBalance.text = balance.toDoubleOrNull()?.let { "Rp ${it.currencyFormater()}" } ?: balance
    }

    private fun selectedSource(): PaymentMethodDetail? {
        // When the spinner has no selection its position is -1, and getOrNull turns that into
        // null, which shows the toast.
        val source = sources.getOrNull(spSourceOfFund.selectedItemPosition)
        if (source == null) toastLong(getString(R.string.topup_choose_source))
        return source
    }

    private fun topUp() {
        // Empty or non-integer text, or a number too large for Int, parses to 0 and is refused.
        val amount = txtTopUpAmount.text.toString().toIntOrNull() ?: 0
        if (amount <= 0) {
            toastLong(getString(R.string.topup_invalid_amount))
            return
        }
        val source = selectedSource() ?: return
        // A non-numeric paymentMethod is sent as 0, and every tap gets a fresh trace number.
        presenter.topupEcash(source.paymentMethod.toIntOrNull() ?: 0, source.sofNumber, amount,
                generateTraceNumber(), source.sofToken)
    }

    private fun finishLoading() {
        progressBarTopUp.visibleGone(false)
    }

    override fun showLoading() {
        progressBarTopUp.visibleGone(true)
    }

    override fun showPaymentMethods(paymentMethods: ArrayList<PaymentMethodDetail>) {
        finishLoading()
        // Every method flagged primary is dropped, so the spinner can be empty even when methods
        // were returned.
        sources = paymentMethods.filterNot { it.primary }.toCollection(ArrayList())
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item,
                sources.map { if (it.sofNumber.isEmpty()) it.name else "${it.name} - ${it.sofNumber}" })
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spSourceOfFund.adapter = adapter
    }

    /** The balance moved: the new balance comes back as "accountBalance" when the server sends it. */
    override fun onTopupSuccess(response: JSON) {
        finishLoading()
        // An empty value leaves the balance already shown unchanged.
        response.getString("accountBalance").takeIf { it.isNotEmpty() }?.let { showBalance(it) }
        txtTopUpAmount.setText("")
        toastLong(getString(R.string.topup_success))
        // Set on each success, so the caller knows the balance changed even if the new balance was
        // not sent.
        setResult(Activity.RESULT_OK)
    }

    override fun onSourceOfFundAddSuccess(response: JSON) = onSourceOfFundChanged(R.string.topup_source_added)

    // Adding a source ends the same way whether the TopUpPresenter callback or the
    // PaymentMethodPresenter callback reports it.
    override fun onSourceOfFundAdded(response: JSON) = onSourceOfFundChanged(R.string.topup_source_added)

    override fun onUnlinkSuccess(response: JSON) = onSourceOfFundChanged(R.string.topup_source_unlinked)

    // Linking through PaymentMethodPresenter also reloads the list.
    override fun showLinkage(linkage: JSON) = onSourceOfFundChanged(R.string.payment_method_linked)

    /** Reloads the sources so the list shows the change. */
    private fun onSourceOfFundChanged(message: Int) {
        finishLoading()
        toastLong(getString(message))
        // The reload's showPaymentMethods rebuilds sources and the spinner adapter.
        paymentMethodPresenter.paymentMethodList()
    }

    override fun onError(statusResponse: StatusResponse) {
        finishLoading()
        // No toast is shown once the activity is finishing.
        if (!isFinishing) toastLong(statusResponse.message)
    }

    companion object {
        const val BALANCE = "balance"
        const val HAS_PENDING = "has_pending"

        fun newIntent(context: Context, balance: String, hasPending: Boolean): Intent =
                Intent(context, TopUpView::class.java)
                        .putExtra(BALANCE, balance)
                        .putExtra(HAS_PENDING, hasPending)
    }
}
