package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable
import eu.amirs.JSON
import id.dorbedor.baseapp.util.getBoolean
import id.dorbedor.baseapp.util.getString

/**
 * A source of fund of the member. _id is the source-of-fund id and paymentMethod the payment
 * method id (both numeric ids as text); primary marks the one used by default; sofToken is given once
 * the source of fund is linked.
 */
data class PaymentMethodDetail(
    var _id: String = "",
    var paymentMethod: String = "",
    var name: String = "",
    var sofNumber: String = "",
    var primary: Boolean = false,
    var sofToken: String = ""
) : Parcelable {

    constructor(data: JSON) : this() {
        _id = data.getString("_id")
        paymentMethod = data.getString("paymentMethod")
        name = data.getString("name")
        sofNumber = data.getString("sofNumber")
        primary = data.getBoolean("primary")
        sofToken = data.getString("sofToken")
    }

    /**
     * Write order must equal the read order in createFromParcel: _id, paymentMethod, name,
     * sofNumber, primary, sofToken.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(paymentMethod)
        parcel.writeString(name)
        parcel.writeString(sofNumber)
        // primary travels as an int, 1 or 0; createFromParcel reads any non-zero value as true.
        parcel.writeInt(if (primary) 1 else 0)
        parcel.writeString(sofToken)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PaymentMethodDetail> {
        /**
         * Arguments follow the constructor's parameter order, which is the write order; a null
         * string becomes "".
         */
        override fun createFromParcel(parcel: Parcel): PaymentMethodDetail = PaymentMethodDetail(
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "",
            parcel.readString() ?: "", parcel.readInt() != 0, parcel.readString() ?: ""
        )

        override fun newArray(size: Int): Array<PaymentMethodDetail?> = arrayOfNulls(size)
    }
}
