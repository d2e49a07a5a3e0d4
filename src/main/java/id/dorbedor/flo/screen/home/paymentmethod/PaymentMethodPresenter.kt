/*
 * Loads payment methods, adds sources of fund and fetches linkage for the payment-method screen,
 * using the same attach/request/callback cycle. onAttach builds the client and must come first.
 * Each request shows loading, then posts the outcome to the main thread. A success goes to a
 * method-specific view callback and a failure goes to onError.
 */
package id.dorbedor.flo.screen.home.paymentmethod

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.flo.model.networking.API

class PaymentMethodPresenter(private val context: Context) {
    private var view: PaymentMethodInterface? = null
    /**
     * Left uninitialised until onAttach, so calling a request method earlier throws.
     */
    private lateinit var API: API

    fun onAttach(view: PaymentMethodInterface) {
        this.view = view
        API = API(context)
    }

    fun onDetach() {
        // Views already detached get no callbacks, because every result handler uses a safe call
        // on this field.
        view = null
    }

    fun paymentMethodList() {
        view?.showLoading()
        API.paymentMethodList { paymentMethod, status ->
            Handler(Looper.getMainLooper()).post{
                // The success check decides between showPaymentMethods and onError.
                if (status.isSuccess()) {
                    view?.showPaymentMethods(paymentMethod)
                } else {
                    view?.onError(status)
                }
        } }
    }

    /**
     * paramRequest and name default to empty strings, so callers that only have a method id can
     * still use this overload.
     */
    fun sourceOfFundAdd(paymentMethodid : Int,paramRequest : String="",name :String="") {
        view?.showLoading()
        API.sourceOfFundAdd(paymentMethodid, paramRequest, name) { response, status ->
            Handler(Looper.getMainLooper()).post{
                if (status.isSuccess()) {
                    view?.onSourceOfFundAdded(response)
                } else {
                    view?.onError(status)
                }
            } }
    }

    fun sofBalanceLinkage(paymentMethodId : Int) {
        view?.showLoading()
        API.sourceOfFundLinkage(paymentMethodId) { linkage, status ->
            Handler(Looper.getMainLooper()).post{
                if (status.isSuccess()) {
                    view?.showLinkage(linkage)
                } else {
                    view?.onError(status)
                }
            } }
    }


}
