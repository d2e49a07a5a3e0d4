package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable
import eu.amirs.JSON
import id.dorbedor.baseapp.util.getKey
import id.dorbedor.baseapp.util.getString
import id.dorbedor.baseapp.util.jsonHasKey

/**
 * How a biller product is inquired and paid. param is JSON object text whose values name
 * fields to fill ("#custNo", "#_category", "#_ecashNo"). Also the inquiry's Gson-serialised
 * param object, so keep plain fields.
 */
data class BillerInfo(
    var param: String = "",
    var billerId: String = "",
    var suspendTransferType: String = "",
    var transferType: String = "",
    var billerGroup: String = "",
    var paymentMethodId: String = "",
    var sofId: String = ""
) : Parcelable {

    constructor(data: JSON) : this() {
        // param may arrive as an object or as its text; either way it is kept as text.
        val raw = data.getKey("param").toString()
        // An object value such as {"a":"#custNo"} is kept as that object text; other values go
        // through getString.
        param = if (jsonHasKey(data.toString(), "param") && raw.startsWith("{")) raw else data.getString("param")
        billerId = data.getString("billerId")
        suspendTransferType = data.getString("suspendTransferType")
        transferType = data.getString("transferType")
        billerGroup = data.getString("billerGroup")
        paymentMethodId = data.getString("paymentMethodId")
        sofId = data.getString("sofId")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Seven plain strings, so BillerCategory and BillerInquiry can write this inline inside
        // their own parcels.
        parcel.writeString(param)
        parcel.writeString(billerId)
        parcel.writeString(suspendTransferType)
        parcel.writeString(transferType)
        parcel.writeString(billerGroup)
        parcel.writeString(paymentMethodId)
        parcel.writeString(sofId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BillerInfo> {
        /**
         * Also called directly by the containing parcels mid-read, so the read order must match
         * writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): BillerInfo = BillerInfo(
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "",
            parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "",
            parcel.readString() ?: ""
        )

        override fun newArray(size: Int): Array<BillerInfo?> = arrayOfNulls(size)
    }
}
