package id.dorbedor.flo.screen.home.beranda.billerproduct

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import id.dorbedor.flo.R
import id.dorbedor.flo.model.BillerCategory
import kotlinx.android.synthetic.main.item_biller_product_list.view.*

/**
 * Search results over the categories: [hasResults] keeps those whose title contains the text
 * (ignoring case). With [includeChildren] the nested categories are searched too, so a product
 * inside a group can be found directly.
 */
class BillerProductAdapter(private val context: Context,
                           list: ArrayList<BillerCategory>,
                           private val listener: OnProductClickListener,
                           includeChildren: Boolean) : RecyclerView.Adapter<BillerProductAdapter.Holder>() {

    interface OnProductClickListener {
        fun onActionClick(category: BillerCategory)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private val searchable = ArrayList<BillerCategory>()
    private val results = ArrayList<BillerCategory>()

    init {
        /**
         * Depth first: each category is followed by its children, and theirs, before its next
         * sibling. Without includeChildren, only the top level is searchable.
         */
        fun add(items: List<BillerCategory>) {
            for (item in items) {
                searchable.add(item)
                if (includeChildren) add(item.category)
            }
        }
        add(list)
        /**
         * Every row shows until the first search.
         */
        results.addAll(searchable)
    }

    /** Filters the rows by [text]; true when at least one category matches. */
    fun hasResults(text: String): Boolean {
        results.clear()
        // The text is trimmed. Blank text keeps every row, since every title contains the empty
        // string. Titles match anywhere, so "pul" finds "Pulsa".
        searchable.filterTo(results) { it.title.contains(text.trim(), true) }
        notifyDataSetChanged()
        return results.isNotEmpty()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(context).inflate(R.layout.item_biller_product_list, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val category = results[position]
        holder.itemView.lblProductTitle.text = category.title
        holder.itemView.setOnClickListener { listener.onActionClick(category) }
    }

    override fun getItemCount(): Int = results.size
}
