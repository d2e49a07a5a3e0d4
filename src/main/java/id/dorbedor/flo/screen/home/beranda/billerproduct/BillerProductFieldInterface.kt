/*
 * Declares the callbacks a presenter uses to report a biller inquiry's success, its failure, and
 * the start of loading.
 */
package id.dorbedor.flo.screen.home.beranda.billerproduct

import id.dorbedor.baseapp.ui.base.BaseView
import id.dorbedor.flo.model.BillerInquiry
import id.dorbedor.flo.model.StatusResponse

interface BillerProductFieldInterface : BaseView{
    fun onSuccessBillerInquiry(billerInquiry: BillerInquiry)
    fun onFailed(statusResponse: StatusResponse)
    fun onProgress()
}
