package id.dorbedor.flo.screen.home.beranda.topup

import eu.amirs.JSON
import id.dorbedor.flo.model.StatusResponse

/** Callbacks from TopUpPresenter, on the main thread; showLoading precedes each request. */
interface TopUpInterface {
    fun showLoading()
    fun onTopupSuccess(response: JSON)
    /** A source of fund was added (sourceOfFundAdd). */
    fun onSourceOfFundAddSuccess(response: JSON)
    /**
     * A linked source of fund was unlinked (unlinkEcash).
     */
    fun onUnlinkSuccess(response: JSON)
    /**
     * Any failed request, with the server's message to show.
     */
    fun onError(statusResponse: StatusResponse)
}
