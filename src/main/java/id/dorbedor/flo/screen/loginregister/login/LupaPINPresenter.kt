package id.dorbedor.flo.screen.loginregister.login

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.baseapp.ui.base.BasePresenter
import id.dorbedor.baseapp.util.getString
import id.dorbedor.flo.model.networking.API

/**
 * Presenter for PIN reset; results are posted to the main thread and ignored once detached.
 */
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
        API.resetCredential(answer) { response, statusResponse ->
            Handler(Looper.getMainLooper()).post {
                if(statusResponse.isSuccess){
                    // The server's message from the reset (ForgotPINPresenter's) is forwarded to the view.
                    view?.onSuccessResetCredential(response.getString("message"))
                } else {
                    view?.onFailed(statusResponse)
                }
            }
        }
    }
}
