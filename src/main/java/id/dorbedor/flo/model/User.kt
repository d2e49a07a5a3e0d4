package id.dorbedor.flo.model

import eu.amirs.JSON
import id.dorbedor.baseapp.util.getString

/**
 * The member session kept in prefs (stored as Gson text). status is the server's member state,
 * e.g. "MEMBER_NOT_FOUND" or "MEMBER_ALREADY_REGISTER"; token is empty until login.
 */
data class User(
    var uid: String = "",
    var msisdn: String = "",
    var token: String = "",
    var status: String = "",
    var name: String = "",
    var email: String = ""
) {
    constructor(data: JSON) : this() {
        uid = data.getString("uid")
        msisdn = data.getString("msisdn")
        // Empty before login; HomeView treats an empty token as no session and opens onboarding.
        token = data.getString("token")
        status = data.getString("status")
        name = data.getString("name")
        email = data.getString("email")
    }
}
