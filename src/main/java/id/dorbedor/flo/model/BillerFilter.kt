package id.dorbedor.flo.model

import eu.amirs.JSON
import id.dorbedor.baseapp.util.getList

/** Number prefixes that pick a provider (e.g. "0812"); matched with contains() on the number. */
data class BillerFilter(
    var patterns: ArrayList<String> = ArrayList()
) {
    constructor(data: JSON) : this() {
        // Each array item is taken as its string value.
        patterns = data.getList("patterns").mapTo(ArrayList()) { it.stringValue() }
    }
}
