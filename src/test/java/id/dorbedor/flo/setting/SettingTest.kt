/*
 * Tests HomeView's settings tab: the profile shown, logout, email update, PIN change and payment
 * methods. home() creates a member, builds HomeView fully, opens the tab and waits until the
 * member's number appears. Each test then follows started screens with next(). pin() and go() type
 * on the PIN keyboard and confirm, and logsIn() checks a PIN both by a real login call and by the
 * credential the backend stored.
 */
package id.dorbedor.flo.setting

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import id.dorbedor.flo.R
import id.dorbedor.flo.TestSupport.app
import id.dorbedor.flo.TestSupport.backend
import id.dorbedor.flo.TestSupport.member
import id.dorbedor.flo.TestSupport.next
import id.dorbedor.flo.TestSupport.waitUntil
import id.dorbedor.flo.model.networking.API
import id.dorbedor.flo.screen.home.HomeView
import id.dorbedor.flo.screen.home.setting.UpdateProfileView
import id.dorbedor.flo.screen.onboarding.OnBoardingView
import id.dorbedor.flo.shared.prefs.getUser
import id.dorbedor.flo.shared.supportclasses.CredentialHelper
import id.dorbedor.flo.shared.supportclasses.InputPINOTPView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    /**
     * member() runs first for its effect only; let discards its result before the controller is
     * built and set up.
     */
    private fun home(msisdn: String) = member(msisdn).let { Robolectric.buildActivity(HomeView::class.java, HomeView.newIntent(app, false)).setup() }.also {
        it.get().findViewById<View>(R.id.btnTabSetting).performClick()
        waitUntil("profile") { it.get().text(R.id.lblSettingMsisdn) == msisdn }
    }

    /**
     * A missing view gives the string "null", since toString is called on the null text.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id)?.text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun string(id: Int) = app.getString(id)

    /**
     * The keyboard is read as four rows of three children; first throws if no Button shows the
     * digit.
     */
    private fun Activity.pin(p: String) = p.forEach { d ->
        val k = findViewById<ViewGroup>(R.id.keyboardViewPIN)
        (0 until 4).map { k.getChildAt(it) as ViewGroup }.flatMap { r -> (0 until 3).map { r.getChildAt(it) } }
            .first { (it as? Button)?.text == "$d" }.performClick()
    }

    /**
     * Returns the next started screen, or null when none was started, which tests use to detect a
     * refusal.
     */
    private fun Activity.go(p: String): Activity? {
        pin(p)
        onOptionsItemSelected(RoboMenuItem(R.id.action_next))
        return next()
    }

    /**
     * True only when the stored credential matches the one derived from p and the login call
     * succeeded. The comparison is evaluated first, so ok!! is read only when it holds.
     */
    private fun logsIn(msisdn: String, p: String): Boolean {
        var ok: Boolean? = null
        API(app).login(CredentialHelper.createCredential(app, p)) { _, s -> ok = s.isSuccess }
        waitUntil("login") { ok != null }
        return backend.member(msisdn).getString("credential") == BackendServer.credential(msisdn, p) && ok!!
    }

    @Test
    fun profileThenLogout() {
        val h = home("081270001").get()
        // The name comes from the member profile that member() created.
        assertEquals("Budi", h.text(R.id.lblSettingName))
        h.click(R.id.btnSettingLogout)
        waitUntil("logout") { h.isFinishing }
        assertTrue(next() is OnBoardingView)
        // Logout clears the token both on the backend and in the local user, and leads to
        // OnBoardingView.
        assertEquals("", backend.member("081270001").getString("token"))
        assertEquals("", getUser(app).token)
    }

    @Test
    fun updateProfileShowsNewEmail() {
        val c = home("081270002")
        c.get().click(R.id.btnSettingUpdateProfile)
        val u = next() as UpdateProfileView
        u.findViewById<EditText>(R.id.txtUpdateProfileEmail).setText("budi@flo.id")
        u.click(R.id.btnSaveProfile)
        waitUntil("update") { u.isFinishing }
        assertEquals(string(R.string.update_profile_success), toast())
        assertEquals("budi@flo.id", backend.member("081270002").getJSONObject("profile").getString("email"))
        assertEquals("budi@flo.id", getUser(app).email)
        // Pausing and resuming makes the tab show the new email.
        c.pause().resume()
        waitUntil("settings") { c.get().text(R.id.lblSettingEmail) == "budi@flo.id" }
    }

    @Test
    fun badEmailIsNotSent() {
        home("081270003").get().click(R.id.btnSettingUpdateProfile)
        val u = next()!!
        // An email missing its domain and one containing a space are both refused by toast before
        // sending, so the backend email stays empty.
        for (e in listOf("budi@", "budi flo@x.id")) {
            u.findViewById<EditText>(R.id.txtUpdateProfileEmail).setText(e)
            u.click(R.id.btnSaveProfile)
            assertEquals(string(R.string.register_invalid_email), toast())
        }
        assertEquals("", backend.member("081270003").getJSONObject("profile").getString("email"))
    }

    @Test
    fun changePin() {
        home("081270004").get().click(R.id.btnSettingChangePIN)
        // The old PIN is "123456", then the new PIN is entered twice; the second entry starts no
        // screen and shows the success dialog.
        next()!!.pin("123456")
        val again = next()!!.go("654321")!!
        assertTrue(again.go("654321") == null)
        waitUntil("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val d = ShadowDialog.getLatestDialog()
        assertEquals(string(R.string.setting_create_new_pin_success), d.findViewById<TextView>(R.id.lblDialogDesc).text.toString())
        d.findViewById<View>(R.id.btnDialogOK).performClick()
        assertTrue(next() is HomeView)
        // The confirmation screen finishes with RESULT_OK once the dialog leads back to HomeView.
        assertEquals(Activity.RESULT_OK, shadowOf(again).resultCode)
        // After the change the old PIN no longer logs in and the new one does.
        assertTrue(!logsIn("081270004", "123456") && logsIn("081270004", "654321"))
    }

    @Test
    fun pinChangeRefusals() {
        home("081270005").get().click(R.id.btnSettingChangePIN)
        // The wrong old PIN "111111" is caught only by the backend, after both new entries.
        next()!!.pin("111111")
        val first = next()!!
        // Five digits are refused locally with a toast and start no screen.
        assertTrue(first.go("12345") == null)
        assertEquals(string(R.string.setting_create_new_pin), toast())
        val again = first.go("222222")!!
        // A mismatched confirmation is refused, and its input is cleared.
        assertTrue(again.go("333333") == null)
        assertEquals(string(R.string.setting_create_new_pin_again), toast())
        assertEquals("", again.findViewById<InputPINOTPView>(R.id.createPIN).getInput())
        // A matching confirmation is sent; the backend refuses the old PIN, so "123456" still logs
        // in.
        again.go("222222")
        waitUntil("refusal") { toast() == "PIN lama salah" }
        assertTrue(logsIn("081270005", "123456"))
    }

    @Test
    fun paymentMethods() {
        val m = "081270006"
        home(m).get().click(R.id.btnSettingPaymentMethod)
        val p = next()!!
        val list = p.findViewById<LinearLayout>(R.id.linPaymentMethods)
        // Reads a view from row i of the method list.
        fun row(i: Int, id: Int) = list.getChildAt(i).findViewById<TextView>(id)
        fun add(n: String) = p.findViewById<EditText>(R.id.txtSourceOfFundNumber).setText(n).also { p.click(R.id.btnAddDebitCard) }
        // The member starts with one method, so the list is ready once it has one row.
        waitUntil("list") { list.childCount == 1 }
        // An empty number is refused locally. Four digits reach the backend and are refused there.
        // Sixteen digits with spaces are accepted.
        add("")
        assertEquals(string(R.string.payment_method_fill_number), toast())
        add("4111")
        waitUntil("refusal") { toast() == "Nomor kartu harus 16 digit" }
        add("4111 1111 1111 1111")
        waitUntil("add") { list.childCount == 2 }
        assertEquals(string(R.string.topup_source_added), toast())
        // The new method is named by its last four digits.
        assertEquals("Kartu Debit 1111", row(1, R.id.lblPaymentMethodName).text.toString())
        // The first row shows no link button. Linking the new row hides its button and stores it
        // ACTIVE with the spaces removed.
        assertEquals(View.GONE, row(0, R.id.btnLinkBalance).visibility)
        row(1, R.id.btnLinkBalance).performClick()
        waitUntil("link") { toast() == string(R.string.payment_method_linked) && row(1, R.id.btnLinkBalance).visibility == View.GONE }
        val sof = backend.member(m).getJSONArray("sofs").getJSONObject(1)
        assertEquals("ACTIVE 4111111111111111", sof.getString("status") + " " + sof.getString("sofNumber"))
    }
}
