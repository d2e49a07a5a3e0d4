/*
 * Onboarding activity that shows four pages in a ViewPager with an indicator and a small button.
 * On pages 0 to 2 the button skips to page 3; on page 3 it calls validateUserStatus, which reads
 * the stored user to choose between LoginRegisterView and InputPINView, clearing stored data on
 * some routes. An optional "status" extra can open a blocking invalid-security-key dialog whose OK
 * clears stored data. A shake listener with a base-URL editing dialog is set up when initDevMode's
 * condition holds and is paused in onDestroy.
 */
package id.dorbedor.flo.screen.onboarding

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.text.InputType
import android.view.Gravity
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import id.dorbedor.baseapp.supportclasses.ShakeListener
import id.dorbedor.baseapp.supportclasses.ViewPagerAdapter
import id.dorbedor.baseapp.util.isVisible
import id.dorbedor.baseapp.util.saveToPref
import id.dorbedor.baseapp.util.showInvisible
import id.dorbedor.baseapp.util.toastShort
import id.dorbedor.baseapp.util.vibrate
import id.dorbedor.flo.R
import id.dorbedor.flo.screen.StatusBroadcastReceiver
import id.dorbedor.flo.screen.loginregister.LoginRegisterView
import id.dorbedor.flo.screen.loginregister.login.InputPINView
import id.dorbedor.flo.shared.prefs.clearAll
import id.dorbedor.flo.shared.prefs.getBaseUrl
import id.dorbedor.flo.shared.prefs.getUser
import id.dorbedor.flo.shared.prefs.resetOpeningWelcome
import id.dorbedor.flo.shared.supportclasses.AppLogger
import id.dorbedor.flo.shared.ui.base.BaseFloActivity
import kotlinx.android.synthetic.main.activity_onboarding.*

class OnBoardingView : BaseFloActivity() {

    private var shakeListener: ShakeListener? = null

    companion object {
        /**
         * With isNeedFlag, NEW_TASK plus CLEAR_TASK empties the existing task first, so back from
         * this screen does not return to earlier activities.
         */
        fun newIntent(context: Context, isNeedFlag: Boolean): Intent {
            val intent = Intent(context, OnBoardingView::class.java)
            if (isNeedFlag) {
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
            }
            return intent
        }

        /**
         * Same as newIntent, but also carries the "status" extra that checkStatusExtra reads in
         * onCreate.
         */
        fun newIntentStatus(context: Context, status: String, isNeedFlag: Boolean): Intent {
            val intent = Intent(context, OnBoardingView::class.java)
            intent.putExtra("status", status)
            if (isNeedFlag) {
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
            }
            return intent
        }
    }

    private val TAG = OnBoardingView::class.java.simpleName

    private lateinit var viewPagerAdapter: ViewPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Clears the logout state, so back leaves this screen as usual.
        setLogoutState(false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        checkStatusExtra()
        initViews()
        initDevMode()
    }

    private fun checkStatusExtra() {
        if (intent.hasExtra("status")) {
            // Only INVALID_SECURITY_KEY opens a dialog; a missing extra or any other value is
            // ignored.
            if (intent.getStringExtra("status") == StatusBroadcastReceiver.INVALID_SECURITY_KEY) {
                showDialogInvalidSecurityKey()
            }
        }
    }

    private fun initViews() {
        setUpViewPager(vpOnboarding)

        btnOnboardingLoginRegis.setOnClickListener {
            // Index 3 is the last of the four pages added in setUpViewPager, so this jumps to the
            // final page.
            vpOnboarding.setCurrentItem(3, true)
        }

        // Evaluated once, after setUpViewPager has called showInvisible on the indicator and the
        // small button; the big button is visible only when neither of them is.
        btnOnboardingLoginRegisBig.isVisible = !vpOnboardingIndicator.isVisible && !btnOnboardingLoginRegis.isVisible

        btnOnboardingLoginRegisBig.setOnClickListener {
            validateUserStatus()
        }
    }

