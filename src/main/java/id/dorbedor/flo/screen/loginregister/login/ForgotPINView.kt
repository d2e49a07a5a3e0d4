/*
 * Requests the secret question as soon as the screen opens and shows it when onSuccessGetQuestion
 * arrives. reset sends the trimmed, lowercased answer through ForgotPINPresenter; an empty answer
 * is flagged on the field instead. On success the screen shows the server's message or a default,
 * opens InputPINView and finishes. Each callback does nothing once the activity is finishing.
 */
package id.dorbedor.flo.screen.loginregister.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import eu.amirs.JSON
import id.dorbedor.baseapp.util.ViewUtils
import id.dorbedor.baseapp.util.getString
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.flo.R
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.shared.ui.base.BaseFloActivity

/**
 * Forgot PIN: shows the member's secret question from the server and resets the PIN with the
 * answer. The server sends a new PIN by SMS; InputPINView in forgot-PIN mode logs in with it and
 * has the member set a PIN of their own.
 */
class ForgotPINView : BaseFloActivity(), ForgotPINInterface {

    private lateinit var presenter: ForgotPINPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_pin)
        title = getString(R.string.forgot_pin_title)

        findViewById<TextView>(R.id.btnForgotPINReset).setOnClickListener { reset() }

        // The presenter is attached before the question request so that the answer reaches this
        // activity.
        presenter = ForgotPINPresenter(this)
        presenter.onAttach(this)
        presenter.getQuestionResetCredential()
    }

    private fun reset() {
        val txtAnswer = findViewById<EditText>(R.id.txtForgotPINAnswer)
        val answer = txtAnswer.text.toString().trim()
        if (answer.isEmpty()) {
            // An empty answer sends no request. The field's error reuses the answer placeholder
            // text.
            txtAnswer.error = getString(R.string.register_secret_answer_placeholder)
        } else {
            // Answers are registered in lower case (RegisterView.setSecretWord).
            presenter.resetCredential(answer.lowercase())
        }
    }

    override fun onProgress() {
        if (!isFinishing) ViewUtils.show(findViewById(R.id.progressBarForgotPIN))
    }

    override fun onFinishProgress() {
        ViewUtils.hide(findViewById(R.id.progressBarForgotPIN))
    }

    override fun onSuccessGetQuestion(question: String) {
        if (isFinishing) return
        onFinishProgress()
        findViewById<TextView>(R.id.lblForgotPINQuestion).text = question
    }

    override fun onSuccessResetCredential(response: JSON) {
        if (isFinishing) return
        onFinishProgress()
        val message = response.getString("message")
        // A response with an empty message falls back to the forgot_pin_success string.
        toastLong(if (message.isNotEmpty()) message else getString(R.string.forgot_pin_success))
        // Opens InputPINView in forgot-PIN mode rather than change-PIN mode.
        startActivity(InputPINView.newIntent(this, isFGPin = true, isChangePin = false))
        // Finishing removes this screen, so going back from the PIN screen does not return to the
        // question.
        finish()
    }

    override fun onFailed(statusResponse: StatusResponse) {
        if (isFinishing) return
        onFinishProgress()
        toastLong(statusResponse.message)
    }

    override fun onDestroy() {
        // Paired with the onAttach in onCreate.
        presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, ForgotPINView::class.java)
    }
}
