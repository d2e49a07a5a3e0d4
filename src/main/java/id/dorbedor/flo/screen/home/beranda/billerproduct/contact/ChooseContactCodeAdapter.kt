package id.dorbedor.flo.screen.home.beranda.billerproduct.contact

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import id.dorbedor.flo.R
import id.dorbedor.flo.model.Phone
import kotlinx.android.synthetic.main.item_contact_code.view.*

/**
 * Letter index beside the contact list: one entry per first letter of the names ("#" for others).
 * A tap reports the position of the first contact with that letter in the list as
 * ChooseContactAdapter shows it after the same [filter].
 */
class ChooseContactCodeAdapter(private val list: ArrayList<Phone>,
                               private val listener: PositionListener) : RecyclerView.Adapter<ChooseContactCodeAdapter.Holder>() {

    interface PositionListener {
        fun onPositionSelected(position: Int)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /** Letter to the position of its first contact. */
    private val codes = ArrayList<Pair<String, Int>>()

    init {
        filter("")
    }

    fun filter(text: String) {
        codes.clear()
        // The index counts only contacts matching the text. It must stay in step with the contact
        // list's own filter, or a tap scrolls to the wrong row.
        list.filter { it.matches(text) }.forEachIndexed { index, phone ->
            val first = phone.name.trim().firstOrNull()?.uppercaseChar()
            // Example: "  ani" gives "A". A name starting with "1", or an empty name, gives "#".
            val code = if (first != null && first.isLetter()) first.toString() else "#"
            // Only the first position per letter is kept. Entries follow the list's order, not the
            // alphabet.
            if (codes.none { it.first == code }) codes.add(code to index)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_contact_code, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val (code, contactPosition) = codes[position]
        holder.itemView.lblContactCode.text = code
        holder.itemView.setOnClickListener { listener.onPositionSelected(contactPosition) }
    }

    override fun getItemCount(): Int = codes.size
}
