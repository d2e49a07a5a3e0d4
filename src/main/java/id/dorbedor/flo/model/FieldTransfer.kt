/*
 * Describes one named field with its numeric id, display label and text value, filled from a JSON
 * object or restored from a Parcel.
 */
package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable
import eu.amirs.JSON
import id.dorbedor.baseapp.util.getInt
import id.dorbedor.baseapp.util.getString

class FieldTransfer(
    var internalName: String = "",
    var fieldId: Int = 0,
    var displayName: String = "",
    var value: String = ""
) : Parcelable {

    /**
     * Each property is read from the JSON key of the same name.
     */
    constructor(data: JSON) : this() {
        internalName = data.getString("internalName")
        fieldId = data.getInt("fieldId")
        displayName = data.getString("displayName")
        value = data.getString("value")
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The values are written as string, int, string, string, and createFromParcel reads them back
     * in exactly that order; changing the order on one side only shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(internalName)
        parcel.writeInt(fieldId)
        parcel.writeString(displayName)
        parcel.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<FieldTransfer> {
        override fun createFromParcel(parcel: Parcel): FieldTransfer {
            return FieldTransfer(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FieldTransfer?> {
            return arrayOfNulls(size)
        }
    }
}
