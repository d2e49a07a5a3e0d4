/*
 * Binds each DetailNotification to a row of item_notification, reading the list the fragment owns,
 * so the fragment's changes show after notifyDataSetChanged. The is_read flag decides the weight
 * of the title. A tap hands the notification object itself, not its position, to
 * OnNotificationClickListener.
 */
package id.dorbedor.flo.screen.home.notification

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import id.dorbedor.flo.R
import id.dorbedor.flo.model.DetailNotification

/** Notification rows: title in bold while unread, then the message. */
class NotificationAdapter(
    private val context: Context,
    private val notifications: ArrayList<DetailNotification>,
    private val listener: OnNotificationClickListener
) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    /**
     * Receives the item rather than an index, so the handler does not have to look anything up in
     * the list.
     */
    interface OnNotificationClickListener {
        fun onNotificationClick(notification: DetailNotification)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lblTitle: TextView = itemView.findViewById(R.id.lblNotificationTitle)
        val lblMessage: TextView = itemView.findViewById(R.id.lblNotificationMessage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notification = notifications[position]
        holder.lblTitle.text = notification.msg_object.title
        // The style is set in both cases because a recycled holder may still carry the bold style
        // from an unread row it showed before. Passing null as the family gives the default
        // typeface in the chosen style.
        holder.lblTitle.setTypeface(null, if (notification.is_read) Typeface.NORMAL else Typeface.BOLD)
        holder.lblMessage.text = notification.msg_object.message
        // Captures the bound object. The fragment later sets is_read on this same object, so a
        // second tap sees the current state.
        holder.itemView.setOnClickListener { listener.onNotificationClick(notification) }
    }

    override fun getItemCount(): Int = notifications.size
}
