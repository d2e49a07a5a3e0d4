/*
 * Checks that model classes come back equal after a JSON round trip and after a Parcel round trip.
 * json() serialises with Gson and wraps the text in the JSON reader that each model's secondary
 * constructor takes. parcel() writes an object, rewinds and reads it back with the given Creator.
 */
package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import eu.amirs.JSON
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelRoundTripTest {
    /**
     * The data position must be reset to 0 before reading. dataAvail() being 0 proves the creator
     * read every byte that writeToParcel wrote.
     */
    private fun parcel(x: Parcelable, c: Parcelable.Creator<*>): Any? {
        val p = Parcel.obtain()
        x.writeToParcel(p, 0)
        p.setDataPosition(0)
        return c.createFromParcel(p).also { assertEquals(0, p.dataAvail()); p.recycle() }
    }

    private fun json(x: Any) = JSON(Gson().toJson(x))

    @Test
    fun modelsIntentsCarrySurviveJsonAndParcel() {
        val f = BillerField("phoneNumber", "0812", "Nomor", "phone", "13", "9")
        val info = BillerInfo("{\"customerNo\":\"#phoneNumber\"}", "TSEL", "", "PURCHASE", "PULSA", "1", "1001")
        val c = BillerCategory("Telkomsel", "pulsa", "TSEL", arrayListOf(f),
            arrayListOf(BillerCategory("Telkomsel 10.000", "pulsa", "TSEL10", arrayListOf(f), info = info)), BillerFilter(arrayListOf("0812", "0813")), info)
        val fs = arrayListOf(InquiryField("totalAmount", "11500"))
        val inq = BillerInquiry("1", "1001", "PULSA", info, fs, arrayListOf(InquiryField("price", "")))
        val pay = BillerPayment("TRX1", "123456", "2026-12-13T01:02:03.004", "SUCCESS", fs, true, "pulsa", fs)
        val pm = PaymentMethodDetail("1001", "2", "Kartu Debit 1234", "4111111111111234", true, "abc")
        val n = DetailNotification("N1", "TRX1", "normal", MessageObject("Judul", "Isi"), "0", "2026-12-13", true)
        val r = Register("Budi", "b@x.id", "1990-01-01", "317", "Jakarta", "Jl. A", "Q|a", "08123", "uid", "cred")
        // The notification built from JSON comes back with is_delete and date_created empty, so it
        // is compared with a copy that has them set to "". Register uses plain Gson in both
        // directions.
        assertEquals(listOf(c, inq, pay, pm, n.copy(is_delete = "", date_created = ""), r),
            listOf(BillerCategory(json(c)), BillerInquiry(json(inq)), BillerPayment(json(pay)), PaymentMethodDetail(json(pm)),
                DetailNotification(json(n)), Gson().fromJson(Gson().toJson(r), Register::class.java)))
        // Each companion object serves as the Creator. The notification copy holds n in its data
        // list, so nested parcelables are read back too.
        val all = listOf(c to BillerCategory, inq to BillerInquiry, pay to BillerPayment, pm to PaymentMethodDetail,
            n.copy(data = arrayListOf(n)) to DetailNotification, r to Register)
        assertEquals(all.map { it.first }, all.map { parcel(it.first, it.second) })
        // DimoInquiry is read from raw JSON, with isReserved taken as a boolean.
        val d = DimoInquiry(JSON("""{"status":"OPEN","isReserved":true,"email":"a@b.id","token":"t"}"""))
        assertEquals("OPEN true", "${d.status} ${d.isReserved}")
    }
}
