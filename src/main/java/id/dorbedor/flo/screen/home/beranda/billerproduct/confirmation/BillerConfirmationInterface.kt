/*
 * Declares the callbacks a biller confirmation screen receives: progress starting, a successful
 * payment result, or a failure status.
 */
package id.dorbedor.flo.screen.home.beranda.billerproduct.confirmation

import id.dorbedor.baseapp.ui.base.BaseView
import id.dorbedor.flo.model.BillerPayment
import id.dorbedor.flo.model.StatusResponse

interface BillerConfirmationInterface: BaseView {
    fun onSuccessTicketConfirmation(billerPayment: BillerPayment)

    fun onFailed(statusResponse: StatusResponse)

    fun onProgress()
}
