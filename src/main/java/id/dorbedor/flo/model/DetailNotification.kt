/*
 * Holds one notification record, built either from a JSON object or rebuilt from a Parcel.
 * writeToParcel and createFromParcel must handle the fields in exactly the same order, because a
 * Parcel is read back by position. Nested notifications in data are written and read recursively
 * with the same two methods.
 */
package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable
import eu.amirs.JSON
import id.dorbedor.baseapp.util.getBoolean
import id.dorbedor.baseapp.util.getKey
import id.dorbedor.baseapp.util.getString

data class DetailNotification(
    var _id: String = "",
    var ref: String = "",
    var priority: String = "",
    var msg_object: MessageObject = MessageObject(),
    var is_delete: String = "",
    var date_created: String = "",
    var is_read: Boolean = false,
    var data: ArrayList<DetailNotification> = ArrayList()

) : Parcelable {

    /**
     * Only five fields are filled from JSON. is_delete, date_created and data keep their empty
     * defaults.
     */
    constructor(data: JSON) : this() {
        this@DetailNotification._id = data.getString("_id")
        this@DetailNotification.ref = data.getString("ref")
        this@DetailNotification.priority = data.getString("priority")
        this@DetailNotification.is_read = data.getBoolean("is_read")
        this@DetailNotification.msg_object =
            MessageObject(
                data.getKey("msg_object")
            )

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(ref)
        parcel.writeString(priority)
        // The message object is written inline, so createFromParcel must read it through
        // MessageObject.CREATOR at this same position.
        msg_object.writeToParcel(parcel, 0)
        parcel.writeString(is_delete)
        parcel.writeString(date_created)
        // The Boolean is stored as 1 or 0 and read back as true for any nonzero value.
        parcel.writeInt(if (is_read) 1 else 0)
        // Nested notifications are written as a count followed by each entry
        parcel.writeInt(data.size)
        for (notification in data) {
            notification.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DetailNotification> {
        override fun createFromParcel(parcel: Parcel): DetailNotification {
            // Each string was written from a non-null field, so the !! only asserts that the order
            // matches.
            val _id = parcel.readString()!!
            val ref = parcel.readString()!!
            val priority = parcel.readString()!!
            val msg_object = MessageObject.CREATOR.createFromParcel(parcel)
            val is_delete = parcel.readString()!!
            val date_created = parcel.readString()!!
            val is_read = parcel.readInt() != 0
            var count = parcel.readInt()
            val data = ArrayList<DetailNotification>(count)
            // Reads exactly count nested entries, recursing for each one. A count of 0 yields an
            // empty list.
            while (count != 0) {
                data.add(createFromParcel(parcel))
                count--
            }
            return DetailNotification(_id, ref, priority, msg_object, is_delete, date_created, is_read, data)
        }

        override fun newArray(size: Int): Array<DetailNotification?> {
            return arrayOfNulls(size)
        }
    }

}
