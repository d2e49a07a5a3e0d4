/*
 * Runs a two-pass PIN entry screen in which the keyboard view feeds digits into the PIN input and
 * the toolbar's next action drives validation. On the first pass the typed PIN is stored and the
 * same activity is started again for result, carrying that PIN, the register data and the login
 * PIN as extras. On the confirmation pass a matching PIN either goes to the presenter as a PIN
 * change or is attached to the register data and forwarded to the secret-question screen.
 * Presenter callbacks then show a success dialog or reset the input. When the confirmation pass
 * finishes with RESULT_OK, onActivityResult closes the first pass too.
 */
package id.dorbedor.flo.screen.home.setting

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import id.dorbedor.baseapp.ui.toolbar.ToolbarUtil
import id.dorbedor.baseapp.util.ViewUtils
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.baseapp.util.vibrate
import id.dorbedor.flo.R
import id.dorbedor.flo.model.Register
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.screen.home.HomeView
import id.dorbedor.flo.screen.loginregister.register.SecretQuestionView
import id.dorbedor.flo.shared.ui.base.BaseFloActivity
import id.dorbedor.flo.shared.supportclasses.CredentialHelper
import id.dorbedor.flo.shared.supportclasses.InputPINOTPView
import id.dorbedor.flo.shared.supportclasses.KeyboardView
import kotlinx.android.synthetic.main.activity_create_pin.*

class CreatePINView : BaseFloActivity(), CreatePINInterface {

    // True only on the confirmation pass; it selects the label text, the match check in isValid
    // and the branch taken in actionNext.
    private var isInputPinAgain : Boolean = false
    private val TAG = CreatePINView::class.java.simpleName

