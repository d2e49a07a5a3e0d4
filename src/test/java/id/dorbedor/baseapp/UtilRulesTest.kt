/*
 * Robolectric tests that pin down the baseapp helpers: lenient JSON getters, encrypted
 * preferences, number and name formatting, trace number layout and DispatchGroup's notify timing.
 */
package id.dorbedor.baseapp

import eu.amirs.JSON
import id.dorbedor.baseapp.supportclasses.DispatchGroup
import id.dorbedor.baseapp.util.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class UtilRulesTest {
    @Test
    fun jsonGetters() {
        val j = JSON("""{"s":"0812","n":12,"l":9876543210,"d":2.5,"t":true,"ts":"true","one":1,"two":2,"z":null,"o":{"a":[1,2]}}""")
        // A missing key and a JSON null both read as an empty string.
        assertEquals(listOf("0812", "", ""), listOf("s", "x", "z").map { j.getString(it) })
        assertEquals(listOf(12, 0), listOf("n", "x").map { j.getInt(it) })
        assertEquals(9876543210L, j.getLong("l"))
        assertEquals(2.5, j.getDouble("d"), 0.0)
        // getBoolean accepts true, the string "true" and 1; 2, null and a missing key all read
        // false.
        assertEquals(listOf(true, true, true, false, false, false), listOf("t", "ts", "one", "two", "z", "x").map { j.getBoolean(it) })
        assertEquals(listOf(1, 2), j.getKey("o").getList("a").map { it.intValue() })
        // getList() on an array returns its elements; a missing key, or a key looked up on an
        // array, gives an empty list.
        assertEquals(listOf(2, 0, 0), listOf(JSON("[1,2]").getList(), j.getList("x"), JSON("[1]").getList("a")).map { it.size })
        assertEquals("", j.getKey("x").toString())
    }

    @Test
    fun prefsEncryptStringsAndReadBadOnesAsEmpty() {
        val c = RuntimeEnvironment.getApplication()
        c.saveToPref("k", "rahasia 0812")
        // The raw stored value differs from the plaintext, so saveToPref transforms it and
        // getStringFromPref reverses that.
        assertNotEquals("rahasia 0812", c.pref().getString("k", ""))
        assertEquals("rahasia 0812", c.getStringFromPref("k"))
        c.pref().edit().putString("k", "rusak").commit()
        // A stored value that cannot be decoded reads as "", the same as an absent key.
        assertEquals(listOf("", ""), listOf("k", "none").map { c.getStringFromPref(it) })
        assertEquals("{}", c.getPrefUser())
        c.setPrefUser("{\"a\":1}")
        assertEquals("{\"a\":1}", c.getPrefUser())
    }

    @Test
    fun textRules() {
        // Dots group thousands and no decimals are shown; for example, 1234567.0 becomes
        // 1.234.567.
        assertEquals(listOf("1.234.567", "999", "0"), listOf(1234567.0, 999.0, 0.0).map { it.currencyFormater() })
        // Initials of the first and last words: "john ronald smith" gives JS. Surrounding spaces
        // are ignored, and an empty name gives "".
        assertEquals(listOf("BS", "JS", "B", ""), listOf("budi santoso", "john ronald smith", " budi ", "").map { it.codeName() })
        // Each word is upper-cased at its start and lower-cased after it; a double space is kept.
        assertEquals(listOf("Budi Santoso", "Budi  Santoso"), listOf("bUDI sANTOSO", "budi  santoso").map { it.toCapitalize() })
    }

    @Test
    fun traceNumberIsSixDigitsAndTheTime() {
        val t = generateTraceNumber()
        // 22 digits with a non-zero first digit.
        assertTrue(t, t.matches(Regex("[1-9]\\d{21}")))
        // Characters 6 to 17 hold the creation time as yyMMddHHmmss, and it must be within 5 s of
        // now.
        val at = SimpleDateFormat("yyMMddHHmmss").parse(t.substring(6, 18))!!.time
        assertTrue(t, Math.abs(System.currentTimeMillis() - at) < 5_000)
    }

    @Test
    fun dispatchGroupRunsWhenAllLeft() {
        val g = DispatchGroup()
        var n = 0
        g.notify(Runnable { n++ })
        g.enter(); g.enter(); g.leave()
        // A runnable registered before any enter does not fire until the count drops back to zero.
        assertEquals(0, n)
        g.leave()
        assertEquals(1, n)
        // Set after every task has left: runs at once.
        g.notify(Runnable { n += 10 })
        assertEquals(11, n)
    }
}
