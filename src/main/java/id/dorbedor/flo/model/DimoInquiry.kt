/*
 * Holds one inquiry result built from a JSON object and passes it between Android components as a
 * Parcelable. The JSON constructor copies the scalar values, turns the "fields" and "products"
 * arrays into BillerField and BillerCategory lists, and keeps the whole source text in
 * jsonDimoInquiry. writeToParcel and CREATOR.createFromParcel must keep the same order of values,
 * because a Parcel carries only a sequence of values with no names.
 */
package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable
import eu.amirs.JSON
import id.dorbedor.baseapp.util.getBoolean
import id.dorbedor.baseapp.util.getKey
import id.dorbedor.baseapp.util.getString

class DimoInquiry(
    var param: String = "",
    var fields: ArrayList<BillerField> = ArrayList(),
    var isOpen: Boolean = false,
    var status: String = "",
    var isReserved: Boolean = false,
    var paymentMethodId: String = "",
    var sofId: String = "",
    var products: ArrayList<BillerCategory> = ArrayList(),
    var jsonDimoInquiry: String = ""
) : Parcelable {

    /**
     * Both arrays are walked by index from 0 to count() minus 1, so a 3-entry array yields a
     * 3-element list and an empty array leaves the list empty.
     */
    constructor(data: JSON) : this() {
        param = data.getString("param")
        val fieldList = ArrayList<BillerField>()
        val jsonField = data.getKey("fields")
        for (i in 0 until jsonField.count()) {
            fieldList.add(BillerField(jsonField.index(i)))
        }
        fields = fieldList
        isOpen = data.getBoolean("isOpen")
        status = data.getString("status")
        isReserved = data.getBoolean("isReserved")
        paymentMethodId = data.getString("paymentMethodId")
        sofId = data.getString("sofId")
        val productList = ArrayList<BillerCategory>()
        val jsonProduct = data.getKey("products")
        for (i in 0 until jsonProduct.count()) {
            productList.add(BillerCategory(jsonProduct.index(i)))
        }
        products = productList

        // The raw JSON text is kept next to the parsed values, so the source object is still
        // available after a parcel round trip.
        jsonDimoInquiry = data.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    // Lists are written as their size followed by each element's own parcel data.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(param)
        parcel.writeInt(fields.size)
        for (field in fields) {
            field.writeToParcel(parcel, 0)
        }
        // Booleans go out as 1 or 0 and come back through readInt() != 0.
        parcel.writeInt(if (isOpen) 1 else 0)
        parcel.writeString(status)
        parcel.writeInt(if (isReserved) 1 else 0)
        parcel.writeString(paymentMethodId)
        parcel.writeString(sofId)
        parcel.writeInt(products.size)
        for (category in products) {
            category.writeToParcel(parcel, 0)
        }
        parcel.writeString(jsonDimoInquiry)
    }

    companion object CREATOR : Parcelable.Creator<DimoInquiry> {
        override fun createFromParcel(parcel: Parcel): DimoInquiry {
            // Arguments are read in the order writeToParcel wrote them. Each list first reads its
            // size and then builds that many elements with the element type's own CREATOR. This
            // matches the inline element writes, which carry no class name.
            return DimoInquiry(
                parcel.readString()!!,
                ArrayList<BillerField>().apply {
                    repeat(parcel.readInt()) {
                        add(BillerField.CREATOR.createFromParcel(parcel))
                    }
            },
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                ArrayList<BillerCategory>().apply {
                    repeat(parcel.readInt()) {
                        add(BillerCategory.CREATOR.createFromParcel(parcel))
                    }
            },
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DimoInquiry?> {
            return arrayOfNulls(size)
        }
    }
}
