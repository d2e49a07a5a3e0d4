/*
 * Shows bank transfer details for a top-up. The account-number label is filled with the stored
 * user's msisdn, and tapping it copies that text to the clipboard. The toolbar is set up before
 * the content, both in onCreate.
 */
package id.dorbedor.flo.screen.home.beranda.topup

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.TextView
import id.dorbedor.baseapp.ui.toolbar.setupToolbar
import id.dorbedor.baseapp.util.copyToClipboard
import id.dorbedor.flo.R
import id.dorbedor.flo.shared.prefs.getUser
import id.dorbedor.flo.shared.ui.base.BaseFloActivity

class BankTransferView : BaseFloActivity() {

    private val tag = BankTransferView::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_transfer)
        initToolbar()
        initView()
    }

    fun initToolbar() {
        setupToolbar(findViewById(R.id.toolbar), findViewById(R.id.lblToolbarTitle),
                resources.getString(R.string.topup_title),
                ContextCompat.getDrawable(this, R.drawable.ic_nav_back_white) as Drawable)

        findViewById<TextView>(R.id.lblToolbarTitle)
                .setTextColor(ContextCompat.getColor(this, R.color.white))
    }

    private fun initView() {
        // The value is read once at creation, so a change to the stored user is not shown until
        // the activity is recreated.
        findViewById<TextView>(R.id.lblNoRekening).text = getUser(this).msisdn
        findViewById<TextView>(R.id.lblNoRekening).setOnClickListener {
            // The label text is read at click time, so the clipboard gets whatever the label shows
            // then.
            copyToClipboard(findViewById<TextView>(R.id.lblNoRekening).text.toString())
        }
    }

    companion object {
        /**
         * No extras are needed; all content comes from the stored user.
         */
        fun newIntent(context: Context): Intent
                = Intent(context, BankTransferView::class.java)
    }
}
