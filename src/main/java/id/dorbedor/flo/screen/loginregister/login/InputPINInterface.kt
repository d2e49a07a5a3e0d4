package id.dorbedor.flo.screen.loginregister.login

import id.dorbedor.baseapp.ui.base.BaseView
import id.dorbedor.flo.model.StatusResponse

/**
 * Callbacks from InputPINPresenter; the session is already stored when onLoginSuccess runs.
 */
interface InputPINInterface : BaseView {
    fun onProgress()
    fun onLoginSuccess()
    /**
     * After this, InputPINView clears the entered digits and accepts a new PIN.
     */
    fun onFailed(statusResponse: StatusResponse)
}
