/*
 * Binds a list of PromoItem to RecyclerView rows inflated from item_promo, showing each promo's
 * title. The item count and the row contents come from the list reference passed to the
 * constructor. A tap on a row hands that row's PromoItem to the listener.
 */
package id.dorbedor.flo.screen.home.beranda

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import id.dorbedor.flo.R
import id.dorbedor.flo.model.PromoItem

/** List of promos; a tap hands the promo to [listener]. */
class PromoAdapter(
    private val context: Context,
    private val promos: ArrayList<PromoItem>,
    private val listener: PromoItemClickListener
) : RecyclerView.Adapter<PromoAdapter.ViewHolder>() {

    interface PromoItemClickListener {
        fun onItemClick(promoItem: PromoItem)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lblTitle: TextView = itemView.findViewById(R.id.lblPromoTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_promo, parent, false))

    /**
     * The click listener is set again on every bind and captures the promo for this position. This
     * way a recycled row reports the promo it now shows, not the one it showed before recycling.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val promo = promos[position]
        holder.lblTitle.text = promo.title
        holder.itemView.setOnClickListener { listener.onItemClick(promo) }
    }

    /**
     * An empty list gives zero rows, so nothing is shown and no listener is set.
     */
    override fun getItemCount(): Int = promos.size
}
