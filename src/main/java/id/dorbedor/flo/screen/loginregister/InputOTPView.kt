/*
 * Collects the OTP code for a mobile number passed in by intent. On create it attaches a
 * presenter, reads the number, highlights it in the description and asks the presenter to send an
 * OTP, tagged with a generated device id. Presenter callbacks drive the UI: progress overlay, a
 * two-minute countdown that keeps the resend button disabled, and error display. A six-character
 * entry, typed or confirmed through the next menu item, is sent for validation. On success the
 * screen opens PIN entry or registration, based on the stored user status, and then finishes.
 */
package id.dorbedor.flo.screen.loginregister

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import id.dorbedor.baseapp.ui.toolbar.setupToolbar
import id.dorbedor.baseapp.util.ViewUtils
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.baseapp.util.vibrate
import id.dorbedor.flo.R
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.screen.loginregister.login.InputPINView
import id.dorbedor.flo.screen.loginregister.register.RegisterView
import id.dorbedor.flo.shared.prefs.getUser
import id.dorbedor.flo.shared.supportclasses.AppLogger
import id.dorbedor.flo.shared.supportclasses.SimpleNotif
import id.dorbedor.flo.shared.supportclasses.setTextSizeDp
import id.dorbedor.flo.shared.ui.base.BaseFloActivity
import org.apache.commons.lang3.RandomStringUtils
import java.util.concurrent.TimeUnit

class InputOTPView : BaseFloActivity(), InputOTPInterface {

    private val TAG = InputOTPView::class.java.simpleName
    /**
     * Measured in minutes. Combined with secondInMinute it gives 2 * 60 * 1000 = 120000 ms of
     * resend lockout.
     */
    private val timerMax = 2
    private val secondInMinute = 60

    private lateinit var presenter: InputOTPPresenter

    private lateinit var mobileNumber: String

    /**
     * Assigned only in onSuccessOtpRegistration, so reading it before the first successful send
     * throws UninitializedPropertyAccessException.
     */
    lateinit var countDownTimer: CountDownTimer

    companion object {
        /**
         * Extra key shared by newIntent and initBundle, so both sides of the intent always agree
         * on it.
         */
        private var mobileNumberKey: String = "mobile_number"

        val MOBILE_NUMBER: String
            get() = mobileNumberKey

        fun newIntent(context: Context, mobileNumber: String): Intent {
            val intent = Intent(context, InputOTPView::class.java)
            intent.putExtra(MOBILE_NUMBER, mobileNumber)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_otp)

        // Must run before initView and initBundle, because both reach the lateinit presenter: the
        // resend listener and the first OTP request.
        onAttach()
        initView()

        initBundle()
    }

    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(
                toolbar, null, resources.getString(R.string.input_otp_title).toUpperCase(),
                ContextCompat.getDrawable(this, R.drawable.ic_nav_back_white) as Drawable
        )

        initCustomNotif()

