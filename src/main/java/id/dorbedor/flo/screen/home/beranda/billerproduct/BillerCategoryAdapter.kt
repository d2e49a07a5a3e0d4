/*
 * Shows biller categories as RecyclerView cells and keeps a single selection, tracked by position.
 * A tap stores the cell's position and redraws every cell, so only that cell is marked selected
 * with the light purple background. Then the tapped category is handed to the listener.
 */
package id.dorbedor.flo.screen.home.beranda.billerproduct

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import id.dorbedor.flo.R
import id.dorbedor.flo.model.BillerCategory
import kotlinx.android.synthetic.main.item_biller_category.view.*

/** The products (nominals) of a provider as grid cells; the tapped one is marked and reported. */
class BillerCategoryAdapter(private val list: ArrayList<BillerCategory>,
                            private val listener: OnCategorySelectedListener) : RecyclerView.Adapter<BillerCategoryAdapter.Holder>() {

    interface OnCategorySelectedListener {
        fun onCategorySelected(category: BillerCategory)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    // A value of -1 means nothing is selected yet, so no cell matches it when first bound.
    private var selected = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_biller_category, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val category = list[position]
        with(holder.itemView) {
            lblCategoryTitle.text = category.title
            isSelected = position == selected
            setBackgroundColor(ContextCompat.getColor(context, if (position == selected) R.color.purple_light else R.color.background_screen))
            setOnClickListener {
                // The stored position is the one captured at bind time. notifyDataSetChanged
                // rebinds every cell, so the previously selected cell loses its mark. For example,
                // tapping cell 2 after cell 0 repaints both cells.
                selected = position
                notifyDataSetChanged()
                listener.onCategorySelected(category)
            }
        }
    }

    override fun getItemCount(): Int = list.size
}
