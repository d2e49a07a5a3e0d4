/*
 * Callbacks a view implements to show progress, a failure, and a successful reset status string.
 */
package id.dorbedor.flo.screen.loginregister.login

import id.dorbedor.baseapp.ui.base.BaseView
import id.dorbedor.flo.model.StatusResponse

interface LupaPINInterface : BaseView {

    fun onProgress()

    fun onFailed(statusResponse: StatusResponse)

    fun onSuccessResetCredential(status: String)

}
