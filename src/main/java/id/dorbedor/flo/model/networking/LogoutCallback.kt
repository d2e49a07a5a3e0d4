/*
 * Adapts APIClient results to a lambda that gets a default StatusResponse on success, ignoring the
 * reply body, or else the failure status.
 */
package id.dorbedor.flo.model.networking

import eu.amirs.JSON
import id.dorbedor.flo.model.StatusResponse

class LogoutCallback(private val callback: (StatusResponse) -> Unit): DelegateAPIRequest {
    override fun onCallSuccess(response: JSON) {
        this.callback(StatusResponse())
    }

    override fun onCallFailed(statusResponse: StatusResponse) {
        this.callback(statusResponse)
    }
}
