/*
 * Loads biller categories of a given type and the user's payment methods for the biller product
 * screen. Each request shows progress on the view first, then posts the result or failure status
 * back on the main thread. onAttach must run before either call.
 */
package id.dorbedor.flo.screen.home.beranda.billerproduct

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.baseapp.ui.base.BasePresenter
import id.dorbedor.flo.model.networking.API

class BillerProductPresenter (private val context: Context) : BasePresenter<BillerProductInterface> {

    /**
     * Lateinit, so both request methods throw if onAttach has not run.
     */
    private lateinit var API: API
    private var view: BillerProductInterface ?= null

    override fun onAttach(view: BillerProductInterface){
        this.view = view

        API = API(context)
    }

    override fun onDetach() {
        view = null
    }

    fun getBillerCategories(type: String){
        view?.onProgress()
        // Once the view is detached, the safe calls skip both the success and the failure paths.
        API.getBillerCategories(type, response = { response, status ->
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess()) {
                    view?.onSuccessBillerCategories(response)
                } else {
                    view?.onFailed(status)
                }
            }
        })
    }

    fun paymentMethodList(){
        view?.onProgress()
        // This follows the same posting and failure handling as getBillerCategories.
        API.paymentMethodList(){ response, status ->
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess()) {
                    view?.onSuccessPaymentMethodList(response)
                } else {
                    view?.onFailed(status)
                }
            }
        }
    }
}
