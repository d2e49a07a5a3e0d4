package id.dorbedor.flo.model

import eu.amirs.JSON
import id.dorbedor.baseapp.util.getString

/** Wallet state labels loaded at run time (active wallet vs. wallet with pending bills). */
data class DynamicLabel(
    var saldoActive: String = "",
    var saldoNonActive: String = ""
) {
    /**
     * Both labels are kept as display text, exactly as received.
     */
    constructor(result: JSON) : this() {
        saldoActive = result.getString("saldoActive")
        saldoNonActive = result.getString("saldoNonActive")
    }
}
