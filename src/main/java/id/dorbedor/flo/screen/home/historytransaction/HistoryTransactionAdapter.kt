/*
 * Binds each AccountHistoryDetail in the list it is given to a row of item_history_transaction,
 * showing the name, date, formatted amount and status. The adapter keeps no copy of its own. It
 * reads the caller's list at every bind and count, and it forwards row taps to the given listener
 * together with the bound position.
 */
package id.dorbedor.flo.screen.home.historytransaction

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import id.dorbedor.baseapp.ui.adapter.ClickableAdapter
import id.dorbedor.baseapp.util.currencyFormater
import id.dorbedor.flo.R
import id.dorbedor.flo.model.AccountHistoryDetail

/**
 * Transaction history rows (name, date, amount, status). The list is read live, so callers that add
 * a page call notifyDataSetChanged.
 */
class HistoryTransactionAdapter(
    private val context: Context,
    private val histories: ArrayList<AccountHistoryDetail>,
    private val listener: ClickableAdapter.OnItemClickListener
) : RecyclerView.Adapter<HistoryTransactionAdapter.ViewHolder>() {

    /**
     * Looks up the four labels once for each inflated row, so binding only has to set text on
     * them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lblName: TextView = itemView.findViewById(R.id.lblHistoryName)
        val lblDate: TextView = itemView.findViewById(R.id.lblHistoryDate)
        val lblAmount: TextView = itemView.findViewById(R.id.lblHistoryAmount)
        val lblStatus: TextView = itemView.findViewById(R.id.lblHistoryStatus)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history_transaction, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val history = histories[position]
        // An empty name falls back to the transfer type's text, so a row never shows a blank
        // title.
        holder.lblName.text = if (history.name.isNotEmpty()) history.name else history.transferType.type
        holder.lblDate.text = history.dateString
        // A non-numeric amount is shown as the server sent it.
        val amount = history.amount.toDoubleOrNull()
        holder.lblAmount.text = if (amount != null) {
            context.getString(R.string.history_amount, amount.currencyFormater())
        } else history.amount
        holder.lblStatus.text = history.status
        // The listener receives the position this row was bound at, and the receiver resolves it
        // against the same list.
        holder.itemView.setOnClickListener { listener.onItemClick(it, position) }
    }

    override fun getItemCount(): Int = histories.size
}
