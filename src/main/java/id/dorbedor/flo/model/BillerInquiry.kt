package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable
import eu.amirs.JSON
import id.dorbedor.baseapp.util.getKey
import id.dorbedor.baseapp.util.getString

/**
 * Inquiry result shown for confirmation. [fields] are the bill details (incl. "totalAmount"),
 * [receiptFields] what the receipt will show (its "price" is filled from totalAmount before
 * paying), [param] the biller info echoed back, Gson-serialised into the payment request.
 * paymentMethodId/sofId are stamped by the presenter from the chosen payment method.
 */
data class BillerInquiry(
    var paymentMethodId: String = "",
    var sofId: String = "",
    var billerGroup: String = "",
    var param: BillerInfo = BillerInfo(),
    var fields: ArrayList<InquiryField> = ArrayList(),
    var receiptFields: ArrayList<InquiryField> = ArrayList()
) : Parcelable {

    constructor(data: JSON) : this() {
        paymentMethodId = data.getString("paymentMethodId")
        sofId = data.getString("sofId")
        billerGroup = data.getString("billerGroup")
        // Parsed as a nested BillerInfo, whose own param stays text.
        param = BillerInfo(data.getKey("param"))
        fields = InquiryField.listFrom(data, "fields")
        receiptFields = InquiryField.listFrom(data, "receiptFields")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(paymentMethodId)
        parcel.writeString(sofId)
        parcel.writeString(billerGroup)
        // Inline write between billerGroup and fields, matching the position of
        // BillerInfo.createFromParcel on read.
        param.writeToParcel(parcel, flags)
        parcel.writeTypedList(fields)
        // Both lists have the same type, so swapping their order would swap bill details and
        // receipt lines without error.
        parcel.writeTypedList(receiptFields)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BillerInquiry> {
        override fun createFromParcel(parcel: Parcel): BillerInquiry = BillerInquiry(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            BillerInfo.createFromParcel(parcel),
            parcel.createTypedArrayList(InquiryField.CREATOR) ?: ArrayList(),
            parcel.createTypedArrayList(InquiryField.CREATOR) ?: ArrayList()
        )

        override fun newArray(size: Int): Array<BillerInquiry?> = arrayOfNulls(size)
    }
}
