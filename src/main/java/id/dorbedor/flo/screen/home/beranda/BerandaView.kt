/*
 * Shows the home screen's balance card, promo link, menu grid and recent transaction history, and
 * reloads them on demand. onCreateView inflates the layout and replays cached balance, promo and
 * menu from preferences through the same success callbacks the presenter uses. It then attaches a
 * BerandaPresenter and sends network requests when a stored user has a non-empty token. Results
 * return through the BerandaInterface callbacks, each guarded by isAdded. The pending-payment flag
 * set by onSuccessListPending is shared with the label loader callback and the top-up launch, and
 * the refresh button or a return from a menu screen re-requests balance, pending payments and
 * history.
 */
package id.dorbedor.flo.screen.home.beranda

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import id.dorbedor.baseapp.supportclasses.ItemDecoration
import id.dorbedor.baseapp.ui.adapter.ClickableAdapter
import id.dorbedor.baseapp.util.convertDpToPx
import id.dorbedor.baseapp.util.currencyFormater
import id.dorbedor.baseapp.util.getScreenWidth
import id.dorbedor.baseapp.util.hide
import id.dorbedor.baseapp.util.prefContains
import id.dorbedor.baseapp.util.setWidth
import id.dorbedor.baseapp.util.show
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.baseapp.util.visibleGone
import id.dorbedor.flo.R
import id.dorbedor.flo.model.AccountHistory
import id.dorbedor.flo.model.BalanceInquiry
import id.dorbedor.flo.model.BillerPayment
import id.dorbedor.flo.model.DynamicLabel
import id.dorbedor.flo.model.Menu
import id.dorbedor.flo.model.Promo
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.model.SubCategory
import id.dorbedor.flo.model.TagihanData
import id.dorbedor.flo.screen.home.HomeView
import id.dorbedor.flo.screen.home.beranda.billerproduct.struct.PurchaseView
import id.dorbedor.flo.screen.home.beranda.rfidregister.DevicesView
import id.dorbedor.flo.screen.home.beranda.topup.TopUpView
import id.dorbedor.flo.screen.home.historytransaction.HistoryTransactionAdapter
import id.dorbedor.flo.screen.tagihan.TagihanView
import id.dorbedor.flo.shared.prefs.getBalance
import id.dorbedor.flo.shared.prefs.getMenu
import id.dorbedor.flo.shared.prefs.getPromo
import id.dorbedor.flo.shared.prefs.getUser
import id.dorbedor.flo.shared.prefs.setPending
import id.dorbedor.flo.shared.prefs.setPendingFalse
import id.dorbedor.flo.shared.supportclasses.AppLogger
import id.dorbedor.flo.shared.supportclasses.getFullName
import id.dorbedor.flo.shared.supportclasses.label.DynamicLabelLoader
import eu.amirs.JSON
import kotlinx.android.synthetic.main.fragment_beranda.view.*
import java.text.SimpleDateFormat
import java.util.Locale

class BerandaView : Fragment(), View.OnClickListener, BerandaInterface {

    private val TAG = BerandaView::class.java.simpleName

    private lateinit var viewContainer: View
    /**
     * Set only by onSuccessListPending. It is read when the dynamic label arrives and when the
     * top-up screen is launched, so it stays false until the first pending-list result.
     */
    private var hasPendingPayment: Boolean = false
    private lateinit var animRotate: Animation
    private var presenter: BerandaPresenter? = null
    private lateinit var historyTransactionAdapter: HistoryTransactionAdapter

    /**
     * Filter values passed unchanged to accountHistory. Nothing in this class reassigns them, so
     * the first load and every refresh send the same values.
     */
    private var startDate: String = ""
    private var endDate: String = ""
    private var type: String = ""
    /**
     * Raw, unformatted accountBalance from the last balance result, handed to the top-up screen.
     * It stays empty until a cached or fetched balance arrives.
     */
    private var balance: String = ""

    /**
     * Holds default values until the label loader returns, so a pending-list result that comes
     * first writes the default object's saldo texts.
     */
    private var dynamicLabel = DynamicLabel()

