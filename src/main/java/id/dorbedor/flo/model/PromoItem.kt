/*
 * Holds one promotion's title and URL, read by key from JSON or restored from a parcel.
 */
package id.dorbedor.flo.model

import android.os.Parcel
import android.os.Parcelable
import eu.amirs.JSON
import id.dorbedor.baseapp.util.getString

/** One promotion: its title and the page opened when it is tapped. */
data class PromoItem(
    var title: String = "",
    var url: String = ""
) : Parcelable {

    constructor(data: JSON) : this() {
        title = data.getString("title")
        url = data.getString("url")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(url)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PromoItem> {
        /**
         * Reads title and then url, the same order writeToParcel wrote them. A null read from the
         * parcel becomes an empty string.
         */
        override fun createFromParcel(parcel: Parcel): PromoItem =
            PromoItem(parcel.readString() ?: "", parcel.readString() ?: "")

        override fun newArray(size: Int): Array<PromoItem?> = arrayOfNulls(size)
    }
}
