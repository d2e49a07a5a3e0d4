/*
 * Holds a notification parsed from a JSON object and lets it pass between Android components as a
 * Parcelable. The JSON constructor fills message, status and the detail list, and leaves code and
 * isError empty. writeToParcel and Creator must use the same field order, with the list stored as
 * a count followed by each entry.
 */
package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable
import eu.amirs.JSON
import id.dorbedor.baseapp.util.getKey
import id.dorbedor.baseapp.util.getString

data class Notification(
    var message: String = "",
    var status: String = "",
    var code: String = "",
    var isError: String = "",
    var data: ArrayList<DetailNotification> = arrayListOf()
) : Parcelable {

    constructor(data: JSON) : this(
        message = data.getString("message"),
        status = data.getString("status"),
        data = ArrayList<DetailNotification>().apply {
            val jsonData = data.getKey("data")
            // Each element of the "data" array, taken by index, becomes one DetailNotification in
            // array order.
            for (i in 0 until jsonData.count()) {
                add(DetailNotification(jsonData.index(i)))
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(message)
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(isError)
        // The size goes first so createFromParcel knows how many entries to read, e.g. 2 followed
        // by two detail records.
        parcel.writeInt(data.size)
        data.forEach { it.writeToParcel(parcel, 0) }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Notification> {
        /**
         * Strings are read in the order writeToParcel wrote them, so reordering either side shifts
         * every field.
         */
        override fun createFromParcel(parcel: Parcel): Notification = Notification(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            arrayListOf<DetailNotification>().apply {
                repeat(parcel.readInt()) { add(DetailNotification.CREATOR.createFromParcel(parcel)) }
            }
        )

        override fun newArray(size: Int): Array<Notification?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Notification> = Creator()
    }
}
