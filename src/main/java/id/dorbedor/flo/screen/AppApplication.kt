/*
 * Sets up the app once per process start: it fills the shared preference names from string
 * resources, turns on crash reporting through Fabric, then starts OneSignal push. The two inner
 * handlers turn OneSignal callbacks into broadcasts to StatusBroadcastReceiver with the
 * NOTIFICATION action, and that receiver decides what to open.
 */
package id.dorbedor.flo.screen

import android.app.Application
import android.os.StrictMode
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal
import id.dorbedor.baseapp.BaseConstants.PREF
import id.dorbedor.baseapp.util.setPrefSecure
import id.dorbedor.flo.R
import id.dorbedor.flo.shared.supportclasses.AppLogger
import io.fabric.sdk.android.Fabric
import org.json.JSONException

class AppApplication : Application() {

    private val TAG = AppApplication::class.java.simpleName

    override fun onCreate() {
        super.onCreate()

        // Preference names are set first, so PREF is filled before the later setup steps run.
        initPref()
        setCrashlytics()
        initOneSignal()
    }

    private fun initPref() {
        PREF.NAME = resources.getString(R.string.pref_name)
        PREF.PASSWORD_PREF = resources.getString(R.string.password_pref)
        setPrefSecure(false)
    }

    private fun setCrashlytics() {
        // disabled(false) keeps crash reporting on; the core is wrapped in a Crashlytics kit and
        // registered with Fabric for this application.
        val core = CrashlyticsCore.Builder()
            .disabled(false).build()
        val crashlytics = Crashlytics.Builder()
            .core(core)
            .build()

        Fabric.with(this, crashlytics)
    }

    private fun initOneSignal() {
        // Notifications that arrive in the foreground still show as notifications, and the device
        // unsubscribes when the user turns notifications off. Both handlers are set before init()
        // runs.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).setNotificationOpenedHandler(FloOpenedHandler()).setNotificationReceivedHandler(FloReceiveHandler()).init()
        OneSignal.enableVibrate(true)
        OneSignal.enableSound(true)

        // Replace the VM policy with an empty one (no penalties)
        StrictMode.setVmPolicy(
            StrictMode.VmPolicy.Builder().build()
        );
    }

    inner class FloOpenedHandler : OneSignal.NotificationOpenedHandler {
        override fun notificationOpened(
            result: OSNotificationOpenResult
        ) {
            // An opened notification without additional data sends no broadcast.
            val data = result.notification.payload.additionalData
            if (data != null) {
                try {
                    AppLogger.log(TAG, "==== data: $data")
                    // A missing "type" key throws JSONException (caught below), so nothing is sent.
                    val notifType = data["type"].toString()
                    // The type value, as text, goes out as the NOTIF_TYPE extra, so the receiver
                    // opens HomeView without checking the running activity.
                    sendBroadcast(
                        StatusBroadcastReceiver.newIntentNotif(
                            baseContext,
                            notifType,
                            StatusBroadcastReceiver.NOTIFICATION
                        )
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }
    }

    inner class FloReceiveHandler : OneSignal.NotificationReceivedHandler {
        override fun notificationReceived(notification: OSNotification?) {
            // Each received notification broadcasts an empty type, so the receiver reopens
            // HomeView only when HomeView is already the running activity.
            sendBroadcast(
                StatusBroadcastReceiver.newIntentNotif(
                    baseContext,
                    "",
                    StatusBroadcastReceiver.NOTIFICATION
                )
            )
        }
    }
}
