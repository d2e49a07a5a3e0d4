/*
 * Builds an input form from a biller product's fields, one EditText per field, and sends the
 * filled values either to a biller inquiry or, for phone products, to a phone screen. The starting
 * Intent carries the product and payment methods. A history presenter loads past accounts and a
 * contact query fills a phone list, and both feed one suggestion list under the input, whose
 * adapter contactWatcher swaps as the user types. Presenter callbacks toggle a progress bar and
 * refresh the menu so Next is disabled while a request runs. Results from the confirmation or
 * phone screen are passed back to this screen's caller before it finishes.
 */
package id.dorbedor.flo.screen.home.beranda.billerproduct

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.provider.ContactsContract
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import id.dorbedor.baseapp.ui.toolbar.setupToolbar
import id.dorbedor.baseapp.util.ViewUtils
import id.dorbedor.baseapp.util.convertDpToPx
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.baseapp.util.validPhoneNumber
import id.dorbedor.flo.R
import id.dorbedor.flo.model.AccountHistory
import id.dorbedor.flo.model.BillerCategory
import id.dorbedor.flo.model.BillerField
import id.dorbedor.flo.model.BillerInquiry
import id.dorbedor.flo.model.PaymentMethodDetail
import id.dorbedor.flo.model.Phone
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.screen.home.beranda.billerproduct.confirmation.BillerConfirmationView
import id.dorbedor.flo.screen.home.beranda.billerproduct.contact.ChooseContactAdapter
import id.dorbedor.flo.screen.home.beranda.billerproduct.contact.ChooseContactView
import id.dorbedor.flo.screen.home.beranda.billerproduct.contact.ContactBestGuessesAdapter
import id.dorbedor.flo.screen.home.beranda.billerproduct.contact.normalizeNumber
import id.dorbedor.flo.screen.home.historytransaction.HistoryTransactionInterface
import id.dorbedor.flo.screen.home.historytransaction.HistoryTransactionPresenter
import id.dorbedor.flo.shared.ui.base.BaseFloActivity
import kotlinx.android.synthetic.main.activity_biller_product_field.*
import org.apache.commons.lang3.StringUtils

class BillerProductFieldView : BaseFloActivity(), HistoryTransactionInterface, BillerProductFieldInterface {

    private lateinit var presenter: BillerProductFieldPresenter
    private lateinit var presenterHistory: HistoryTransactionPresenter

    private val TAG = BillerProductFieldView::class.java.simpleName

    private lateinit var paymentMethodPrimary: PaymentMethodDetail
    private lateinit var billerProduct: BillerCategory

    private lateinit var adapterContactBestGuesses: ContactBestGuessesAdapter
    private lateinit var adapterBillerHistory: BillerHistoryAdapter

    /**
     * Replaced in initBundle by the list from the Intent, then passed on unchanged to the next
     * screens.
     */
    private var paymentMethodList: ArrayList<PaymentMethodDetail> = ArrayList()
    /**
     * Empty until onSuccessAccountHistory stores the loaded history; its list size decides whether
     * the suggestion box can show.
     */
    private var accountHistory = AccountHistory()

    /**
     * Position i holds the input for billerProduct.fields[i]; isValidLength and the inquiry values
     * both rely on this pairing.
     */
    private val listEditText = ArrayList<EditText>()
    /**
     * Filled by initContactFetcher and shared with the best-guess adapter and ChooseContactView.
     */
    private var contactPhone: ArrayList<Phone> = ArrayList()
    private var listFieldInquiry = ArrayList<BillerField>()

