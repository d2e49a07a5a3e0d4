package id.dorbedor.flo.screen.home.beranda.billerproduct

import id.dorbedor.flo.model.BillerCategory
import id.dorbedor.flo.model.PaymentMethodDetail
import id.dorbedor.flo.model.StatusResponse

/** Callbacks from BillerProductPresenter, on the main thread; onProgress precedes each request. */
interface BillerProductInterface {
    fun onProgress()
    fun onSuccessBillerCategories(categories: ArrayList<BillerCategory>)
    fun onSuccessPaymentMethodList(paymentMethods: ArrayList<PaymentMethodDetail>)
    /**
     * The single failure callback for both requests. The request kind is not passed along.
     */
    fun onFailed(statusResponse: StatusResponse)
}
