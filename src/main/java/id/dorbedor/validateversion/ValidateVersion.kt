/*
 * Compares two dotted numeric version strings part by part. It returns true only when newVersion
 * is greater at the first differing part.
 */
package id.dorbedor.validateversion

class ValidateVersion {

    fun isUpdate(newVersion : String, latestVersion : String) : Boolean {
        if (newVersion.isEmpty()) return false
        if (latestVersion.isEmpty()) return false

        var toBeVerified = newVersion.split(".")
        var toBeChecked = latestVersion.split(".")
        var max = 0

        // max is the shorter length, so extra parts are ignored. For example, "1.2.1" against
        // "1.2" compares as equal and returns false.
        if (toBeVerified.size == toBeChecked.size) {
            max = toBeVerified.size
        } else if (toBeVerified.size < toBeChecked.size) {
            max = toBeVerified.size
        } else if (toBeVerified.size > toBeChecked.size) {
            max = toBeChecked.size
        }

        for (i in 0..max - 1) {
            // toInt throws on a non-numeric part. For example, "1.3" against "1.2.9" is equal at
            // index 0, then 3 > 2 returns true.
            if (toBeVerified[i].toInt() <= toBeChecked[i].toInt()) {
                if (toBeVerified[i].toInt() < toBeChecked[i].toInt()) {
                    return false
                } else {
                    if (i == max - 1) return false else continue
                }
            } else {
                return true
            }
        }
        return false
    }

}
