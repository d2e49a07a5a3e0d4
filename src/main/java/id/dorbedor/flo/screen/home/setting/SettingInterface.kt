package id.dorbedor.flo.screen.home.setting

import id.dorbedor.flo.model.Profile
import id.dorbedor.flo.model.StatusResponse

/**
 * Callbacks from SettingPresenter: the member's profile and the result of logout.
 */
interface SettingInterface {
    fun onProgress()
    /**
     * profile may be null. The view then keeps the fields it already shows.
     */
    fun onSuccessProfile(profile: Profile?)
    fun onSuccessLogout(statusResponse: StatusResponse)
    fun onFailed(statusResponse: StatusResponse)
}
