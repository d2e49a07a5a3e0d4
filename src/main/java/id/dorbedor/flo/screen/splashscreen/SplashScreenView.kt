/*
 * Shows a splash screen for three seconds and then opens the home screen, unless the device is
 * found to be rooted. On creation it wipes old stored preferences once, guarded by a saved flag.
 * Each onResume either shows a blocking root alert or starts a fresh countdown, and onPause
 * cancels the countdown, so leaving and returning restarts the full wait.
 */
package id.dorbedor.flo.screen.splashscreen

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Window
import android.widget.Button
import android.widget.TextView
import id.dorbedor.baseapp.ui.base.BaseActivity
import id.dorbedor.baseapp.util.deleteFromPref
import id.dorbedor.baseapp.util.isRooted
import id.dorbedor.baseapp.util.prefContains
import id.dorbedor.baseapp.util.saveToPref
import id.dorbedor.flo.R
import id.dorbedor.flo.screen.home.HomeView
import id.dorbedor.flo.shared.prefs.clearAll

class SplashScreenView : BaseActivity() {

    private var countDownTimer: CountDownTimer? = null
    /**
     * Set once the root alert is shown, so later onResume calls on the same activity do not stack
     * another dialog.
     */
    private var isShowRootAlert = false
    
    override fun onCreate(savedInstanceState: Bundle?) {
        setShowToolbar(false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)
        validateRemoveOldPref()
    }

    // Wipes preferences left by older app versions once
    private fun validateRemoveOldPref(){
        if (!prefContains("remove_old_pref")) {
            clearAll(this)
            deleteFromPref("notif_token")
            // The flag is written last, so if an earlier step throws, the wipe runs again on the
            // next launch.
            saveToPref("remove_old_pref", true)
        }
    }

    private fun initTimerSplashScreen(){
        // Ticks every second are ignored; only onFinish matters, after 3000 ms.
        countDownTimer = object : CountDownTimer(3000, 1000){
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                if (!isFinishing) {
                    startActivity(HomeView.newIntent(this@SplashScreenView, false))
                    finish()
                }
            }

        }
        countDownTimer?.start()
    }

    private fun showAlertRooted(){
        val dialog = Dialog(this, R.style.DialogSlideAnim)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_alert_logout)
        // Not cancelable, so back or outside taps cannot close it; only the OK button can, and
        // that also finishes the activity.
        dialog.setCancelable(false)

        dialog.findViewById<TextView>(R.id.lblDialogTitle).text = resources.getString(R.string.error_message_device_root_title)
        dialog.findViewById<TextView>(R.id.lblDialogDesc).text = resources.getString(R.string.error_message_device_root_desc)
        dialog.findViewById<Button>(R.id.btnDialogOK).setOnClickListener {
            dialog.dismiss()
            finish()
        }

        if (!isFinishing) {
            if (!isShowRootAlert) {
                dialog.show()
                isShowRootAlert = true
            }
        }
    }

    override fun onResume() {

        super.onResume()

        if (isRooted()) showAlertRooted()
        else initTimerSplashScreen()

    }

    override fun onPause() {
        super.onPause()

        countDownTimer?.cancel()

    }
    
}
