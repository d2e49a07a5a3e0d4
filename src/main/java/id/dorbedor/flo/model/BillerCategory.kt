package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable
import eu.amirs.JSON
import id.dorbedor.baseapp.util.getKey
import id.dorbedor.baseapp.util.getList
import id.dorbedor.baseapp.util.getString

/**
 * A node of the biller catalogue: a group with sub-[category] entries, or a product with input
 * [fields]. For phone credit the groups are providers picked by [filter] and their children are
 * the nominals. [value] is the product code sent as "#_category".
 */
data class BillerCategory(
    var title: String = "",
    var type: String = "",
    var value: String = "",
    var fields: ArrayList<BillerField> = ArrayList(),
    var category: ArrayList<BillerCategory> = ArrayList(),
    var filter: BillerFilter = BillerFilter(),
    var info: BillerInfo = BillerInfo()
) : Parcelable {

    constructor(data: JSON) : this() {
        title = data.getString("title")
        type = data.getString("type")
        value = data.getString("value")
        // Children are parsed recursively, each with its own fields and sub-categories.
        fields = data.getList("fields").mapTo(ArrayList()) { BillerField(it) }
        category = data.getList("category").mapTo(ArrayList()) { BillerCategory(it) }
        filter = BillerFilter(data.getKey("filter"))
        info = BillerInfo(data.getKey("info"))
    }

    // Write order must equal the read order in createFromParcel; children nest recursively.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(type)
        parcel.writeString(value)
        parcel.writeTypedList(fields)
        // The whole subtree is written. A large catalogue therefore enlarges any Bundle or Intent
        // carrying it.
        parcel.writeTypedList(category)
        // Only the patterns are written; createFromParcel rebuilds BillerFilter from them.
        parcel.writeStringList(filter.patterns)
        // BillerInfo is written inline, not as a typed object. BillerInfo.createFromParcel reads
        // it back from this same position.
        info.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BillerCategory> {
        /**
         * Null strings read back as "" and null lists as empty lists.
         */
        override fun createFromParcel(parcel: Parcel): BillerCategory = BillerCategory(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.createTypedArrayList(BillerField.CREATOR) ?: ArrayList(),
            parcel.createTypedArrayList(BillerCategory.CREATOR) ?: ArrayList(),
            BillerFilter(parcel.createStringArrayList() ?: ArrayList()),
            BillerInfo.createFromParcel(parcel)
        )

        override fun newArray(size: Int): Array<BillerCategory?> = arrayOfNulls(size)
    }
}
