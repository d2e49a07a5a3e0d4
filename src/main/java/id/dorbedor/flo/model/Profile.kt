/*
 * Holds a member's profile as seven text fields and carries it between Android components as a
 * Parcelable. The object is built either with all fields empty or from a JSON object read key by
 * key. writeToParcel and createFromParcel must use the same field order, because the parcel is
 * read back by position.
 */
package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable
import eu.amirs.JSON
import id.dorbedor.baseapp.util.getString

/** The member's profile as shown in settings and sent back by updateProfile. */
data class Profile(
    var name: String = "",
    var email: String = "",
    var msisdn: String = "",
    var dateOfBirth: String = "",
    var placeOfBirth: String = "",
    var identityNo: String = "",
    var address: String = ""
) : Parcelable {

    /**
     * The primary constructor first sets all seven fields to empty. Then each field is filled from
     * its JSON key through getString.
     */
    constructor(data: JSON) : this() {
        name = data.getString("name")
        email = data.getString("email")
        msisdn = data.getString("msisdn")
        dateOfBirth = data.getString("dateOfBirth")
        placeOfBirth = data.getString("placeOfBirth")
        identityNo = data.getString("identityNo")
        address = data.getString("address")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(msisdn)
        parcel.writeString(dateOfBirth)
        parcel.writeString(placeOfBirth)
        parcel.writeString(identityNo)
        parcel.writeString(address)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Profile> {
        /**
         * The reads follow the write order, which matches the primary constructor's parameter
         * order. A null read from the parcel becomes an empty string.
         */
        override fun createFromParcel(parcel: Parcel): Profile = Profile(
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "",
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "",
            parcel.readString() ?: ""
        )

        override fun newArray(size: Int): Array<Profile?> = arrayOfNulls(size)
    }
}
