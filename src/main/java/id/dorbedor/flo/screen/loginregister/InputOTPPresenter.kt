/*
 * Runs the two OTP registration steps, requesting a code and then checking it, for an attached
 * InputOTPInterface view. onAttach must come first because API is lateinit. Each step shows
 * progress and posts its API callback to the main looper. There, success writes to prefs before
 * notifying the view, and failure goes to onFailed.
 */
package id.dorbedor.flo.screen.loginregister

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.baseapp.ui.base.BasePresenter
import id.dorbedor.flo.model.networking.API
import id.dorbedor.flo.shared.prefs.saveMsisdn
import id.dorbedor.flo.shared.prefs.saveUid
import id.dorbedor.flo.shared.prefs.saveUserStatus

class InputOTPPresenter(private val context: Context) : BasePresenter<InputOTPInterface> {

    private lateinit var API: API
    private var view : InputOTPInterface? = null

    override fun onAttach(view: InputOTPInterface) {
        this.view = view
        API = API(context)
    }

    override fun onDetach() {
        view = null
    }

    fun otpRegistration(msisdn: String, uid: String) {
        view?.onProgress()
        // The number and uid are saved before the request, so they stay stored even if the request
        // fails.
        saveMsisdn(context, msisdn)
        saveUid(context, uid)
        API.otpRegistration(msisdn, uid){ it, status ->
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess) {
                    // The uid from the response overwrites the one saved above.
                    saveUid(context, it.uid)
                    view?.onSuccessOtpRegistration()
                } else {
                    view?.onFailed(status)
                }
            }
        }
    }

    fun validateOtpRegistration(msisdn: String, otp: String) {
        view?.onProgress()
        API.validateOtpRegistration(msisdn, otp) { it, status ->
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess) {
                    saveUserStatus(context, it.status)
                    view?.onSuccessValidateOtpRegistration()
                } else {
                    view?.onFailed(status)
                }
            }
        }
    }

}
