/*
 * Callbacks that a question-list loader uses to report progress, failure or the loaded questions.
 */
package id.dorbedor.flo.screen.loginregister.register

import id.dorbedor.flo.model.Questions
import id.dorbedor.flo.model.StatusResponse

interface SecretQuestionInterface {
    fun onProgress()
    fun onFailed(statusResponse: StatusResponse)
    fun onSuccess(questions: Questions)
}
