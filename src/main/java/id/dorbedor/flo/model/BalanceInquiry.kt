package id.dorbedor.flo.model

import eu.amirs.JSON
import id.dorbedor.baseapp.util.getString

/** Wallet balance; accountBalance is a decimal number as text (e.g. "150000"). */
data class BalanceInquiry(
    var accountBalance: String = "0"
) {
    constructor(data: JSON) : this() {
        // An empty balance becomes "0", so an empty value never reaches number formatting.
        accountBalance = data.getString("accountBalance").ifEmpty { "0" }
    }
}
