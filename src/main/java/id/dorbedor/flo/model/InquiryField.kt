package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable
import eu.amirs.JSON
import id.dorbedor.baseapp.util.getList
import id.dorbedor.baseapp.util.getString

/**
 * One named value of an inquiry, receipt or history item (e.g. field "totalAmount", value
 * "52500"). Serialised with Gson into the payment request, so keep plain fields.
 */
data class InquiryField(
    var field: String = "",
    var value: String = ""
) : Parcelable {

    constructor(data: JSON) : this() {
        field = data.getString("field")
        value = data.getString("value")
    }

    /**
     * This parcel is also nested inside BillerPayment, BillerInquiry and BillerCategory lists, so
     * a change here changes all of them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(field)
        parcel.writeString(value)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<InquiryField> {
        /**
         * Reads field before value, matching writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): InquiryField =
            InquiryField(parcel.readString() ?: "", parcel.readString() ?: "")

        override fun newArray(size: Int): Array<InquiryField?> = arrayOfNulls(size)

        /** Reads a JSON array of {field, value} objects under [key]. */
        fun listFrom(data: JSON, key: String): ArrayList<InquiryField> =
            data.getList(key).mapTo(ArrayList()) { InquiryField(it) }
    }
}
