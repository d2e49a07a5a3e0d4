/*
 * Turns app-internal status broadcasts into navigation or network calls. Security-key and token
 * failures open a screen, and both logout actions call the logout API and then open a screen. Push
 * notifications may reopen HomeView, and push-id registration sends the id to the server. The
 * companion factories build each intent with one action constant and one extra. onReceive reads
 * that extra first and then branches on the action.
 */
package id.dorbedor.flo.screen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import id.dorbedor.baseapp.util.getRunningActivity
import id.dorbedor.flo.model.networking.API
import id.dorbedor.flo.screen.home.HomeView
import id.dorbedor.flo.screen.loginregister.login.InputPINView
import id.dorbedor.flo.screen.onboarding.OnBoardingView
import id.dorbedor.flo.shared.prefs.clearToken
import id.dorbedor.flo.shared.prefs.getUser
import id.dorbedor.flo.shared.supportclasses.AppLogger

class StatusBroadcastReceiver : BroadcastReceiver() {
    /**
     * Only the LOGOUT, FORCE_LOGOUT and REGISTER_PUSH_ID branches use this field, and each assigns
     * a new instance just before its call.
     */
    private lateinit var API: API

    private val TAG = StatusBroadcastReceiver::class.java.simpleName

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent != null) {
            var message = ""
            var notifType = ""
            var pushId = ""
            val action = intent.action

            // At most one extra is read, checked in the order MESSAGE, NOTIF_TYPE, PUSH_ID. If an
            // intent carries several, only the first one found is used, and the other values stay
            // empty strings.
            if (intent.hasExtra(MESSAGE)) {
                message = intent.getStringExtra(MESSAGE)
            } else if (intent.hasExtra(NOTIF_TYPE)) {
                notifType = intent.getStringExtra(NOTIF_TYPE)
            } else if (intent.hasExtra(PUSH_ID)) {
                pushId = intent.getStringExtra(PUSH_ID)
            }

            AppLogger.log(TAG, "NOTIFICATION-onreceive : $action")

            // An action that matches no branch, including null, does nothing beyond the log line.
            if (action == INVALID_SECURITY_KEY) {
                context.startActivity(
                    OnBoardingView.newIntentStatus(
                        context,
                        action,
                        true
                    )
                )
            } else if (action == TOKEN_EXPIRED) {
                context.startActivity(
                    HomeView.newIntent(
                        context,
                        action,
                        message,
                        true
                    )
                )
            } else if (action == LOGOUT) {
                API = API(context)
                // The screen opens right after the request is made, not from its callback. The
                // token is cleared only when the status reports success.
                API.logout { status ->
                    if (status.isSuccess) {
                        clearToken(context)
                    }
                }

                context.startActivity(
                    OnBoardingView.newIntent(
                        context,
                        true
                    )
                )
            } else if (action == FORCE_LOGOUT) {
                API = API(context)
                API.logout { status ->
                    if (status.isSuccess) {
                        clearToken(context)
                    }
                }

                // This branch makes the same logout call as LOGOUT, but the user lands on
                // InputPINView instead of OnBoardingView.
                context.startActivity(
                    InputPINView.newIntent(
                        context,
                        false,
                        true
                    )
                )
            } else if (action == NOTIFICATION) {
                AppLogger.log(TAG, "NOTIFICATION-type : $notifType")
                if (notifType.isEmpty()) {
                    // without a type, only reopen HomeView when it is the running activity
                    val activity = context.getRunningActivity()
                    val activityName = HomeView().TAG
                    // Matching is by substring: the running activity's name must contain
                    // HomeView's TAG. For example, a receive broadcast that comes in while another
                    // screen is in front opens nothing.
                    if (activity.contains(activityName)) {
                        context.startActivity(
                            HomeView.newIntent(
                                context,
                                notifType,
                                true
                            )
                        )
                    }
                } else {
                    context.startActivity(
                        HomeView.newIntent(
                            context,
                            notifType,
                            true
                        )
                    )
                }
            } else if (action == REGISTER_PUSH_ID) {
                // Registration runs only when the stored user's msisdn, uid and token are all
                // non-empty; otherwise the push id is dropped. The result is only logged.
                if (getUser(context).msisdn.isNotEmpty() && getUser(context).uid.isNotEmpty() && getUser(
                        context
                    ).token.isNotEmpty()
                ) {
                    API = API(context)
                    API.registerPushId(pushId) { response, status ->
                        AppLogger.log(TAG, "registerPushId : ${status.isSuccess} ${status.message}")
                    }
                }
            }

        }
    }

    /**
     * onReceive matches the action strings by equality, and it reads the extras under the same
     * keys the factories write.
     */
    companion object {
        internal val INVALID_SECURITY_KEY = "id.dorbedor.flo.INVALID_SECURITY_KEY"
        internal val TOKEN_EXPIRED = "id.dorbedor.flo.TOKEN_EXPIRED"
        internal val LOGOUT = "id.dorbedor.flo.LOGOUT"
        internal val FORCE_LOGOUT = "id.dorbedor.flo.FORCE_LOGOUT"
        internal val NOTIFICATION = "id.dorbedor.flo.NOTIFICATION"
        internal val REGISTER_PUSH_ID = "id.dorbedor.flo.REGISTER_PUSH_ID"
        internal val MESSAGE = "message"
        internal val NOTIF_TYPE = "notif_type"
        internal val PUSH_ID = "push_id"

        /**
         * The MESSAGE extra is forwarded to HomeView only in the TOKEN_EXPIRED branch.
         */
        fun newIntent(context: Context, message: String, action: String): Intent {
            val intent = Intent(context, StatusBroadcastReceiver::class.java)
            intent.action = action
            intent.putExtra(MESSAGE, message)
            return intent
        }

        /**
         * Both OneSignal handlers call this factory. An empty type sends the NOTIFICATION branch
         * to its running-activity check.
         */
        fun newIntentNotif(context: Context, type: String, action: String): Intent {
            val intent = Intent(context, StatusBroadcastReceiver::class.java)
            intent.putExtra(NOTIF_TYPE, type)
            intent.action = action
            return intent
        }

        /**
         * PUSH_ID is read only when the intent has neither a MESSAGE nor a NOTIF_TYPE extra, and
         * this factory adds neither.
         */
        fun newIntentRegisterPushId(context: Context, pushId: String, action: String): Intent {
            val intent = Intent(context, StatusBroadcastReceiver::class.java)
            intent.putExtra(PUSH_ID, pushId)
            intent.action = action
            return intent
        }
    }


}
