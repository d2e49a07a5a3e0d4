package id.dorbedor.flo.model

import eu.amirs.JSON
import id.dorbedor.baseapp.util.getString

/** Result of a profile update: the name and email now on record. */
data class UpdateProfile(
    var name: String = "",
    var email: String = ""
) {
    constructor(data: JSON) : this() {
        // Only name and email come back; other profile fields are not in this result.
        name = data.getString("name")
        email = data.getString("email")
    }
}
