/*
 * Settings fragment with four buttons: three start other screens, and logout goes to
 * SettingPresenter. The profile is requested in onResume rather than onCreateView, so it loads on
 * the first show and again on every return, for example from UpdateProfileView. A successful
 * logout clears the stored token, starts OnBoardingView and finishes the host activity.
 */
package id.dorbedor.flo.screen.home.setting

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import id.dorbedor.baseapp.util.ViewUtils
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.flo.R
import id.dorbedor.flo.model.Profile
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.screen.home.paymentmethod.PaymentMethodView
import id.dorbedor.flo.screen.loginregister.login.InputPINView
import id.dorbedor.flo.screen.onboarding.OnBoardingView
import id.dorbedor.flo.shared.prefs.clearToken

/**
 * Settings tab: the profile from the server (reloaded whenever the tab comes back, so an update
 * shows), and the ways to update the profile, change the PIN, manage payment methods and log out.
 */
class SettingView : Fragment(), SettingInterface {

    private lateinit var viewContainer: View
    private var presenter: SettingPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewContainer = inflater.inflate(R.layout.fragment_setting, container, false)
        val context = activity as Context

        viewContainer.findViewById<View>(R.id.btnSettingUpdateProfile).setOnClickListener {
            startActivity(UpdateProfileView.newIntent(context))
        }
        viewContainer.findViewById<View>(R.id.btnSettingChangePIN).setOnClickListener {
            // Opens InputPINView in change-PIN mode rather than forgot-PIN mode.
            startActivity(InputPINView.newIntent(context, isFGPin = false, isChangePin = true))
        }
        viewContainer.findViewById<View>(R.id.btnSettingPaymentMethod).setOnClickListener {
            startActivity(PaymentMethodView.newIntent(context))
        }
        viewContainer.findViewById<View>(R.id.btnSettingLogout).setOnClickListener {
            presenter?.logout()
        }

        // Created in onCreateView, which the fragment lifecycle runs before onResume, so profile()
        // already has a presenter to call.
        presenter = SettingPresenter(context)
        presenter?.onAttach(this)
        return viewContainer
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so returning to this tab always fetches a fresh profile.
        presenter?.profile()
    }

    override fun onProgress() {
        if (isAdded) ViewUtils.show(viewContainer.findViewById(R.id.progressBarSetting))
    }

    override fun onSuccessProfile(profile: Profile?) {
        if (!isAdded) return
        ViewUtils.hide(viewContainer.findViewById(R.id.progressBarSetting))
        // A null profile hides the spinner but leaves the labels as they were.
        if (profile != null) {
            viewContainer.findViewById<TextView>(R.id.lblSettingName).text = profile.name
            viewContainer.findViewById<TextView>(R.id.lblSettingMsisdn).text = profile.msisdn
            viewContainer.findViewById<TextView>(R.id.lblSettingEmail).text = profile.email
        }
    }

    override fun onSuccessLogout(statusResponse: StatusResponse) {
        if (!isAdded) return
        // The token is cleared before the next screen starts and the activity finishes, so the
        // stored session ends along with the logout.
        clearToken(activity)
        startActivity(OnBoardingView.newIntent(activity, true))
        activity.finish()
    }

    override fun onFailed(statusResponse: StatusResponse) {
        if (!isAdded) return
        // Failures of both the profile request and the logout land here. After a failed logout the
        // member stays on this screen.
        ViewUtils.hide(viewContainer.findViewById(R.id.progressBarSetting))
        activity.toastLong(statusResponse.message)
    }

    override fun onDestroyView() {
        presenter?.onDetach()
        super.onDestroyView()
    }
}
