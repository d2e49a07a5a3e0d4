/*
 * Loads the home screen's data (balance, menu, promotions, account history and pending payments)
 * through ServerApi and passes each result to the attached view. Every API callback is posted to
 * the main looper, where the result is either delivered to the view's success method or sent to
 * onFailed. Balance, menu and promo results are also written to preferences before the view sees
 * them. The view is held as a nullable field, so callbacks that arrive after onDetach still save
 * data and release the dispatch group but reach no screen.
 */
package id.dorbedor.flo.screen.home.beranda

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.baseapp.supportclasses.DispatchGroup
import id.dorbedor.baseapp.ui.base.BasePresenter
import id.dorbedor.flo.model.networking.ServerApi
import id.dorbedor.flo.shared.prefs.saveBalance
import id.dorbedor.flo.shared.prefs.saveMenu
import id.dorbedor.flo.shared.prefs.savePromo
import id.dorbedor.flo.shared.supportclasses.AppLogger

/**
 * Every request does enter before calling the API and leave once its result is handled, so
 * onFinishProgress runs after all outstanding requests have finished, whether each succeeded or failed.
 */
class BerandaPresenter(private val context: Context) : BasePresenter<BerandaInterface> {
    private var view: BerandaInterface? = null
    /**
     * Created only in onAttach, so calling any request before attaching throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var api: ServerApi
    private val tag = BerandaPresenter::class.java.simpleName
    private val dispatchGroup = DispatchGroup()
    override fun onAttach(view: BerandaInterface) {
        this.view = view
        api = ServerApi(context)
        // Reads the field, so a detached view is not called; attaching again after the requests
        // have ended runs it for the new view.
        dispatchGroup.notify(Runnable { this.view?.onFinishProgress() })
    }

    override fun onDetach() {
        view = null
    }

    fun balanceInquiry() {
        dispatchGroup.enter()
        api.balanceInquiry { response, status ->
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess) {
                    // The balance is saved before the view check, so it is stored even when no
                    // view is attached.
                    saveBalance(context, response)
                    view?.onSuccessBalanceInquiry(response)
                } else {
                    view?.onFailed(status)
                }
                // Must run on both branches; a missing leave would keep onFinishProgress from ever
                // firing.
                dispatchGroup.leave()
            }
        }
    }

    fun getMenuList() {
        dispatchGroup.enter()
        api.getMenuList { menu, status ->
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess) {
                    // Logs how many home menu entries arrived, under the class-name tag.
                    AppLogger.log(tag, "getMenuList : ${menu.home.size}")
                    saveMenu(context, menu)
                    view?.onSuccessMenuList(menu)
                } else {
                    view?.onFailed(status)
                }
                dispatchGroup.leave()
            }
        }
    }

    fun getPromo() {
        dispatchGroup.enter()
        api.getPromo { promo, status ->
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess) {
                    savePromo(context, promo)
                    view?.onSuccessPromo(promo)
                } else {
                    view?.onFailed(status)
                }
                dispatchGroup.leave()
            }
        }
    }

    /**
     * With only a page given, the call asks for that page with 10 rows and empty strings for the
     * date and type filters. For example, accountHistory(2) sends page 2 with page size 10. The
     * api receives the arguments in the order page, pagesize, dateFrom, dateTo, type.
     */
    fun accountHistory(
        page: Int,
        dateFrom: String = "",
        dateTo: String = "",
        type: String = "",
        pagesize: Int = 10
    ) {
        dispatchGroup.enter()
        // Uses a fixed log tag rather than the class tag.
        AppLogger.log("HistoryTransactionFragmentResult", "accountHistory")
        api.accountHistory(page, pagesize, dateFrom, dateTo, type) { response, status ->
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess) {
                    // Unlike balance, menu and promo, history results are not saved to
                    // preferences.
                    view?.onSuccessAccountHistory(response)
                } else {
                    view?.onFailed(status)
                }
                dispatchGroup.leave()
            }
        }
    }

    fun getPendingPayment() {
        dispatchGroup.enter()
        api.transactionPending { response, status ->
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess) {
                    // Pending payments are likewise passed only to the view and not saved.
                    view?.onSuccessListPending(response)
                } else {
                    view?.onFailed(status)
                }
                dispatchGroup.leave()
            }
        }
    }
}
