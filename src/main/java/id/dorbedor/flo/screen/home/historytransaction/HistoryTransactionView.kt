/*
 * Shows the member's transaction history in pages fetched through HistoryTransactionPresenter and
 * appended to one list that the adapter reads. loadNextPage is the single way a request starts:
 * the first call, the end-of-scroll listener and the load-more label all go through it. Its
 * isLoading and hasMore flags let only one request run at a time, and they stop requests after a
 * short page. The presenter answers with onProgress, onSuccessAccountHistory or onFailed, and the
 * last two release isLoading through onFinishProgress. A tapped row is turned into a BillerPayment
 * and shown by PurchaseView.
 */
package id.dorbedor.flo.screen.home.historytransaction

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import id.dorbedor.baseapp.ui.adapter.ClickableAdapter
import id.dorbedor.baseapp.util.ViewUtils
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.flo.R
import id.dorbedor.flo.model.AccountHistory
import id.dorbedor.flo.model.AccountHistoryDetail
import id.dorbedor.flo.model.BillerPayment
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.screen.home.beranda.billerproduct.struct.PurchaseView
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * History tab: the member's transactions, PAGE_SIZE per page. The next page loads when the list is
 * scrolled to its end or "load more" is tapped; a short page means there is none after it. A tap
 * opens the receipt.
 */
class HistoryTransactionView : Fragment(), HistoryTransactionInterface {

    private lateinit var viewContainer: View
    private var presenter: HistoryTransactionPresenter? = null
    private val histories = ArrayList<AccountHistoryDetail>()
    private lateinit var adapter: HistoryTransactionAdapter
    /**
     * Index of the page to request next. It starts at 0 and goes up by one only when a page
     * arrives, so a failed request leaves it unchanged and a retry asks for the same page.
     */
    private var nextPage = 0
    /**
     * True from the moment a request is sent until onFinishProgress runs; repeated scroll events
     * at the bottom are ignored while it is set.
     */
    private var isLoading = false
    /**
     * Becomes false once a page comes back shorter than PAGE_SIZE. From then on loadNextPage
     * returns at once.
     */
    private var hasMore = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewContainer = inflater.inflate(R.layout.fragment_history_transaction, container, false)
        val context = activity as Context

        // The adapter and the click handler share histories, so the position from a tap indexes
        // the same item that was bound.
        adapter = HistoryTransactionAdapter(context, histories, object : ClickableAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                openReceipt(histories[position])
            }
        })
        val rvHistory = viewContainer.findViewById<RecyclerView>(R.id.rvHistory)
        rvHistory.layoutManager = LinearLayoutManager(context)
        rvHistory.adapter = adapter
        // Fires on every scroll change. canScrollVertically(1) is false only when the list cannot
        // move further down, which means its end has been reached.
        rvHistory.setOnScrollChangeListener { list, _, _, _, _ ->
            if (!list.canScrollVertically(1)) loadNextPage()
        }
        viewContainer.findViewById<View>(R.id.lblHistoryLoadMore).setOnClickListener { loadNextPage() }

        // The presenter is attached before the first loadNextPage so that the answer to that
        // request reaches this fragment.
        presenter = HistoryTransactionPresenter(context)
        presenter?.onAttach(this)
        loadNextPage()
        return viewContainer
    }

    private fun loadNextPage() {
        // This gate serves all three triggers. For example, a tap on load-more during a running
        // request, or after a 7-item page, sends nothing.
        if (isLoading || !hasMore) return
        isLoading = true
        presenter?.accountHistory(nextPage, pagesize = PAGE_SIZE)
    }

    private fun openReceipt(history: AccountHistoryDetail) {
        // Copies the fields the receipt screen reads from the history row into a new
        // BillerPayment, with the date re-formatted.
        val payment = BillerPayment()
        with(payment) {
            transactionNumber = history.transactionNumber
            traceNumber = history.traceNumber
            // History dates are "yyyy-MM-dd HH:mm:ss"; receipts use the ISO form with milliseconds.
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(history.dateString)
            transactionDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(date)
            transactionStatus = history.status
            description = history.fields
            needReceiptInquiry = history.needReceiptInquiry
            type = history.type
        }
        startActivity(PurchaseView.newIntent(activity as Context, payment, isStruckUp = false))
    }

    override fun onProgress() {
        // The presenter may answer after the fragment has left its activity, so the view is
        // touched only while the fragment is added.
        if (isAdded) ViewUtils.show(viewContainer.findViewById(R.id.progressBarHistoryList))
    }

    override fun onFinishProgress() {
        // Both success and failure pass through here, so every answer releases the loading gate.
        isLoading = false
        ViewUtils.hide(viewContainer.findViewById(R.id.progressBarHistoryList))
    }

    override fun onSuccessAccountHistory(accountHistory: AccountHistory) {
        if (!isAdded) return
        onFinishProgress()
        val page = accountHistory.listAccountHistoryDetails
        histories.addAll(page)
        adapter.notifyDataSetChanged()
        // Example: a 10-item page leaves hasMore true and keeps load-more visible. A 7-item page
        // makes hasMore false and hides the label. A page of exactly PAGE_SIZE items with nothing
        // after it costs one more request, which comes back empty.
        nextPage++
        hasMore = page.size >= PAGE_SIZE
        ViewUtils.setVisible(viewContainer.findViewById(R.id.lblHistoryLoadMore), hasMore)
        // histories accumulates across pages, so the empty label shows only if the first page, and
        // every page after it, brought nothing.
        ViewUtils.setVisible(viewContainer.findViewById<TextView>(R.id.lblHistoryEmpty), histories.isEmpty())
    }

    override fun onFailed(statusResponse: StatusResponse) {
        if (!isAdded) return
        onFinishProgress()
        // nextPage and hasMore stay as they were, so the next scroll to the end or tap on
        // load-more asks for the same page again.
        activity.toastLong(statusResponse.message)
    }

    override fun onDestroyView() {
        // Paired with the onAttach in onCreateView, which runs again if the view is created anew.
        presenter?.onDetach()
        super.onDestroyView()
    }

    companion object {
        /**
         * Used both as the requested page size and as the threshold that decides whether another
         * page exists.
         */
        const val PAGE_SIZE = 10
    }
}
