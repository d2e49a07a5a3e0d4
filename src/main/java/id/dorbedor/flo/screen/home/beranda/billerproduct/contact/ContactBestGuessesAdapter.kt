package id.dorbedor.flo.screen.home.beranda.billerproduct.contact

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import id.dorbedor.flo.R
import id.dorbedor.flo.model.Phone
import kotlinx.android.synthetic.main.item_contact.view.*

/**
 * Contacts whose name or number matches what is typed in the phone field; [filter] narrows the
 * rows and says whether any match. A tap reports the contact.
 */
class ContactBestGuessesAdapter(private val context: Context,
                                private val list: ArrayList<Phone>,
                                private val listener: OnContactSelectedListener) : RecyclerView.Adapter<ContactBestGuessesAdapter.Holder>() {

    interface OnContactSelectedListener {
        fun onContactSelected(phone: Phone)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private val shown = ArrayList(list)

    fun filter(text: String): Boolean {
        shown.clear()
        list.filterTo(shown) { !it.phone.isNullOrEmpty() && it.matches(text) }
        notifyDataSetChanged()
        return shown.isNotEmpty()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val phone = shown[position]
        holder.itemView.lblContactName.text = phone.name
        holder.itemView.lblContactNumber.text = phone.phone
        holder.itemView.setOnClickListener { listener.onContactSelected(phone) }
    }

    override fun getItemCount(): Int = shown.size
}
