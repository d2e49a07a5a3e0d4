/*
 * Declares the callbacks a home screen implements to receive each home request's result: balance,
 * promos, menu, account history and pending bills. A single failure callback receives the
 * StatusResponse of any request that fails.
 */
package id.dorbedor.flo.screen.home.beranda

import id.dorbedor.flo.model.AccountHistory
import id.dorbedor.flo.model.BalanceInquiry
import id.dorbedor.flo.model.Menu
import id.dorbedor.flo.model.Promo
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.model.TagihanData

/**
 * Callbacks from BerandaPresenter; onFinishProgress runs once every pending request has ended.
 */
interface BerandaInterface {
    fun onFinishProgress()
    fun onSuccessBalanceInquiry(balanceInquiry: BalanceInquiry)
    fun onSuccessPromo(promoResponse: Promo)
    fun onSuccessMenuList(menuResponse: Menu)
    fun onSuccessAccountHistory(accountHistory: AccountHistory)
    fun onSuccessListPending(response: ArrayList<TagihanData>)
    fun onFailed(statusResponse: StatusResponse)
}
