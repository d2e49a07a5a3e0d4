/*
 * Callbacks UpdateProfilePresenter drives: onProgress when a request starts, then
 * onSuccessUpdateProfile or onFailed by its status.
 */
package id.dorbedor.flo.screen.home.setting

import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.model.UpdateProfile

interface UpdateProfileInterface {
    fun onFailed(statusResponse: StatusResponse)

    fun onSuccessUpdateProfile(updateProfile: UpdateProfile)

    fun onProgress()
}
