/*
 * Runs a four-step registration wizard in frameRegistration: profile details, PIN entry, PIN
 * confirmation and secret question, with the current step tracked by the pageStatus string. Setter
 * methods fill one Register object step by step. doRegister adds the stored user's msisdn and uid
 * and passes the object to RegisterPresenter, which reports back through onProgress,
 * onSuccessRegister and onFailed. pageStatus, register and firstPIN survive recreation through the
 * saved-state bundle, and onResume repaints the timeline labels and progress bar from pageStatus.
 */
package id.dorbedor.flo.screen.loginregister.register

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import id.dorbedor.baseapp.ui.toolbar.setupToolbar
import id.dorbedor.baseapp.util.activate
import id.dorbedor.baseapp.util.deactivate
import id.dorbedor.baseapp.util.hide
import id.dorbedor.baseapp.util.hideKeyboard
import id.dorbedor.baseapp.util.isVisible
import id.dorbedor.baseapp.util.show
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.flo.R
import id.dorbedor.flo.model.Register
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.model.User
import id.dorbedor.flo.screen.home.HomeView
import id.dorbedor.flo.shared.prefs.getUser
import id.dorbedor.flo.shared.prefs.resetOpeningWelcome
import id.dorbedor.flo.shared.supportclasses.CredentialHelper
import id.dorbedor.flo.shared.ui.base.BaseFloActivity
import kotlinx.android.synthetic.main.activity_register.*

class RegisterView : BaseFloActivity(), RegisterInterface {

    companion object {
        /**
         * Extra key under which newIntent stores the mobile number in the launching Intent.
         */
        val MOBILE_NUMBER = "mobile_number"

        /**
         * Builds the Intent that opens this screen with the given mobile number attached under
         * MOBILE_NUMBER.
         */
        fun newIntent(context: Context, mobileNumber: String) : Intent {
            val intent = Intent(context, RegisterView::class.java)
            intent.putExtra(MOBILE_NUMBER, mobileNumber)
            return intent
        }
    }

    private val TAG = RegisterView::class.java.simpleName
    private lateinit var fragmentManager : FragmentManager
    private lateinit var register : Register
    private lateinit var presenter : RegisterPresenter
    // These four strings are used three ways: as the values of pageStatus, as fragment tags for
    // findFragmentByTag, and as back stack entry names in replaceFragment.
    private val PAGE_INFO_PROFILE = "info_profile"
    private val PAGE_CREATE_PIN = "create_pin"
    private val PAGE_RECREATE_PIN = "recreate_pin"
    private val PAGE_SECRET_QUESTION = "secret_question"
    // Starts at the profile step; onRestoreInstanceState overwrites it after recreation.
    private var pageStatus = PAGE_INFO_PROFILE
    // Request code that onActivityResult matches to recognise the question picker's result.
    private val INTENT_SECRET_QUESTION = 111
    // Holds the first PIN entry until setSecondPIN compares the confirmation against it; it is
    // saved across recreation.
    private var firstPIN = ""

