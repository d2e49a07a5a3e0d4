package id.dorbedor.flo.screen.home.beranda.billerproduct

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import id.dorbedor.flo.R
import id.dorbedor.flo.model.AccountHistoryDetail
import kotlinx.android.synthetic.main.item_contact.view.*

/**
 * Accounts paid for before: the first field of a history entry when it is a number (the customer
 * or phone number; top-ups start with the source's name and are left out), each account once, in
 * the history's order (newest first). A tap reports the account.
 */
class BillerHistoryAdapter(list: ArrayList<AccountHistoryDetail>,
                           private val listener: OnAccountClickListener) : RecyclerView.Adapter<BillerHistoryAdapter.Holder>() {

    interface OnAccountClickListener {
        fun onAccountClick(account: String)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    // Computed once at construction, so later changes to the list are not seen. The regex allows
    // an optional leading + and then digits only: "+628123" and "08123" pass, but "A 123" does
    // not. distinctBy keeps the first entry of each account, so its name is the one shown.
    private val accounts = list.filter { it.fields.isNotEmpty() && it.fields[0].value.matches(Regex("\\+?\\d+")) }
            .distinctBy { it.fields[0].value }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val detail = accounts[position]
        // The filter above guarantees that fields is not empty and that this value is a number.
        val account = detail.fields[0].value
        holder.itemView.lblContactName.text = detail.name
        holder.itemView.lblContactNumber.text = account
        holder.itemView.setOnClickListener { listener.onAccountClick(account) }
    }

    override fun getItemCount(): Int = accounts.size
}
