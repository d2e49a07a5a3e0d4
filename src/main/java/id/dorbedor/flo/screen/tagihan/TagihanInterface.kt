package id.dorbedor.flo.screen.tagihan

import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.model.TagihanData

/** The view TagihanPresenter reports the member's pending bills to, on the main thread. */
interface TagihanInterface {
    fun showLoading()
    /**
     * An empty list is shown as "no pending bills".
     */
    fun showTransactionPending(data: ArrayList<TagihanData>)
    fun showError(statusResponse: StatusResponse)
}