        // Lets validation fire automatically once six characters are present, with no need to
        // press next.
        findViewById<EditText>(R.id.txtInputOTP).addTextChangedListener(inputOTPWatcher)
        ViewUtils.showKeyboard(this, findViewById<EditText>(R.id.txtInputOTP))
        setTextSizeDp(this, findViewById<Button>(R.id.btnResendOTP), 24)
        findViewById<Button>(R.id.btnResendOTP).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each tap builds a fresh device id, because getUidDevice mixes in random digits
                // and the current time.
                presenter.otpRegistration(mobileNumber, getUidDevice())
            }
        })

    }

    private fun initCustomNotif() {
        ViewUtils.setTopMargin(findViewById<SimpleNotif>(R.id.simpleNotif), ViewUtils.getStatusBarHeight(this))
    }

    private fun initBundle() {
        // Without the extra, mobileNumber stays unassigned and no OTP request is made.
        if(intent.hasExtra(MOBILE_NUMBER)){
            mobileNumber = intent.getStringExtra(MOBILE_NUMBER)

            val description = resources.getString(R.string.input_otp_desc, mobileNumber)
            val formattedDescription = String.format(description)
            val spannablePhoneNumber = SpannableString(formattedDescription)
            // Finds where the number sits in the final text, so both spans cover [start, start +
            // length). For example, a 12-digit number found at index 20 is coloured and bolded
            // over 20 to 32.
            val startSpan = formattedDescription.indexOf(mobileNumber)
            spannablePhoneNumber.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)),
                    startSpan, startSpan + mobileNumber.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannablePhoneNumber.setSpan(StyleSpan(Typeface.BOLD), startSpan,
                    startSpan + mobileNumber.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.lblInputOTP).text = spannablePhoneNumber

            presenter.otpRegistration(mobileNumber, getUidDevice())
        }
    }

    // Random prefix + Android ID (random when missing) + current time
    @SuppressLint("HardwareIds")
    private fun getUidDevice() : String {
        var androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID)

        val prefix = RandomStringUtils.randomNumeric(15)
        val suffix = System.currentTimeMillis().toString()
        // Covers a null Android ID too, since TextUtils.isEmpty treats null as empty.
        if(TextUtils.isEmpty(androidId)) {
            androidId = RandomStringUtils.randomNumeric(15)
        }
        // With a 16-character Android ID and a 13-digit millisecond clock, the id is 15 + 16 + 13
        // = 44 characters long.
        val deviceId = prefix.plus(androidId).plus(suffix)
        AppLogger.log(TAG, prefix.plus(" + ").plus(androidId).plus(" + ").plus(suffix))
        return deviceId
    }

    private fun actionNext(){
        presenter.validateOtpRegistration(mobileNumber,
                findViewById<EditText>(R.id.txtInputOTP).text.toString())
    }

    override fun onProgress() {
        if (!isFinishing) {
            ViewUtils.show(findViewById(R.id.constProgressOtp))
        }
    }

    override fun onFinishProgress() {
        ViewUtils.hide(findViewById(R.id.constProgressOtp))
    }

    override fun onSuccessOtpRegistration() {
        if (!isFinishing) {
            val timerMillis = timerMax * secondInMinute * 1000
            // The alert label appears only if the button is still enabled when a send succeeds.
            // During a running countdown the button is disabled, so the alert is not shown again
            // then.
            if(findViewById<Button>(R.id.btnResendOTP).isEnabled){ ViewUtils.show(findViewById(R.id.lblInputOTPAlert)) }
            ViewUtils.disable(findViewById(R.id.btnResendOTP))
            ViewUtils.show(findViewById(R.id.btnResendOTP))

            // Ticks every 1000 ms to refresh the button label. onFinish re-enables the button and
            // restores its plain text.
            countDownTimer = object : CountDownTimer(
                    timerMillis.toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    if (!isFinishing) {
                        // Splits the remaining time into minutes within the hour and seconds
                        // within the minute. For 95000 ms: 1 minute, then 95 − 60 = 35 seconds,
                        // giving "01:35".
                        val timer = String.format(
                                "%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit
                                        .MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(
                                                millisUntilFinished)))
                        findViewById<Button>(R.id.btnResendOTP).text = String.format(resources.getString(R.string.input_otp_resend_code_timer), timer)
                    }
                }

                override fun onFinish() {
                    if (!isFinishing) {
                        ViewUtils.enable(findViewById(R.id.btnResendOTP))
                        findViewById<Button>(R.id.btnResendOTP).text = resources.getString(R.string.input_otp_resend_code)
                    }
                }
            }.start()
            // The progress overlay is hidden only after the countdown has started, so the button
            // never shows as resendable in between.
            onFinishProgress()
        }
    }

    override fun onSuccessValidateOtpRegistration() {
        if (!isFinishing) {
            onFinishProgress()
            AppLogger.log(TAG, "user status ".plus(getUser(this).status))
            // The comparison ignores case. Registered members go to PIN entry; anyone else goes to
            // registration, carrying the mobile number.
            if(getUser(this).status.equals("MEMBER_ALREADY_REGISTER", true)){
                // Back presses are ignored from here on, while PIN entry opens.
                setBackPressed(false)
                startActivity(InputPINView.newIntent(this, isFGPin = false, isChangePin = false))
            }else{
                startActivity(RegisterView.newIntent(this, mobileNumber))
            }
            // Removes this screen, so going back from the next screen does not return to OTP
            // entry.
            finish()
        }
    }

    override fun onFailed(statusResponse: StatusResponse) {
        if (!isFinishing) {
            onFinishProgress()
            // Only these two error codes clear the field, shake it for 1000 ms and vibrate for 500
            // ms. Every failure, including these, shows its message in the top notification.
            if(statusResponse.errorCode.equals("OTP_VALIDATION_FAILED", true) ||
                    statusResponse.errorCode.equals("OTP_REGISTRATION_FAILED", true)){
                // Clearing the field fires the watcher with an empty text, which does not trigger
                // validation.
                findViewById<EditText>(R.id.txtInputOTP).setText("")

                YoYo.with(Techniques.Shake).duration(1000).playOn(findViewById<EditText>(R.id.txtInputOTP))
                vibrate(this, 500)
            }
            // The top notification sits below the status bar thanks to the margin set in
            // initCustomNotif.
            findViewById<SimpleNotif>(R.id.simpleNotif).showError(statusResponse.message)
        }
    }

    /**
     * Each call creates a new presenter. onCreate, onStart (BaseFloActivity) and onResume all call this; only onDestroy
     * detaches, so an OTP result that arrives while the screen is stopped still reaches it.
     */
    override fun onAttach() {
        presenter = InputOTPPresenter(this)
        presenter.onAttach(this)
    }

    override fun onDetach() {
        presenter.onDetach()
    }

    /**
     * Detaches before the base destroy so presenter callbacks do not target a destroyed screen.
     */
    override fun onDestroy() {
        onDetach()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Flags the back action to the base class before the default handling closes the screen.
        setBackPressed(true)
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        onAttach()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_next, menu)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the next item triggers validation, yet every item is reported as handled, because
        // true is always returned.
        if(item?.itemId == R.id.action_next){
            validateOTPRegistration()
        }
        return true
    }

    private val inputOTPWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Any change that leaves exactly six characters calls actionNext. So editing one
            // character of a complete code sends a new validation request.
            if(findViewById<EditText>(R.id.txtInputOTP).text.isNullOrEmpty().not() &&
                    findViewById<EditText>(R.id.txtInputOTP).text.toString().length == 6){
                actionNext()
            }
        }

        override fun afterTextChanged(s: Editable?) {

        }
    }

    /**
     * Applies the same six-character rule as the watcher. Shorter or longer input shows a toast
     * instead of calling the presenter.
     */
    private fun validateOTPRegistration() {
        if(findViewById<EditText>(R.id.txtInputOTP).text.isNullOrEmpty().not() &&
                findViewById<EditText>(R.id.txtInputOTP).text.toString().length == 6){
            actionNext()
        }else{
            toastLong(
                "Harap masukkan jumlah OTP yang sesuai")
        }
    }
}
