/*
 * Binds the caller's BillerCategory list to rows inflated from item_biller_product_list, with no
 * search or filtering. It reads that list at every bind and count, so the caller must notify the
 * adapter after changing the list.
 */
package id.dorbedor.flo.screen.home.beranda.billerproduct

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import id.dorbedor.flo.R
import id.dorbedor.flo.model.BillerCategory
import kotlinx.android.synthetic.main.item_biller_product_list.view.*

/** One row per biller category (its title); a tap reports the category. */
class BillerProductListAdapter(private val context: Context,
                               private val list: ArrayList<BillerCategory>,
                               private val listener: OnCategoryClickListener) : RecyclerView.Adapter<BillerProductListAdapter.Holder>() {

    interface OnCategoryClickListener {
        fun onActionClick(category: BillerCategory)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(context).inflate(R.layout.item_biller_product_list, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        /**
         * The position indexes the caller's list directly, and getItemCount keeps every position
         * inside its size.
         */
        val category = list[position]
        holder.itemView.lblProductTitle.text = category.title
        /**
         * A recycled row gets a fresh listener on each bind, so a tap always reports the category
         * now bound to that row.
         */
        holder.itemView.setOnClickListener { listener.onActionClick(category) }
    }

    override fun getItemCount(): Int = list.size
}
