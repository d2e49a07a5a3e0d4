package id.dorbedor.flo.model.networking

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import eu.amirs.JSON
import id.dorbedor.baseapp.util.getInt
import id.dorbedor.baseapp.util.getKey
import id.dorbedor.baseapp.util.getList
import id.dorbedor.baseapp.util.getString
import id.dorbedor.flo.R
import id.dorbedor.flo.model.AccountHistory
import id.dorbedor.flo.model.BillerCategory
import id.dorbedor.flo.model.BillerInquiry
import id.dorbedor.flo.model.BillerPayment
import id.dorbedor.flo.model.Device
import id.dorbedor.flo.model.Notification
import id.dorbedor.flo.model.PaymentMethodDetail
import id.dorbedor.flo.model.Profile
import id.dorbedor.flo.model.Register
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.model.UpdateProfile
import id.dorbedor.flo.model.User
import id.dorbedor.flo.screen.StatusBroadcastReceiver
import id.dorbedor.flo.shared.prefs.getBaseUrl
import id.dorbedor.flo.shared.prefs.getUser
import org.json.JSONObject

/**
 * The backend's member API. Every answer is {"status", "message", "data"}: "PROCESSED" or
 * "OTP_REQUEST_PROCESSED" is a success, any other status fails with the server's message and the
 * status as errorCode. Callbacks run on OkHttp's thread.
 */
class API(private val context: Context) {
    /**
     * One client per API instance; every call below goes through it.
     */
    private val client = APIClient(context)

    /** A POST body with the stored user's msisdn, uid and token, then [pairs] (which may replace them). */
    internal fun body(vararg pairs: Pair<String, Any>): JSONObject {
        // The stored user is read on every call, so a token saved after login is used without
        // building a new API.
        val user = getUser(context)
        val body = JSONObject().put("msisdn", user.msisdn).put("uid", user.uid).put("token", user.token)
        // Pairs go in after the defaults, so a pair named msisdn, uid or token overrides the
        // stored value.
        pairs.forEach { body.put(it.first, it.second) }
        return body
    }

    /** Sends [body] to [path] under the base URL (GET when null) through the envelope check. */
    internal fun send(path: String, body: JSONObject?, delegate: DelegateAPIRequest) =
        client.callRestAPI(getBaseUrl(context) + path, body, if (body == null) client.GET else client.POST, checked(context, delegate))

    /** Like [send], handing [parse] of the response's data (of the whole response when [whole]) to [cb]. */
    internal fun <T> call(path: String, body: JSONObject?, empty: T, cb: (T, StatusResponse) -> Unit, whole: Boolean = false, parse: (JSON) -> T) =
        send(path, body, object : DelegateAPIRequest {
            // Only parse is inside the try; cb runs outside it, so an exception thrown by cb is
            // not turned into a failure.
            override fun onCallSuccess(response: JSON) {
                val result = try {
                    parse(if (whole) response else response.getKey("data"))
                } catch (e: Exception) {
                    // A response that passed the status check but cannot be parsed fails with the
                    // local message, and cb gets the empty value.
                    return cb(empty, StatusResponse(false, context.getString(R.string.error_message_failed_get_response)))
                }
                // On success errorCode holds the envelope status, PROCESSED or
                // OTP_REQUEST_PROCESSED.
                cb(result, StatusResponse(true, response.getString("message"), response.getString("status")))
            }

            // Transport errors and non-success statuses both arrive here already as a
            // StatusResponse from checked.
            override fun onCallFailed(statusResponse: StatusResponse) = cb(empty, statusResponse)
        })

    /**
     * Adapts a callback with no data to call's (T, StatusResponse) shape; the Unit result is
     * dropped.
     */
    private fun noData(cb: (StatusResponse) -> Unit): (Unit, StatusResponse) -> Unit = { _, status -> cb(status) }

    /**
     * The given msisdn and uid replace the stored user's in the body.
     */
    fun otpRegistration(msisdn: String, uid: String, cb: (User, StatusResponse) -> Unit) =
        call("member/otp", body("msisdn" to msisdn, "uid" to uid), User(), cb) { User(it) }

    fun validateOtpRegistration(msisdn: String, otp: String, cb: (User, StatusResponse) -> Unit) =
        call("member/otp/validate", body("msisdn" to msisdn, "otp" to otp), User(), cb) { User(it) }

    fun register(register: Register, cb: (User, StatusResponse) -> Unit) =
        call("member/register", JSONObject(Gson().toJson(register)), User(), cb) { User(it) }

    fun login(credentials: String, cb: (User, StatusResponse) -> Unit) =
        call("member/login", body("credentials" to credentials), User(), cb) { User(it) }

