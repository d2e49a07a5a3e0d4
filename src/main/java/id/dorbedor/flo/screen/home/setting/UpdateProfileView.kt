/*
 * Edits only the email. The name is shown read-only, and both start from the user stored via
 * getUser. Save checks the trimmed address locally, and only a valid one reaches
 * UpdateProfilePresenter, together with the profile built in onCreate. The save button is disabled
 * from onProgress until onFailed, and success finishes the screen.
 */
package id.dorbedor.flo.screen.home.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import id.dorbedor.baseapp.ui.toolbar.setupToolbar
import id.dorbedor.baseapp.util.isValidEmail
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.baseapp.util.visibleGone
import id.dorbedor.flo.R
import id.dorbedor.flo.model.Profile
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.model.UpdateProfile
import id.dorbedor.flo.shared.prefs.getUser
import id.dorbedor.flo.shared.ui.base.BaseFloActivity
import kotlinx.android.synthetic.main.activity_update_profile.*

/**
 * Edits the member's email: a valid address is sent with the stored member's profile (the server
 * keeps the fields sent empty); the presenter stores the result (saveUpdateProfile) and the screen
 * closes with RESULT_OK.
 */
class UpdateProfileView : BaseFloActivity(), UpdateProfileInterface {

    private lateinit var presenter: UpdateProfilePresenter
    // Built once from the stored user. The msisdn is carried to the presenter unchanged.
    private lateinit var profile: Profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_profile)
        val user = getUser(this)
        profile = Profile(name = user.name, email = user.email, msisdn = user.msisdn)
        setupToolbar(toolbar, lblToolbarTitle, getString(R.string.update_profile_title),
                ContextCompat.getDrawable(this, R.drawable.ic_nav_back_white) as Drawable)
        lblUpdateProfileName.text = profile.name
        txtUpdateProfileEmail.setText(profile.email)
        btnSaveProfile.setOnClickListener {
            val email = txtUpdateProfileEmail.text.toString().trim()
            // An invalid address only shows a toast; no request is sent.
            if (email.isValidEmail()) presenter.updateProfile(email, profile)
            else toastLong(getString(R.string.register_invalid_email))
        }
    }

    override fun onAttach() {
        presenter = UpdateProfilePresenter(this)
        presenter.onAttach(this)
    }

    override fun onDetach() {
        presenter.onDetach()
    }

    override fun onProgress() {
        progressBarUpdateProfile.visibleGone(true)
        // Disabled so that a second tap cannot send another request while one is running.
        btnSaveProfile.isEnabled = false
    }

    override fun onSuccessUpdateProfile(updateProfile: UpdateProfile) {
        toastLong(getString(R.string.update_profile_success))
        // Only matters to a caller that started this screen for a result. SettingView uses
        // startActivity and relies on its onResume reload instead.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onFailed(statusResponse: StatusResponse) {
        progressBarUpdateProfile.visibleGone(false)
        // Re-enabled so the member can correct the address and save again.
        btnSaveProfile.isEnabled = true
        if (!isFinishing) toastLong(statusResponse.message)
    }

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, UpdateProfileView::class.java)
    }
}
