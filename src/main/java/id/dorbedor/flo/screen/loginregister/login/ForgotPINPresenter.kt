/*
 * Loads the question for resetting a credential and submits the answer, forwarding each result to
 * the attached ForgotPINInterface view. Both calls show progress first, then post the API callback
 * to the main looper so view methods run on the main thread. A success status passes the payload
 * through unchanged, and any other status goes to onFailed.
 */
package id.dorbedor.flo.screen.loginregister.login

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.baseapp.ui.base.BasePresenter
import id.dorbedor.flo.model.networking.API

class ForgotPINPresenter(private val context: Context) : BasePresenter<ForgotPINInterface> {

    private lateinit var API: API
    private var view : ForgotPINInterface? = null

    override fun onAttach(view: ForgotPINInterface) {
        this.view = view
        API = API(context)
    }

    override fun onDetach() {
        view = null
    }

    fun getQuestionResetCredential() {
        view?.onProgress()
        API.getQuestionResetCredential { questions, statusResponse ->
            Handler(Looper.getMainLooper()).post {
                if(statusResponse.isSuccess){
                    view?.onSuccessGetQuestion(questions)
                } else {
                    view?.onFailed(statusResponse)
                }
            }
        }
    }

    fun resetCredential(answer: String) {
        view?.onProgress()
        // The answer is sent as given, with no trimming or checking here.
        API.resetCredential(answer) { resetCredentialResponse, statusResponse ->
            Handler(Looper.getMainLooper()).post {
                if(statusResponse.isSuccess){
                    view?.onSuccessResetCredential(resetCredentialResponse)
                } else {
                    view?.onFailed(statusResponse)
                }
            }
        }
    }
}
