/*
 * Loads the notification list once when the view is created and fills the shared list with it.
 * Opening a row shows its dialog at once. Only for an unread row does it also ask
 * NotificationPresenter to mark it read. The bold title stays until onReadNotification finds the
 * returned _id in the list and sets is_read. Each callback returns early if the fragment is not
 * added, so an answer that arrives late leaves the view alone.
 */
package id.dorbedor.flo.screen.home.notification

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import eu.amirs.JSON
import id.dorbedor.baseapp.util.ViewUtils
import id.dorbedor.baseapp.util.getString
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.flo.R
import id.dorbedor.flo.model.DetailNotification
import id.dorbedor.flo.model.Notification
import id.dorbedor.flo.model.StatusResponse

/**
 * Notifications tab: the member's notifications; opening one shows its message and marks it read
 * at the server, and the row turns to read once the server agrees.
 */
class NotificationView : Fragment(), NotificationInterface {

    private lateinit var viewContainer: View
    private var presenter: NotificationPresenter? = null
    /**
     * Shared with the adapter, and replaced in full on each list load.
     */
    private val notifications = ArrayList<DetailNotification>()
    private lateinit var adapter: NotificationAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewContainer = inflater.inflate(R.layout.fragment_notification, container, false)
        val context = activity as Context

        adapter = NotificationAdapter(context, notifications, object : NotificationAdapter.OnNotificationClickListener {
            override fun onNotificationClick(notification: DetailNotification) {
                openNotification(notification)
            }
        })
        val rvNotification = viewContainer.findViewById<RecyclerView>(R.id.rvNotification)
        rvNotification.layoutManager = LinearLayoutManager(context)
        rvNotification.adapter = adapter

        presenter = NotificationPresenter(context)
        presenter?.onAttach(this)
        presenter?.getListNotification()
        return viewContainer
    }

    private fun openNotification(notification: DetailNotification) {
        AlertDialog.Builder(activity)
            .setTitle(notification.msg_object.title)
            .setMessage(notification.msg_object.message)
            .setPositiveButton(R.string.dialog_ok, null)
            .show()
        // A row already read sends no request. An unread row tapped twice before the server
        // answers sends two requests.
        if (!notification.is_read) presenter?.readNotification(notification._id)
    }

    override fun onProgress() {
        if (isAdded) ViewUtils.show(viewContainer.findViewById(R.id.progressBarNotification))
    }

    override fun onSuccessNotification(notification: Notification) {
        if (!isAdded) return
        ViewUtils.hide(viewContainer.findViewById(R.id.progressBarNotification))
        // The list is cleared first so that a reload replaces the rows instead of appending a
        // second copy.
        notifications.clear()
        notifications.addAll(notification.data)
        adapter.notifyDataSetChanged()
        ViewUtils.setVisible(viewContainer.findViewById(R.id.lblNotificationEmpty), notifications.isEmpty())
    }

    override fun onReadNotification(response: JSON) {
        if (!isAdded) return
        // The answer is the notification read, so each of several opened at once turns read.
        notifications.find { it._id == response.getString("_id") }?.is_read = true
        adapter.notifyDataSetChanged()
    }

    override fun onFailed(statusResponse: StatusResponse) {
        if (!isAdded) return
        ViewUtils.hide(viewContainer.findViewById(R.id.progressBarNotification))
        activity.toastLong(statusResponse.message)
    }

    override fun onDestroyView() {
        // Paired with the onAttach in onCreateView.
        presenter?.onDetach()
        super.onDestroyView()
    }
}
