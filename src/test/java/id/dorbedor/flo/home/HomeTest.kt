/*
 * Robolectric tests of the home screen's tabs against the test backend. Each test creates a member
 * through TestSupport and may fund top-ups through API so that history and notifications exist. It
 * then launches HomeView and runs the main looper until the views show the backend's data. The
 * tests click views and identify the screen that opens by its class name.
 */
package id.dorbedor.flo.home

import android.app.Activity
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import eu.amirs.JSON
import id.dorbedor.flo.R
import id.dorbedor.flo.TestSupport
import id.dorbedor.flo.TestSupport.app
import id.dorbedor.flo.TestSupport.backend
import id.dorbedor.flo.TestSupport.waitUntil
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.model.networking.API
import id.dorbedor.flo.screen.home.HomeView
import id.dorbedor.baseapp.util.getBooleanFromPref
import id.dorbedor.baseapp.util.prefContains
import id.dorbedor.flo.screen.home.beranda.BerandaInterface
import id.dorbedor.flo.screen.home.beranda.BerandaPresenter
import id.dorbedor.flo.screen.home.paymentmethod.PaymentMethodView.Companion.DEBIT_CARD
import java.lang.reflect.Proxy
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Turns a callback API into a blocking call: the callback stores the result and waitUntil runs
     * the looper until it is set. A callback that never fires, or fires with null, ends in a
     * timeout failure.
     */
    private fun <T> await(f: ((T) -> Unit) -> Unit): T {
        var r: T? = null
        f { r = it }
        waitUntil("api") { r != null }
        return r!!
    }

    /** A member at home after top-ups of [amounts] (each writes history and a notification). */
    private fun home(msisdn: String, balance: Long, vararg amounts: Int, notifType: String? = null): Activity {
        TestSupport.member(msisdn, balance = balance)
        if (amounts.isNotEmpty()) {
            val api = API(app)
            // A debit card source of funds is added, then linked by its _id; each top-up needs the
            // card's sofNumber and the link's sofToken.
            val sof = await<JSON> { cb -> api.sourceOfFundAdd(DEBIT_CARD, "4111111111111111") { d, _ -> cb(d) } }
            val link = await<JSON> { cb -> api.sourceOfFundLinkage(sof.key("_id").intValue()) { d, _ -> cb(d) } }
            // Each amount is a separate top-up with reference T0, T1 and so on; a failed status
            // fails the test with the backend's message.
            amounts.forEachIndexed { i, a ->
                val s = await<StatusResponse> { api.topupEcash(DEBIT_CARD, sof.key("sofNumber").stringValue(), a, "T$i", link.key("sofToken").stringValue()) { _, s -> it(s) } }
                assertTrue(s.message, s.isSuccess)
            }
        }
        // A non-null notifType picks the HomeView intent that also carries the notification type.
        return TestSupport.start(if (notifType == null) HomeView.newIntent(app, false) else HomeView.newIntent(app, notifType, false))
    }

    private fun Activity.text(id: Int) = window.decorView.text(id)
    private fun Activity.rows(id: Int) = findViewById<RecyclerView>(id)
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * An unread notification row is recognised by its bold title.
     */
    private fun bold(v: View) = v.findViewById<TextView>(R.id.lblNotificationTitle).typeface?.style == Typeface.BOLD
    /**
     * Consumes the next started activity and returns its simple class name; it throws if nothing
     * was started.
     */
    private fun nextName() = shadowOf(app).nextStartedActivity.component!!.className.substringAfterLast('.')

    @Test
    fun berandaShowsBalanceMenuPromoAndLastHistory() {
        val a = home("0812600001", 1_224_567, 10_000)
        val history = a.rows(R.id.rvHistoryTransaction)
        val menu = a.rows(R.id.rvBerandaMenu)
        // The starting balance of 1,224,567 plus the 10,000 top-up gives the 1.234.567 shown; five
        // menu entries and two promotions are expected.
        waitUntil("beranda") { history.childCount == 1 && menu.childCount == 5 && a.text(R.id.lblPromoBeranda) == "Promosi (2)" }
        assertEquals("1.234.567", a.text(R.id.lblPaymentAmount))
        assertEquals("Saldo Rp 1.234.567", a.text(R.id.lblHomeBalance))
        assertEquals("Rp 10.000", history.getChildAt(0).text(R.id.lblHistoryAmount))
        // Clicks each of the five menu items in turn and records the screen each one opens; the
        // last three all open TagihanView.
        assertEquals(listOf("TopUpView", "DevicesView", "TagihanView", "TagihanView", "TagihanView"),
            (0..4).map { menu.getChildAt(it).performClick(); nextName() })
        history.getChildAt(0).performClick()
        assertEquals("PurchaseView", nextName())
        a.click(R.id.lblPromoBeranda)
        // Opens the promotion list and clicks its second entry, which must open the web view.
        TestSupport.next()!!.rows(R.id.rvPromo).getChildAt(1).performClick()
        assertEquals("SimpleWebViewActivity", nextName())
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    fun pendingBillAndRefreshUpdateTheWallet() {
        val m = "0812600002"
        val a = home(m, 5_000)
        waitUntil("beranda") { a.text(R.id.lblActiveWallet) == "Saldo Aktif" && a.text(R.id.lblPaymentAmount) == "5.000" && !a.shown(R.id.imgWarning) }
        // The bill and the new balance are changed on the backend only; the screen sees them only
        // after the refresh button re-reads both.
        backend.addBill(m, "PLNPOST", "12345678901", "Budi", 150_000)
        backend.setBalance(m, 2_500_000)
        a.click(R.id.btnRefreshBeranda)
        waitUntil("refresh") { a.text(R.id.lblActiveWallet) == "Saldo Tidak Aktif" && a.text(R.id.lblPaymentAmount) == "2.500.000" }
        // A pending bill makes the wallet inactive, shows the warning icon and stores pending as
        // true.
        assertTrue(a.shown(R.id.imgWarning) && app.getBooleanFromPref("pending"))
    }

    @Test
    fun berandaProgressEndsOnlyForTheAttachedView() {
        TestSupport.member("0812600007", balance = 1_000)
        val calls = mutableListOf<String>()
        // A dynamic proxy implementing BerandaInterface records every call as name.method and
        // returns null.
        fun view(name: String) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BerandaInterface::class.java)) { _, m, _ ->
            calls += "$name.${m.name}"; null } as BerandaInterface
        val p = BerandaPresenter(app)
        // The inquiry starts while the first view is attached and finishes after detach, so that
        // view must receive no callbacks at all.
        p.onAttach(view("paused"))
        p.balanceInquiry()
        p.onDetach()
        // The saved balance preference signals that the inquiry has completed.
        waitUntil("balance") { app.prefContains("balance") }
        assertEquals(listOf<String>(), calls)
        // Attached again (onResume) after the requests ended: its progress ends at once.
        p.onAttach(view("resumed"))
        assertEquals(listOf("resumed.onFinishProgress"), calls)
    }

    @Test
    fun historyTabPagesAndOpensTheReceipt() {
        // Twelve top-ups of 10,000 up to 21,000 give a first page of 10 rows and a second page of
        // 2.
        val a = home("0812600003", 0, *IntArray(12) { 10_000 + it * 1_000 })
        a.click(R.id.btnTabHistory)
        waitUntil("page 0") { a.rows(R.id.rvHistory)?.childCount == 10 }
        val rows = a.rows(R.id.rvHistory)
        rows.scrollToPosition(9)
        TestSupport.idleFor(0)
        // Scrolling to the last row either shows the progress bar or has already loaded all 12
        // rows.
        assertTrue(a.shown(R.id.progressBarHistoryList) || rows.childCount == 12)
        a.click(R.id.lblHistoryLoadMore)
        waitUntil("page 1") { !a.shown(R.id.lblHistoryLoadMore) }
        assertEquals(12, rows.childCount)
        // Row 11 holds the first top-up, 10,000, because the list is newest first.
        rows.getChildAt(11).performClick()
        val fields = TestSupport.next()!!.findViewById<ViewGroup>(R.id.linPurchaseFields)
        // Re-evaluated on every check, because the receipt's field rows fill in asynchronously.
        val price = { (0 until fields.childCount).map(fields::getChildAt).find { it.text(R.id.lblFieldName) == "price" } }
        waitUntil("receipt") { price() != null }
        assertEquals("10000", price()!!.text(R.id.lblFieldValue))
    }

    @Test
    fun emptyHistoryAndAFullLastPage() {
        // With no history, home shows the empty state and hides the list, the see-more link and
        // the last-history block.
        val a = home("0812600004", 0)
        waitUntil("empty") { a.shown(R.id.constNoHistoryTransaction) }
        assertFalse(a.shown(R.id.rvHistoryTransaction) || a.shown(R.id.lblSeeMoreTransaction) || a.shown(R.id.constLastHistory))
        a.click(R.id.btnTabHistory)
        waitUntil("empty tab") { a.shown(R.id.lblHistoryEmpty) && !a.shown(R.id.lblHistoryLoadMore) }

        // Exactly ten items fill page 0, so load-more is still offered; page 1 then comes back
        // empty and load-more hides with the count unchanged.
        val b = home("0812600005", 0, *IntArray(10) { 10_000 })
        b.click(R.id.lblSeeMoreTransaction)
        waitUntil("page 0") { b.rows(R.id.rvHistory).childCount == 10 && b.shown(R.id.lblHistoryLoadMore) }
        b.click(R.id.lblHistoryLoadMore)
        waitUntil("empty page 1") { !b.shown(R.id.lblHistoryLoadMore) }
        assertEquals(10, b.rows(R.id.rvHistory).childCount)
    }

    @Test
    fun notificationsOpenedAreMarkedRead() {
        val a = home("0812600006", 0, 25_000, 30_000, notifType = "TOPUP")
        val rows = { a.rows(R.id.rvNotification) }
        val unread = { (0..2).map { bold(rows().getChildAt(it)) } }
        // Every row starts unread, shown in bold.
        waitUntil("list") { rows().childCount == 3 }
        assertEquals(listOf(true, true, true), unread())
        rows().getChildAt(0).performClick()
        rows().getChildAt(1).performClick()
        // Rows are newest first, so the second click opens the 25,000 top-up's message.
        assertEquals("Saldo Anda bertambah Rp25000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        waitUntil("read") { unread() == listOf(false, false, true) }
        // Read state is stored on the backend: the two opened rows have is_read true and the third
        // does not.
        val n = backend.member("0812600006").getJSONArray("notifications")
        assertEquals(listOf(true, true, false), (0..2).map { n.getJSONObject(it).getBoolean("is_read") })
        // Leaving the tab and returning reloads the list from the backend, and the read state
        // survives the reload.
        a.click(R.id.btnTabBeranda)
        a.click(R.id.btnTabNotification)
        waitUntil("reload") { rows().childCount == 3 && unread() == listOf(false, false, true) }
    }
}
