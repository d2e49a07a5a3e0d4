/*
 * Calls API methods directly against the backend and checks returned error codes, broadcasts and
 * member records. ask() turns a callback-style request into a blocking call by waiting until the
 * callback has stored its pair. broadcasts() then checks that the app-wide state broadcast went
 * out and which screen its receiver started.
 */
package id.dorbedor.flo.network

import id.dorbedor.baseapp.util.generateTraceNumber
import id.dorbedor.flo.TestSupport
import id.dorbedor.flo.TestSupport.waitUntil
import id.dorbedor.flo.model.*
import id.dorbedor.flo.model.networking.API
import id.dorbedor.flo.screen.home.HomeView
import id.dorbedor.flo.screen.onboarding.OnBoardingView
import id.dorbedor.flo.shared.prefs.getUser
import id.dorbedor.flo.shared.prefs.saveUid
import id.dorbedor.flo.shared.supportclasses.CredentialHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class APIRulesTest {
    private val app get() = TestSupport.app
    private val api get() = API(app)

    /**
     * The request gets a callback that only stores the item and status; waitUntil returns once the
     * callback has run, so r!! holds a value.
     */
    private fun <T> ask(req: ((T, StatusResponse) -> Unit) -> Unit): Pair<T, StatusResponse> {
        var r: Pair<T, StatusResponse>? = null
        req { t, s -> r = t to s }
        waitUntil("reply") { r != null }
        return r!!
    }

    /** The state is broadcast and the receiver starts [screen]. */
    private fun broadcasts(state: String, screen: Class<*>) {
        // Waits for a broadcast whose action is the app's package prefix plus the state name, then
        // checks the class of the next started activity.
        waitUntil(state) { shadowOf(app).broadcastIntents.any { it.action == "id.dorbedor.flo.$state" } }
        assertEquals(screen.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun wrongOtpRefused() {
        val m = "0812300101"
        TestSupport.pointAtBackend()
        // The uid saved locally must match the one sent, or the request is refused with
        // INVALID_SECURITY_KEY as in the next test.
        saveUid(app, "uid-$m")
        assertTrue(ask<User> { api.otpRegistration(m, "uid-$m", it) }.second.isSuccess)
        val otp = TestSupport.backend.lastOtp(m)
        // Any six-digit code other than the real one: add one, wrap at a million and pad, so
        // "999999" becomes "000000".
        val wrong = ((otp.toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        assertEquals("OTP_VALIDATION_FAILED", ask<User> { api.validateOtpRegistration(m, wrong, it) }.second.errorCode)
        // The correct code for a number with no member answers with status MEMBER_NOT_FOUND.
        assertEquals("MEMBER_NOT_FOUND", ask<User> { api.validateOtpRegistration(m, otp, it) }.first.status)
    }

    @Test
    fun tamperedKeyAndExpiredTokenBroadcast() {
        val m = "0812300102"
        TestSupport.member(m)
        // Signed with the stored uid, sent with another one.
        assertEquals("INVALID_SECURITY_KEY", ask<User> { api.otpRegistration(m, "uid-lain", it) }.second.errorCode)
        broadcasts("INVALID_SECURITY_KEY", OnBoardingView::class.java)
        // Once the token expires, profile fails with TOKEN_EXPIRED and the broadcast leads to
        // HomeView.
        TestSupport.backend.expireToken(m)
        assertEquals("TOKEN_EXPIRED", ask<Profile?> { api.profile(it) }.second.errorCode)
        broadcasts("TOKEN_EXPIRED", HomeView::class.java)
    }

    @Test
    fun paymentOverBalanceRefused() {
        val m = "0812300103"
        val b = TestSupport.backend
        TestSupport.member(m, balance = 11_000)
        // Takes the first product of the first subcategory of the first pulsa category.
        val p = ask<ArrayList<BillerCategory>> { api.getBillerCategories("pulsa", it) }.first[0].category[0].category[0]
        // The inquiry sends this param, so it names the member's number and the chosen product
        // value.
        p.info.param = JSONObject().put("customerNo", m).put("product", p.value).toString()
        val inq = ask<BillerInquiry> { api.billerInquiry(p, it) }.first
        // Rebuilds the body on each call with a fresh trace number and the credential for PIN
        // "123456".
        fun pay() = ask<BillerPayment> {
            api.billerPayment(JSONObject().put("msisdn", m).put("token", getUser(app).token).put("param", inq.param.param)
                .put("traceNumber", generateTraceNumber()).put("credentials", CredentialHelper.getCredential(app, "123456")), it)
        }.second
        // A balance of 11000 against an 11500 total is refused with no deduction and no history
        // entry. At exactly 11500 the payment passes and leaves 0.
        assertEquals("INSUFFICIENT_BALANCE", pay().errorCode)
        assertEquals(11_000L, b.member(m).getLong("balance"))
        assertEquals(0, b.member(m).getJSONArray("history").length())
        b.setBalance(m, 11_500)
        assertTrue(pay().isSuccess)
        assertEquals(0L, b.member(m).getLong("balance"))
    }
}
