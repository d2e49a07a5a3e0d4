/*
 * Activity that lists the Phone entries passed in its launch intent, lets the user filter them
 * with a search field and returns the tapped entry to the caller. newIntent packs the list under
 * CONTACT_LIST, and onCreate builds the views before initBundle reads that list. initBundle feeds
 * the list to two adapters: the contact list, and a code list whose selections scroll the contact
 * list. The search watcher filters both adapters, the code list 250 ms later. Picking a phone sets
 * RESULT_OK with the phone under RESULT_CONTACT and finishes.
 */
package id.dorbedor.flo.screen.home.beranda.billerproduct.contact

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import id.dorbedor.baseapp.ui.toolbar.ToolbarUtil
import id.dorbedor.baseapp.util.ViewUtils
import id.dorbedor.flo.R
import id.dorbedor.flo.model.Phone
import id.dorbedor.flo.shared.ui.base.BaseFloActivity
import kotlinx.android.synthetic.main.activity_choose_contact.*

class ChooseContactView: BaseFloActivity() {

    private val TAG = ChooseContactView::class.java.simpleName
    private var adapter: ChooseContactAdapter? = null
    private var adapterCodeName: ChooseContactCodeAdapter? = null

    companion object {
        val INTENT_RESULT = 111
        val CONTACT_LIST = "contact_list"
        val RESULT_CONTACT = "result_contact"

        fun newIntent(context: Context, contactList: ArrayList<Phone>): Intent {
            return Intent(context, ChooseContactView::class.java).apply {
                putExtra(CONTACT_LIST, contactList)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setStatusBarTransparent(false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_contact)

        // initView must run first because it sets the layout managers on both RecyclerViews before
        // initBundle gives them adapters. Text typed before the adapters exist is ignored by the
        // null-safe calls in textWatcher.
        initView()
        initBundle()
    }

    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = findViewById<TextView>(R.id.lblToolbarTitle)
        val toolbarTitleStr = resources.getString(R.string.biller_product_choose_contact)

        ToolbarUtil.setupToolbar(this, toolbar, toolbarTitle, toolbarTitleStr.toUpperCase(), null, false)


        txtSearchContact.addTextChangedListener(textWatcher)
        imgClearSearch.setOnClickListener {
            txtSearchContact.setText("")
        }

        rvContactList.layoutManager = LinearLayoutManager(this)
        rvContactList.setHasFixedSize(true)

        rvContactCodeName.layoutManager = LinearLayoutManager(this)
        rvContactCodeName.setHasFixedSize(true)
    }

    private fun initBundle() {
        if(intent.hasExtra(CONTACT_LIST)) {
            val contactPhone = intent.getParcelableArrayListExtra<Phone>(CONTACT_LIST)
            adapter = ChooseContactAdapter(this, contactPhone,
                object: ChooseContactAdapter.OnPhoneSelectedListener{
                    override fun onPhoneSelected(phone: Phone) {
                        // apply changes the activity's own launch intent, so the result also
                        // carries the original CONTACT_LIST extra next to RESULT_CONTACT.
                        val resultIntent = intent.apply {
                            putExtra(RESULT_CONTACT, phone)
                        }
                        setResult(Activity.RESULT_OK, resultIntent)
                        finish()
                    }
                })

            rvContactList.adapter = adapter

            adapterCodeName = ChooseContactCodeAdapter(contactPhone,
                object: ChooseContactCodeAdapter.PositionListener{
                    override fun onPositionSelected(position: Int) {
                        // scrollToPosition is called on rvContactList with the index the code list reports; the
                        // code list and contact list are built from the same contactPhone list.
                        rvContactList.scrollToPosition(position)
                    }
                })

            // The index list is attached slightly later than the contact list
            Handler().postDelayed({
                rvContactCodeName.adapter = adapterCodeName
            }, 250)

            // The progress view is hidden only inside this branch. Without the extra it stays
            // shown and both lists stay empty.
            ViewUtils.hide(constProgressContact)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_close, menu)

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item?.itemId) {
            R.id.action_close -> {
                finish()
            }
        }

        // Returns true for every item, so no item reaches the superclass handler.
        return true
    }

    // Property initializers run at construction, before onCreate, so this watcher is already set
    // when initView registers it.
    private val textWatcher = object: TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            adapter?.filter(editable.toString())

            // The lambda calls editable.toString() when it runs, not when it is posted. Several
            // keystrokes within 250 ms therefore each refilter the code list with the latest text.
            Handler().postDelayed({
                adapterCodeName?.filter(editable.toString())
            }, 250)

            // Clicking imgClearSearch clears the text, which calls this method again, refilters
            // with no text and hides the icon.
            ViewUtils.setVisible(imgClearSearch, editable.toString().isNotEmpty())
        }

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }
}
