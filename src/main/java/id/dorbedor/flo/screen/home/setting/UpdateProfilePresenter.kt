/*
 * Updates the profile: updateProfile shows progress, sends email and profile through
 * API.updateProfile, and on success saves the returned data with saveUpdateProfile before telling
 * the view, all on the main thread.
 */
package id.dorbedor.flo.screen.home.setting

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.flo.model.Profile
import id.dorbedor.flo.model.networking.API
import id.dorbedor.flo.shared.prefs.saveUpdateProfile

class UpdateProfilePresenter(private val context: Context) {

    private var view: UpdateProfileInterface? = null
    private lateinit var API: API

    fun onAttach(view: UpdateProfileInterface) {
        this.view   = view
        this.API    = API(context)
    }

    fun onDetach() {
        this.view = null
    }

    fun updateProfile(email: String, profile: Profile) {

        view?.onProgress()
        API.updateProfile(email, profile){t, s ->
            Handler(Looper.getMainLooper()).post {
                if (s.isSuccess()) {
                    // Saved before any view call, so the stored profile updates even after
                    // onDetach has cleared the view.
                    context.saveUpdateProfile(t)
                    view?.onSuccessUpdateProfile(t)
                } else {
                    view?.onFailed(s)
                }
            }
        }
    }
}
