/*
 * Adapts APIClient results to a lambda: success builds Questions from the reply with a default
 * status, while failure passes empty Questions and the given status.
 */
package id.dorbedor.flo.model.networking

import eu.amirs.JSON
import id.dorbedor.flo.model.Questions
import id.dorbedor.flo.model.StatusResponse

class ListQuestionCallback(private val callback: (Questions, StatusResponse) -> Unit): DelegateAPIRequest {
    override fun onCallSuccess(response: JSON) {
        callback(Questions(response), StatusResponse())
    }

    override fun onCallFailed(statusResponse: StatusResponse) {
        callback(Questions(), statusResponse)
    }
}
