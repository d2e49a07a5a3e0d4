/*
 * Loads the profile and logs out for the settings screen: each call shows progress, goes through
 * API, and reports success or failure to the view on the main thread. Call onAttach first, as it
 * creates the API.
 */
package id.dorbedor.flo.screen.home.setting

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.flo.model.networking.API

class SettingPresenter(private val context: Context) {
    private var view  : SettingInterface? = null
    private lateinit var API : API

    fun onAttach(view: SettingInterface) {
        this.view   = view
        this.API    = API(context)
    }

    fun onDetach() {
        this.view = null
    }

    fun profile() {
        view?.onProgress()
        API.profile { t, s ->
            Handler(Looper.getMainLooper()).post {
                if (s.isSuccess()) {
                    view?.onSuccessProfile(t)
                } else {
                    view?.onFailed(s)
                }
            }
        }
    }

    fun logout() {
        view?.onProgress()
        // Logout's callback carries only a status, so success passes that status to the view.
        API.logout { s ->
            Handler(Looper.getMainLooper()).post {
                if (s.isSuccess()) {
                    view?.onSuccessLogout(s)
                } else {
                    view?.onFailed(s)
                }
            }
        }
    }
}
