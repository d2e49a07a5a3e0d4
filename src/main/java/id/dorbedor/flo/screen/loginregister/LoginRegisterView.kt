/*
 * First step of login or registration. It checks the typed number with validPhoneNumber for region
 * "ID" and passes the number on to InputOTPView. The keyboard's Next action and the menu's next
 * item both run actionNext. newIntent lets a caller restart here with the back stack cleared.
 */
package id.dorbedor.flo.screen.loginregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import id.dorbedor.baseapp.util.ViewUtils
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.baseapp.util.validPhoneNumber
import id.dorbedor.flo.R
import id.dorbedor.flo.shared.ui.base.BaseFloActivity

/**
 * Takes the member's Indonesian mobile number; a valid one goes on to the OTP screen.
 */
class LoginRegisterView : BaseFloActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_register)
        title = getString(R.string.login_title)

        val txtMobileNumber = findViewById<EditText>(R.id.txtMobileNumber)
        // Returns true only for Next, which consumes that event. Any other editor action goes to
        // the default handling.
        txtMobileNumber.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) actionNext()
            actionId == EditorInfo.IME_ACTION_NEXT
        }
        // Shows the keyboard at once so the member can type the number straight away.
        ViewUtils.showKeyboard(this, txtMobileNumber)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_next, menu)
        // Returning true shows the menu with the next item.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_next) {
            actionNext()
            return true
        }
        // Other items, such as home navigation, go to the default handling.
        return super.onOptionsItemSelected(item)
    }

    private fun actionNext() {
        val number = findViewById<EditText>(R.id.txtMobileNumber).text.toString().trim()
        if (validPhoneNumber(number, "ID")) {
            // The trimmed number, not a reformatted one, is what InputOTPView receives.
            startActivity(InputOTPView.newIntent(this, number))
        } else {
            // On an invalid number the screen stays open with the text as typed.
            toastLong(getString(R.string.login_input_your_mobile_number_is_wrong))
        }
    }

    companion object {
        /** isNeedFlag starts a new task with only this screen in it. */
        fun newIntent(context: Context, isNeedFlag: Boolean): Intent {
            val intent = Intent(context, LoginRegisterView::class.java)
            if (isNeedFlag) {
                // CLEAR_TASK takes effect only together with NEW_TASK, which is why both are set.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            return intent
        }
    }
}
