package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable
import eu.amirs.JSON
import id.dorbedor.baseapp.util.getString

/**
 * One input of a biller product form. type is "numeric", "phone" or text; max/min are length
 * limits as text (blank = none); value is filled in from the user's input.
 */
data class BillerField(
    var field: String = "",
    var value: String = "",
    var placeholder: String = "",
    var type: String = "",
    var max: String = "",
    var min: String = ""
) : Parcelable {

    /**
     * max and min stay text; convert them before use as lengths, and treat blank as no limit.
     */
    constructor(data: JSON) : this() {
        field = data.getString("field")
        value = data.getString("value")
        placeholder = data.getString("placeholder")
        type = data.getString("type")
        max = data.getString("max")
        min = data.getString("min")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Six strings, which createFromParcel reads back in this same order.
        parcel.writeString(field)
        parcel.writeString(value)
        parcel.writeString(placeholder)
        parcel.writeString(type)
        parcel.writeString(max)
        parcel.writeString(min)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BillerField> {
        /**
         * Positional arguments, so their order must match writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): BillerField = BillerField(
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "",
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: ""
        )

        override fun newArray(size: Int): Array<BillerField?> = arrayOfNulls(size)
    }
}
