package id.dorbedor.flo.screen.home.paymentmethod

import eu.amirs.JSON
import id.dorbedor.flo.model.PaymentMethodDetail
import id.dorbedor.flo.model.StatusResponse

/** Callbacks from PaymentMethodPresenter, on the main thread; showLoading precedes each request. */
interface PaymentMethodInterface {
    /**
     * Precedes each request. The bar is hidden again by showPaymentMethods or onError.
     */
    fun showLoading()
    fun showPaymentMethods(paymentMethods: ArrayList<PaymentMethodDetail>)
    /**
     * A source of fund was added (sourceOfFundAdd).
     */
    fun onSourceOfFundAdded(response: JSON)
    /**
     * A source was linked to the balance (sofBalanceLinkage).
     */
    fun showLinkage(linkage: JSON)
    fun onError(statusResponse: StatusResponse)
}
