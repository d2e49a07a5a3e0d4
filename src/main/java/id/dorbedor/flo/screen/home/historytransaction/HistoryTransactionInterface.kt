/*
 * Callbacks a history-transaction screen implements so its presenter can report progress, a loaded
 * account history or a failed status.
 */
package id.dorbedor.flo.screen.home.historytransaction

import id.dorbedor.baseapp.ui.base.BaseView
import id.dorbedor.flo.model.AccountHistory
import id.dorbedor.flo.model.StatusResponse

interface HistoryTransactionInterface : BaseView {
    fun onSuccessAccountHistory(accountHistory: AccountHistory)
    fun onFailed(statusResponse: StatusResponse)
    fun onProgress()
    override fun onFinishProgress()
}
