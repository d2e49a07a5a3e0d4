/*
 * Wraps the promotions parsed from a JSON "promos" array, making one PromoItem per element. It
 * parcels them as a typed list of PromoItem. createFromParcel rebuilds that list with
 * PromoItem.CREATOR and falls back to an empty list when the parcel yields null.
 */
package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable
import eu.amirs.JSON
import id.dorbedor.baseapp.util.getList

/** The promotions shown on the home page and in PromoView ("list_promo" extra). */
data class Promo(
    var promos: ArrayList<PromoItem> = ArrayList()
) : Parcelable {

    constructor(data: JSON) : this() {
        promos = data.getList("promos").mapTo(ArrayList()) { PromoItem(it) }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(promos)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Promo> {
        override fun createFromParcel(parcel: Parcel): Promo =
            Promo(parcel.createTypedArrayList(PromoItem.CREATOR) ?: ArrayList())

        override fun newArray(size: Int): Array<Promo?> = arrayOfNulls(size)
    }
}
