package id.dorbedor.flo.screen.loginregister.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import id.dorbedor.baseapp.util.ViewUtils
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.baseapp.util.vibrate
import id.dorbedor.flo.R
import id.dorbedor.flo.model.Register
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.screen.home.HomeView
import id.dorbedor.flo.screen.home.setting.CreatePINView
import id.dorbedor.flo.shared.supportclasses.CredentialHelper
import id.dorbedor.flo.shared.supportclasses.InputPINOTPView
import id.dorbedor.flo.shared.supportclasses.KeyboardView
import id.dorbedor.flo.shared.ui.base.BaseFloActivity

/**
 * Six-digit PIN entry, submitted on the sixth digit. Login mode logs in with the PIN's credential.
 * Change mode (isChangePin) hands the current PIN to CreatePINView, which asks for the new one
 * twice and changes the credential. After a forgot-PIN reset (isFGPin) the member logs in with the
 * PIN the server sent by SMS and then sets a new one the same way as in change mode.
 */
class InputPINView : BaseFloActivity(), InputPINInterface {

    private lateinit var presenter: InputPINPresenter
    private lateinit var inputPIN: InputPINOTPView
    private lateinit var keyboard: KeyboardView
    private var isFGPin = false
    private var isChangePin = false
    // Set once six digits are handed on, so a key pressed meanwhile does not submit again.
    private var isSubmitted = false
    private var submittedPIN = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_pin)
        // With both extras absent the screen is plain PIN login.
        isFGPin = intent.getBooleanExtra(IS_FG_PIN, false)
        isChangePin = intent.getBooleanExtra(IS_CHANGE_PIN, false)

        // Change mode wins over isFGPin when both are set.
        title = getString(when {
            isChangePin -> R.string.input_pin_title_change
            isFGPin -> R.string.forgot_pin_title
            else -> R.string.input_pin_title
        })
        findViewById<TextView>(R.id.lblInputPIN).text = getString(when {
            isChangePin -> R.string.input_pin_current
            isFGPin -> R.string.input_pin_from_sms
            else -> R.string.input_pin_desc
        })

        inputPIN = findViewById(R.id.inputPIN)
        inputPIN.hideBgInput()
        inputPIN.setVisibleInput(false)
        inputPIN.setOnInputListener(object : InputPINOTPView.InputPINOTPListener {
            override fun onValidate(input: String) {
                submit(input)
            }

            override fun onDeleted(visible: Boolean) {
                // The input reports whether any digit is left, which decides whether the delete
                // key shows.
                keyboard.visibleDelete = visible
            }
        })

        keyboard = findViewById(R.id.keyboardViewPIN)
        keyboard.visibleDelete = false
        keyboard.onClickKeyboard = object : KeyboardView.KeyboardListener {
            override fun onKeyPressed(value: String) {
                // A digit was just added, so there is something to delete.
                keyboard.visibleDelete = true
                inputPIN.inputPIN(value)
            }

            override fun onDeletePressed() {
                inputPIN.deletePIN()
            }
        }

        val lblForgotPIN = findViewById<View>(R.id.lblForgotPIN)
        // The forgot-PIN link is offered only in plain login mode.
        ViewUtils.setVisible(lblForgotPIN, !isChangePin && !isFGPin)
        lblForgotPIN.setOnClickListener { startActivity(ForgotPINView.newIntent(this)) }

        presenter = InputPINPresenter(this)
        presenter.onAttach(this)
    }

    private fun submit(pin: String) {
        if (isSubmitted) return
        isSubmitted = true
        submittedPIN = pin
        // Change mode does not check the current PIN here; CreatePINView gets it as typed.
        if (isChangePin) {
            toCreatePIN()
        } else {
            // The credential sent is built from the PIN by CredentialHelper, the same helper that
            // builds the credential passed to SecretQuestionView at registration.
            presenter.login(CredentialHelper.createCredential(this, pin))
        }
    }

    /** CreatePINView asks for the new PIN twice and changes the credential from the submitted one. */
    private fun toCreatePIN() {
        startActivity(CreatePINView.newIntent(this, false, "", Register(), submittedPIN))
        // Finished, so back from CreatePINView does not return to this PIN entry.
        finish()
    }

    override fun onProgress() {
        if (!isFinishing) ViewUtils.show(findViewById(R.id.progressBarInputPIN))
    }

    override fun onFinishProgress() {
        ViewUtils.hide(findViewById(R.id.progressBarInputPIN))
    }

    override fun onLoginSuccess() {
        if (isFinishing) return
        onFinishProgress()
        // After a forgot-PIN reset the SMS PIN only logs in; the member must then choose a new
        // PIN.
        if (isFGPin) {
            toCreatePIN()
        } else {
            startActivity(HomeView.newIntent(this, true))
            finish()
        }
    }

    override fun onFailed(statusResponse: StatusResponse) {
        if (isFinishing) return
        onFinishProgress()
        // A failure without a message still shakes and vibrates, but shows no toast.
        if (statusResponse.message.isNotEmpty()) toastLong(statusResponse.message)
        YoYo.with(Techniques.Shake).duration(1000).playOn(inputPIN)
        vibrate(this, 500)
        // Digits are deleted one by one until none are left, so the next six digits start a fresh
        // entry.
        while (!inputPIN.isInputEmpty()) {
            inputPIN.deletePIN()
        }
        // Cleared last, once the input is empty, so the next full entry is submitted again.
        isSubmitted = false
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    companion object {
        private const val IS_FG_PIN = "is_fg_pin"
        private const val IS_CHANGE_PIN = "is_change_pin"

        /**
         * isFGPin: opened after a forgot-PIN reset (login with the PIN sent by SMS, then a new PIN);
         * isChangePin: opened from the settings to change the PIN. Both false: PIN login.
         */
        fun newIntent(context: Context, isFGPin: Boolean, isChangePin: Boolean): Intent {
            val intent = Intent(context, InputPINView::class.java)
            intent.putExtra(IS_FG_PIN, isFGPin)
            intent.putExtra(IS_CHANGE_PIN, isChangePin)
            // Started from a receiver or the application (no activity), it needs a task of its own.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }
}
