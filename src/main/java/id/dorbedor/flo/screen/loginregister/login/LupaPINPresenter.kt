/*
 * Sends an answer through API.resetPin and reports the outcome to a LupaPINInterface view.
 * lupaPassword needs onAttach to run first, and it posts the result to the main looper. The
 * returned status string goes to onSuccessResetCredential, or the StatusResponse goes to onFailed.
 */
package id.dorbedor.flo.screen.loginregister.login

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.baseapp.ui.base.BasePresenter
import id.dorbedor.flo.model.networking.API

class LupaPINPresenter(private val context: Context) : BasePresenter<LupaPINInterface> {

    private lateinit var API: API
    private var view : LupaPINInterface? = null

    override fun onAttach(view: LupaPINInterface) {
        this.view = view
        API = API(context)
    }

    override fun onDetach() {
        view = null
    }

    fun lupaPassword(answer: String) {
        view?.onProgress()
        API.resetPin(answer) { status, statusResponse ->
            Handler(Looper.getMainLooper()).post {
                if(statusResponse.isSuccess){
                    view?.onSuccessResetCredential(status)
                } else {
                    view?.onFailed(statusResponse)
                }
            }
        }
    }
}
