/*
 * Fetches one page of account history through API and hands the outcome to an attached view.
 * onAttach must run before accountHistory, because it stores the view and creates the lateinit
 * API; onDetach clears the view so results that arrive later are dropped.
 */
package id.dorbedor.flo.screen.home.historytransaction

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.baseapp.ui.base.BasePresenter
import id.dorbedor.flo.model.networking.API
import id.dorbedor.flo.shared.supportclasses.AppLogger

class HistoryTransactionPresenter(private val context: Context) : BasePresenter<HistoryTransactionInterface> {
    private lateinit var API: API
    private var view: HistoryTransactionInterface? = null

    override fun onAttach(view: HistoryTransactionInterface) {
        this.view = view
        API = API(context)
    }

    override fun onDetach() {
        this.view = null
    }

    /**
     * The arguments reach API in a different order, with pagesize second; pagesize defaults to 10.
     */
    fun accountHistory(page: Int, dateFrom: String = "", dateTo: String = "", type: String = "", pagesize: Int = 10) {
        view?.onProgress()
        AppLogger.log("HistoryTransactionFragmentResult", "accountHistory")

        API.accountHistory(page, pagesize, dateFrom, dateTo, type) { response, status ->
            // Deliver the result to the view on the UI thread
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess()) {
                    // The view is read when the posted block runs, so a detach before then skips
                    // the callback.
                    view?.onSuccessAccountHistory(response)
                } else {
                    view?.onFailed(status)
                }
            }
        }
    }
}
