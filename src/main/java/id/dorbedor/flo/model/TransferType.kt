package id.dorbedor.flo.model

import eu.amirs.JSON
import id.dorbedor.baseapp.util.getString

/** Kind of a history transaction (e.g. "PAYMENT", "TOPUP"). */
data class TransferType(
    var type: String = ""
) {
    constructor(data: JSON) : this() {
        // Kept exactly as the server sends it, with no case mapping.
        type = data.getString("type")
    }
}