    /**
     * Handled by LogoutCallback instead of call, so reading this response is left to that class.
     */
    fun logout(cb: (StatusResponse) -> Unit) = send("member/logout", body(), LogoutCallback(cb))

    /**
     * Data is passed on unparsed; the empty value is null, so cb gets null on failure.
     */
    fun registerPushId(pushId: String, cb: (JSON?, StatusResponse) -> Unit) =
        call("member/pushid", body("pushId" to pushId), null, cb) { it }

    fun getQuestionResetCredential(cb: (String, StatusResponse) -> Unit) = send("member/question", body(), ResetCredentialCallback(cb))

    /** Checks the secret answer; the server then sends a new PIN by SMS. */
    fun resetCredential(answer: String, cb: (JSON, StatusResponse) -> Unit) =
        call("member/credential/reset", body("answer" to answer), JSON(""), cb) { it }

    /** [resetCredential] where [cb] gets only the server's message. */
    fun resetPin(answer: String, cb: (String, StatusResponse) -> Unit) =
        call("member/credential/reset", body("answer" to answer), "", cb) { it.getString("message") }

    /** [cb] gets the envelope status ("PROCESSED" on success). */
    fun changeCredential(credentials: String, newCredentials: String, cb: (String, StatusResponse) -> Unit) =
        call("member/credential/change", body("credentials" to credentials, "newCredentials" to newCredentials), "", cb, true) { it.getString("status") }

    /**
     * On failure cb gets null, not an empty Profile.
     */
    fun profile(cb: (Profile?, StatusResponse) -> Unit) = call("member/profile", body(), null, cb) { Profile(it) }

    /**
     * email is passed apart from profile, so profile.email is never sent.
     */
    fun updateProfile(email: String, profile: Profile, cb: (UpdateProfile, StatusResponse) -> Unit) =
        call("member/profile/update", body("email" to email, "name" to profile.name, "dateOfBirth" to profile.dateOfBirth,
            "placeOfBirth" to profile.placeOfBirth, "identityNo" to profile.identityNo, "address" to profile.address),
            UpdateProfile(), cb) { UpdateProfile(it) }

    fun requestOtpNonTransaction(cb: (String, StatusResponse) -> Unit) = send("otp/request", body(), OtpRequestCallback(cb))

    /**
     * page and pagesize go as JSON numbers, the filters as strings.
     */
    fun accountHistory(page: Int, pagesize: Int, dateFrom: String, dateTo: String, type: String, cb: (AccountHistory, StatusResponse) -> Unit) =
        call("history", body("page" to page, "pagesize" to pagesize, "dateFrom" to dateFrom, "dateTo" to dateTo, "type" to type),
            AccountHistory(), cb) { AccountHistory(it) }

    /** [cb] gets the whole response: Notification reads its "data" list itself. */
    fun getListNotification(cb: (Notification, StatusResponse) -> Unit) =
        call("notification/list", body(), Notification(), cb, true) { Notification(it) }

    fun readNotification(id: String, cb: (JSON, StatusResponse) -> Unit) = call("notification/read", body("id" to id), JSON(""), cb) { it }

    /**
     * data is read as a bare JSON array, with no key.
     */
    fun getBillerCategories(type: String, response: (ArrayList<BillerCategory>, StatusResponse) -> Unit) =
        call("biller/categories", body("type" to type), ArrayList(), response) { data -> data.getList().mapTo(ArrayList()) { BillerCategory(it) } }

    /**
     * Every inquiry parameter comes from category.info; body() adds the stored msisdn, uid and
     * token.
     */
    fun billerInquiry(category: BillerCategory, cb: (BillerInquiry, StatusResponse) -> Unit) = with(category.info) {
        call("biller/inquiry", body("param" to param, "billerId" to billerId, "transferType" to transferType, "suspendTransferType" to suspendTransferType,
            "billerGroup" to billerGroup, "paymentMethodId" to paymentMethodId, "sofId" to sofId), BillerInquiry(), cb) { BillerInquiry(it) }
    }

    /** [params] as BillerConfirmationPresenter builds them (token, msisdn, credentials, param...); the uid is added. */
    fun billerPayment(params: JSONObject, cb: (BillerPayment, StatusResponse) -> Unit) =
        call("biller/payment", params.put("uid", getUser(context).uid), BillerPayment(), cb) { BillerPayment(it) }

    /**
     * Looks the receipt up by the transaction and trace numbers of an earlier payment.
     */
    fun receiptInquiry(transaction: BillerPayment, cb: (BillerPayment, StatusResponse) -> Unit) =
        call("biller/receipt", body("transactionNumber" to transaction.transactionNumber, "traceNumber" to transaction.traceNumber),
            BillerPayment(), cb) { BillerPayment(it) }

