/*
 * Changes the PIN: updatePIN shows progress, sends old and new credentials through
 * API.changeCredential, and reports the outcome to the view. onAttach must come first, as it
 * creates the API.
 */
package id.dorbedor.flo.screen.home.setting

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.flo.model.networking.API

class CreatePINPresenter(private val context: Context) {

    private var view       : CreatePINInterface? = null
    private lateinit var API: API

    fun onAttach(view: CreatePINInterface) {
        this.view   = view
        this.API    = API(context)
    }

    fun onDetach() {
        this.view = null
    }

    fun updatePIN(credentials      : String,
                  newCredentials   : String) {

        view?.onProgress()
        API.changeCredential(credentials, newCredentials) { t, s ->
            Handler(Looper.getMainLooper()).post {
                if (s.isSuccess()) {
                    view?.onSuccessChangeCredential(t,s)
                } else {
                    view?.onFailed(s)
                }
            }
        }
    }
}
