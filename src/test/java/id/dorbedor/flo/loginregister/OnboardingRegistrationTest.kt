/*
 * Drives the onboarding, phone-number, OTP and registration screens under Robolectric against the
 * in-process BackendServer that TestSupport exposes. Small Activity extensions find views by id,
 * type text, click, and press the toolbar's action_next item. onboarding(), otp() and register()
 * build on each other, so each test can start at a later screen. Assertions read both the locally
 * saved user from getUser and the backend's member record, so each flow is checked on both sides.
 */
package id.dorbedor.flo.loginregister

import android.app.Activity
import android.app.DatePickerDialog
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.*
import id.dorbedor.flo.R.id.*
import id.dorbedor.flo.R.string.*
import id.dorbedor.flo.TestSupport as T
import id.dorbedor.flo.model.User
import id.dorbedor.flo.screen.StatusBroadcastReceiver
import id.dorbedor.flo.screen.onboarding.OnBoardingView
import id.dorbedor.flo.shared.prefs.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog.getLatestDialog as dialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as toast
import stub.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class OnboardingRegistrationTest {
    /**
     * A getter, so each access reads T.backend afresh rather than keeping the value from
     * construction time.
     */
    private val b get() = T.backend
    private fun user() = getUser(T.app)
    private fun <V : View> Activity.v(id: Int) = findViewById<V>(id)
    private fun Activity.txt(id: Int, s: String) = v<TextView>(id).setText(s)
    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = v<View>(id).performClick()
    private fun Activity.ok() = onOptionsItemSelected(RoboMenuItem(action_next))
    private fun Activity.toastIs(id: Int) = assertEquals(getString(id), toast())
    /**
     * Robolectric's nextStartedActivity removes the intent from the queue, so a second call
     * returns the following intent, or null when none is left.
     */
    private fun nextIntent() = shadowOf(T.app).nextStartedActivity
    /**
     * Gives the started screen's simple class name, such as "InputPINView", or null when nothing
     * was started.
     */
    private fun started() = nextIntent()?.component?.className?.substringAfterLast('.')

    /**
     * Starts from the launcher intent, points the app at the backend and idles 3000 ms. It then
     * steps two screens on, dropping the first, and taps the big login/register button on the
     * second.
     */
    private fun onboarding(): Activity {
        T.start(T.launcherIntent())
        T.pointAtBackend()
        T.idleFor(3_000)
        T.next()
        return T.next()!!.apply { click(btnOnboardingLoginRegisBig) }
    }

    /**
     * Runs onboarding, enters the number and confirms. It returns the OTP screen only once its
     * resend button is disabled, which is the test's sign that the code was requested and the
     * countdown started.
     */
    private fun otp(n: String): Activity {
        onboarding()
        T.pointAtBackend() // clearAll wiped base_url
        T.next()!!.run { txt(txtMobileNumber, n); ok() }
        return T.next()!!.also { T.waitUntil("otp") { !it.v<View>(btnResendOTP).isEnabled } }
    }

    /**
     * Types the backend's last OTP for n and never presses confirm: the screen is expected to
     * check the code itself and finish.
     */
    private fun Activity.otpOk(n: String) {
        txt(txtInputOTP, b.lastOtp(n))
        T.waitUntil("check") { isFinishing }
    }

    /**
     * Returns the controller of the screen started after the OTP passes, so a test can pause, stop
     * and restart it.
     */
    private fun register(n: String) = otp(n).run { otpOk(n); T.controller(nextIntent()) }

    /**
     * The email field is focused before typing. The ID, birthplace and address fields all get
     * "3171". idleFor(1) lets posted work run before action_next is pressed.
     */
    private fun Activity.profile(name: String, terms: Boolean, email: String = "ani@mail.id") {
        txt(txtInfoNama, name)
        v<View>(txtInfoEmail).requestFocus()
        txt(txtInfoEmail, email)
        listOf(txtInfoNoId, txtInfoTempatLahir, txtInfoAddress).forEach { txt(it, "3171") }
        v<CheckBox>(cbInfoAgreement).isChecked = terms
        T.idleFor(1)
        ok()
    }

    /**
     * For each digit it finds the touchable Button whose text is that digit; first throws if none
     * matches.
     */
    private fun Activity.pin(p: String) = p.forEach { d ->
        T.idleFor(1)
        v<View>(keyboardViewPIN).touchables.first { (it as? Button)?.text == "$d" }.performClick()
    }

    /**
     * Saves user "08124" with the given status and token, then opens onboarding directly and taps
     * the big button. The result is the started screen's name plus the saved msisdn length, so
     * "InputPINView5" means the PIN screen with the number kept and "LoginRegisterView0" means the
     * number was cleared.
     */
    private fun route(status: String, token: String): String {
        saveUserWithApiKey(T.app, User("u1", "08124", token, status))
        T.start(OnBoardingView.newIntent(T.app, false)).click(btnOnboardingLoginRegisBig)
        return started() + user().msisdn.length
    }

    @Test
    fun onboardingRoutes() {
        // A registered status with a token, or ACTIVE without one, leads to the PIN screen. ACTIVE
        // with a token, or member_not_paired, leads to login with the number cleared.
        assertEquals("InputPINView5", route("MEMBER_ALREADY_REGISTER", "t1"))
        assertEquals("InputPINView5", route("ACTIVE", ""))
        assertEquals("LoginRegisterView0", route("ACTIVE", "t1"))
        assertEquals("LoginRegisterView0", route("member_not_paired", ""))
        // Opening with INVALID_SECURITY_KEY shows a dialog. The msisdn saved after the start is
        // still cleared once its OK button is pressed.
        T.start(OnBoardingView.newIntentStatus(T.app, StatusBroadcastReceiver.INVALID_SECURITY_KEY, false))
        saveMsisdn(T.app, "08124")
        dialog().findViewById<View>(btnDialogOK).performClick()
        assertEquals("", user().msisdn)
    }

    @Test
    fun onboardingAndPhoneNumber() = with(onboarding().let { T.next()!! }) {
        assertEquals("LoginRegisterView", javaClass.simpleName)
        // A seven-digit number is refused with a toast and starts nothing. The twelve-digit number
        // is passed on as the mobile_number extra.
        txt(txtMobileNumber, "0812400")
        ok()
        toastIs(login_input_your_mobile_number_is_wrong)
        assertNull(started())
        txt(txtMobileNumber, "081240003001")
        ok()
        assertEquals("081240003001", nextIntent().getStringExtra("mobile_number"))
    }

    @Test
    fun otpRules() {
        val n = "081240005001"
        b.addMember(n, "u", "1", "B", "q", "a")
        with(otp(n)) {
            // Before any validation the number is shown in the label and saved locally with a
            // non-empty uid.
            assertTrue(text(lblInputOTP).contains(n) && user().msisdn == n && user().uid.isNotEmpty())
            // Right after sending, the button shows a countdown containing " 0". After 120 s of
            // idling it shows the resend text.
            assertTrue(text(btnResendOTP).contains(" 0"))
            T.idleFor(120_000)
            assertEquals("Kirim Ulang Kode", text(btnResendOTP))
            txt(txtInputOTP, "123")
            ok()
            assertEquals("Harap masukkan jumlah OTP yang sesuai", toast())
            // Builds a wrong code of the right length by adding one to the last digit modulo 10,
            // so "482919" becomes "482910". The screen checks it unprompted, shows the
            // notification and empties the input.
            txt(txtInputOTP, b.lastOtp(n).let { it.dropLast(1) + ('0' + (it.last() - '0' + 1) % 10) })
            T.waitUntil("notif") { v<View>(simpleNotif).isShown }
            assertEquals("Kode OTP salah|", text(simpleNotif) + "|" + text(txtInputOTP))
            otpOk(n)
            assertEquals("InputPINView", started())
        }
        // A good OTP marks the local user MEMBER_ALREADY_REGISTER with the same uid the backend
        // stored.
        assertEquals("MEMBER_ALREADY_REGISTER", user().status)
        assertEquals(user().uid, b.member(n)["uid"])
    }

    @Test
    fun registration() {
        val n = "081240006001"
        val rc = register(n)
        val a = rc.get()
        // A fresh number passes the OTP and lands on RegisterView with status MEMBER_NOT_FOUND.
        assertEquals("RegisterView MEMBER_NOT_FOUND", a.javaClass.simpleName + " " + user().status)
        with(a) {
            // Validation runs in this order: an empty name sets a field error, then a missing
            // birth date gives a toast, then the unchecked agreement gives a toast, then a
            // malformed email sets a field error.
            profile("", false)
            assertEquals(getString(register_invalid_name), v<TextView>(txtInfoNama).error)
            profile("Ani", false)
            toastIs(register_tl_alert)
            click(txtInfoTl)
            (dialog() as DatePickerDialog).run { updateDate(1990, 4, 17); getButton(-1).performClick() }
            profile("Ani", false)
            toastIs(register_approval_alert)
            profile("Ani", true, "ani@mail")
            assertEquals(getString(register_invalid_email), v<TextView>(txtInfoEmail).error)
            val cb = v<TextView>(cbInfoAgreement)
            (cb.text as Spanned).getSpans(0, cb.length(), ClickableSpan::class.java)[0].onClick(cb)
            val url = nextIntent().getStringExtra("url")!!
            assertEquals("file:///android_asset/tnc-ID.html", url)
            // Drops the asset URL prefix so AssetManager can open the file by its relative path.
            assertTrue(assets.open(url.substringAfter("android_asset/")).reader().readText().contains("Syarat dan Ketentuan"))
            profile("Ani", true)
            // A confirmation that differs from the first PIN is refused with a toast, so "246810"
            // is entered again below.
            pin("246810")
            pin("222222")
            toastIs(register_input_pin_repeate_please)
            // Left while the questions load: the list still arrives.
            synchronized(b) { pin("246810"); T.idleFor(1); rc.pause().stop() }
            rc.restart().resume()
            T.waitUntil("list") { v<View>(progressBarSecretQuestion).visibility == View.GONE }
            click(lblChooseQuestion)
        }
        val q = T.next()!!
        val lv = q.v<ListView>(lvSecretQuestion)
        // Picks the second question. The chosen result is handed back to the register screen by
        // hand, since the question screen's result is not delivered to it otherwise in this test.
        lv.performItemClick(lv, 1, 1)
        shadowOf(a).receiveResult(q.intent, shadowOf(q).resultCode, shadowOf(q).resultIntent)
        a.txt(txtAnswer, "Mochi")
        a.ok()
        // Retries until the success dialog exists and a click on its OK button is handled.
        T.waitUntil("dialog") { dialog()?.findViewById<View>(btnOK)?.performClick() == true }
        assertEquals("HomeView", started())
        val m = b.member(n)
        // The backend must hold the picked date, the question at position 1, the answer
        // lower-cased to "mochi", and the credential BackendServer derives from number and PIN.
        // The local token must equal the member's token.
        assertEquals("17-05-1990 ${lv.getItemAtPosition(1)} mochi " + BackendServer.credential(n, "246810") + m["token"],
            "${m.getJSONObject("profile")["dateOfBirth"]} ${m["question"]} ${m["answer"]} ${m["credential"]}" + user().token)
    }
}
