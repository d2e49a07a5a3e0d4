/*
 * Loads pending transactions for an attached screen and reports loading, data or error back to it.
 * attachView must run before loadTagihan because it creates the lateinit api, and detachView
 * clears the screen so results arriving later are dropped by the null-safe calls.
 */
package id.dorbedor.flo.screen.tagihan

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.flo.model.networking.ServerApi

class TagihanPresenter(private val context: Context) {

    private var view: TagihanInterface? = null

    private lateinit var api: ServerApi

    fun attachView(view: TagihanInterface) {
        this.view = view
        api = ServerApi(context)
    }

    fun detachView() {
        view = null
    }

    fun loadTagihan(){
        view?.showLoading()
        api.transactionPending { data, status ->
            // Deliver the result on the main thread
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess) view?.showTransactionPending(data)
                else view?.showError(status)
            }
        }
    }

}
