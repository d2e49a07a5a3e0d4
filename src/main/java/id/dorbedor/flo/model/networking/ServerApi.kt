package id.dorbedor.flo.model.networking

import android.content.Context
import id.dorbedor.baseapp.util.getList
import id.dorbedor.flo.model.AccountHistory
import id.dorbedor.flo.model.BalanceInquiry
import id.dorbedor.flo.model.Menu
import id.dorbedor.flo.model.Promo
import id.dorbedor.flo.model.Questions
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.model.TagihanData

/** The backend's home-page data (same envelope and threading as [API]). */
class ServerApi(context: Context) {
    /**
     * Reuses API's body and call, so these requests carry the same stored user fields and envelope
     * check.
     */
    private val api = API(context)

    fun balanceInquiry(cb: (BalanceInquiry, StatusResponse) -> Unit) = api.call("balance", api.body(), BalanceInquiry(), cb) { BalanceInquiry(it) }

    fun getMenuList(cb: (Menu, StatusResponse) -> Unit) = api.call("menu", api.body(), Menu(), cb) { Menu(it) }

    fun accountHistory(page: Int, pagesize: Int, dateFrom: String, dateTo: String, type: String, cb: (AccountHistory, StatusResponse) -> Unit) =
        api.accountHistory(page, pagesize, dateFrom, dateTo, type, cb)

    /** The member's unpaid bills; any makes the wallet "non-active" on the home page. */
    fun transactionPending(cb: (ArrayList<TagihanData>, StatusResponse) -> Unit) =
        api.call("pending", api.body(), ArrayList(), cb) { data -> data.getList().mapTo(ArrayList()) { TagihanData(it) } }

    /** Public list (GET); Questions reads the whole response's "data". */
    fun getSecretWordQuestions(cb: (Questions, StatusResponse) -> Unit) = api.send("questions", null, ListQuestionCallback(cb))

    /**
     * Sent as GET with no body, so no user fields go with it; the promos are read from the
     * response's data.
     */
    fun getPromo(cb: (Promo, StatusResponse) -> Unit) = api.call("promo", null, Promo(), cb) { Promo(it) }
}
