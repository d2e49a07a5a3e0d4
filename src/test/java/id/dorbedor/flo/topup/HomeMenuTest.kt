/*
 * Opens Beranda menu items from HomeView and runs the top-up, device registration and bill list
 * flows. open() creates a member, starts HomeView, waits for the titled menu row and the active
 * wallet label, taps the row and returns the next screen. home is kept so back() can hand a
 * screen's result to it and refreshed() can wait for its balance. tap() resets toasts first, so a
 * wait on a toast text cannot match an older toast.
 */
package id.dorbedor.flo.topup

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.barcode.Barcode
import id.dorbedor.flo.R
import id.dorbedor.flo.TestSupport.app
import id.dorbedor.flo.TestSupport.backend
import id.dorbedor.flo.TestSupport.member
import id.dorbedor.flo.TestSupport.next
import id.dorbedor.flo.TestSupport.start
import id.dorbedor.flo.TestSupport.waitUntil
import id.dorbedor.flo.screen.home.HomeView
import id.dorbedor.flo.screen.home.beranda.billerproduct.BillerProductFieldView
import id.dorbedor.flo.screen.home.beranda.billerproduct.BillerProductListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.backend.BackendServer.MAX_DEVICE

@RunWith(RobolectricTestRunner::class)
class HomeMenuTest {
    /**
     * Set by open(); back(home) and refreshed() need open() to have run first.
     */
    private lateinit var home: Activity

    private fun open(m: String, title: String, balance: Long = 0): Activity {
        member(m, balance = balance)
        home = start(HomeView.newIntent(app, false))
        val rv = home.findViewById<ViewGroup>(R.id.rvBerandaMenu)
        // A lambda, so the rows are searched afresh on each poll while the list is still being
        // bound.
        val item = { rv.items().firstOrNull { it.text(R.id.lblMenuTitle) == title } }
        waitUntil("menu") { item() != null && home.shown(R.id.lblActiveWallet) }
        item()!!.performClick()
        return next()!!
    }

    private fun ViewGroup.items() = (0 until childCount).map { getChildAt(it) }
    private fun refreshed(b: String) = waitUntil("refresh") { home.text(R.id.lblPaymentAmount) == b }
    private fun s(id: Int, vararg a: Any) = app.getString(id, *a)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Searches the whole window, not only the content view.
     */
    private fun Activity.text(id: Int) = window.decorView.text(id)
    private fun Activity.type(id: Int, t: String) { findViewById<TextView>(id).text = t }
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.tap(id: Int, toast: String) {
        ShadowToast.reset()
        click(id)
        waitUntil(toast) { ShadowToast.getTextOfLatestToast() == toast }
    }
    /**
     * Waits until the source spinner's adapter holds n entries.
     */
    private fun Activity.sources(n: Int) = waitUntil("sources") { findViewById<Spinner>(R.id.spSourceOfFund).adapter?.count == n }
    /**
     * Hands this screen's result code and intent to `to`, using this screen's intent as the
     * request.
     */
    private fun Activity.back(to: Activity) = shadowOf(to).receiveResult(intent, shadowOf(this).resultCode, shadowOf(this).resultIntent)