    /**
     * Example: with the contact picker shown, typing "081" that matches a contact shows contact
     * guesses. Typing "08" shows history because it is under 3 characters, yet the box stays
     * visible since the filter matched.
     */
    private val contactWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (ViewUtils.isVisible(constChooseContact)) {
                // The box shows when the Boolean from filter is true or any history entry exists.
                ViewUtils.setVisible(constBestGuesses, adapterContactBestGuesses.filter(s.toString()) || accountHistory.listAccountHistoryDetails.size > 0)
                if (s.toString().length >= 3 && adapterContactBestGuesses.filter(s.toString())) openBestGuesses() else openAccountHistory()
            } else {
                openAccountHistory()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_biller_product_field)
        // onAttach must run first because initBundle already asks presenterHistory for data, and
        // initBundle must precede initView, which reads billerProduct.fields.
        onAttach()
        initBundle()
        initView()
    }

    private fun initBundle() {
        // A missing product falls back to an empty BillerCategory, so no inputs are built.
        billerProduct = intent.getParcelableExtra(PRODUCT) ?: BillerCategory()
        // paymentMethodPrimary is assigned only when the extra is present.
        if (intent.hasExtra(PAYMENT_METHOD_PRIMARY)) paymentMethodPrimary = intent.getParcelableExtra(PAYMENT_METHOD_PRIMARY)
        paymentMethodList = intent.getParcelableArrayListExtra(PAYMENT_METHOD_LIST)

        setupToolbar(toolbar, lblToolbarTitle, billerProduct.title, ContextCompat.getDrawable(this, R.drawable.ic_nav_back_indiepay) as Drawable)
        lblToolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.purple_dark))

        // Requests account history with argument 0; the history presenter was created and attached
        // in onAttach just before.
        presenterHistory.accountHistory(0)
    }

    private fun initView() {
        // Clears the container so inputs are rebuilt from the product fields alone.
        linBillerProductField.removeAllViews()
        adapterContactBestGuesses = ContactBestGuessesAdapter(this, contactPhone, object : ChooseContactAdapter.OnPhoneSelectedListener {
            override fun onPhoneSelected(phone: Phone) {
                setResultPhone(phone)
            }
        })
        for (field in billerProduct.fields) {
            val text = EditText(this)

            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Each input spans the full width with 8dp above and below.
            params.setMargins(0, convertDpToPx(8), 0, convertDpToPx(8))
            text.layoutParams = params

            text.gravity = Gravity.CENTER
            text.hint = field.placeholder

            // Only "numeric" changes the keyboard; every other type keeps the default text input.
            when (field.type) {
                "numeric" -> text.inputType = InputType.TYPE_CLASS_NUMBER
            }

            // Set once per field, so with several fields the last field's type decides whether the
            // contact picker shows.
            ViewUtils.setVisible(constChooseContact, field.type.equals("phone", true))
            if (field.type.equals("phone", true)) {
                // The contact fetch runs 500 ms later on the thread that created the Handler.
                Handler().postDelayed({
                    initContactFetcher()
                }, 500)
                text.addTextChangedListener(contactWatcher)
            }
            listEditText.add(text)
            linBillerProductField.addView(text)
        }

        constChooseContact.setOnClickListener {
            // progressBarLoadContact is hidden at the end of initContactFetcher, so the picker
            // opens only after a fetch attempt has run.
            if (!ViewUtils.isVisible(progressBarLoadContact)) {
                startActivityForResult(ChooseContactView.newIntent(this, contactPhone), ChooseContactView.INTENT_RESULT)
            }
        }

        rvBestGuesses.layoutManager = LinearLayoutManager(this)
        rvBestGuesses.setHasFixedSize(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_register, menu)
        // Next is disabled while the biller progress bar is visible; invalidateOptionsMenu in the
        // progress callbacks reruns this.
        menu?.getItem(0)?.isEnabled = !ViewUtils.isVisible(progressBarBillerField)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_next) {
            // Without the contact picker, every field must pass before an inquiry is sent.
            if (!ViewUtils.isVisible(constChooseContact)) {
                var count = 0
                for ((index, text) in listEditText.withIndex()) {
                    // An empty input fails before the length check runs, so it raises no toast.
                    if (text.text.toString().isNotEmpty() && isValidLength(text.text.toString(), index)) count++
                }
                if (count == listEditText.size) {
                    // A fresh list on each submit, filled in the same order as listEditText so
                    // values land on the matching field.
                    listFieldInquiry = ArrayList()
                    listFieldInquiry.addAll(billerProduct.fields)
                    for ((index, text) in listEditText.withIndex()) {
                        listFieldInquiry[index].value = text.text.toString()
                    }
                    presenter.billerInquiry(billerProduct, listFieldInquiry, paymentMethodPrimary)
                }
            } else {
                // Each input is checked as a phone number for region "ID"; a valid one of the
                // right length opens BillerPhoneView.
                for ((index, text) in listEditText.withIndex()) {
                    if (validPhoneNumber(text.text.toString(), "ID")) {
                        if (isValidLength(text.text.toString(), index))  startActivityForResult(BillerPhoneView.newIntent(this, text.text.toString(), billerProduct, paymentMethodPrimary, paymentMethodList), INTENT_BILLER_PHONE)
                    } else {
                        toastLong(this.resources.getString(R.string.login_input_your_mobile_number_is_wrong))
                    }
                }
            }
        }

        // Returns true for every item, not only action_next.
        return true
    }

    /**
     * Each input is checked against the min and max of its own field, at the same index.
     * With no fields, nothing passes. A failure shows a toast, once per failing field.
     */
    private fun isValidLength(input: String, index: Int): Boolean {
        if (billerProduct.fields.size == 0) {
            return false
        }

        val field = billerProduct.fields[index]
        val isValid = isValidMax(input, field) && isValidMin(input, field)
        if (!isValid) {
            toastLong(this.resources.getString(R.string.biller_product_invalid_input))
        }
        return isValid
    }

    private fun isValidMax(input: String, field: BillerField): Boolean {
        return if (StringUtils.isNotBlank(field.max)) {
            // Example: max "12" allows up to 12 characters; a blank max sets no limit.
            input.length <= field.max.toInt()
        } else {
            true
        }
    }

    private fun isValidMin(input: String, field: BillerField): Boolean {
        return if (StringUtils.isNotBlank(field.min)) {
            // The comparison is strict: min "9" needs 10 or more characters. A blank min sets no
            // limit.
            input.length > field.min.toInt()
        } else {
            true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are routed by request code.
        if (requestCode == ChooseContactView.INTENT_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra(ChooseContactView.RESULT_CONTACT)) {
                    val phone = data.getParcelableExtra<Phone>(ChooseContactView.RESULT_CONTACT)
                    setResultPhone(phone)
                }
            }
        } else if (requestCode == INTENT_BILLER_CONFIRMATION) {
            if (resultCode == Activity.RESULT_OK) {
                // Passes the confirmation screen's result data to this screen's caller and closes
                // this screen.
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        } else if (requestCode == INTENT_BILLER_PHONE) {
            if (resultCode == Activity.RESULT_OK) {
                // Same handling for the phone screen's result.
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    private fun setResultPhone(phone: Phone) {
        // Always writes into the first input and moves the cursor to its end; a null number puts
        // the cursor at 0.
        listEditText[0].setText(phone.phone)
        listEditText[0].setSelection(phone.phone?.length ?: 0)
    }

    private fun openBestGuesses() {
        // Visibility of the box is left to the caller, here contactWatcher.
        lblBestGuesses.text = this.resources.getString(R.string.biller_product_best_guesses)
        rvBestGuesses.adapter = adapterContactBestGuesses
    }

    private fun openAccountHistory() {
        lblBestGuesses.text = this.resources.getString(R.string.biller_product_history_account)
        rvBestGuesses.adapter = adapterBillerHistory
        // The history box shows only when at least one entry exists.
        ViewUtils.setVisible(constBestGuesses, accountHistory.listAccountHistoryDetails.size > 0)
    }

    /**
     * View Interface
     * */

    override fun onProgress() {
        // View updates are skipped once the activity is finishing.
        if (!isFinishing) {
            ViewUtils.show(progressBarBillerField)
            // Rebuilds the menu so onCreateOptionsMenu disables Next while the request runs.
            invalidateOptionsMenu()
        }
    }

    override fun onFinishProgress() {
        if (!isFinishing) {
            ViewUtils.hide(progressBarBillerField)
            invalidateOptionsMenu()
        }
    }

    override fun onSuccessAccountHistory(accountHistory: AccountHistory) {
        if (!isFinishing) {
            // Stored so contactWatcher and openAccountHistory read the new entry count.
            this.accountHistory = accountHistory
            adapterBillerHistory = BillerHistoryAdapter(accountHistory.listAccountHistoryDetails, object : BillerHistoryAdapter.OnAccountClickListener {
                override fun onAccountClick(account: String) {
                    // A history entry is only an account string, so it is wrapped in a Phone to
                    // reuse setResultPhone.
                    setResultPhone(Phone(phone = account))
                }

            })

            openAccountHistory()
            onFinishProgress()
        }
    }

    override fun onSuccessBillerInquiry(billerInquiry: BillerInquiry) {
        if (!isFinishing) {
            // listFieldInquiry holds the values sent in the inquiry and goes to the confirmation
            // screen with it.
            startActivityForResult(BillerConfirmationView.newIntent(this, billerInquiry, paymentMethodPrimary, paymentMethodList, billerProduct, listFieldInquiry), INTENT_BILLER_CONFIRMATION)
            onFinishProgress()
        }
    }

    override fun onFailed(statusResponse: StatusResponse) {
        if (!isFinishing) {
            // Shows the server's message, then clears the progress state so Next is enabled again.
            toastLong(statusResponse.message)
            onFinishProgress()
        }
    }

    /**
     * Lifecycle
     * */

    override fun onAttach() {
        // Each call creates new presenters and replaces the fields, so later calls target the
        // newest instances.
        presenter = BillerProductFieldPresenter(this)
        presenter.onAttach(this)

        presenterHistory = HistoryTransactionPresenter(this)
        presenterHistory.onAttach(this)
    }

    override fun onDetach() {
        // Called from onDestroy before the superclass teardown.
        presenter.onDetach()
    }

    /**
     * onResume attaches again, creating fresh presenter instances each time; the earlier ones stay
     * attached until onDestroy detaches, so a request that ends while the screen is stopped still
     * reaches it.
     */
    override fun onResume() {
        super.onResume()
        onAttach()
    }

    override fun onDestroy() {
        onDetach()
        super.onDestroy()
    }

    /**
     * Contact
     * */

    /**
     * Reads the device contacts' names and numbers, in the local form that the provider prefixes
     * use; without the READ_CONTACTS permission it asks for it and runs again once granted.
     */
    private fun initContactFetcher() {
        // Cleared first so a rerun after the permission is granted does not duplicate entries.
        contactPhone.clear()
        if (checkPermission(Manifest.permission.READ_CONTACTS, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            // Rows are sorted by display name ascending; use closes the cursor, and a null cursor
            // skips the loop.
            contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")?.use {
                // A null name or number becomes an empty string before normalizing.
                while (it.moveToNext()) contactPhone.add(Phone(name = it.getString(0) ?: "", phone = normalizeNumber(it.getString(1) ?: "")))
            }
        } else {
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), INTENT_READ_CONTACTS)
        }
        // Hidden on both paths, so the picker can open even while the permission request is
        // pending and the list is empty.
        ViewUtils.hide(progressBarLoadContact)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Reruns the fetch only when the first result is a grant; a denial leaves contactPhone
        // empty.
        if (requestCode == INTENT_READ_CONTACTS && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) initContactFetcher()
    }

    companion object {

        /**
         * Extra keys shared by newIntent, which writes them, and initBundle, which reads them.
         */
        val PRODUCT = "product"
        val PAYMENT_METHOD_PRIMARY = "payment_method_primary"
        val PAYMENT_METHOD_LIST = "payment_method_list"
        /**
         * These request codes must stay distinct from each other and from
         * ChooseContactView.INTENT_RESULT, because onActivityResult and onRequestPermissionsResult
         * route by them.
         */
        val INTENT_BILLER_CONFIRMATION = 999
        val INTENT_BILLER_PHONE = 998
        val INTENT_READ_CONTACTS = 997

        /**
         * Builds the Intent that initBundle expects, with product, primary payment method and
         * payment list under their keys.
         */
        fun newIntent(context: Context, billerProduct: BillerCategory, paymentMethodPrimary: PaymentMethodDetail, paymentMethodList: ArrayList<PaymentMethodDetail>): Intent {
            val intent = Intent(context, BillerProductFieldView::class.java)
            intent.putExtra(PRODUCT, billerProduct)
            intent.putExtra(PAYMENT_METHOD_PRIMARY, paymentMethodPrimary)
            intent.putExtra(PAYMENT_METHOD_LIST, paymentMethodList)
            return intent
        }
    }
}
