/*
 * Callbacks that the register presenter uses to report progress, failure and the newly registered
 * user.
 */
package id.dorbedor.flo.screen.loginregister.register

import id.dorbedor.baseapp.ui.base.BaseView
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.model.User

interface RegisterInterface : BaseView {
    fun onProgress()
    fun onFailed(statusResponse: StatusResponse)
    fun onSuccessRegister(user: User)
}
