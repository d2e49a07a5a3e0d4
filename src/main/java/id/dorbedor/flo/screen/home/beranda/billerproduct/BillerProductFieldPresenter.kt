/*
 * Builds and sends a biller inquiry for the field-entry screen and reports the outcome to an
 * attached view. billerInquiry copies routing info from the chosen category and the primary
 * payment method into a fresh BillerCategory. It fills the param template through getParamToSend,
 * then posts the API result back to the main thread. onAttach must run first, since it creates the
 * API client.
 */
package id.dorbedor.flo.screen.home.beranda.billerproduct

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import eu.amirs.JSON
import id.dorbedor.baseapp.ui.base.BasePresenter
import id.dorbedor.flo.model.BillerCategory
import id.dorbedor.flo.model.BillerField
import id.dorbedor.flo.model.PaymentMethodDetail
import id.dorbedor.flo.model.networking.API
import id.dorbedor.flo.shared.prefs.getUser

class BillerProductFieldPresenter (private val context: Context) : BasePresenter<BillerProductFieldInterface> {

    /**
     * Lateinit, so calling billerInquiry before onAttach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var API: API
    /**
     * Nullable so that a response arriving after onDetach is dropped by the safe calls.
     */
    private var view: BillerProductFieldInterface ?= null

    override fun onAttach(view: BillerProductFieldInterface){
        this.view = view

        API = API(context)
    }

    override fun onDetach() {
        view = null
    }

    fun billerInquiry(category: BillerCategory, listFieldSorted: ArrayList<BillerField>, paymentMethodPrimary: PaymentMethodDetail){

        // A new category is sent rather than the selected one, so only the fields and info values
        // copied below reach the request.
        val bc: BillerCategory = BillerCategory()

        bc.fields.addAll(listFieldSorted)

        val param: String = getParamToSend(category, listFieldSorted) // Param butuh di generate

        bc.info.param = param
        bc.info.billerId = category.info.billerId
        bc.info.suspendTransferType = category.info.suspendTransferType
        bc.info.transferType = category.info.transferType
        bc.info.billerGroup = category.info.billerGroup

        bc.info.paymentMethodId = paymentMethodPrimary.paymentMethod
        bc.info.sofId = paymentMethodPrimary._id

        view?.onProgress()
        // The callback is posted to the main looper so the view is only touched on the UI thread.
        API.billerInquiry(bc){ response, status ->
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess()) {
                    // The payment method and source-of-funds ids are stamped onto the response so
                    // the view receives them with the inquiry result.
                    response.paymentMethodId = paymentMethodPrimary.paymentMethod
                    response.sofId = paymentMethodPrimary._id
                    view?.onSuccessBillerInquiry(response)
                } else {
                    view?.onFailed(status)
                }
            }
        }
    }

    // Replaces the "#..." placeholders in the category's param template with field values
    private fun getParamToSend(category: BillerCategory, listFieldSorted: ArrayList<BillerField>): String {
        val param = category.info.param
        val paramJSON = JSON(param)
        // An empty template skips substitution entirely.
        if (param.length > 0) {
            val type = object : TypeToken<Map<String, String>>() {}.type
            val paramMap: Map<String, String> = Gson().fromJson(paramJSON.toString(), type)
            // Each template value is compared, ignoring case, with "#" plus every field name. For
            // {"customerId":"#idPel"} and a field idPel holding 123, the key becomes 123. If
            // several fields match one value, the last in list order wins.
            for ((key, value) in paramMap) {
                if (listFieldSorted.size > 0) {
                    for (field in listFieldSorted) {
                        if (("#" + field.field).equals(value, true)) {
                            paramJSON.put(key, field.value)
                        }
                    }
                }
                // These reserved placeholders are filled from outside the field list.
                if (value.equals("#_category", true)) {
                    paramJSON.put(key, category.value)
                }
                if (value.equals("#_ecashNo", true)) {
                    paramJSON.put(key, getUser(context).msisdn)
                }
            }
        }
        return paramJSON.toString()
    }

}
