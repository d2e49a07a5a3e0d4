/*
 * Runs a registration step that collects a user's name, email, identity number, birth date,
 * birthplace and address, prefilled from a Register passed in the fragment arguments. One shared
 * text watcher tidies spaces in whichever field has focus and checks the email as it is typed. The
 * keyboard Next action and keyboard show or hide events scroll the form so the focused field stays
 * in view. The birth date is chosen only through a date picker bounded between 1 Jan 1900 and
 * today. The host activity calls isValid(), which flags errors and, when every field and the
 * agreement checkbox pass, hands the trimmed values to the activity as a RegisterView.
 */
package id.dorbedor.flo.screen.loginregister.register

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import id.dorbedor.baseapp.util.ViewUtils
import id.dorbedor.baseapp.util.isValidEmail
import id.dorbedor.baseapp.util.toCapitalize
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.baseapp.util.trimSingleSpace
import id.dorbedor.flo.R
import id.dorbedor.flo.model.Register
import id.dorbedor.flo.screen.webview.SimpleWebViewActivity
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import kotlinx.android.synthetic.main.fragment_info_profile.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class InfoProfilFragment : Fragment() {
    private val TAG = InfoProfilFragment::class.java.simpleName
    private lateinit var viewContainer: View
    /**
     * Holds the date the birth date picker opens on; it is set in initView to 36 years before the
     * view was created and read by openCalendar.
     */
    private lateinit var newCalendar: Calendar
    /**
     * Formats picked dates with a two-digit day and month and a four-digit year, so 5 March 1990
     * becomes 05-03-1990.
     */
    private lateinit var dateFormatter: SimpleDateFormat
    /**
     * Starts as an empty Register and is replaced in initBundle by the Register from the
     * arguments, if there is one.
     */
    private var registerData: Register = Register()

    /**
     * A single watcher instance is attached to all six text fields and tells them apart only by
     * which one has focus.
     */
    private val textWatcher = InfoTextWatcher()

    private inner class InfoTextWatcher: TextWatcher {
        // Acts only on the focused field, so text set on an unfocused field is left alone. Its own
        // setText calls re-enter this method, and that stops once no leading space, double space
        // or space in the email remains.
        override fun afterTextChanged(s: Editable?) {
            if(viewContainer.txtInfoNama.isFocused){
                viewContainer.txtInfoNama.trimSpaces()
            } else if(viewContainer.txtInfoTl.isFocused){
                viewContainer.txtInfoTl.trimSpaces()
            } else if(viewContainer.txtInfoNoId.isFocused){
                viewContainer.txtInfoNoId.trimSpaces()
            } else if(viewContainer.txtInfoTempatLahir.isFocused){
                viewContainer.txtInfoTempatLahir.trimSpaces()
            } else if(viewContainer.txtInfoAddress.isFocused) {
                viewContainer.txtInfoAddress.trimSpaces()
            } else if(viewContainer.txtInfoEmail.isFocused){
                if(viewContainer.txtInfoEmail.text.toString().contains(" ")) {
                    viewContainer.txtInfoEmail.setText(viewContainer.txtInfoEmail.text.toString().replace(" ", ""))
                    viewContainer.txtInfoEmail.setSelection(viewContainer.txtInfoEmail.text.length)
                }
                // The error stays set while the text is not a valid email, and isValid() treats a
                // non-null error as a failure.
                if(viewContainer.txtInfoEmail.text.toString().isValidEmail())
                    viewContainer.txtInfoEmail.error = null
                else viewContainer.txtInfoEmail.error = resources.getString(R.string.register_invalid_email)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // Clears a leading space and collapses a trailing double space
        private fun EditText.trimSpaces() {
            // Only the leading spaces are dropped; the text after them stays.
            if (this.text.startsWith(" ")) {
                this.setText(this.text.toString().trimStart(' '))
            }
            // The replace works on the whole text, not just its end: "a  b  " becomes "a b ". The
            // cursor is then placed at the end.
            if (this.text.endsWith("  ")) {
                this.setText(this.text.toString().replace("  ", " "))
                this.setSelection(this.text.toString().length)
            }
        }
    }

    /**
     * viewContainer must be inflated before initView and initBundle, because both read views
     * through it. initBundle runs after the watchers are attached, so prefilled text also passes
     * through them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewContainer = inflater.inflate(R.layout.fragment_info_profile, container, false)
        initView()
        initBundle()

        return viewContainer
    }

    private fun initView(){
        viewContainer.txtInfoNama.requestFocus()

        // The keyboard is shown 200 ms later, and only if the fragment still has an activity at
        // that point.
        Handler().postDelayed({
            activity?.let { ViewUtils.showKeyboard(it, viewContainer.txtInfoNama) }
        }, 200)
        viewContainer.txtInfoNama.addTextChangedListener(textWatcher)
        viewContainer.txtInfoTl.addTextChangedListener(textWatcher)

        viewContainer.txtInfoEmail.addTextChangedListener(textWatcher)
        viewContainer.txtInfoNoId.addTextChangedListener(textWatcher)
        viewContainer.txtInfoTempatLahir.addTextChangedListener(textWatcher)
        viewContainer.txtInfoAddress.addTextChangedListener(textWatcher)

        // The calendar is taken here, so the picker's starting date is fixed when the view is
        // created, not when the picker is opened.
        newCalendar = Calendar.getInstance()
        newCalendar.add(Calendar.YEAR, -36) // 36 Tahun yang lalu
        dateFormatter = SimpleDateFormat("dd-MM-yyyy", Locale.US)
        viewContainer.txtInfoTl.setOnClickListener {
            openCalendar()
        }

        initEditorChange()

        // Finds the hint text inside the checkbox label and makes that range bold, red, not
        // underlined and clickable. Tapping it opens the terms page from the app assets in a web
        // view, titled with the capitalized hint.
        val str: String = viewContainer.cbInfoAgreement.text.toString()
        val keywords = resources.getString(R.string.register_approval_hint)
        val ssb = SpannableString(str)
        val start = str.indexOf(keywords)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(SimpleWebViewActivity.newIntent(activity as Context,
                        resources.getString(R.string.register_approval_hint).toCapitalize(),
                        "file:///android_asset/tnc-ID.html", false, false))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.red)
                ds.isUnderlineText = false
            }
        }

        ssb.setSpan(clickableSpan, start, start.plus(keywords.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(StyleSpan(Typeface.BOLD), start, start.plus(keywords.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        viewContainer.cbInfoAgreement.text = ssb
        // LinkMovementMethod is what lets the ClickableSpan receive taps, and the transparent
        // highlight hides the tap highlight on the span.
        viewContainer.cbInfoAgreement.movementMethod = LinkMovementMethod.getInstance()
        viewContainer.cbInfoAgreement.highlightColor = Color.TRANSPARENT

        // The listener is registered on the activity, so it can fire after this fragment is no
        // longer added; the isAdded check skips the view work in that case.
        KeyboardVisibilityEvent.setEventListener(activity as Activity, object : KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isShowing: Boolean) {
                val screenHeight = activity?.let { ViewUtils.getScreenHeight(it) } ?: 0
                val statusBarHeight = activity?.let { ViewUtils.getStatusBarHeight(it) } ?: 0
                var bottomPadding = 0
                if (isShowing) {
                    // While the keyboard is up, the scroll view gets bottom padding of screen
                    // height minus status bar height, for example 1920 − 72 = 1848 px, so fields
                    // near the end can scroll above it. A hidden keyboard sets the padding back to
                    // 0, and a null activity makes both heights 0.
                    bottomPadding = screenHeight - statusBarHeight
                }
                if (isAdded) {
                    viewContainer.svInfoProfile.setPadding(0, 0, 0, bottomPadding)

                    validateFocus()
                }
            }
        })
    }

    /**
     * Chains the keyboard Next action from name to email, ID number, birth date and address,
     * scrolling each target into view. Returning true consumes the action, so the default focus
     * move does not also run. Birthplace and address keep the default behaviour.
     */
    private fun initEditorChange(){
        viewContainer.txtInfoNama.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                scrollToBottom(viewContainer.txtInfoEmail)
                return@setOnEditorActionListener true
            }
            false
        }

        viewContainer.txtInfoEmail.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                scrollToBottom(viewContainer.txtInfoNoId)
                return@setOnEditorActionListener true
            }
            false
        }

        viewContainer.txtInfoNoId.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                scrollToBottom(viewContainer.txtInfoTl)
                return@setOnEditorActionListener true
            }
            false
        }

        viewContainer.txtInfoTl.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                scrollToBottom(viewContainer.txtInfoAddress)
                return@setOnEditorActionListener true
            }
            false
        }
    }

    /**
     * Brings the focused field into view after a keyboard change. Name, email and birth date are
     * scrolled to their top edge, while the ID number, birthplace and address are scrolled to
     * their bottom edge.
     */
    private fun validateFocus(){
        if(viewContainer.txtInfoNama.isFocused) {
            scrollToTop(viewContainer.txtInfoNama)
        } else if(viewContainer.txtInfoEmail.isFocused){
            scrollToTop(viewContainer.txtInfoEmail)
        } else if(viewContainer.txtInfoTl.isFocused){
            scrollToTop(viewContainer.txtInfoTl)
        } else if(viewContainer.txtInfoNoId.isFocused){
            scrollToBottom(viewContainer.txtInfoNoId)
        } else if(viewContainer.txtInfoTempatLahir.isFocused){
            scrollToBottom(viewContainer.txtInfoTempatLahir)
        } else if(viewContainer.txtInfoAddress.isFocused) {
            scrollToBottom(viewContainer.txtInfoAddress)
        }
    }

    private fun scrollToTop(editText: EditText){
        // The field's top is its position within its parent and is used here as the scroll target.
        // After focusing, the cursor is placed at the end of the text.
        viewContainer.svInfoProfile.smoothScrollTo(0, editText.top)
        editText.requestFocus()
        editText.setSelection(editText.text.length)
    }

    /**
     * Works like scrollToTop but scrolls to the field's bottom edge.
     */
    private fun scrollToBottom(editText: EditText){
        viewContainer.svInfoProfile.smoothScrollTo(0, editText.bottom)
        editText.requestFocus()
        editText.setSelection(editText.text.length)
    }

    private fun initBundle(){
        // A missing key keeps the empty Register, and a key holding null also falls back to a new
        // empty Register.
        if(arguments != null && arguments!!.containsKey(REGISTER_DATA))
            registerData = arguments?.getParcelable(REGISTER_DATA) ?: Register()

        viewContainer.txtInfoNama.setText(registerData.name)
        viewContainer.txtInfoEmail.setText(registerData.email)
        viewContainer.txtInfoTl.setText(registerData.dateOfBirth)
        viewContainer.txtInfoNoId.setText(registerData.identityNo)
        viewContainer.txtInfoTempatLahir.setText(registerData.placeOfBirth)
        viewContainer.txtInfoAddress.setText(registerData.address)
    }

    /**
     * Hides the keyboard first, then shows the picker opening on newCalendar's date, bounded from
     * 1 Jan 1900 to the moment it is opened.
     */
    private fun openCalendar() {
        val currentDate = Date()
        val maxDate = Calendar.getInstance()
        maxDate.time = currentDate
        maxDate.add(Calendar.YEAR, 0)

        activity?.let { ViewUtils.hideKeyboard(it) }
        val datePicker = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            val newDate = Calendar.getInstance()
            // set keeps the current time of day, so picking today gives a time just before the
            // later Date() below and is accepted. Any later day shows a toast and clears the
            // field.
            newDate.set(year, month, dayOfMonth)

            val today = Date()
            if (newDate.time.after(today)) {
                activity?.toastLong("Inputan yang anda masukkan melebihi hari ini. Silakan input kembali")
                viewContainer.txtInfoTl.setText("")
                return@OnDateSetListener
            }

            viewContainer.txtInfoTl.setText(dateFormatter.format(newDate.time))
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH))
        // The maximum date is the moment the picker was opened, in milliseconds.
        datePicker.datePicker.maxDate = maxDate.time.time
        // clear() zeroes every field, so after set the minimum is midnight at the start of 1 Jan
        // 1900 in that zone; month 0 is January.
        val minDate = GregorianCalendar(TimeZone.getTimeZone("America/Bahia_Banderas"))
                .apply { clear() }

        minDate.set(1900,0,1)
        datePicker.datePicker.minDate = minDate.time.time
        datePicker.show()
    }

    /**
     * Called from outside the fragment; it returns false without touching any view when the
     * fragment is not added.
     */
    fun isValid(): Boolean {
        if (!isAdded) return false

        // Computed before the messages below. It requires a name and an email with no error, every
        // field non-empty, and the agreement ticked.
        val isValid = viewContainer.txtInfoNama.error == null && viewContainer.txtInfoNama.text.isNotEmpty() &&
                viewContainer.txtInfoEmail.error == null && viewContainer.txtInfoEmail.text.isNotEmpty() &&
                viewContainer.txtInfoTl.text.isNotEmpty() &&
                viewContainer.txtInfoNoId.text.isNotEmpty() &&
                viewContainer.txtInfoTempatLahir.text.isNotEmpty() &&
                viewContainer.txtInfoAddress.text.isNotEmpty() &&
                viewContainer.cbInfoAgreement.isChecked

        // Only an empty name, an empty birth date or an unticked agreement gets a message here,
        // checked in that order, and each returns at once. An invalid email or an empty ID,
        // birthplace or address makes the method return false with no message.
        if (viewContainer.txtInfoNama.text.isEmpty()) {
            viewContainer.txtInfoNama.error = resources.getString(R.string.register_invalid_name)
            return false
        }else if (viewContainer.txtInfoNama.text.isNotEmpty()) {
            viewContainer.txtInfoNama.error = null
        }

        if(viewContainer.txtInfoTl.text.isEmpty()){
            activity?.toastLong(resources.getString(R.string.register_tl_alert))
            return false
        }
        if(!viewContainer.cbInfoAgreement.isChecked){
            activity?.toastLong(resources.getString(R.string.register_approval_alert))
            return false
        }

        // Data is passed on only when everything is valid. The host activity must be
        // RegisterView, or the cast throws. Each value goes through trimSingleSpace() first.
        if(isValid){
            (activity as RegisterView).setInfoProfile(viewContainer.txtInfoNama.text.toString().trimSingleSpace(), viewContainer.txtInfoEmail.text.toString().trimSingleSpace(),
                    viewContainer.txtInfoTl.text.toString().trimSingleSpace(), viewContainer.txtInfoNoId.text.toString().trimSingleSpace(),
                    viewContainer.txtInfoTempatLahir.text.toString().trimSingleSpace(), viewContainer.txtInfoAddress.text.toString().trimSingleSpace())
        }

        return isValid
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        /**
         * Key under which newInstance stores the Register and from which initBundle reads it.
         */
        val REGISTER_DATA: String = "register_data"

        /**
         * Builds the fragment with the Register in its arguments, so initBundle can prefill the
         * fields when the view is created.
         */
        fun newInstance(register: Register): InfoProfilFragment {
            val fragment = InfoProfilFragment()
            val args = Bundle()
            args.putParcelable(REGISTER_DATA, register)
            fragment.arguments = args
            return fragment
        }
    }
}