    @Test
    fun topsUp() {
        val m = "0812801001"
        val top = open(m, "Isi Saldo", 5_000)
        assertEquals("Rp 5.000", top.text(R.id.lblTopUpBalance))
        // Adds a source, waits for it in the spinner, links it, then waits for the progress bar to
        // hide before topping up.
        top.tap(R.id.btnAddSourceOfFund, s(R.string.topup_source_added))
        top.sources(1)
        top.tap(R.id.btnLinkSourceOfFund, s(R.string.payment_method_linked))
        waitUntil("token") { !top.shown(R.id.progressBarTopUp) }
        top.type(R.id.txtTopUpAmount, "50000")
        // 5,000 plus 50,000 gives 55,000, shown as "Rp 55.000".
        top.tap(R.id.btnTopUp, s(R.string.topup_success))
        assertEquals("Rp 55.000", top.text(R.id.lblTopUpBalance))
        assertEquals(55_000L, backend.member(m).getLong("balance"))

        top.click(R.id.btnBankTransfer)
        // The account number shown is the msisdn, and clicking it copies that number to the
        // clipboard.
        next()!!.run { assertEquals(m, text(R.id.lblNoRekening)); click(R.id.lblNoRekening) }
        assertEquals(m, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        top.tap(R.id.btnUnlinkSourceOfFund, s(R.string.topup_source_unlinked))
        // After unlinking, the backend still lists one source for the member.
        assertEquals(1, backend.member(m).getJSONArray("sofs").length())
        top.back(home)
        // Once the result is handed back, HomeView shows the balance with no currency prefix.
        refreshed("55.000")
    }

    @Test
    fun failedTopUps() {
        val m = "0812801002"
        backend.addBill(m, "PLNPOST", "51234567891", "Listrik", 90_000)
        val top = open(m, "Isi Saldo", 5_000)
        // The pending label is shown for this member, who has a bill added.
        assertTrue(top.shown(R.id.lblTopUpPending))
        // No amount gives the invalid-amount toast, and an amount with no source asks for one. An
        // added but unlinked source is refused by the backend, so the balance stays 5,000.
        top.tap(R.id.btnTopUp, s(R.string.topup_invalid_amount))
        top.type(R.id.txtTopUpAmount, "50000")
        top.tap(R.id.btnTopUp, s(R.string.topup_choose_source))
        top.tap(R.id.btnAddSourceOfFund, s(R.string.topup_source_added))
        top.sources(1)
        top.tap(R.id.btnTopUp, "Sumber dana belum terhubung")
        assertEquals(5_000L, backend.member(m).getLong("balance"))
    }

    private fun Activity.register(name: String, serial: String, toast: String) {
        type(R.id.txtDeviceName, name)
        type(R.id.txtDeviceSerial, serial)
        tap(R.id.btnRegisterDevice, toast)
    }

    /**
     * The count label is the devices_count string filled with n and MAX_DEVICE.
     */
    private fun Activity.count(n: Int) = waitUntil("count") { text(R.id.lblDeviceCount) == s(R.string.devices_count, n, MAX_DEVICE) }

    @Test
    fun registersAScannedDevice() {
        val m = "0812802001"
        val dev = open(m, "Perangkat")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        dev.click(R.id.btnScanSerial)
        val scan = next()!!
        // Feeds a QR barcode to the scanner; handing its result back fills the serial field, which
        // is then registered as is.
        CameraSource.scan(Barcode(Barcode.QR_CODE, "SN-$m"))
        scan.back(dev)
        dev.register("Gelang", dev.text(R.id.txtDeviceSerial), s(R.string.devices_registered))
        dev.count(1)
        assertEquals("SN-$m", backend.member(m).getJSONArray("devices").getJSONObject(0).getString("serialNumber"))

        // The unregister toast names the device, and the count drops to 0.
        dev.tap(R.id.btnUnregisterDevice, s(R.string.devices_unregistered, "Gelang"))
        dev.count(0)
        // The balance changes on the backend while the member is away; handing the result back
        // makes HomeView show 7.000.
        backend.setBalance(m, 7_000)
        dev.back(home)
        refreshed("7.000")
    }

    @Test
    fun refusesPastMaxDevices() {
        val m = "0812802002"
        val dev = open(m, "Perangkat")
        // An empty name is refused. MAX_DEVICE devices register, one more is refused with the
        // limit message, and the count stays at MAX_DEVICE.
        dev.register("", "SN-x", s(R.string.devices_fill_all))
        for (i in 1..MAX_DEVICE) dev.register("D$i", "SN-$m-$i", s(R.string.devices_registered))
        dev.register("D0", "SN-$m-0", "Jumlah perangkat sudah mencapai batas $MAX_DEVICE")
        dev.count(MAX_DEVICE)
    }

    @Test
    fun listsBillsAndBillers() {
        val m = "0812803001"
        backend.addBill(m, "PLNPOST", "51234567890", "Listrik Mei", 150_000)
        val bills = open(m, "Listrik PLN")
        val rv = bills.findViewById<ViewGroup>(R.id.rvBillerCategory)
        waitUntil("bills") { !bills.shown(R.id.progressBarTagihan) && rv.childCount > 0 }
        assertEquals(s(R.string.tagihan_pending), bills.text(R.id.lblPendingBills))
        // The pending bill row shows its title and the amount formatted with dot grouping.
        val row = bills.findViewById<ViewGroup>(R.id.linPendingBills).getChildAt(0)
        assertEquals("Listrik Mei Rp 150.000", row.text(R.id.lblFieldName) + " " + row.text(R.id.lblFieldValue))
        val items = rv.items()
        assertEquals(listOf("PLN Prabayar", "PLN Pascabayar"), items.map { it.text(R.id.lblProductTitle) })
        // Clicks each row in order and takes the screen it starts: prepaid opens the product list,
        // postpaid opens the field screen.
        assertEquals(listOf(BillerProductListView::class.java, BillerProductFieldView::class.java), items.map { it.performClick(); next()!!.javaClass })
    }
}
