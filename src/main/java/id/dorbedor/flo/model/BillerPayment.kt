/*
 * Holds one payment receipt, built from server JSON or restored from a Parcel when passed between
 * screens. The JSON constructor fills each field from the key of the same name. writeToParcel and
 * createFromParcel must handle the fields in the same order, because a Parcel is read back by
 * position only. Adding, removing or reordering a field on one side and not the other shifts every
 * later value.
 */
package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable
import eu.amirs.JSON
import id.dorbedor.baseapp.util.getBoolean
import id.dorbedor.baseapp.util.getString

/**
 * A payment (receipt) shown by PurchaseView. transactionDate is "yyyy-MM-dd'T'HH:mm:ss.SSS".
 * [description] holds a history item's fields; [receiptFields] the receipt lines. When
 * [needReceiptInquiry] is true the receipt lines are fetched with receiptInquiry.
 */
data class BillerPayment(
    var transactionNumber: String = "",
    var traceNumber: String = "",
    var transactionDate: String = "",
    var transactionStatus: String = "",
    var description: ArrayList<InquiryField> = ArrayList(),
    var needReceiptInquiry: Boolean = false,
    var type: String = "",
    var receiptFields: ArrayList<InquiryField> = ArrayList()
) : Parcelable {

    constructor(data: JSON) : this() {
        transactionNumber = data.getString("transactionNumber")
        traceNumber = data.getString("traceNumber")
        transactionDate = data.getString("transactionDate")
        transactionStatus = data.getString("transactionStatus")
        // description and receiptFields are both JSON arrays of {field, value} objects, read
        // through InquiryField.listFrom.
        description = InquiryField.listFrom(data, "description")
        needReceiptInquiry = data.getBoolean("needReceiptInquiry")
        type = data.getString("type")
        receiptFields = InquiryField.listFrom(data, "receiptFields")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(transactionNumber)
        parcel.writeString(traceNumber)
        parcel.writeString(transactionDate)
        parcel.writeString(transactionStatus)
        parcel.writeTypedList(description)
        // The flag is stored as 1 or 0; on reading, any non-zero int becomes true.
        parcel.writeInt(if (needReceiptInquiry) 1 else 0)
        parcel.writeString(type)
        parcel.writeTypedList(receiptFields)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BillerPayment> {
        /**
         * Arguments follow the primary constructor's order, which matches the write order above. A
         * null string or list read back becomes an empty one.
         */
        override fun createFromParcel(parcel: Parcel): BillerPayment = BillerPayment(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.createTypedArrayList(InquiryField.CREATOR) ?: ArrayList(),
            parcel.readInt() != 0,
            parcel.readString() ?: "",
            parcel.createTypedArrayList(InquiryField.CREATOR) ?: ArrayList()
        )

        override fun newArray(size: Int): Array<BillerPayment?> = arrayOfNulls(size)
    }
}
