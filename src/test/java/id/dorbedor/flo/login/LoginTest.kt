/*
 * Robolectric tests of PIN login, PIN reset, ended sessions and push handling. They drive the real
 * screens from the launcher against the test backend. Each outcome is checked through the started
 * activities, toasts and dialogs, the app's saved user and the member record the backend keeps.
 * The backend's token, credential, reset PIN and OTP are read back to compare with the app.
 */
package id.dorbedor.flo.login

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OSNotificationPayload
import com.onesignal.OneSignal
import id.dorbedor.flo.R
import id.dorbedor.flo.TestSupport.app
import id.dorbedor.flo.TestSupport.backend
import id.dorbedor.flo.TestSupport.idleFor
import id.dorbedor.flo.TestSupport.launcherIntent
import id.dorbedor.flo.TestSupport.member
import id.dorbedor.flo.TestSupport.next
import id.dorbedor.flo.TestSupport.start
import id.dorbedor.flo.TestSupport.waitUntil
import id.dorbedor.flo.model.networking.API
import id.dorbedor.flo.screen.StatusBroadcastReceiver as S
import id.dorbedor.flo.screen.home.HomeView
import id.dorbedor.flo.screen.home.setting.CreatePINView
import id.dorbedor.flo.screen.loginregister.login.InputPINView
import id.dorbedor.flo.screen.onboarding.OnBoardingView
import id.dorbedor.flo.shared.prefs.getUser
import id.dorbedor.flo.shared.prefs.saveUid
import id.dorbedor.flo.shared.supportclasses.InputPINOTPView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Starts the splash first, then registers the member without logging in, since the splash
     * clears old preferences. Idling 3 s passes the splash timer, then Home is skipped and the
     * onboarding login button opens the PIN screen that is returned.
     */
    private fun pinScreen(n: String): Activity {
        start(launcherIntent())
        member(n, "135790", logIn = false)
        idleFor(3_000)
        next()
        next()!!.click(R.id.btnOnboardingLoginRegisBig)
        return next()!!
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Taps, for each digit, the keypad button whose label is that digit.
     */
    private fun Activity.pin(p: String) = p.forEach { d ->
        findViewById<View>(R.id.keyboardViewPIN).touchables.first { it is Button && it.text == "$d" }.performClick()
    }
    /**
     * Enters the PIN, selects the next menu action and returns the screen it started, or null.
     */
    private fun Activity.newPin(p: String): Activity? = pin(p).let { onOptionsItemSelected(RoboMenuItem(R.id.action_next)); next() }
    /**
     * Waits until any activity has been started, then brings it up.
     */
    private fun started(): Activity = waitUntil("screen") { shadowOf(app).peekNextStartedActivity() != null }.let { next()!! }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun token(n: String) = backend.member(n).getString("token")
    /**
     * Calls StatusBroadcastReceiver's onReceive directly instead of sending a broadcast.
     */
    private fun receive(i: Intent) = S().onReceive(app, i)
    /**
     * Fakes the running-task list so that class c appears as the top activity.
     */
    private fun top(c: Class<*>) = shadowOf(app.getSystemService(ActivityManager::class.java))
        .setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, c) }))

    @Test
    fun pinLogin() {
        val n = "0812500001"
        pinScreen(n).pin("135790")
        assertTrue(started() is HomeView)
        // The session token the app saved must match the one the backend issued.
        assertEquals(token(n).ifEmpty { null }, getUser(app).token)
        // Once OneSignal reports a push id, the backend must have stored that same id for the
        // member.
        OneSignal.idsAvailable { id, _ -> waitUntil("push id") { backend.member(n).getString("pushId") == id } }
    }

    @Test
    fun forgotPin() {
        val n = "0812500002"
        pinScreen(n).click(R.id.lblForgotPIN)
        val f = next()!!
        waitUntil("question") { f.text(R.id.lblForgotPINQuestion) == "Nama ibu?" }
        // The answer "Siti " is accepted for "siti", so case and trailing spaces are tolerated.
        f.findViewById<EditText>(R.id.txtForgotPINAnswer).setText("Siti ")
        f.click(R.id.btnForgotPINReset)
        val s = started()
        assertEquals("PIN baru telah dikirim lewat SMS ke $n", toast())
        // Logs in with the new PIN the backend generated for the reset.
        s.pin(backend.lastResetPin(n))
        val c = started() as CreatePINView
        // The new PIN is entered twice, once to create it and once to confirm it.
        c.newPin("246802")!!.newPin("246802")
        waitUntil("new PIN") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogOK).performClick()
        assertTrue(next() is HomeView)
        // The backend now holds the credential derived from the number and the new PIN.
        assertEquals(BackendServer.credential(n, "246802"), backend.member(n).getString("credential"))
    }

    @Test
    fun wrongPinAndAnswer() {
        val n = "0812500003"
        val a = pinScreen(n)
        a.pin("135791")
        // A wrong PIN brings the refusal toast and clears the PIN input.
        waitUntil("refusal") { toast() == "PIN yang Anda masukkan salah" }
        assertTrue(a.findViewById<InputPINOTPView>(R.id.inputPIN).isInputEmpty())
        a.click(R.id.lblForgotPIN)
        val f = next()!!
        f.click(R.id.btnForgotPINReset)
        // An empty answer is rejected on screen with the placeholder as its error.
        assertEquals(f.getString(R.string.register_secret_answer_placeholder), f.findViewById<EditText>(R.id.txtForgotPINAnswer).error)
        f.findViewById<EditText>(R.id.txtForgotPINAnswer).setText("ani")
        f.click(R.id.btnForgotPINReset)
        waitUntil("answer") { toast() == "Jawaban tidak sesuai" }
        // A wrong answer generates no reset PIN.
        assertNull(backend.lastResetPin(n))
        // The original PIN screen is still usable, and the correct PIN logs in.
        a.pin("135790")
        assertTrue(started() is HomeView)
    }

    @Test
    fun expiredSessionGoesToPinLogin() {
        val n = "0812500004"
        member(n)
        // With the token expired, the next request is rejected; the app clears its token, shows
        // the toast and opens Home, then PIN entry.
        backend.expireToken(n)
        API(app).profile { _, _ -> }
        assertTrue(started() is HomeView)
        assertEquals("Sesi Anda telah berakhir, silakan masuk kembali", toast())
        assertEquals("", getUser(app).token)
        assertTrue(next() is InputPINView)
    }

    @Test
    fun sessionsEndedElsewhere() {
        val n = "0812500007"
        member(n)
        // The member verifies an OTP on another device: this one's session ends in onboarding.
        saveUid(app, "uid-other")
        var done = false
        API(app).otpRegistration(n, "uid-other") { _, _ -> API(app).validateOtpRegistration(n, backend.lastOtp(n)) { _, _ -> done = true } }
        waitUntil("other device") { done }
        saveUid(app, "uid-$n")
        API(app).profile { _, _ -> }
        assertTrue(started() is OnBoardingView)
        waitUntil("logout") { getUser(app).token == "" }
        // A PIN reset ends the session that started before it: PIN entry.
        member(n)
        // The reset callback sets done back to false, which is the signal the wait below checks.
        API(app).resetCredential("siti") { _, _ -> done = false }
        waitUntil("reset") { !done }
        API(app).profile { _, _ -> }
        assertTrue(started() is InputPINView)
        waitUntil("force logout") { getUser(app).token == "" }
    }

    @Test
    fun logoutsAndInvalidKey() {
        val n = "0812500005"
        member(n)
        // LOGOUT opens onboarding and clears the token in the app and on the backend.
        receive(S.newIntent(app, "", S.LOGOUT))
        assertTrue(next() is OnBoardingView)
        waitUntil("logout") { token(n) == "" && getUser(app).token == "" }
        member(n)
        // FORCE_LOGOUT does the same but opens PIN entry instead.
        receive(S.newIntent(app, "", S.FORCE_LOGOUT))
        assertTrue(next() is InputPINView)
        waitUntil("force logout") { token(n) == "" && getUser(app).token == "" }
        // An invalid key shows a dialog; confirming it clears the stored number.
        receive(S.newIntent(app, "", S.INVALID_SECURITY_KEY))
        next()
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.findViewById<TextView>(R.id.lblDialogDesc).text.startsWith("Sesi Flo"))
        d.findViewById<View>(R.id.btnDialogOK).performClick()
        assertEquals("", getUser(app).msisdn)
    }

    @Test
    fun pushesAndNotifications() {
        val n = "0812500006"
        member(n)
        val e = S.newIntentNotif(app, "", S.NOTIFICATION)
        receive(e)
        top(OnBoardingView::class.java)
        // Neither with no task set nor with onboarding on top does the notification intent start
        // any screen.
        receive(e)
        assertNull(shadowOf(app).nextStartedActivity)
        top(HomeView::class.java)
        // With Home on top, a received push starts HomeView.
        OneSignal.getNotificationReceivedHandler()!!.notificationReceived(null)
        assertTrue(started() is HomeView)
        // Opening a push starts HomeView, which then shows the notification fragment.
        OneSignal.getNotificationOpenedHandler()!!.notificationOpened(
            OSNotificationOpenResult(OSNotification(OSNotificationPayload(JSONObject("{\"type\":\"x\"}")))))
        val h = started() as HomeView
        waitUntil("notifications") { h.supportFragmentManager.findFragmentByTag("notification") != null }
    }
}
