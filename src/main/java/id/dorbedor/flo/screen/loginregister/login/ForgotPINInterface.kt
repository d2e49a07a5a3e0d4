package id.dorbedor.flo.screen.loginregister.login

import eu.amirs.JSON
import id.dorbedor.baseapp.ui.base.BaseView
import id.dorbedor.flo.model.StatusResponse

/**
 * Callbacks from ForgotPINPresenter: the member's secret question, then the result of the reset.
 */
interface ForgotPINInterface : BaseView {
    fun onProgress()
    /**
     * The question is shown as sent. The answer goes back lower-cased through resetCredential.
     */
    fun onSuccessGetQuestion(question: String)
    /**
     * The response's "message" may be empty, in which case the view shows its own success text.
     */
    fun onSuccessResetCredential(response: JSON)
    fun onFailed(statusResponse: StatusResponse)
}