    // On the confirmation pass this holds the PIN from the first pass; on the first pass it is
    // filled from the input just before the relaunch.
    private var firstPIN : String = ""
    // Carried unchanged between passes and turned into a credential only when updatePIN is called.
    private var pinLogin : String = ""
    private lateinit var presenter: CreatePINPresenter
    // Assigned only when the intent carries REGISTER_DATA.
    private lateinit var registerData : Register

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_pin)
        // The presenter is created before the views are set up, so it exists before any input
        // listener can fire.
        attachPresenter()
        initView()
        initBundle()
    }

    private fun initView(){
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val icBackDrawable = ContextCompat.getDrawable(this, R.drawable.ic_nav_back_white) as Drawable

        ToolbarUtil.setupToolbar(this, toolbar, null, "", icBackDrawable)
        createPIN.hideBgInput()
        createPIN.setVisibleInput(false)
        createPIN.setDrawablePIN(R.drawable.bg_circle_white)
        createPIN.setOnInputListener(inputPinListener)

        keyboardViewPIN.onClickKeyboard = object : KeyboardView.KeyboardListener{
            override fun onKeyPressed(value : String) {
                createPIN.inputPIN(value)
            }

            override fun onDeletePressed() {
                createPIN.deletePIN()
            }
        }
    }

    private fun initBundle(){
        isInputPinAgain = intent.getBooleanExtra(IS_INPUT_PIN_AGAIN, false)
        firstPIN = intent.getStringExtra(FIRST_PIN)

        if (intent.hasExtra(REGISTER_DATA)){
            registerData = intent.getParcelableExtra(REGISTER_DATA)
        }

        pinLogin = intent.getStringExtra(PIN_LOGIN)

        if (isInputPinAgain){
            lblInputPIN.text = resources.getString(R.string.setting_create_new_pin_again)
        } else {
            lblInputPIN.text = resources.getString(R.string.setting_create_new_pin)
        }

    }

    // A PIN needs at least six characters, and on the confirmation pass it must equal firstPIN:
    // "12345" fails on length, and "123457" against "123456" fails on the match.
    private fun isValid() : Boolean{
        if (createPIN.getInput().length < 6){
            return false
        }
        else if (isInputPinAgain && (firstPIN != createPIN.getInput())){
            return false
        }

        return true
    }

    private fun shakeInput(){
        YoYo.with(Techniques.Shake)
                .duration(1000)
                .playOn(createPIN)
        vibrate(this, 500)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menuInflater.inflate(R.menu.menu_register, menu)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_next){
            actionNext()
        }

        // Reports every item as handled, not only the next action.
        return true
    }

    // First pass with a valid input starts the confirmation pass; confirmation pass with a valid
    // input finishes the flow; any invalid input shows a hint, shakes and clears.
    private fun actionNext(){
        if (isValid()){
            var newCredential : String

            if (isInputPinAgain){
                newCredential = CredentialHelper.createCredential(this, createPIN.getInput())

                // Empty name and email mark a PIN change for an existing login rather than a
                // registration, so the old and new credentials go to the presenter.
                if (registerData.name.isEmpty() && registerData.email.isEmpty()){
                    val loginCredentials = CredentialHelper.createCredential(this, pinLogin)
                    presenter.updatePIN(loginCredentials, newCredential)
                }else {
                    // The register data receives a credential built from newCredential, while
                    // SecretQuestionView is handed newCredential itself.
                    val credentials = CredentialHelper.createCredential(this, newCredential)
                    registerData.credentials = credentials
                    val intent = SecretQuestionView.newIntent(this, registerData, newCredential)
                    startActivity(intent)
                }
            } else {
                firstPIN = createPIN.getInput()

                showProgress(false)
                val intentCreatePin = CreatePINView.newIntent(this, true, firstPIN, registerData, pinLogin)
                // Request code INTENT_RECREATE_PIN lets onActivityResult tell the confirmation
                // pass's result apart from others.
                startActivityForResult(intentCreatePin, INTENT_RECREATE_PIN)
            }
        } else {
            if (isInputPinAgain){
                toastLong(resources.getString(R.string.setting_create_new_pin_again))
            } else {
                toastLong(resources.getString(R.string.setting_create_new_pin))
            }
            shakeInput()
            // The input view is emptied one deletePIN call at a time until isInputEmpty reports
            // true.
            while (!createPIN.isInputEmpty()){
                createPIN.deletePIN()
            }
        }
    }

    override fun onProgress() {
        ViewUtils.show(progressBarCreatePIN)
    }

    fun hideProgress(){
        ViewUtils.hide(progressBarCreatePIN)
    }

    // Only the status "PROCESSED" counts as success; any other status goes through onFailed with
    // the same response.
    override fun onSuccessChangeCredential(status: String, statusResponse: StatusResponse) {
        if (!isFinishing){
            when(status){
                "PROCESSED" ->{
                    showDialogAlert(resources.getString(R.string.app_name), resources.getString(R.string.setting_create_new_pin_success))
                }
                else ->{
                    onFailed(statusResponse)
                }
            }
            hideProgress()
        }
    }

    // The dialog is not cancelable, so only its OK button closes it; that button sets RESULT_OK,
    // opens HomeView and finishes, and the RESULT_OK lets the first pass finish as well.
    private fun showDialogAlert(title : String, message : String){
        val dialog = Dialog(this, R.style.DialogSlideAnim)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        dialog.setContentView(R.layout.dialog_alert_logout)
        dialog.setCancelable(false)

        val lblDialogTitle = dialog.findViewById<TextView>(R.id.lblDialogTitle)
        val lblDialogDesc = dialog.findViewById<TextView>(R.id.lblDialogDesc)
        val btnOK = dialog.findViewById<Button>(R.id.btnDialogOK)

        lblDialogTitle.text = title
        lblDialogDesc.text = message
        btnOK.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dialog.dismiss()
                setResult(Activity.RESULT_OK)
                startActivity(HomeView.newIntent(this@CreatePINView, true))
                finish()
            }

        })

        // The dialog is not shown if the activity is already finishing.
        if (!this.isFinishing){
            dialog.show()
        }
    }

    override fun onFailed(statusResponse: StatusResponse) {
        if (!isFinishing){
            // An empty server message produces no toast, but the shake and clear still run.
            if (statusResponse.message.isNotEmpty()){
                toastLong(statusResponse.message)
            }
            hideProgress()
            shakeInput()
            while (!createPIN.isInputEmpty()){
                createPIN.deletePIN()
            }
        }
    }

    fun attachPresenter(){
        presenter = CreatePINPresenter(this)
        presenter.onAttach(this)
    }

    fun detachPresenter(){
        presenter.onDetach()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code or result leaves this screen open, so backing out of the
        // confirmation pass returns to the first pass.
        if (requestCode == INTENT_RECREATE_PIN && resultCode == Activity.RESULT_OK){
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // A new presenter is created and attached on every resume, including the first one right
        // after onCreate.
        attachPresenter()
    }

    override fun onDestroy() {
        // Detached here, not at stop, so a PIN change that ends while the screen is stopped still
        // reaches it.
        detachPresenter()
        super.onDestroy()
    }

    // Each deletion hides the alert label, and the isDeleted flag from the input view decides
    // whether the keyboard shows its delete key.
    private val inputPinListener = object : InputPINOTPView.InputPINOTPListener {
        override fun onDeleted(isDeleted : Boolean) {
            ViewUtils.hide(findViewById<TextView>(R.id.lblAlertCreatePIN))
            findViewById<KeyboardView>(R.id.keyboardViewPIN).visibleDelete = isDeleted
        }

        override fun onValidate(input: String) {
        }
    }

    override fun onBackPressed() {
        showProgress(true)
        super.onBackPressed()
    }

    companion object {
        val IS_INPUT_PIN_AGAIN = "is_input_pin_again"
        val FIRST_PIN = "first_pin"
        /**
         * Request code for the confirmation pass that onActivityResult checks.
         */
        val INTENT_RECREATE_PIN = 997
        val REGISTER_DATA = "register_data"
        val PIN_LOGIN = "pin_login"

        /**
         * Packs the four extras under the same keys that initBundle reads, so the confirmation
         * pass receives the first PIN, the register data and the login PIN.
         */
        fun newIntent(context : Context, isInputPinAgain : Boolean, firstPIN : String, register: Register, pinLogin : String) : Intent {
            val intent = Intent(context, CreatePINView::class.java)
            intent.putExtra(IS_INPUT_PIN_AGAIN, isInputPinAgain)
            intent.putExtra(FIRST_PIN, firstPIN)
            intent.putExtra(REGISTER_DATA, register)
            intent.putExtra(PIN_LOGIN, pinLogin)

            return intent
        }
    }


}
