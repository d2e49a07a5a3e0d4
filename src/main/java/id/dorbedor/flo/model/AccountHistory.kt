package id.dorbedor.flo.model

import eu.amirs.JSON
import id.dorbedor.baseapp.util.getList

/** One page of the member's transaction history, newest first. */
data class AccountHistory(
    var listAccountHistoryDetails: ArrayList<AccountHistoryDetail> = ArrayList()
) {
    constructor(data: JSON) : this() {
        // Entries keep the order of the received array.
        listAccountHistoryDetails = data.getList("listAccountHistoryDetails").mapTo(ArrayList()) { AccountHistoryDetail(it) }
    }
}
