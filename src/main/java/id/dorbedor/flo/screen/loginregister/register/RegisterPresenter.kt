/*
 * Sends a registration request and reports the result to an attached RegisterInterface view.
 * onAttach must run before register because it creates the API client. After onDetach the view is
 * null, so results are dropped.
 */
package id.dorbedor.flo.screen.loginregister.register

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.baseapp.ui.base.BasePresenter
import id.dorbedor.flo.model.Register
import id.dorbedor.flo.model.networking.API
import id.dorbedor.flo.shared.prefs.saveUserData

class RegisterPresenter(private val context: Context) : BasePresenter<RegisterInterface> {

    private var view: RegisterInterface? = null
    private lateinit var API: API

    override fun onAttach(view: RegisterInterface) {
        this.view = view
        API = API(context)
    }

    override fun onDetach() {
        this.view = null
    }

    fun register(register: Register) {
        view?.onProgress()
        API.register(register) { response, status ->
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess) {
                    // The user data is saved before the view hears of the success.
                    saveUserData(context, response)
                    view?.onSuccessRegister(response)
                } else {
                    view?.onFailed(status)
                }
            }
        }

    }

}
