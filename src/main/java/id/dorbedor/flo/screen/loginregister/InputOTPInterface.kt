package id.dorbedor.flo.screen.loginregister

import id.dorbedor.baseapp.ui.base.BaseView
import id.dorbedor.flo.model.StatusResponse

/**
 * Callbacks from InputOTPPresenter to the OTP screen; onFinishProgress comes from BaseView.
 */
interface InputOTPInterface : BaseView {
    /**
     * Shown before each OTP request.
     */
    fun onProgress()
    fun onSuccessOtpRegistration()
    fun onSuccessValidateOtpRegistration()
    /**
     * Either request failed, with the server's message.
     */
    fun onFailed(statusResponse: StatusResponse)
}