    /**
     * The order matters: initView creates animRotate and the list layout before initPref's
     * callbacks write to the views. Cached data is also shown before the presenter's requests can
     * overwrite it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewContainer = inflater.inflate(R.layout.fragment_beranda, container, false)
        initView()
        initPref()
        initPresenter()
        fetchDynamicLabel()
        return viewContainer
    }

    private fun initView() {
        if (activity != null) {
            val screenWidth: Int = activity!!.getScreenWidth()
            // The banner image is sized to the full screen width, and only when a host activity
            // exists.
            viewContainer.imgIndiepayBeranda.setWidth(screenWidth)
        }

        // The rotating refresh icon doubles as the progress indicator: starting it triggers
        // refreshPage, and onFinishProgress cancels it when the presenter reports completion.
        animRotate = AnimationUtils.loadAnimation(activity as Context, R.anim.rotate)
        animRotate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationStart(animation: Animation?) {
                refreshPage()
            }
        })

        viewContainer.btnRefreshBeranda.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping only starts the spin; the reload itself happens in the listener's
                // onAnimationStart.
                viewContainer.btnRefreshBeranda.startAnimation(animRotate)

            }
        })

        viewContainer.rvHistoryTransaction.layoutManager = LinearLayoutManager(activity as Context)
        viewContainer.rvHistoryTransaction.setHasFixedSize(true)


        viewContainer.lblSeeMoreTransaction.setOnClickListener(this)
        viewContainer.constLastHistory.setOnClickListener(this)
    }

    private fun initPref() {
        // Each block runs only when a value is already stored, so an empty cache leaves the views
        // untouched. It falls back to an empty model if the getter returns null.
        if (activity != null && activity!!.prefContains("balance")) {
            val balance = activity?.getBalance() ?: BalanceInquiry()
            onSuccessBalanceInquiry(balanceInquiry = balance)
        }

        if (activity != null && activity!!.prefContains("promo")) {
            val promo = activity?.getPromo() ?: Promo()
            onSuccessPromo(promoResponse = promo)
        }

        if (activity != null && activity!!.prefContains("menu")) {
            val menu = activity?.getMenu() ?: Menu()
            onSuccessMenuList(menuResponse = menu)
        }

        // getFullName reads the name from the context; with no context the label gets null text.
        viewContainer.lblUserBeranda.text = context?.getFullName()
        viewContainer.lblPaymentName.text = resources.getString(R.string.beranda_saldo_indiepay)

    }

    private fun fetchDynamicLabel() {
        // "prod" is this build's flavor, so only a dev flavor reads the dev label branch
        val branch = if ("prod" == "dev") "dynamic_label_dev" else "dynamic_label"
        DynamicLabelLoader().load(activity as Activity, branch, object : DynamicLabelLoader.LabelLoadListener {
            override fun onLoaded(result: JSON) {
                dynamicLabel = DynamicLabel(result)
                AppLogger.log(TAG, "dynamicLabel : $dynamicLabel")

                viewContainer.lblActiveWallet.text = if (hasPendingPayment) {
                    dynamicLabel.saldoNonActive
                } else {
                    dynamicLabel.saldoActive
                }
            }
        })
    }

    override fun onFinishProgress() {
        if (isAdded) {
            animRotate.cancel()
        }
    }

    override fun onSuccessBalanceInquiry(balanceInquiry: BalanceInquiry) {
        if (isAdded) {
            balance = balanceInquiry.accountBalance
            val formattedBalance = balanceInquiry.accountBalance.toDouble().currencyFormater().replace(",", "")
            viewContainer.lblPaymentAmount.text = formattedBalance
            (activity as HomeView).updateBalance(formattedBalance)
            viewContainer.progressSaldo.hide()
        }
    }

    override fun onSuccessPromo(promoResponse: Promo) {
        if (isAdded) {
            // The promo entry opens the full promo list, and shows only when there is a promo.
            viewContainer.lblPromoBeranda.text = "${resources.getString(R.string.beranda_promosi)} (${promoResponse.promos.size})"
            viewContainer.lblPromoBeranda.visibleGone(promoResponse.promos.size > 0)
            viewContainer.lblPromoBeranda.setOnClickListener {
                // The whole Promo response travels as an extra, so the promo list screen does not
                // fetch it again.
                startActivity(Intent(activity as Context, PromoView::class.java).putExtra(PromoView.LIST_PROMO, promoResponse))
            }
        }
    }

    override fun onSuccessMenuList(menuResponse: Menu) {
        if (isAdded) {
            val menuAdapter = MenuAdapter(activity as Context, menuResponse.home, "", false,
                    object : MenuAdapter.OnMenuClickListener {
                        override fun onMenuClick(menu: SubCategory) {
                            // Only three destinations are handled; any other destinationId does
                            // nothing. The request codes 998, 999 and 997 are the ones
                            // onActivityResult reacts to.
                            val destinationId = menu.destinationId

                            when {
                                destinationId == MenuAdapter.rfid() -> startActivityForResult(DevicesView.newIntent(activity as Context), 998)
                                destinationId == MenuAdapter.biller() -> startActivityForResult(TagihanView.newIntent(activity as Context, menu), 999)
                                // Passes the current raw balance and pending flag. A top-up opened
                                // before those results arrive gets an empty balance and false.
                                destinationId == MenuAdapter.topUp() -> startActivityForResult(TopUpView.newIntent(activity as Context, balance, hasPendingPayment), 997)
                            }
                        }

                    })

            viewContainer.rvBerandaMenu.context.let {
                // Menu items are laid out three per row with 5dp spacing.
                // Cached and fetched menus both land here; the spacing is added only the first time.
                if (viewContainer.rvBerandaMenu.layoutManager == null) viewContainer.rvBerandaMenu.addItemDecoration(ItemDecoration(convertDpToPx(5), convertDpToPx(5), false))
                viewContainer.rvBerandaMenu.layoutManager = GridLayoutManager(it, 3)
            }

            viewContainer.rvBerandaMenu.setHasFixedSize(true)
            viewContainer.rvBerandaMenu.adapter = menuAdapter
            viewContainer.progressMenu.visibleGone(menuResponse.home.size < 0)
        }
    }

    override fun onSuccessAccountHistory(accountHistory: AccountHistory) {
        if (isAdded) {
            // A new adapter is built on every history result, replacing the previous list rather
            // than appending to it.
            historyTransactionAdapter = HistoryTransactionAdapter(activity as Context, accountHistory.listAccountHistoryDetails, object : ClickableAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    AppLogger.log(TAG, "onItemClick ${accountHistory.listAccountHistoryDetails[position].transferType.type}")
                    // position indexes the same listAccountHistoryDetails list the adapter was
                    // built from.
                    val selectedItem = accountHistory.listAccountHistoryDetails[position]
                    val selectedData = BillerPayment()

                    with(selectedData) {
                        transactionNumber = selectedItem.transactionNumber
                        traceNumber = selectedItem.traceNumber

                        // dateString must match this pattern, or parse throws ParseException. The
                        // output adds the 'T' separator and a milliseconds part, which is always
                        // .000 because the input carries no milliseconds.
                        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(selectedItem.dateString)
                        transactionDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(date)

                        transactionStatus = selectedItem.status
                        description = selectedItem.fields
                        needReceiptInquiry = selectedItem.needReceiptInquiry
                        type = selectedItem.type
                    }

                    // isStruckUp is false because this opens an existing transaction from history.
                    startActivity(PurchaseView.newIntent(activity as Context, selectedData, isStruckUp = false))

                }
            })

            viewContainer.rvHistoryTransaction.adapter = historyTransactionAdapter

            with(viewContainer) {
                // Exactly one side shows: any entries reveal the list, the last-history row and
                // the see-more link, while zero entries shows only the placeholder.
                constLastHistory.visibleGone(accountHistory.listAccountHistoryDetails.size > 0)
                rvHistoryTransaction.visibleGone(accountHistory.listAccountHistoryDetails.size > 0)
                lblSeeMoreTransaction.visibleGone(accountHistory.listAccountHistoryDetails.size > 0)
                constNoHistoryTransaction.visibleGone(accountHistory.listAccountHistoryDetails.size == 0)

                progressBarHistory.hide()
            }
        }
    }

    override fun onSuccessListPending(response: ArrayList<TagihanData>) {
        if (isAdded) {
            AppLogger.log(TAG, "onSuccessListPending-response.size : ${response.size}")

            // For example, a response with two bills sets the flag to true, shows the warning and
            // switches the badge to the non-active background and text.
            hasPendingPayment = response.size > 0

            if (response.size > 0) {
                AppLogger.log(TAG, "onSuccessListPending-true")
                viewContainer.imgWarning.show()
                viewContainer.cvPaymentBerandaItem.setBackgroundColor(resources.getColor(R.color.background_home_cardview))
                viewContainer.lblActiveWallet.background = ContextCompat.getDrawable(activity as Context, R.drawable.bg_rounded_nonactive_wallet)
                viewContainer.lblActiveWallet.text = dynamicLabel.saldoNonActive
                AppLogger.log(TAG, "onSuccessListPending-true : ${viewContainer.lblActiveWallet.text}")


                // The flag is also saved to preferences so other screens can read it.
                context?.setPending()
            } else {
                AppLogger.log(TAG, "onSuccessListPending-false")
                viewContainer.imgWarning.hide()
                viewContainer.cvPaymentBerandaItem.setBackgroundColor(resources.getColor(R.color.white))
                viewContainer.lblActiveWallet.background = ContextCompat.getDrawable(activity as Context, R.drawable.bg_rounded_active_wallet)
                viewContainer.lblActiveWallet.text = dynamicLabel.saldoActive
                AppLogger.log(TAG, "onSuccessListPending-false : ${viewContainer.lblActiveWallet.text}")


                context?.setPendingFalse()
            }

            // The badge is shown in both branches, so it stays hidden until the first pending-list
            // result arrives.
            viewContainer.lblActiveWallet.show()
        }
    }

    override fun onFailed(statusResponse: StatusResponse) {
        if (isAdded) {
            // The failure message is shown only while the fragment is attached; nothing else in
            // the view is reset.
            activity?.toastLong(statusResponse.message)
        }
    }

    fun initPresenter() {
        // The presenter is built from the activity, so onCreateView must run only while the
        // fragment is attached.
        presenter = BerandaPresenter(activity as Context)
        presenter?.onAttach(this)

        // Without a context, the method returns after attaching the presenter and sends no
        // request. An empty or null token (as with no stored user) also skips every request.
        val user = context?.let { getUser(it) } ?: return
        val token = user.token

        // The first load sends all five requests. Promo and menu are requested only here, never on
        // refresh.
        if (token != null && token.length > 0) {
            presenter?.balanceInquiry()
            presenter?.getPromo()
            presenter?.getMenuList()
            presenter?.getPendingPayment()
            presenter?.accountHistory(0, startDate, endDate, type)
        }
    }

    override fun onPause() {
        // This pairs with onResume's onAttach, so the presenter is attached only between resume
        // and pause.
        presenter?.onDetach()
        super.onPause()
    }

    fun refreshPage() {
        AppLogger.log(TAG, "refreshPage-isAdded : $isAdded")
        if (isAdded) {
            // Each refresh builds and attaches a new presenter and sends only balance, pending and
            // history requests. Promo and menu keep their first-load values.
            presenter = BerandaPresenter(activity as Context)
            presenter?.onAttach(this)

            // The same user and token rule as in initPresenter applies here.
            val user = context?.let { getUser(it) } ?: return
            val token = user.token

            if (token != null && token.length > 0) {
                presenter?.balanceInquiry()
                presenter?.getPendingPayment()
                presenter?.accountHistory(0, startDate, endDate, type)
            }
        }
    }


    companion object {
        fun newInstance(): BerandaView {
            return BerandaView()
        }
    }

    override fun onClick(view: View?) {
        // Both the see-more link and the last-history row hand off to the host's history screen;
        // the host must be a HomeView.
        if (view == viewContainer.lblSeeMoreTransaction || view == viewContainer.constLastHistory) {
            ((activity as HomeView).toHistoryTransaction())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.log(TAG, "onActivityResult")
        when (requestCode) {
            // 997, 998 and 999 are the request codes used when the top-up, device and bill screens
            // are launched from the menu. Returning from any of these codes reloads the balance,
            // pending payments and history.
            997, 998, 999 -> {
                refreshPage()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // On the first resume this attaches again the presenter that initPresenter already
        // attached. After a refresh, it attaches the latest presenter.
        presenter?.onAttach(this)
    }

    override fun onDetach() {
        // Calling onPause here also detaches the presenter when the fragment leaves its activity,
        // even if onPause has already run.
        onPause()
        super.onDetach()
    }
}
