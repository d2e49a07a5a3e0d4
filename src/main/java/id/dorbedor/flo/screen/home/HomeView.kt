package id.dorbedor.flo.screen.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.widget.Button
import android.widget.TextView
import com.onesignal.OneSignal
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.flo.R
import id.dorbedor.flo.screen.StatusBroadcastReceiver
import id.dorbedor.flo.screen.home.beranda.BerandaView
import id.dorbedor.flo.screen.home.historytransaction.HistoryTransactionView
import id.dorbedor.flo.screen.home.notification.NotificationView
import id.dorbedor.flo.screen.home.setting.SettingView
import id.dorbedor.flo.screen.loginregister.login.InputPINView
import id.dorbedor.flo.screen.onboarding.OnBoardingView
import id.dorbedor.flo.shared.prefs.clearToken
import id.dorbedor.flo.shared.prefs.getUser
import id.dorbedor.flo.shared.ui.base.BaseFloActivity

/**
 * Home of a logged-in member: the balance on top, one tab at a time in frameHome (beranda,
 * history, notifications, settings) and the tab buttons below. Without a session it sends the
 * user to onboarding; opened for TOKEN_EXPIRED it ends the session and sends the user to PIN login.
 * With a session, it has the install's push id registered for the member.
 */
class HomeView : BaseFloActivity() {

    /** Public: StatusBroadcastReceiver matches the running activity's name against it. */
    val TAG: String = HomeView::class.java.simpleName

    /**
     * Starts empty so the first showTab call always builds a fragment.
     */
    private var currentTab = ""
    /**
     * Tab key to its button; used to colour the selected tab.
     */
    private val tabButtons = HashMap<String, Button>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing action is treated as none.
        val action = intent.getStringExtra(ACTION) ?: ""

        // Checked before the token test, so an expired session goes to PIN login and its stored
        // token is cleared there.
        if (action == StatusBroadcastReceiver.TOKEN_EXPIRED) {
            toPINLogin(intent.getStringExtra(MESSAGE) ?: "")
            // Returns before setContentView: the activity is finishing and never gets a layout.
            return
        }
        if (getUser(this).token.isEmpty()) {
            startActivity(OnBoardingView.newIntent(this, true))
            finish()
            return
        }
        // The session's member gets this install's push id.
        OneSignal.idsAvailable { userId, _ ->
            sendBroadcast(StatusBroadcastReceiver.newIntentRegisterPushId(this, userId, StatusBroadcastReceiver.REGISTER_PUSH_ID))
        }

        setContentView(R.layout.activity_home)
        tabButtons[TAB_BERANDA] = findViewById(R.id.btnTabBeranda)
        tabButtons[TAB_HISTORY] = findViewById(R.id.btnTabHistory)
        tabButtons[TAB_NOTIFICATION] = findViewById(R.id.btnTabNotification)
        tabButtons[TAB_SETTING] = findViewById(R.id.btnTabSetting)
        // Each button opens its own tab key, which doubles as the fragment tag.
        tabButtons.forEach { (tab, button) -> button.setOnClickListener { showTab(tab) } }

        // A push the user opened carries its type and lands on the notifications; a plain receipt
        // (empty type) only reloads the home page.
        val isOpenedNotification = action == StatusBroadcastReceiver.NOTIFICATION &&
                (intent.getStringExtra(NOTIF_TYPE) ?: "").isNotEmpty()
        // After recreation the fragment manager restores the shown fragment, so none is added
        // here.
        if (savedInstanceState == null) {
            showTab(if (isOpenedNotification) TAB_NOTIFICATION else TAB_BERANDA)
        }
    }

    private fun toPINLogin(message: String) {
        // A missing or empty message shows no toast.
        if (message.isNotEmpty()) {
            toastLong(message)
        }
        // Cleared before leaving, so a later start of HomeView without login finds no session and
        // goes to onboarding.
        clearToken(this)
        startActivity(InputPINView.newIntent(this, isFGPin = false, isChangePin = false))
        finish()
    }

    private fun showTab(tab: String) {
        // Tapping the current tab again keeps its fragment instead of building a new one.
        if (tab == currentTab) return
        // Any key not listed falls back to the home page.
        val fragment: Fragment = when (tab) {
            TAB_HISTORY -> HistoryTransactionView()
            TAB_NOTIFICATION -> NotificationView()
            TAB_SETTING -> SettingView()
            else -> BerandaView.newInstance()
        }
        // replace drops the previous tab's fragment; every switch builds a fresh one, so a tab's
        // state is not kept.
        supportFragmentManager.beginTransaction().replace(R.id.frameHome, fragment, tab).commit()
        currentTab = tab
        tabButtons.forEach { (key, button) ->
            button.setTextColor(ContextCompat.getColor(this, if (key == tab) R.color.purple else R.color.text_grey))
        }
    }

    /** Shows the formatted balance BerandaView received. */
    fun updateBalance(balance: String) {
        // balance comes already formatted; the string resource only wraps it.
        findViewById<TextView>(R.id.lblHomeBalance).text = getString(R.string.home_balance, balance)
    }

    fun toHistoryTransaction() {
        showTab(TAB_HISTORY)
    }

    companion object {
        /**
         * Extra keys shared by the newIntent overloads and onCreate; both sides must use the same
         * names.
         */
        private const val ACTION = "action"
        private const val MESSAGE = "message"
        private const val NOTIF_TYPE = "notif_type"
        private const val TAB_BERANDA = "beranda"
        private const val TAB_HISTORY = "history"
        private const val TAB_NOTIFICATION = "notification"
        private const val TAB_SETTING = "setting"

        /** isNeedFlag starts a new task with only this screen in it. */
        fun newIntent(context: Context, isNeedFlag: Boolean): Intent {
            val intent = Intent(context, HomeView::class.java)
            // CLEAR_TASK with NEW_TASK empties the task first, so Back leaves the app instead of
            // returning to earlier screens.
            if (isNeedFlag) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            return intent
        }

        /** Opened for a push notification of [notifType]; an empty type is a plain receipt. */
        fun newIntent(context: Context, notifType: String, isNeedFlag: Boolean): Intent =
            newIntent(context, isNeedFlag)
                .putExtra(ACTION, StatusBroadcastReceiver.NOTIFICATION)
                .putExtra(NOTIF_TYPE, notifType)

        /** Opened for a server state ([action], e.g. TOKEN_EXPIRED) with the server's [message]. */
        fun newIntent(context: Context, action: String, message: String, isNeedFlag: Boolean): Intent =
            newIntent(context, isNeedFlag)
                .putExtra(ACTION, action)
                .putExtra(MESSAGE, message)
    }
}
