package id.dorbedor.flo.model

import eu.amirs.JSON
import id.dorbedor.baseapp.util.getString

/** A registered RFID device of the member. */
data class Device(
    var serialNumber: String = "",
    var name: String = ""
) {
    constructor(data: JSON) : this() {
        serialNumber = data.getString("serialNumber")
        name = data.getString("name")
    }
}