    private fun initDevMode() {
        val flavorName = "id.dorbedor.flo"
        val targetBeta = "id.dorbedor.beta.flo"
        // When this condition is false, shakeListener stays null and the pause in onDestroy does
        // nothing.
        if (flavorName.equals(targetBeta, ignoreCase = true) && isSessionIncomplete()) {
            // Captured by the callbacks below, this flag stops a later shake from opening a second
            // dialog while one is open; each button resets it.
            var dialogShowing = false
            shakeListener = ShakeListener(this)
            shakeListener?.setOnShakeListener(object : ShakeListener.OnShakeListener {
                override fun onShake() {
                    // Every shake vibrates, but the dialog opens only if the check at the end of
                    // showDeveloperModeDialog passes.
                    vibrate(this@OnBoardingView, 500)
                    showDeveloperModeDialog()
                }

                private fun showDeveloperModeDialog() {
                    val dialogBuilder = AlertDialog.Builder(this@OnBoardingView).apply {
                        setTitle("Developer Mode")
                        setMessage("Base Url saat ini. Silahkan ganti dengan url yang anda inginkan!")
                        setCancelable(false)
                    }
                    var txtBaseUrl = EditText(this@OnBoardingView).apply {
                        layoutParams =
                            LinearLayout.LayoutParams(50, LinearLayout.LayoutParams.MATCH_PARENT)
                        gravity = Gravity.CENTER
                        inputType = InputType.TYPE_CLASS_TEXT
                        hint = "contoh (http://192.168.1.7:8888)"
                        // Prefilled with the current base URL, with the cursor placed after its
                        // last character.
                        setText(getBaseUrl(this@OnBoardingView))
                        setSelection(text.length)
                    }


                    dialogBuilder.setView(txtBaseUrl)
                    dialogBuilder.setPositiveButton("YES") { dialogInterface: DialogInterface, i: Int ->
                        if (txtBaseUrl.text.toString().isEmpty()) {
                            this@OnBoardingView.toastShort("Masukkan Base Url!")
                        } else {
                            // The text is stored as typed, without any format check.
                            this@OnBoardingView.saveToPref("base_url", txtBaseUrl.text.toString())
                            this@OnBoardingView.toastShort("Base Url berhasil diganti!")
                        }
                        dialogShowing = false
                    }
                    dialogBuilder.setNegativeButton("NO") { dialogInterface: DialogInterface, i: Int ->
                        dialogShowing = false
                    }
                    // Shown only while the activity is alive and no dialog from an earlier shake
                    // is still open.
                    if (!isFinishing && !dialogShowing) {
                        dialogBuilder.show()
                        dialogShowing = true
                    }
                }
            })
        }
    }

    // True when msisdn, uid or status is empty, or when status exactly equals one of the two
    // listed values. The match is case-sensitive here, while validateUserStatus ignores case, so a
    // status of "member_not_found" counts as complete here but as incomplete there.
    private fun isSessionIncomplete(): Boolean {
        return getUser(this).msisdn.isEmpty() ||
                getUser(this).uid.isEmpty() ||
                getUser(this).status.isEmpty() ||
                getUser(this).status == "MEMBER_NOT_FOUND" ||
                getUser(this).status == "MEMBER_NOT_PAIRED"
    }

    private fun showDialogInvalidSecurityKey() {
        // The dialog cannot be cancelled, so the user has to press OK, which wipes stored data and
        // leaves the user on onboarding.
        val dialog = Dialog(this, R.style.DialogSlideAnim)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_alert_logout)
        dialog.setCancelable(false)

        val lblDesc = dialog.findViewById<TextView>(R.id.lblDialogDesc)
        val btnOK = dialog.findViewById<Button>(R.id.btnDialogOK)

        lblDesc.text =
            String.format(resources.getString(R.string.setting_logout_dialog_invalid_security_key), resources.getString(R.string.app_name))
        btnOK.setOnClickListener { view ->
            clearAll(this)
            dialog.dismiss()
        }

