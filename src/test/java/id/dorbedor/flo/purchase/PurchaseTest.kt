/*
 * Walks whole biller purchases through the UI: a HomeView menu item, a category, the product list
 * or field screen, the confirmation and the receipt, then checks backend balances. find() searches
 * the view tree for a TextView with given text, and tap() climbs from it to the nearest clickable
 * ancestor. nextController() and next() wait for each started screen and bring it up. open()
 * chains these from a new member to the screen after the category.
 */
package id.dorbedor.flo.purchase

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import id.dorbedor.flo.R
import id.dorbedor.flo.TestSupport
import id.dorbedor.flo.TestSupport.app
import id.dorbedor.flo.TestSupport.backend
import id.dorbedor.flo.TestSupport.waitUntil
import id.dorbedor.flo.screen.home.HomeView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboCursor
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import java.io.File

/** From Beranda's biller menu through TagihanView to the receipt, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    /**
     * Depth-first, children from last to first, so the last match in layout order is returned. It
     * returns null when no TextView has that exact text.
     */
    private fun find(v: View, t: String): View? = if (v is TextView && v.text.toString() == t) v
    else (v as? ViewGroup)?.let { g -> (g.childCount - 1 downTo 0).firstNotNullOfOrNull { find(g.getChildAt(it), t) } }

    /** Waits for a row showing [t] (the last one: rows come after the toolbar) and taps it. */
    private fun tap(a: Activity, t: String) {
        // Climbs parents until one has a click listener; gives null if no ancestor has one.
        fun row(): View? {
            var v: View? = find(a.window.decorView, t)
            while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
            return v
        }
        // row() is searched again after the wait because the view tree may be rebuilt in between.
        waitUntil(t) { row() != null }
        row()!!.performClick()
    }

    /** The next screen the app started, brought up; its controller stops or restarts it. */
    private fun nextController(): ActivityController<Activity> {
        // peekNextStartedActivity leaves the intent queued, so the following call can take it.
        waitUntil("next screen") { shadowOf(app).peekNextStartedActivity() != null }
        return TestSupport.controller(shadowOf(app).nextStartedActivity)
    }

    private fun next(): Activity = nextController().get()

    private fun menuNext(a: Activity) = a.onOptionsItemSelected(RoboMenuItem(R.id.action_next))

    /**
     * A field id may name an EditText or a container whose first child is the EditText; any other
     * layout makes the cast throw.
     */
    private fun Activity.edit(id: Int) = findViewById<View>(id).let { it as? EditText ?: (it as ViewGroup).getChildAt(0) as EditText }

    /** A member with [balance], from HomeView through Beranda's menu item [menu] and TagihanView's [category]. */
    private fun open(msisdn: String, balance: Long, menu: String, category: String): Activity {
        TestSupport.member(msisdn, balance = balance)
        tap(TestSupport.start(HomeView.newIntent(app, false)), menu)
        val bills = next()
        // Categories are tapped only once the progress bar is no longer visible.
        waitUntil("billers") { bills.findViewById<View>(R.id.progressBarTagihan).visibility != View.VISIBLE }
        tap(bills, category)
        return next()
    }

    /**
     * Enters PIN "123456" on the confirmation screen and taps pay.
     */
    private fun pay(a: Activity) {
        a.edit(R.id.txtConfirmationPIN).setText("123456")
        a.findViewById<View>(R.id.btnPay).performClick()
    }

    @Test
    fun buysAProductFromTheListToTheReceipt() {
        // KPJ takes 5 to 11 digits and NIK 15 to 16.
        val kpj = """{"field":"kpj","placeholder":"Nomor KPJ","type":"numeric","min":"5","max":"11"}"""
        val nik = """{"field":"nik","placeholder":"NIK","type":"numeric","min":"15","max":"16"}"""
        val info = """{"param":"{\"customerNo\":\"#kpj\",\"product\":\"#_category\"}","billerId":"BPJSTK","transferType":"PURCHASE","billerGroup":"BPJS"}"""
        backend.addBiller(JSONObject("""{"title":"BPJS Ketenagakerjaan","type":"bpjs","value":"BPJSTK","fields":[$kpj],"filter":{"patterns":[]},"info":$info,
            "category":[{"title":"Iuran 1 Bulan","type":"bpjs","value":"BPJSTK1","price":30000,"fields":[$kpj,$nik],"category":[],"info":$info}]}"""))
        val m = "08129100001"
        val list = open(m, 100_000, "BPJS", "BPJS Ketenagakerjaan")
        val search = list.edit(R.id.txtSearchProduct)
        // "Tahunan" matches no product, so the not-found view shows. The lower-case "iuran" still
        // leaves "Iuran 1 Bulan" to tap.
        search.setText("Tahunan")
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.constSearchNotFound).visibility)
        search.setText("iuran")
        tap(list, "Iuran 1 Bulan")
        val field = next()
        // The first field is KPJ; its 8 digits fall within 5 to 11.
        field.edit(R.id.linBillerProductField).setText("12345678")
        // Each field is held to its own limits: 16 digits pass NIK's, not KPJ's.
        (field.findViewById<ViewGroup>(R.id.linBillerProductField).getChildAt(1) as EditText).setText("3171234567890123")
        menuNext(field)
        val conf = next()
        pay(conf)
        val receipt = next()
        // The confirmation screen finishes with RESULT_OK once payment succeeds.
        assertEquals(Activity.RESULT_OK, shadowOf(conf).resultCode)
        // The receipt's price is the inquiry's totalAmount: 30.000 + 1.500 admin.
        assertEquals("31500", (find(receipt.window.decorView, "price")!!.parent as View).findViewById<TextView>(R.id.lblFieldValue).text)
        // 100,000 less the 31,500 total leaves 68,500.
        assertEquals(68_500L, backend.member(m).getLong("balance"))
        // The receipt's folder taken by a file: nothing to share, the user is told.
        val dir = File(Environment.getExternalStorageDirectory(), "req_images").apply { writeText("") }
        receipt.findViewById<View>(R.id.btnSharePurchase).performClick()
        assertEquals(app.getString(R.string.purchase_share_failed), ShadowToast.getTextOfLatestToast())
        // The failed share starts nothing. Once the file is removed, the started intent wraps the
        // share intent in EXTRA_INTENT, and its stream is a content Uri from the app's provider
        // authority.
        assertNull(shadowOf(app).nextStartedActivity)
        dir.delete()
        receipt.findViewById<View>(R.id.btnSharePurchase).performClick()
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("id.dorbedor.flo.provider", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
    }

    @Test
    fun phoneCreditPicksTheProviderByPrefixAndPaysWithAnOtp() {
        // Grants contacts access and serves one contact whose number is written with a country
        // code and dashes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        shadowOf(app.contentResolver).setCursor(Phone.CONTENT_URI, RoboCursor().apply {
            setColumnNames(listOf(Phone.DISPLAY_NAME, Phone.NUMBER))
            setResults(arrayOf(arrayOf<Any>("Ani", "+62 812-0856-1234")))
        })
        val m = "08129100002"
        val field = open(m, 50_000, "Pulsa", "Pulsa")
        val e = field.edit(R.id.linBillerProductField)
        // Typing before the delayed contact fetch has run.
        e.setText("0")
        // Idling 600 ms lets the delayed fetch run, after which "0812" brings up the contact as a
        // row to tap.
        TestSupport.idleFor(600)
        e.setText("0812")
        tap(field, "Ani")
        menuNext(field)
        // Starts with Telkomsel's 0812 and holds Indosat's 0856 further on.
        val pc = nextController()
        val phone = pc.get()
        // The provider label shows Telkomsel even though the number also contains 0856.
        assertEquals("Telkomsel", phone.findViewById<TextView>(R.id.lblProvider).text)
        tap(phone, "Telkomsel 10.000")
        // Left while the inquiry runs: its answer still opens the confirmation.
        synchronized(backend) { menuNext(phone); pc.pause().stop() }
        val conf = next()
        conf.findViewById<View>(R.id.btnRequestOTP).performClick()
        waitUntil("otp") { conf.findViewById<View>(R.id.txtConfirmationOTP).visibility == View.VISIBLE }
        // The OTP field shows only after the request, and the code is taken from the backend's
        // last OTP for this member.
        conf.edit(R.id.txtConfirmationOTP).setText(backend.lastOtp(m))
        pay(conf)
        next()
        // 50,000 less the 11,500 total leaves 38,500.
        assertEquals(38_500L, backend.member(m).getLong("balance"))
    }

    @Test
    fun fieldLimitsTemplateAndOverBalance() {
        val m = "08129100003"
        // Adds a 200,000 bill under the twelve-digit customer number typed below.
        backend.addBill(m, "PLNPOST", "512345678901", "Listrik Juni", 200_000)
        val field = open(m, 100_000, "Listrik PLN", "PLN Pascabayar")
        val e = field.edit(R.id.linBillerProductField)
        // min 11 is strict, max 12 is not
        for (v in listOf("51234567890", "5123456789012")) {
            e.setText(v)
            menuNext(field)
            assertEquals(app.getString(R.string.biller_product_invalid_input), ShadowToast.getTextOfLatestToast())
            assertNotEquals(View.VISIBLE, field.findViewById<View>(R.id.progressBarBillerField).visibility)
        }
        e.setText("512345678901")
        menuNext(field)
        // The stand-in finds the bill by the customerNo the template carried.
        val conf = next()
        // The 200,000 bill plus 1,500 admin, formatted with dot grouping.
        assertEquals("Rp 201.500", conf.findViewById<TextView>(R.id.lblConfirmationAmount).text)
        pay(conf)
        // The payment is refused by the backend; the balance stays 100,000 and the PIN field is
        // emptied for another try.
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "Saldo Anda tidak mencukupi" }
        assertEquals(100_000L, backend.member(m).getLong("balance"))
        assertEquals("", conf.edit(R.id.txtConfirmationPIN).text.toString())
    }
}
