/*
 * Expects isUpdate to be true only for a strictly newer first version, with parts compared as
 * numbers (1.10 beats 1.9), and false for equal, older or empty versions.
 */
package id.dorbedor.validateversion

import org.junit.Assert.assertEquals
import org.junit.Test

class ValidateVersionTest {
    @Test
    fun isUpdateOnlyForAStrictlyNewerVersion() {
        val v = ValidateVersion()
        val cases = listOf("1.10" to "1.9", "2.0.0" to "1.9.9", "1.2.4" to "1.2.3", "1.2.3" to "1.2.3", "1.9" to "1.10", "1.3.0" to "1.4", "" to "1.0", "1.0" to "")
        assertEquals(listOf(true, true, true, false, false, false, false, false), cases.map { v.isUpdate(it.first, it.second) })
    }
}
