/*
 * Shows the products of a biller for one phone number and starts the inquiry for the one the user
 * picks. The launching intent supplies the number, the biller category and the payment methods.
 * The number's prefix picks a provider, whose products fill a two-column grid. Tapping a product
 * stores it and rebuilds the options menu, so Next can appear. Next copies the number into every
 * biller field and asks the presenter for an inquiry. Presenter callbacks toggle the progress bar,
 * and a successful inquiry opens the confirmation screen, whose OK result is passed back before
 * this screen closes.
 */
package id.dorbedor.flo.screen.home.beranda.billerproduct

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.view.Menu
import android.view.MenuItem
import id.dorbedor.baseapp.supportclasses.ItemDecoration
import id.dorbedor.baseapp.ui.toolbar.setupToolbar
import id.dorbedor.baseapp.util.convertDpToPx
import id.dorbedor.baseapp.util.hide
import id.dorbedor.baseapp.util.isVisible
import id.dorbedor.baseapp.util.show
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.flo.R
import id.dorbedor.flo.model.BillerCategory
import id.dorbedor.flo.model.BillerField
import id.dorbedor.flo.model.BillerInquiry
import id.dorbedor.flo.model.PaymentMethodDetail
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.screen.home.beranda.billerproduct.confirmation.BillerConfirmationView
import id.dorbedor.flo.shared.ui.base.BaseFloActivity
import kotlinx.android.synthetic.main.activity_biller_phone.*

class BillerPhoneView : BaseFloActivity(), BillerProductFieldInterface {

    // Created in onAttach; the Next handler calls it, so it must be assigned before any menu tap.
    private lateinit var presenter: BillerProductFieldPresenter
    private val TAG = BillerPhoneView::class.java.simpleName
    private lateinit var billerProduct: BillerCategory
    // Holds the product last tapped in the grid; the inquiry and the confirmation screen both
    // receive it.
    private var selectedProduct : BillerCategory
    private lateinit var paymentMethodPrimary : PaymentMethodDetail
    private lateinit var phoneNumber:String
    private var paymentMethodList : ArrayList<PaymentMethodDetail> = arrayListOf()
    // Holds the fields sent with the latest inquiry and is handed on to the confirmation screen as
    // they are.
    private var listFieldInquiry : ArrayList<BillerField> = arrayListOf()
    init {
        selectedProduct = BillerCategory()
    }
    companion object {
      val PHONE_NUMBER = "phone_number"
        val BILLER_PRODUCT="biller_product"
        /**
         * Request code that onActivityResult matches to recognise the confirmation screen's
         * result.
         */
        val INTENT_BILLER_CONFIRMATION: Int=999
        val PAYMENT_METHOD_PRIMARY ="payment_method_primary"
        val PAYMENT_METHOD_LIST ="payment_method_list"
        /**
         * Packs the four extras that initBundle reads back under the same keys.
         */
        fun newIntent(context: Context, phoneNumber : String, billerProduct : BillerCategory, paymentMethodDetail: PaymentMethodDetail, paymentMethodList:ArrayList<PaymentMethodDetail>):Intent{
            return Intent(context,BillerPhoneView::class.java).apply {
                putExtra(PHONE_NUMBER,phoneNumber)
                putExtra(BILLER_PRODUCT,billerProduct)
                putExtra(PAYMENT_METHOD_PRIMARY,paymentMethodDetail)
                putExtra(PAYMENT_METHOD_LIST,paymentMethodList)
            }
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_biller_phone)
        initView()
        initBundle()

    }


    private fun initView() {
        rvBillerPhone.layoutManager=GridLayoutManager(this,2)
        val spaceItem=convertDpToPx(8)
        rvBillerPhone.addItemDecoration(ItemDecoration(spaceItem,spaceItem,false))
        rvBillerPhone.setHasFixedSize(true)
    }

    private fun initBundle() {
        phoneNumber=intent.getStringExtra(PHONE_NUMBER)
        paymentMethodPrimary=intent.getParcelableExtra(PAYMENT_METHOD_PRIMARY)
        paymentMethodList=intent.getParcelableArrayListExtra(PAYMENT_METHOD_LIST)
        // Only when a biller product is present does the toolbar get its upper-cased title and the
        // back icon.
        if (intent.hasExtra(BILLER_PRODUCT)){
            billerProduct=intent.getParcelableExtra(BILLER_PRODUCT)
            setupToolbar(toolbar, lblToolbarTitle, billerProduct.title.toUpperCase(),
                    ContextCompat.getDrawable(this, R.drawable.ic_nav_back_indiepay) as Drawable)
        }
        lblToolbarTitle.setTextColor(ContextCompat.getColor(this,R.color.purple_dark))
        // If no pattern matches, the provider label and grid keep their layout defaults, so no
        // product can be tapped and Next never shows.
        selectProviderByPhone(phoneNumber)
        lblContactNumber.text=phoneNumber

    }

