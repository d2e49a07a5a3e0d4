/*
 * Holds one bill's transaction number, name, amount, date text and status. Each is read by key
 * from a JSON object through getString. Without JSON, every field stays empty.
 */
package id.dorbedor.flo.model

import eu.amirs.JSON
import id.dorbedor.baseapp.util.getString

/** One pending (unpaid) bill; amount is a decimal number as text. */
data class TagihanData(
    var transactionNumber: String = "",
    var name: String = "",
    var amount: String = "",
    var dateString: String = "",
    var status: String = ""
) {
    constructor(data: JSON) : this() {
        transactionNumber = data.getString("transactionNumber")
        name = data.getString("name")
        amount = data.getString("amount")
        dateString = data.getString("dateString")
        status = data.getString("status")
    }
}
