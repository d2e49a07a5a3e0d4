package id.dorbedor.flo.model

import eu.amirs.JSON
import id.dorbedor.baseapp.util.getList

/** The secret questions offered at registration ("data": array of strings). */
data class Questions(
    var data: ArrayList<String> = ArrayList()
) {
    constructor(json: JSON) : this() {
        // Each element of "data" becomes its string value, in array order.
        data = json.getList("data").mapTo(ArrayList()) { it.stringValue() }
    }
}
