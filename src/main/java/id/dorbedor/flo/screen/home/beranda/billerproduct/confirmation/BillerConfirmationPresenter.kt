/*
 * Builds and sends a biller payment request from a completed inquiry, then reports the outcome to
 * the attached view. The request starts from the inquiry's param, with "#field" placeholders
 * filled from inquiry values. It then adds the receipt fields (price taken from totalAmount), user
 * token and msisdn, a trace number, credentials and an optional OTP. onAttach must run before
 * billerPayment because it creates the API client.
 */
package id.dorbedor.flo.screen.home.beranda.billerproduct.confirmation

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import id.dorbedor.baseapp.ui.base.BasePresenter
import id.dorbedor.baseapp.util.generateTraceNumber
import id.dorbedor.flo.model.BillerInquiry
import id.dorbedor.flo.model.networking.API
import id.dorbedor.flo.shared.prefs.getUser
import id.dorbedor.flo.shared.supportclasses.CredentialHelper
import eu.amirs.JSON
import org.json.JSONObject

class BillerConfirmationPresenter(private val context: Context): BasePresenter<BillerConfirmationInterface> {
    private val TAG = BillerConfirmationPresenter::class.java.simpleName
    /**
     * Assigned only in onAttach, so calling billerPayment before attaching throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var API: API
    /**
     * Cleared on detach so later API results are dropped through the safe calls.
     */
    private var view: BillerConfirmationInterface? = null

    override fun onAttach(view: BillerConfirmationInterface) {
        this.view = view
        API = API(context)
    }

    override fun onDetach() {
        view = null
    }

    fun billerPayment(inquiry: BillerInquiry, credential: String, otp: String) {
        view?.onProgress()
        val jParam = getParamToSend(inquiry)
        // Must run before the receipt fields are serialized on the next line, or the request would
        // carry the old price value.
        setValueNullTotalReceiptFields(inquiry)
        val receiptFields = JSON(Gson().toJson(inquiry.receiptFields))
        // An empty OTP means the "otp" key is left out entirely.
        if(otp.isNotEmpty())
            jParam.put("otp", otp)
        jParam.put("receiptFields", receiptFields)
        jParam.put("token", getUser(context).token)
        jParam.put("msisdn", getUser(context).msisdn)
        jParam.put("traceNumber", generateTraceNumber())
        jParam.put("credentials", CredentialHelper.getCredential(context, credential))
        jParam.put("paymentMethodId", inquiry.paymentMethodId)
        jParam.put("billerGroup", inquiry.billerGroup)
        jParam.put("sofId", inquiry.sofId)
        jParam.put("apps", "DAMAccess")
        // Re-parses the JSON wrapper's text into an org.json JSONObject, the type passed to the
        // API call.
        val params = JSONObject(jParam.toString())
        API.billerPayment(params){ billerPayment, statusResponse ->
            Handler(Looper.getMainLooper()).post{
                if(statusResponse.isSuccess()){
                    // Swaps in the inquiry's receipt fields, which now include the copied price.
                    billerPayment.receiptFields = inquiry.receiptFields
                    view?.onSuccessTicketConfirmation(billerPayment)
                }else
                    view?.onFailed(statusResponse)

            }
        }
    }



    // Copies the inquiry's "totalAmount" field value into the receipt's "price" field
    private fun setValueNullTotalReceiptFields(billerInquiry: BillerInquiry) {
        // Without a totalAmount field, price becomes an empty string; with several matches, the
        // last one wins.
        var value = ""
        for (inquiryField in billerInquiry.fields) {
            if(inquiryField.field.equals("totalAmount", true)){
                value = inquiryField.value
            }
        }
        for (receiptField in billerInquiry.receiptFields) {
            if(receiptField.field.equals("price", true)){
                receiptField.value = value
            }
        }
    }

    // Replaces "#<field>" placeholders in the biller param with the inquiry's field values
    private fun getParamToSend(billerInquiry: BillerInquiry): JSON {
        val jParam = JSON(Gson().toJson(billerInquiry.param))

        val objSub = JSON(billerInquiry.param.param)
        // A local TypeToken subclass keeps the generic Map<String, String> type so Gson can build
        // the map.
        class ParamMapTypeToken: TypeToken<Map<String, String>>()
        val type = ParamMapTypeToken().type
        val paramMap: Map<String, String> = Gson().fromJson(objSub.toString(), type)
        for ((key, value) in paramMap) {

            if(billerInquiry.fields.size > 0){
                for (inquiryField in billerInquiry.fields) {
                    // For example, value "#customerId" matches field "customerId"
                    // case-insensitively, and that key's entry becomes the field's value; a later
                    // matching field overwrites an earlier one.
                    if (("#"+inquiryField.field).equals(value, true)){
                        objSub.put(key, inquiryField.value)
                    }
                }
            }
            // Checked after the field loop, so "#_ecashNo" always resolves to the user's msisdn,
            // even if an inquiry field has that name.
            if(value.equals("#_ecashNo", true))
                objSub.put(key, getUser(context).msisdn)
        }

        // The filled sub-object replaces the original "param" entry in the outgoing request.
        jParam.put("param", objSub)
        return jParam
    }
}
