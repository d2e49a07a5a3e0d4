package id.dorbedor.flo.model

import eu.amirs.JSON
import id.dorbedor.baseapp.util.getBoolean
import id.dorbedor.baseapp.util.getKey
import id.dorbedor.baseapp.util.getString

/**
 * One history entry. dateString is "yyyy-MM-dd HH:mm:ss"; amount is a decimal number as text;
 * [fields] are the transaction's details (e.g. the customer number paid for).
 */
data class AccountHistoryDetail(
    var transferType: TransferType = TransferType(),
    var transactionNumber: String = "",
    var traceNumber: String = "",
    var dateString: String = "",
    var status: String = "",
    var name: String = "",
    var amount: String = "",
    var type: String = "",
    var needReceiptInquiry: Boolean = false,
    var fields: ArrayList<InquiryField> = ArrayList()
) {
    constructor(data: JSON) : this() {
        // A nested object, parsed by TransferType on its own.
        transferType = TransferType(data.getKey("transferType"))
        transactionNumber = data.getString("transactionNumber")
        traceNumber = data.getString("traceNumber")
        dateString = data.getString("dateString")
        status = data.getString("status")
        name = data.getString("name")
        // Kept as text; parse it before any arithmetic.
        amount = data.getString("amount")
        type = data.getString("type")
        needReceiptInquiry = data.getBoolean("needReceiptInquiry")
        // Uses the same field/value parsing as inquiries and receipts.
        fields = InquiryField.listFrom(data, "fields")
    }
}
