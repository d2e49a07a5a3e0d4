/*
 * Notification text that is built from the JSON keys "title" and "message" or restored from a
 * Parcel, so it can travel in an Intent or Bundle.
 */
package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable
import eu.amirs.JSON
import id.dorbedor.baseapp.util.getString

/** The text of a notification: its title and message body. */
data class MessageObject(
    var title: String = "",
    var message: String = ""
) : Parcelable {

    constructor(data: JSON) : this() {
        title = data.getString("title")
        message = data.getString("message")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Title is written before message, and createFromParcel reads them in that order; changing
        // one side swaps the two fields.
        parcel.writeString(title)
        parcel.writeString(message)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MessageObject> {
        /**
         * A null string read back becomes empty, the same as the defaults.
         */
        override fun createFromParcel(parcel: Parcel): MessageObject =
            MessageObject(parcel.readString() ?: "", parcel.readString() ?: "")

        override fun newArray(size: Int): Array<MessageObject?> = arrayOfNulls(size)
    }
}
