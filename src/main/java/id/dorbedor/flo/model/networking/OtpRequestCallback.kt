/*
 * Adapts APIClient results to a lambda. A reply whose status equals OTP_REQUEST_PROCESSED,
 * ignoring case, yields that status and a default StatusResponse; any other status, or a call
 * failure, yields an empty string and a failure status.
 */
package id.dorbedor.flo.model.networking

import eu.amirs.JSON
import id.dorbedor.baseapp.util.getString
import id.dorbedor.flo.model.StatusResponse

class OtpRequestCallback(private val callback: (String, StatusResponse) -> Unit): DelegateAPIRequest {
    override fun onCallSuccess(response: JSON) {
        val status = JSON(response).getString("status")
        if (status.equals("OTP_REQUEST_PROCESSED", true))
            callback(status, StatusResponse())
        else
            callback("", StatusResponse(false, status))
    }

    override fun onCallFailed(statusResponse: StatusResponse) {
        callback("", statusResponse)
    }
}
