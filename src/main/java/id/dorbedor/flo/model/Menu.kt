/*
 * Parses the home menu: each element of the "home" array becomes a SubCategory, in array order.
 */
package id.dorbedor.flo.model

import eu.amirs.JSON
import id.dorbedor.baseapp.util.getList

/** Home menu grid entries. */
data class Menu(
    var home: ArrayList<SubCategory> = ArrayList()
) {
    constructor(data: JSON) : this() {
        home = data.getList("home").mapTo(ArrayList()) { SubCategory(it) }
    }
}