    // The presenter is attached before the view is built, and onResume attaches it again.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        onAttach()
        initView()
    }

    private fun initView() {
        setupToolbar(
                toolbar,
                lblToolbarTitle,
                resources.getString(R.string.register_title),
                ContextCompat.getDrawable(this, R.drawable.ic_nav_back_white) as Drawable
        )

        divider1.hide()
        lblInfoProfile.activate()
        imgInfoProfile.activate()
        fragmentManager = supportFragmentManager
        // A fresh Register is made on every onCreate; after recreation, onRestoreInstanceState
        // runs later and replaces it with the saved one.
        register = Register()

        if (pageStatus == PAGE_INFO_PROFILE) {
            // After recreation the fragment manager already holds the restored fragment under this
            // tag, so only a first launch adds the profile page.
            if (fragmentManager.findFragmentByTag(PAGE_INFO_PROFILE) == null) {
                showInfoProfile(register)
            }
        }
    }

    // Added without a back stack entry, so the profile page is the base; pressing back on it
    // leaves the back stack empty.
    private fun showInfoProfile(register: Register) {
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_down_up, R.anim.slide_down_down)
                .add(R.id.frameRegistration, InfoProfilFragment.newInstance(register), PAGE_INFO_PROFILE)
                .disallowAddToBackStack()
                .commit()
    }

    // The four animations are enter, exit, pop-enter and pop-exit, so going back slides the other
    // way. Each page is pushed under its own tag, so back pops one step.
    private fun replaceFragment(fragment: Fragment, tag: String) {
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .replace(R.id.frameRegistration, fragment, tag)
                .addToBackStack(tag)
                .commit()
    }


    // bornAddress is stored as placeOfBirth; the other values map by name.
    fun setInfoProfile(name: String, email: String, dob: String, identityNo: String, bornAddress: String, address: String) {
        register.name = name
        register.email = email
        register.dateOfBirth = dob
        register.identityNo = identityNo
        register.placeOfBirth = bornAddress
        register.address = address
    }

    fun setFirstPIN(pin: String) {
        firstPIN = pin
    }

    // Credentials are built only on a match. For example, a first PIN of 123456 and a confirmation
    // of 123456 set credentials and return true. A confirmation of 123465 leaves credentials as
    // they were and returns false.
    fun setSecondPIN(pin: String) : Boolean {
        if (firstPIN == pin) {
            register.credentials = CredentialHelper.createCredential(this, pin)
        }

        return firstPIN == pin
    }

    // Opens the question picker; the chosen question returns in onActivityResult under
    // INTENT_SECRET_QUESTION.
    fun intentListQuestion(questions: ArrayList<String>) {
        startActivityForResult(SecretQuestionView.newIntent(this, questions), INTENT_SECRET_QUESTION)
    }

    fun setSecretWord(question: String, answer: String) {
        // The question and the lowercased answer are merged through a string resource, so answers
        // that differ only in case give the same secretWord.
        register.secretWord = String.format(resources.getString(R.string.register_secret_answer_value), question, answer.toLowerCase())
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_register, menu)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only action_next acts, but every item is reported as handled.
        if (item?.itemId == R.id.action_next) nextPage()
        return true
    }

    // The Next action; CreatePINFragment also calls it once six digits are entered.
    fun nextPage() {
        if (!isFinishing) {
            // pageStatus advances only after the current page validates and its replacement is
            // committed, so a failed validation keeps both the fragment and the state unchanged.
            when (pageStatus) {
                PAGE_INFO_PROFILE -> {
                    if (fragmentManager.findFragmentByTag(PAGE_INFO_PROFILE) != null) {
                        // The tag lookup above ensures the fragment exists; the cast assumes this
                        // tag always holds an InfoProfilFragment.
                        val fragment = fragmentManager.findFragmentByTag(PAGE_INFO_PROFILE) as InfoProfilFragment
                        if (fragment.isValid()) {
                            replaceFragment(CreatePINFragment.newInstance(false), PAGE_CREATE_PIN)
                            lblCreatePIN.activate()
                            imgCreatePIN.activate()
                            progressBarTimelineRegister.progress = 1
                            pageStatus = PAGE_CREATE_PIN
                        }
                    }
                }
                PAGE_CREATE_PIN -> {
                    if (fragmentManager.findFragmentByTag(PAGE_CREATE_PIN) != null) {
                        val fragment = fragmentManager.findFragmentByTag(PAGE_CREATE_PIN) as CreatePINFragment
                        if (fragment.isValid()) {
                            // The same fragment class is reused with true for the confirmation
                            // entry, under its own tag so the next branch can find it.
                            replaceFragment(CreatePINFragment.newInstance(true), PAGE_RECREATE_PIN)
                            pageStatus = PAGE_RECREATE_PIN
                        }
                    }
                }
                PAGE_RECREATE_PIN -> {
                    if (fragmentManager.findFragmentByTag(PAGE_RECREATE_PIN) != null) {
                        val fragment = fragmentManager.findFragmentByTag(PAGE_RECREATE_PIN) as CreatePINFragment
                        if (fragment.isValid()) {
                            // credentials are only set once both PIN entries match
                            if (register.credentials.count() > 0) {
                                replaceFragment(SecretQuestionFragment.newInstance(), PAGE_SECRET_QUESTION)
                                lblSecretQuestion.activate()
                                imgSecretQuestion.activate()
                                progressBarTimelineRegister.progress = 2
                                pageStatus = PAGE_SECRET_QUESTION
                            }
                        }
                    }
                }
                PAGE_SECRET_QUESTION -> {
                    if (fragmentManager.findFragmentByTag(PAGE_SECRET_QUESTION) != null) {
                        val fragment = fragmentManager.findFragmentByTag(PAGE_SECRET_QUESTION) as SecretQuestionFragment
                        if (fragment.isValid()) {
                            // The visible progress bar marks a request in flight, so a repeated
                            // Next does not submit a second time.
                            if (!progressBarRegister.isVisible) {
                                doRegister()
                            }
                        }
                    }
                }
            }
        }
    }

    // Closes the keyboard, then copies identity fields from the stored user into the request. The
    // presenter answers through the view callbacks below.
    private fun doRegister() {
        hideKeyboard()
        register.msisdn = getUser(this).msisdn
        register.uid = getUser(this).uid
        presenter.register(register)
    }

    override fun onBackPressed() {
        // The back stack pops before pageStatus is rewound, so each branch names the page being
        // left and moves the state one step back, mirroring the forward transitions in
        // nextPage.
        super.onBackPressed()

        when (pageStatus) {
            PAGE_INFO_PROFILE -> {
                // The profile page has no back stack entry, so leaving it ends the activity.
                finish()
            }
            PAGE_CREATE_PIN -> {
                lblCreatePIN.deactivate()
                imgCreatePIN.deactivate()
                progressBarTimelineRegister.progress = 0
                pageStatus = PAGE_INFO_PROFILE
            }
            PAGE_RECREATE_PIN -> {
                // The confirmation page shares the PIN step's timeline state, so only the page
                // status changes.
                pageStatus = PAGE_CREATE_PIN
            }
            PAGE_SECRET_QUESTION -> {
                lblSecretQuestion.deactivate()
                imgSecretQuestion.deactivate()
                progressBarTimelineRegister.progress = 1
                pageStatus = PAGE_RECREATE_PIN
            }
        }
    }

    // These keys must match the ones read in onRestoreInstanceState.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("page_status", pageStatus)
        outState.putParcelable("register", register)
        outState.putString("first_PIN", firstPIN)
    }

    // This runs after onCreate, so it overrides the default pageStatus and the fresh Register set
    // up there.
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        pageStatus = savedInstanceState.getString("page_status")
        register = savedInstanceState.getParcelable("register")
        firstPIN = savedInstanceState.getString("first_PIN")
    }

    override fun onResume() {
        super.onResume()
        onAttach()
        // The timeline widgets are not restored with the saved state, so they are repainted here
        // from pageStatus each time the screen resumes.
        doValidatePageStatus()
    }

    override fun onDestroy() {
        onDetach()
        super.onDestroy()
    }

    // Sets the timeline for each step: profile shows progress 0 with only its own label active.
    // Both PIN pages show 1 with two labels active. The secret question shows 2 with all three
    // labels active.
    private fun doValidatePageStatus() {
        when (pageStatus) {
            PAGE_INFO_PROFILE -> {
                lblSecretQuestion.deactivate()
                imgSecretQuestion.deactivate()
                lblCreatePIN.deactivate()
                imgCreatePIN.deactivate()
                lblInfoProfile.activate()
                imgInfoProfile.activate()
                progressBarTimelineRegister.progress = 0
            }
            PAGE_CREATE_PIN-> {
                lblSecretQuestion.deactivate()
                imgSecretQuestion.deactivate()
                lblCreatePIN.activate()
                imgCreatePIN.activate()
                lblInfoProfile.activate()
                imgInfoProfile.activate()
                progressBarTimelineRegister.progress = 1
            }
            PAGE_RECREATE_PIN-> {
                lblSecretQuestion.deactivate()
                imgSecretQuestion.deactivate()
                lblCreatePIN.activate()
                imgCreatePIN.activate()
                lblInfoProfile.activate()
                imgInfoProfile.activate()
                progressBarTimelineRegister.progress = 1
            }
            PAGE_SECRET_QUESTION -> {
                lblSecretQuestion.activate()
                imgSecretQuestion.activate()
                lblCreatePIN.activate()
                imgCreatePIN.activate()
                lblInfoProfile.activate()
                imgInfoProfile.activate()
                progressBarTimelineRegister.progress = 2
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker or a result without data is ignored.
        if ((resultCode == Activity.RESULT_OK) && (data != null)) {
            when (requestCode) {
                INTENT_SECRET_QUESTION -> {
                    if (data.hasExtra(SecretQuestionView.SELECTED_QUESTION)) {
                        val selectedQuestion = data.getStringExtra(SecretQuestionView.SELECTED_QUESTION)
                        // If the secret question fragment is not attached, the selection is
                        // dropped.
                        if (fragmentManager.findFragmentByTag(PAGE_SECRET_QUESTION) != null) {
                            val fragment = fragmentManager.findFragmentByTag(PAGE_SECRET_QUESTION) as SecretQuestionFragment
                            fragment.setSelectedQuestion(selectedQuestion)
                        }
                    }
                }
            }
        }
    }

    // Not cancelable, so only OK closes it. OK resets the opening-welcome flag and opens HomeView;
    // this activity is not finished here.
    private fun showDialogSuccessRegister() {
        val dialog = Dialog(this, R.style.DialogSlideAnim)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_success_register_old)
        dialog.setCancelable(false)

        dialog.findViewById<Button>(R.id.btnOK).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                resetOpeningWelcome(this@RegisterView)
                startActivity(HomeView.newIntent(this@RegisterView, true))
            }
        })

        // A dialog must not be shown on an activity that is finishing, because its window is going
        // away.
        if (!isFinishing) {
            dialog.show()
        }
    }

    // Showing this bar also blocks a repeat submit in nextPage until onFinishProgress hides it.
    override fun onProgress() {
        if (!isFinishing) {
            progressBarRegister.show()
        }
    }

    override fun onFinishProgress() {
        progressBarRegister.hide()
    }

    // The progress bar is hidden before the dialog appears, and nothing happens if the activity is
    // already finishing.
    override fun onSuccessRegister(user: User) {
        if (!isFinishing) {
            onFinishProgress()
            showDialogSuccessRegister()
        }
    }

    // The server's status message is shown as a long toast. The wizard stays on the secret
    // question page, so the user can submit again.
    override fun onFailed(statusResponse: StatusResponse) {
        if (!isFinishing) {
            onFinishProgress()
            toastLong(statusResponse.message)
        }
    }

    // A new presenter is created on each attach; only onDestroy detaches, so a registration that
    // ends while the screen is stopped still reaches it.
    override fun onAttach() {
        presenter = RegisterPresenter(this)
        presenter.onAttach(this)
    }

    // Releases the presenter that was attached last.
    override fun onDetach() {
        presenter.onDetach()
    }
}
