/*
 * View callbacks: progress when a receipt inquiry starts, then either the resulting BillerPayment
 * or the failure status.
 */
package id.dorbedor.flo.screen.home.beranda.billerproduct.struct

import id.dorbedor.baseapp.ui.base.BaseView
import id.dorbedor.flo.model.BillerPayment
import id.dorbedor.flo.model.StatusResponse

interface PurchaseInterface : BaseView {
    fun onSuccessReceiptInquiry(billerPayment: BillerPayment)
    fun onFailed(statusResponse: StatusResponse)
    fun onProgress()
}
