package id.dorbedor.flo.screen.home.notification

import eu.amirs.JSON
import id.dorbedor.flo.model.Notification
import id.dorbedor.flo.model.StatusResponse

/**
 * Callbacks from NotificationPresenter: the list, and the answer to marking one read.
 */
interface NotificationInterface {
    fun onProgress()
    fun onSuccessNotification(notification: Notification)
    /**
     * The response carries the "_id" of the notification that was marked read.
     */
    fun onReadNotification(response: JSON)
    fun onFailed(statusResponse: StatusResponse)
}
