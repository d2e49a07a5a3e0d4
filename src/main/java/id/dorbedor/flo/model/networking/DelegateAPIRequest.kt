/*
 * Contract through which APIClient reports either a parsed JSON reply or a failure status.
 */
package id.dorbedor.flo.model.networking

import eu.amirs.JSON
import id.dorbedor.flo.model.StatusResponse

interface DelegateAPIRequest {
    fun onCallSuccess(response: JSON)
    fun onCallFailed(statusResponse: StatusResponse)
}