    // Shows the provider whose pattern the phone number starts with and loads its products
    private fun selectProviderByPhone(phone:String) {
   // Providers are checked in list order and each one's patterns in order; for example, with
   // patterns "12" and "13" and the number "1345", the second pattern is the first match.
   for (providerIndex in  0 until billerProduct.category.size ){
       for (patternIndex in  0 until billerProduct.category[providerIndex].filter.patterns.size ){
      if (phone.startsWith(billerProduct.category[providerIndex].filter.patterns[patternIndex])){
          lblProvider.text=billerProduct.category[providerIndex].title
          initNominal(billerProduct.category[providerIndex].category)
          // The first provider that matches is kept; no later provider overwrites it.
          return
      }
   }
   }

    }


    private fun initNominal(list: ArrayList<BillerCategory>) {
        // The listener stores the tapped product and invalidates the menu, so the menu is rebuilt
        // with the new selection.
        val adapter=BillerCategoryAdapter(list,object : BillerCategoryAdapter.OnCategorySelectedListener{
            override fun onCategorySelected(category: BillerCategory) {
                selectedProduct = category
                invalidateOptionsMenu()

            }

        })
        rvBillerPhone.adapter=adapter
    }
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_register,menu)
        // Next stays hidden until a product is tapped, because selectedProduct starts as an empty
        // BillerCategory with no title.
        menu?.getItem(0)?.isVisible=!selectedProduct.title.isNullOrEmpty()



        // Next is disabled while the progress bar shows, so a second inquiry cannot start during
        // one in progress; onProgress and onFinishProgress invalidate the menu to refresh this.
        menu?.getItem(0)?.isEnabled = !progressBarBillerPhone.isVisible



        return super.onPrepareOptionsMenu(menu)
    }
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {



        when (item?.itemId) {

            // The list is rebuilt on each tap, so repeated taps do not add the biller's fields
            // twice.
            R.id.action_next-> { listFieldInquiry= arrayListOf()

                listFieldInquiry.addAll(billerProduct.fields)
                listFieldInquiry.forEach {
                    // Every field gets the phone number as its value, whatever the field is.
                    it.value= phoneNumber
                }
                presenter.billerInquiry(selectedProduct,listFieldInquiry,paymentMethodPrimary)

            }
        }
        // Returns true for every item, not only Next.
        return true
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only an OK result is forwarded, with the confirmation's data, before this screen
            // closes; any other result leaves the user here to pick again.
            INTENT_BILLER_CONFIRMATION ->if(resultCode== Activity.RESULT_OK){
                setResult(Activity.RESULT_OK,data)
                finish()
            }

        }
    }

    override fun onProgress() {
        // The isFinishing guard keeps presenter callbacks from touching views once the activity is
        // closing.
        if (!isFinishing){
            progressBarBillerPhone.show()
            invalidateOptionsMenu()

        }
    }

    override fun onFinishProgress(){
        if (!isFinishing){
            progressBarBillerPhone.hide()
            invalidateOptionsMenu()

        }
    }
    override fun onSuccessBillerInquiry(billerInquiry: BillerInquiry) {
        if (!isFinishing){

            // The confirmation receives the same selected product and field list that were used
            // for this inquiry.
            startActivityForResult(BillerConfirmationView.newIntent(this,billerInquiry,paymentMethodPrimary,paymentMethodList
                    ,selectedProduct,listFieldInquiry), INTENT_BILLER_CONFIRMATION)
            // Hides the bar after launching confirmation, so Next is enabled again if the user
            // comes back.
            onFinishProgress()
        }
    }

    override fun onFailed(statusResponse: StatusResponse) {
        if (!isFinishing){
            // Shows the server message and clears progress so the user can tap Next to retry.
            toastLong(statusResponse.message)
            onFinishProgress()
        }
    }


    override fun onAttach() {
        // A new presenter is made on every start and resume; each stays attached, so a request
        // that ends while the screen is stopped still reaches it, and the last is detached in
        // onDestroy.
        presenter= BillerProductFieldPresenter(this)
        presenter.onAttach(this)
    }

    override fun onDetach() {
        presenter.onDetach()
    }

    override fun onResume() {
        super.onResume()
        onAttach()
    }

    // Detaching before super.onDestroy stops presenter callbacks from reaching a destroyed screen.
    override fun onDestroy() {
        onDetach()
        super.onDestroy()
    }
}
