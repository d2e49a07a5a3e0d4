/*
 * Sends JSON requests through an OkHttp client that is built once with a certificate pinner for
 * the stored base URL, and reports each outcome asynchronously to a DelegateAPIRequest. A GET
 * carries no body. Any other method string is sent as a POST with the JSON body and a SecurityKey
 * header derived from that body and the stored user uid. Only the latest call is kept, so
 * cancelAPIRequestCall reaches just that one. Success requires HTTP 200; transport errors and
 * other codes go to onCallFailed.
 */
package id.dorbedor.flo.model.networking

import android.content.Context
import eu.amirs.JSON
import id.dorbedor.flo.R
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.shared.prefs.getBaseUrl
import id.dorbedor.flo.shared.prefs.getUser
import id.dorbedor.flo.shared.supportclasses.AppLogger
import id.dorbedor.flo.shared.supportclasses.EncryptUtils
import id.dorbedor.network.HttpClientFactory
import java.io.IOException
import java.util.ArrayList
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

class APIClient(val context: Context) {
    companion object {
        /**
         * Media type given to every POST body built in callRestAPI.
         */
        val contentType = MediaType.parse("application/json; charset=utf-8")
        val contentTypeText = MediaType.parse("application/x-www-form-urlencoded")
    }

    /**
     * The pinner and base URL are read only here, so a base URL changed later is not seen by this
     * instance.
     */
    private var okHttpClient = HttpClientFactory.create(context, EncryptUtils.getCertificatePinner(context, getBaseUrl(context)),
        120L,120L,120L
    )
    private val TAG = APIClient::class.java.simpleName

    private val methodGet = "get"
    private val methodPost = "post"

    /**
     * Callers pass these as strMethod, which is compared ignoring case, so "GET" and "get" both
     * select the bodiless request.
     */
    val GET: String
        get() = methodGet

    val POST: String
        get() = methodPost

    /**
     * Replaced on each callRestAPI, so earlier in-flight calls can no longer be cancelled through
     * this field.
     */
    private var call: Call? = null

    fun callRestAPI(url: String, jObjParameters: JSONObject?, strMethod: String, delegateAPIRequest: DelegateAPIRequest) {

        val request: Request = if (strMethod.equals(methodGet, true)) Request.Builder().url(url).build()
        else {
            val strPayload = jObjParameters.toString()
            val requestBody = RequestBody.create(contentType,strPayload)
            val requestTmp= Request.Builder().url(url).post(requestBody)
            // The header is computed from the same RequestBody being sent, so the signature covers
            // exactly the posted bytes.
            requestTmp.header("SecurityKey", makeSecurityHeader(requestBody, getUser(context).uid)).build()
        }

        call = okHttpClient.newCall(request)
        // OkHttp runs these callbacks on its own worker thread, so delegates must switch threads
        // before touching UI.
        call?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                try {
                    if (jObjParameters != null)
                        AppLogger.log("onServiceCall-onFailure", "URL : $url, Params : ${jObjParameters.toString()}")
                    else
                        AppLogger.log("onServiceCall-onFailure", "URL : $url")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The delegate gets a localized generic message; the IOException detail is not
                // passed on.
                val errMsg = context.resources.getString(R.string.error_message_failed_get_response)
                delegateAPIRequest.onCallFailed(StatusResponse(false,errMsg))
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                AppLogger.log("onServiceCall-onResponse","sukses")
                // A missing body is replaced by a fixed ERROR JSON, so a 200 with no body still
                // reaches onCallSuccess.
                val strResponse: String = response.body()?.string()?:"{ \"status\":\"ERROR\", \"description\":\"ERROR\"}"

                if(response.isSuccessful && response.code()==200) {
                    AppLogger.log("onServiceCall-onResponse","onCallSuccess")
                    delegateAPIRequest.onCallSuccess(JSON(strResponse))
                    response.body()?.close()
                }
                else {
                    AppLogger.log("onServiceCall-onResponse","onCallFailed")
                    // On non-200 replies the status text is only the numeric code, for example
                    // "500".
                    delegateAPIRequest.onCallFailed(StatusResponse(false, response.code().toString()))
                }
            }
        })
    }

    fun cancelAPIRequestCall() {
        call?.cancel()
    }

    // MD5 over the sorted body values (except param and receiptFields) followed by the uid
    private fun makeSecurityHeader(requestBody: RequestBody, uid:String):String {
        val keys = ArrayList<String>()

        val jsonObject = JSONObject() // for sorted out
        var signText = StringBuffer() // for sign key

        try {
            val bodyJson = JSONObject(bodyToString(requestBody))

            val keyitr =  bodyJson.keys()
            while(keyitr.hasNext()) {
                val key = keyitr.next()
                keys.add(key)
            }

            println("----keys sebelum $keys")
            // Sorting fixes the order of the signed values regardless of JSON key order.
            keys.sort()

            println("----keys sesudah $keys")

            for(i in 0 until keys.size) {
                val content= JSONArray()
                content.put(bodyJson.getString(keys[i]))
                jsonObject.put(keys[i],content)
                // mengecualikan param, dan receiptFields
                if(keys[i] != "param" && keys[i] != "receiptFields")
                    // Example: body {"b":"2","a":"1","param":"x"} with uid "u1" sorts to a, b,
                    // param and signs "1|2|u1"; numbers are turned into text by getString.
                    signText.append("${bodyJson.getString(keys[i])}|")
            }
        } catch (err: Exception) {
            println(err)
        }

        // security key
        signText.append(uid)
        return EncryptUtils.encryptMd5(signText.toString())
    }

    /**
     * Serializes the body into an okio Buffer and reads it as UTF-8. A null body gives an empty
     * string, and an IOException gives a fixed text.
     */
    private fun bodyToString(request: RequestBody?): String {
        try {
            val buffer = Buffer()
            if(request != null) {
                request.writeTo(buffer)
                return buffer.readUtf8()
            }else {
                return ""
            }
        } catch (e: IOException) {
            return "did not work"
        }
    }
}
