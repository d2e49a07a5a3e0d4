/*
 * Loads the notification list and marks single notifications as read through API, posting each
 * result to the main thread for the attached view. onAttach must come before either call because
 * it creates the lateinit API; after onDetach, the null view check discards results.
 */
package id.dorbedor.flo.screen.home.notification

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.baseapp.ui.base.BasePresenter
import id.dorbedor.flo.model.networking.API

class NotificationPresenter(private val context: Context) : BasePresenter<NotificationInterface> {
    private var view: NotificationInterface? = null
    private lateinit var API: API

    override fun onAttach(view: NotificationInterface) {
        this.view = view
        API = API(context)
    }

    override fun onDetach() {
        this.view = null
    }

    fun getListNotification() {
        view?.onProgress()
        API.getListNotification { response, status ->
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess()) {
                    view?.onSuccessNotification(response)
                } else {
                    view?.onFailed(status)
                }
            }
        }
    }

    /**
     * Unlike getListNotification, this does not call onProgress first, and its failures go to the
     * same onFailed as the list load.
     */
    fun readNotification(idNotif: String) {
        API.readNotification(idNotif) { response, status ->
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess()) {
                    view?.onReadNotification(response)
                } else {
                    view?.onFailed(status)
                }
            }
        }
    }

}
