/*
 * Sends a BillerPayment to the API's receipt inquiry and relays the outcome to the attached view.
 * onAttach must come first, since it creates the API that receiptInquiry uses; after onDetach the
 * view is null, so late results are dropped.
 */
package id.dorbedor.flo.screen.home.beranda.billerproduct.struct

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.baseapp.ui.base.BasePresenter
import id.dorbedor.flo.model.BillerPayment
import id.dorbedor.flo.model.networking.API

class PurchasePresenter(private val context: Context) : BasePresenter<PurchaseInterface> {
    private var view: PurchaseInterface? = null
    private lateinit var api : API
    private val tag = PurchasePresenter::class.java.simpleName


    override fun onAttach(view: PurchaseInterface) {
        this.view = view
        api = API(context)
    }

    override fun onDetach() {
        this.view = null
    }

    fun receiptInquiry(transaction: BillerPayment) {
        view?.onProgress()
        api.receiptInquiry(transaction) { response, status ->
            Handler(Looper.getMainLooper()).post {
                // This runs on the main thread through the posted Handler; the response reaches
                // the view only when the status reports success.
                if (status.isSuccess) view?.onSuccessReceiptInquiry(response)
                else view?.onFailed(status)
            }
        }
    }
}
