/*
 * Runs the top-up screen's server requests. Each request method first shows loading on the
 * attached view and then calls the networking client. It passes the result back through a
 * main-looper Handler as either a success callback or onError. onAttach must run before any
 * request because it creates the client. onDetach clears the view, so responses that arrive later
 * are dropped.
 */
package id.dorbedor.flo.screen.home.beranda.topup

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.flo.model.networking.API

class TopUpPresenter(private val context: Context){
    private var view: TopUpInterface? = null
    /**
     * Because this is lateinit, a request made before onAttach throws
     * UninitializedPropertyAccessException. Each onAttach replaces the client with a new instance.
     */
    private lateinit var API: API

    fun onAttach(view: TopUpInterface) {
        this.view = view
        API = API(context)
    }

    fun onDetach() {
        view = null
    }

    fun topupEcash(paymentMethodId :Int, sofNumber : String, amount : Int, traceNumber : String, sofToken : String) {
        view?.showLoading()
        API.topupEcash(paymentMethodId ,sofNumber, amount, traceNumber, sofToken) { response, status ->
            Handler(Looper.getMainLooper()).post {
                // Posting to the main looper means the view callbacks run on the UI thread,
                // whichever thread the client callback uses.
                if (status.isSuccess()) {
                    view?.onTopupSuccess(response)
                } else {
                    view?.onError(status)
                }
            }
        }
    }

    fun sourceOfFundAdd(paymentMethodid: Int) {
        view?.showLoading()
        API.sourceOfFundAdd(paymentMethodid) { response, status ->
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess()) {
                    view?.onSourceOfFundAddSuccess(response)
                } else {
                    view?.onError(status)
                }
            }
        }
    }

    fun unlinkEcash(sofId: Int) {
        view?.showLoading()
        API.unlinkEcash(sofId) { response, status ->
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess()) {
                    view?.onUnlinkSuccess(response)
                } else {
                    view?.onError(status)
                }
            }
        }
    }
}
