package id.dorbedor.flo.screen.home.beranda

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import id.dorbedor.flo.R
import id.dorbedor.flo.model.SubCategory

/**
 * Menu grid of the home page. Shows the entries whose title contains [keyword] (all when empty);
 * entries the server disabled (isEnable false) are left out unless [isShowDisabled].
 */
class MenuAdapter(
    private val context: Context,
    menus: ArrayList<SubCategory>,
    keyword: String,
    isShowDisabled: Boolean,
    private val listener: OnMenuClickListener
) : RecyclerView.Adapter<MenuAdapter.ViewHolder>() {

    /**
     * Filtered once at construction, so a new keyword or menu list needs a new adapter. Case is
     * ignored, and an empty keyword matches every title.
     */
    private val items = menus.filter {
        (isShowDisabled || it.isEnable) && it.title.contains(keyword, ignoreCase = true)
    }

    interface OnMenuClickListener {
        fun onMenuClick(menu: SubCategory)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lblTitle: TextView = itemView.findViewById(R.id.lblMenuTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val menu = items[position]
        holder.lblTitle.text = menu.title
        // The listener gets the entry from the filtered list, not from the menus passed in.
        holder.itemView.setOnClickListener { listener.onMenuClick(menu) }
    }

    override fun getItemCount(): Int = items.size

    companion object {
        /** destinationId values the home page routes on. */
        fun rfid(): String = "rfid"
        fun biller(): String = "biller"
        fun topUp(): String = "topup"
    }
}
