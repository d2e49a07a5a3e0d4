package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable

/** A contact's phone number (null when the contact has none) and display name. */
data class Phone(
    var phone: String? = null,
    var name: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(phone)
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Phone> {
        /**
         * phone stays nullable across the parcel, so a contact without a number reads back as
         * null; only name falls back to "".
         */
        override fun createFromParcel(parcel: Parcel): Phone = Phone(parcel.readString(), parcel.readString() ?: "")

        override fun newArray(size: Int): Array<Phone?> = arrayOfNulls(size)
    }
}
