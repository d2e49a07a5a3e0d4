/*
 * Signs the user in with a credentials string and, on success, stores the returned user data
 * through saveUserWithApiKey before telling the view. The result is posted to the main looper, so
 * the save and the view call happen on the main thread. A failed status skips the save and reaches
 * onFailed.
 */
package id.dorbedor.flo.screen.loginregister.login

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.baseapp.ui.base.BasePresenter
import id.dorbedor.flo.model.networking.API
import id.dorbedor.flo.shared.prefs.saveUserWithApiKey

class InputPINPresenter(private val context: Context) : BasePresenter<InputPINInterface> {

    private lateinit var API: API
    private var view: InputPINInterface? = null

    override fun onAttach(view: InputPINInterface) {
        this.view = view
        API = API(context)
    }

    override fun onDetach() {
        view = null
    }

    fun login(credentials: String) {
        view?.onProgress()
        API.login(credentials){ it, status ->
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess) {
                    saveUserWithApiKey(context, it)
                    view?.onLoginSuccess()
                } else {
                    view?.onFailed(status)
                }
            }
        }
    }

}
