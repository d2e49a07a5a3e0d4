/*
 * Builds a tree of categories from a JSON object, recursing into each nested subCategory array,
 * and flattens that tree into a Parcel and back. writeToParcel writes fields depth-first, with a
 * child count before the children, and Creator reads them in exactly that order, so the two must
 * change together.
 */
package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable
import eu.amirs.JSON
import id.dorbedor.baseapp.util.getBoolean
import id.dorbedor.baseapp.util.getKey
import id.dorbedor.baseapp.util.getString
import id.dorbedor.baseapp.util.jsonHasKey

data class SubCategory(
    var id: String = "",
    var isEnable: Boolean = false,
    var title: String = "",
    var subCategory: ArrayList<SubCategory> = arrayListOf(),
    var description: String = "",
    var destinationId: String = ""
) : Parcelable {
    
    /**
     * Fields keep their defaults until read; without a subCategory key the list stays empty, not
     * null.
     */
    constructor(data: JSON) : this() {
        with(data) {
            this@SubCategory.id = getString("id")
            this@SubCategory.isEnable = getBoolean("isEnable")
            this@SubCategory.title = getString("title")
            if (jsonHasKey(toString(), "subCategory")) {
                val subChild: ArrayList<SubCategory> = arrayListOf()
                
                val json = this.getKey("subCategory")
                // Each array element becomes its own SubCategory, so nesting of any depth is built
                // recursively.
                for (i in 0 until json.count()) {
                    subChild.add(SubCategory(json.index(i)))
                }
                this@SubCategory.subCategory = subChild
            }
            this@SubCategory.description = getString("description")
            this@SubCategory.destinationId = getString("destinationId")
        }
    }
    
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.id)
        // The Boolean is sent as 1 or 0 and read back with readInt() != 0.
        parcel.writeInt(if(this.isEnable) 1 else 0)
        parcel.writeString(this.title)
        // Count before children: a node with two children writes 2, then both subtrees in full,
        // then its own description and destinationId.
        parcel.writeInt(this.subCategory.size)
        this.subCategory.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(this.description)
        parcel.writeString(this.destinationId)
    }
    
    override fun describeContents(): Int {
        return 0
    }
    
    class Creator : Parcelable.Creator<SubCategory> {
        override fun createFromParcel(parcel: Parcel): SubCategory {
            // Reads happen in the order writeToParcel wrote them; each !! throws if a string slot
            // holds null.
            return SubCategory(
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                // nested sub categories are written as a count followed by each item
                parcel.readInt().let { length ->
                    ArrayList<SubCategory>(length).apply {
                        (1..length).forEach {
                            // The shared CREATOR lets each child read its own nested children
                            // recursively.
                            add(CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                parcel.readString()!!,
                parcel.readString()!!
            )
        }
        
        override fun newArray(size: Int): Array<SubCategory?> {
            return arrayOfNulls(size)
        }
    }
    
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubCategory> = Creator()
    }
    
}