    /**
     * data is read as a bare JSON array, one entry per source of fund.
     */
    fun paymentMethodList(cb: (ArrayList<PaymentMethodDetail>, StatusResponse) -> Unit) =
        call("paymentmethod/list", body(), ArrayList(), cb) { data -> data.getList().mapTo(ArrayList()) { PaymentMethodDetail(it) } }

    /** Adds a source of fund of method [paymentMethodId] ([paramRequest]: card number, empty for a virtual account); it waits for linkage. */
    fun sourceOfFundAdd(paymentMethodId: Int, paramRequest: String = "", name: String = "", cb: (JSON, StatusResponse) -> Unit) =
        call("sof/add", body("paymentMethodId" to paymentMethodId, "paramRequest" to paramRequest, "name" to name), JSON(""), cb) { it }

    /** Links source of fund [id] (or the pending one of payment method [id]); data carries its sofToken. */
    fun sourceOfFundLinkage(id: Int, cb: (JSON, StatusResponse) -> Unit) = call("sof/linkage", body("id" to id), JSON(""), cb) { it }

    /**
     * amount goes as a JSON integer; sofToken is the one returned by sourceOfFundLinkage.
     */
    fun topupEcash(paymentMethodId: Int, sofNumber: String, amount: Int, traceNumber: String, sofToken: String, cb: (JSON, StatusResponse) -> Unit) =
        call("topup", body("paymentMethodId" to paymentMethodId, "sofNumber" to sofNumber, "amount" to amount, "traceNumber" to traceNumber,
            "sofToken" to sofToken), JSON(""), cb) { it }

    fun unlinkEcash(sofId: Int, cb: (JSON, StatusResponse) -> Unit) = call("sof/unlink", body("sofId" to sofId), JSON(""), cb) { it }

    /**
     * Any data in the reply is ignored; only the status reaches cb.
     */
    fun registerDevice(name: String, serialNumber: String, cb: (StatusResponse) -> Unit) =
        call("device/register", body("name" to name, "serialNumber" to serialNumber), Unit, noData(cb)) {}

    /**
     * cb gets the devices and the server's maxDevice limit; on failure an empty list and 0.
     */
    fun listDevice(cb: (ArrayList<Device>, Int, StatusResponse) -> Unit) =
        call("device/list", body(), Pair(ArrayList<Device>(), 0), { p, status -> cb(p.first, p.second, status) }) { data ->
            Pair(data.getList("devices").mapTo(ArrayList()) { Device(it) }, data.getInt("maxDevice"))
        }

    /**
     * Any data in the reply is ignored; only the status reaches cb.
     */
    fun unregisterDevice(serialNumber: String, cb: (StatusResponse) -> Unit) =
        call("device/unregister", body("serialNumber" to serialNumber), Unit, noData(cb)) {}
}

/**
 * Passes on responses whose status is a success; any other fails with the server's message and the
 * status as errorCode. A refused SecurityKey or token, and a session the server ended (LOGOUT,
 * FORCE_LOGOUT), are also sent to StatusBroadcastReceiver.
 */
internal fun checked(context: Context, next: DelegateAPIRequest) = object : DelegateAPIRequest {
    override fun onCallSuccess(response: JSON) {
        val status = response.getString("status")
        // Only these two statuses pass through; any other value fails.
        if (status == "PROCESSED" || status == "OTP_REQUEST_PROCESSED") return next.onCallSuccess(response)
        val message = response.getString("message")
        // The session statuses are also broadcast, posted to the main looper because this runs on
        // OkHttp's thread.
        when (status) {
            "INVALID_SECURITY_KEY" -> StatusBroadcastReceiver.INVALID_SECURITY_KEY
            "TOKEN_EXPIRED" -> StatusBroadcastReceiver.TOKEN_EXPIRED
            "LOGOUT" -> StatusBroadcastReceiver.LOGOUT
            "FORCE_LOGOUT" -> StatusBroadcastReceiver.FORCE_LOGOUT
            else -> null
        }?.let { Handler(Looper.getMainLooper()).post { context.sendBroadcast(StatusBroadcastReceiver.newIntent(context, message, it)) } }
        // The caller is failed right away; it does not wait for the broadcast to be handled.
        next.onCallFailed(StatusResponse(false, message, status))
    }

    // Transport failures skip the status check and go straight on.
    override fun onCallFailed(statusResponse: StatusResponse) = next.onCallFailed(statusResponse)
}
