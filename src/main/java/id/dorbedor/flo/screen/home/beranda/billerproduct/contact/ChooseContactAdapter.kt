package id.dorbedor.flo.screen.home.beranda.billerproduct.contact

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import id.dorbedor.flo.R
import id.dorbedor.flo.model.Phone
import kotlinx.android.synthetic.main.item_contact.view.*

/** Digits only, with a leading country code 62 written as 0, so "+62 812-3" and "08123" compare equal. */
internal fun normalizeNumber(number: String): String {
    val digits = number.filter { it.isDigit() }
    // Example: "+62 812-3" becomes "628123" and then "08123". Only a leading 62 is rewritten;
    // other prefixes stay as typed.
    return if (digits.startsWith("62")) "0" + digits.substring(2) else digits
}

/** A contact matches when its name contains [text] (ignoring case) or its number contains the typed digits. */
internal fun Phone.matches(text: String): Boolean {
    val query = text.trim()
    // Blank text matches every contact.
    if (query.isEmpty() || name.contains(query, true)) return true
    val digits = normalizeNumber(query)
    // A query without digits, such as "Ani", can match by name only. A contact with no number is
    // compared as "".
    return digits.isNotEmpty() && normalizeNumber(phone ?: "").contains(digits)
}

/** The device contacts (name and number); [filter] narrows them, a tap reports the contact. */
open class ChooseContactAdapter(private val context: Context,
                           private val list: ArrayList<Phone>,
                           private val listener: OnPhoneSelectedListener) : RecyclerView.Adapter<ChooseContactAdapter.Holder>() {

    interface OnPhoneSelectedListener {
        fun onPhoneSelected(phone: Phone)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * A copy of the list: filtering changes shown, never the list passed in.
     */
    private val shown = ArrayList(list)

    /** Keeps the rows that [shows] and that match [text]; true when any is left. */
    fun filter(text: String): Boolean {
        shown.clear()
        list.filterTo(shown) { shows(it) && it.matches(text) }
        notifyDataSetChanged()
        return shown.isNotEmpty()
    }

    /**
     * Hook for subclasses to hide contacts. The default keeps every one.
     */
    protected open fun shows(phone: Phone) = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val phone = shown[position]
        holder.itemView.lblContactName.text = phone.name
        holder.itemView.lblContactNumber.text = phone.phone
        holder.itemView.setOnClickListener { listener.onPhoneSelected(phone) }
    }

    override fun getItemCount(): Int = shown.size
}