        // Keeps a dialog window from being attached to an activity that is already finishing.
        if (!isFinishing) {
            dialog.show()
        }
    }

    override fun onDestroy() {
        // The shake listener registered itself with the sensor service; it is released with the
        // screen.
        shakeListener?.pause()
        super.onDestroy()
    }

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        // The click listener is replaced on every selection. Page 3 turns the small button into
        // login/register, routed through validateUserStatus; any other page turns it back into a
        // skip to page 3.
        override fun onPageSelected(position: Int) {
            AppLogger.log(TAG, "onPageChangeListener : $position")
            when (position) {
                3 -> {
                    btnOnboardingLoginRegis.text = resources.getString(R.string.onboarding_login_register)
                    btnOnboardingLoginRegis.setOnClickListener {
                        validateUserStatus()
                    }
                }
                else -> {
                    btnOnboardingLoginRegis.text = resources.getString(R.string.onboarding_login_skip)
                    btnOnboardingLoginRegis.setOnClickListener {
                        vpOnboarding.setCurrentItem(3, true)
                    }
                }
            }
        }
    }

    private fun setUpViewPager(viewPager: ViewPager?) {
        // With four pages, a limit of 4 keeps every page fragment alive while swiping.
        viewPager?.offscreenPageLimit = 4

        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)

        // Fragments get page numbers 1 to 4, while the pager uses indexes 0 to 3, so index 3 shows
        // page 4.
        for (page in 1..4) viewPagerAdapter.addFragment(OnBoardingItemFragment.newInstance(page))

        viewPager?.adapter = viewPagerAdapter

        viewPager?.addOnPageChangeListener(onPageChangeListener)

        vpOnboardingIndicator.setViewPager(viewPager)

        // Converts dp to pixels; for example, a density of 2.0 gives a 2 px stroke and a 10 px
        // radius.
        val density = resources.displayMetrics.density
        vpOnboardingIndicator.strokeColor = ContextCompat.getColor(this, R.color.beranda_indicator_stroke)
        vpOnboardingIndicator.pageColor = ContextCompat.getColor(this, R.color.onboarding_indicator_page)
        vpOnboardingIndicator.fillColor = ContextCompat.getColor(this, R.color.peach)
        vpOnboardingIndicator.strokeWidth = (1 * density)
        vpOnboardingIndicator.radius = 5 * density

        vpOnboardingIndicator.showInvisible()
        btnOnboardingLoginRegis.showInvisible()
    }

    // The outer check requires a non-empty status that is not MEMBER_NOT_FOUND or
    // MEMBER_NOT_PAIRED (any case), plus a non-empty msisdn and uid. Inside it, a status other
    // than MEMBER_ALREADY_REGISTER together with a non-empty token clears the data and opens
    // LoginRegisterView. Otherwise InputPINView opens. For example, "ACTIVE" with a token goes to
    // login/register, while "MEMBER_ALREADY_REGISTER", or any status with an empty token, goes to
    // PIN entry.
    private fun validateUserStatus() {
        if (getUser(this).status.isNotEmpty() &&
            !getUser(this).status.equals("MEMBER_NOT_FOUND", ignoreCase = true) &&
            !getUser(this).status.equals("MEMBER_NOT_PAIRED", ignoreCase = true) &&
            getUser(this).msisdn.isNotEmpty() &&
            getUser(this).uid.isNotEmpty()
        ) {
            if (!getUser(this).status.equals("MEMBER_ALREADY_REGISTER", ignoreCase = true) &&
                !getUser(this).status.equals("MEMBER_ALREADY_REGISTER", ignoreCase = true) &&
                getUser(this).token.isNotEmpty()
            ) {
                clearAll(this)
                startActivity(LoginRegisterView.newIntent(this, false))
            } else {
                startActivity(InputPINView.newIntent(this, false, false))
            }
        } else {
            // An incomplete or unpaired stored user is wiped before registration starts from
            // scratch.
            clearAll(this)
            // Marks the once-per-install wipe as done, so the next start does not wipe again.
            resetOpeningWelcome(this)
            startActivity(LoginRegisterView.newIntent(this, false))
        }
    }
}
