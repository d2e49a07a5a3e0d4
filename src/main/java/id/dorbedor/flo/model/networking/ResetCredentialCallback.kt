/*
 * Adapts APIClient results to a lambda, passing the reply's question field on success, or an empty
 * string with the failure status.
 */
package id.dorbedor.flo.model.networking

import eu.amirs.JSON
import id.dorbedor.baseapp.util.getString
import id.dorbedor.flo.model.StatusResponse

class ResetCredentialCallback(private val callback: (String, StatusResponse) -> Unit): DelegateAPIRequest {
    override fun onCallSuccess(response: JSON) {
        callback(response.getString("question"), StatusResponse())
    }

    override fun onCallFailed(statusResponse: StatusResponse) {
        callback("", statusResponse)
    }
}
