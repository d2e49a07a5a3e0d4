/*
 * Loads the secret-word question list for the attached view. onAttach stores the view and builds
 * the ServerApi, so it must run before getListQuestion. getListQuestion shows progress, then posts
 * success or failure to the main thread. After onDetach the view is null, so late results reach no
 * view.
 */
package id.dorbedor.flo.screen.loginregister.register

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.baseapp.ui.base.BasePresenter
import id.dorbedor.flo.model.Questions
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.model.networking.ServerApi

class SecretQuestionPresenter(private val context: Context) : BasePresenter<SecretQuestionInterface> {

    private lateinit var api: ServerApi
    private var view: SecretQuestionInterface? = null

    override fun onAttach(view: SecretQuestionInterface) {
        this.view = view
        api = ServerApi(context)
    }

    override fun onDetach() {
        view = null
    }

    fun getListQuestion() {
        view?.onProgress()
        api.getSecretWordQuestions { questions: Questions, status: StatusResponse ->
            // Deliver the result on the UI thread
            Handler(Looper.getMainLooper()).post {
                // The status decides the branch, and questions are handed on only on success.
                if (status.isSuccess) {
                    view?.onSuccess(questions)
                } else {
                    view?.onFailed(status)
                }
            }
        }
    }
}
