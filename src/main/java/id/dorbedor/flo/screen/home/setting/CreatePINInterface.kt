package id.dorbedor.flo.screen.home.setting

import id.dorbedor.flo.model.StatusResponse

/**
 * Callbacks from CreatePINPresenter; status is the server's status of the credential change.
 */
interface CreatePINInterface {
    /**
     * Shown while the credential change is being sent.
     */
    fun onProgress()
    fun onSuccessChangeCredential(status: String, statusResponse: StatusResponse)
    /**
     * The change failed, with the server's message.
     */
    fun onFailed(statusResponse: StatusResponse)
}
