/*
 * Runs a camera barcode scanner and returns the first decoded value to the activity that launched
 * it. onCreate sets up the toolbar and the flash checkbox, then runScanner takes the
 * BarcodeCapture fragment from the layout, configures it and registers this activity as its
 * retriever. On a successful read, onRetrieved puts the value in the launching intent under
 * "result_scan", sets RESULT_OK and finishes. Scanning is stopped in onStop and resumed in
 * onResume, both through the same fragment reference.
 */
package id.dorbedor.flo.screen.home.beranda.rfidregister.scanbarcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.SparseArray
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.barcode.Barcode
import id.dorbedor.barcodescanner.BarcodeCapture
import id.dorbedor.barcodescanner.BarcodeGraphic
import id.dorbedor.barcodescanner.BarcodeRetriever
import id.dorbedor.baseapp.ui.toolbar.setupToolbar
import id.dorbedor.baseapp.util.hasFlash
import id.dorbedor.baseapp.util.hide
import id.dorbedor.baseapp.util.isFlashAvailable
import id.dorbedor.baseapp.util.showOrHide
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.flo.R
import id.dorbedor.flo.shared.supportclasses.AppLogger
import id.dorbedor.flo.shared.ui.base.BaseFloActivity

class ScanBarcodeView : BaseFloActivity(), BarcodeRetriever {

    private val tag = ScanBarcodeView::class.java.simpleName
    /**
     * Assigned only in runScanner during onCreate, so any lifecycle or listener code that touches
     * it earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var barcodeCapture: BarcodeCapture

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_barcode)
        initView()
        runScanner()
    }

    private fun initView() {
        setupToolbar(findViewById(R.id.toolbar), findViewById(R.id.lblToolbarTitle),
                resources.getString(R.string.devices_scanner_title).toUpperCase(),
                ContextCompat.getDrawable(this, R.drawable.ic_nav_back_white) as Drawable)

        findViewById<TextView>(R.id.lblToolbarTitle)
                .setTextColor(ContextCompat.getColor(this, R.color.white))

        findViewById<View>(R.id.imgToolbarBg).hide()
        findViewById<View>(R.id.divider1).hide()

        // The checkbox starts visible only when hasFlash() is true, and onPermissionRequestGranted
        // checks again with isFlashAvailable once camera access is known.
        showOrHide(findViewById(R.id.cbFlashScanner), hasFlash())
        findViewById<CheckBox>(R.id.cbFlashScanner).setOnCheckedChangeListener { _, isChecked ->
            AppLogger.log(tag, "cbFlashScanner : $isChecked")
            // The listener only runs on user taps, by which time runScanner has assigned
            // barcodeCapture.
            barcodeCapture.setShowFlash(isChecked)
            barcodeCapture.refresh(false)
        }
    }

    private fun runScanner() {
        barcodeCapture = supportFragmentManager
                .findFragmentById(R.id.barcode) as BarcodeCapture

        // Single scan with autofocus, flash off, no drawn rectangle and no touch callback; all
        // formats, back camera.
        barcodeCapture
                .setShowDrawRect(false).setSupportMultipleScan(false)
                .setTouchAsCallback(false).setShouldAutoFocus(true)
                .setShowFlash(false).setBarcodeFormat(Barcode.ALL_FORMATS)
                .setCameraFacing(CameraSource.CAMERA_FACING_BACK)

        // The retriever is set after all options, so every callback below arrives with the
        // single-scan, back-camera setup already applied.
        barcodeCapture.setRetriever(this)
    }

    override fun onRetrieved(barcode: Barcode?) {
        AppLogger.log(tag, "Barcode read: ${barcode?.displayValue}")
        // Stopping first keeps a second read from calling setResult and finish again while the
        // activity is closing.
        barcodeCapture.stopScanning()
        // The extra is added to the intent that started this activity, and that same intent is
        // returned as result data; if barcode is null the extra holds null.
        intent.putExtra("result_scan",barcode?.displayValue)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    override fun onRetrievedMultiple(barcode: Barcode?, barcodeGraphics: MutableList<BarcodeGraphic>?) {

    }

    override fun onBitmapScanned(barcodes: SparseArray<Barcode>?) {

    }

    /**
     * A failed read only shows a toast; the activity stays open and no result is set.
     */
    override fun onRetrievedFailed(reason: String?) {
        toastLong("Failed to Scan!")
    }

    override fun onPermissionRequestGranted() {
        showOrHide(findViewById(R.id.cbFlashScanner), isFlashAvailable(this))
    }

    override fun onPermissionRequestDenied() {
        toastLong("Permission Denied Manifest.permission.CAMERA")
        findViewById<View>(R.id.cbFlashScanner).hide()
    }

    override fun onResume() {
        super.onResume()
        // onResume always follows onCreate, so barcodeCapture is assigned here.
        barcodeCapture.resumeScanning()
    }

    override fun onStop() {
        // Scanning stops before super.onStop so the camera is released while the activity is still
        // being stopped.
        barcodeCapture.stopScanning()
        super.onStop()
    }

    companion object {
        /**
         * The intent carries no extras; the scanned value comes back only through setResult in
         * onRetrieved.
         */
        fun newIntent(context: Context): Intent
                = Intent(context, ScanBarcodeView::class.java)
    }
}
