package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Registration form filled step by step (profile, PIN, secret question) and carried between
 * screens and saved state. Sent as JSON with the same keys.
 */
data class Register(
    var name: String = "",
    var email: String = "",
    var dateOfBirth: String = "",
    var identityNo: String = "",
    var placeOfBirth: String = "",
    var address: String = "",
    var secretWord: String = "",
    var msisdn: String = "",
    var uid: String = "",
    var credentials: String = ""
) : Parcelable {

    // Write order must equal the read order in createFromParcel.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A new field must be written and read at the same position, or every later field shifts.
        // Field names are also the JSON keys Gson sends in API.register.
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(dateOfBirth)
        parcel.writeString(identityNo)
        parcel.writeString(placeOfBirth)
        parcel.writeString(address)
        parcel.writeString(secretWord)
        parcel.writeString(msisdn)
        parcel.writeString(uid)
        parcel.writeString(credentials)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Register> {
        /**
         * Ten positional reads in constructor order, matching the write order; a null string
         * becomes "".
         */
        override fun createFromParcel(parcel: Parcel): Register = Register(
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "",
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "",
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "",
            parcel.readString() ?: ""
        )

        override fun newArray(size: Int): Array<Register?> = arrayOfNulls(size)
    }
}
