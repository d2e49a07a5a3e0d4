package id.dorbedor.barcodescanner

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Process
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.barcode.Barcode

/**
 * Camera barcode scanner fragment, placed in a layout with `<fragment android:name=...>`.
 * Options are set through the chainable setters; while scanning, each barcode the camera reads goes
 * to the [BarcodeRetriever] (on tap of the preview instead when touch-as-callback is on). Scanning
 * needs the CAMERA permission, asked for on the first [resumeScanning]. The camera is the
 * [CameraSource] stand-in, which draws no preview, so the drawn-rectangle and autofocus options are
 * only kept.
 */
class BarcodeCapture : Fragment() {

    private var showDrawRect = false
    private var supportMultipleScan = false
    private var touchAsCallback = false
    private var shouldAutoFocus = true
    private var showFlash = false
    private var barcodeFormat = Barcode.ALL_FORMATS
    private var cameraFacing = CameraSource.CAMERA_FACING_BACK

    private var retriever: BarcodeRetriever? = null
    private var cameraSource: CameraSource? = null
    /**
     * True only between startCamera and stopScanning. Deliver and the tap handler drop barcodes
     * while it is false.
     */
    private var scanning = false
    /**
     * Set when the request is made, so later resumeScanning calls never ask again. After a denial,
     * resumeScanning does nothing.
     */
    private var permissionAsked = false
    /**
     * Touch-as-callback mode only: the latest read, handed over on a tap. It is cleared on every
     * camera start.
     */
    private var lastBarcode: Barcode? = null
    /**
     * Grows by one per barcode delivered in multiple-scan mode and is cleared on every camera
     * start. The retriever gets this same list each time.
     */
    private val graphics = ArrayList<BarcodeGraphic>()

    fun setShowDrawRect(show: Boolean): BarcodeCapture = apply { showDrawRect = show }

    fun setSupportMultipleScan(multiple: Boolean): BarcodeCapture = apply { supportMultipleScan = multiple }

    fun setTouchAsCallback(touch: Boolean): BarcodeCapture = apply { touchAsCallback = touch }

    fun setShouldAutoFocus(autoFocus: Boolean): BarcodeCapture = apply { shouldAutoFocus = autoFocus }

    fun setShowFlash(flash: Boolean): BarcodeCapture = apply { showFlash = flash }

    fun setBarcodeFormat(format: Int): BarcodeCapture = apply { barcodeFormat = format }

    fun setCameraFacing(facing: Int): BarcodeCapture = apply { cameraFacing = facing }

    fun setRetriever(retriever: BarcodeRetriever) {
        this.retriever = retriever
    }

    /** The camera preview area; a tap hands over the last barcode when touch-as-callback is on. */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val preview = FrameLayout(inflater.context)
        preview.setBackgroundColor(Color.BLACK)
        preview.setOnClickListener {
            val barcode = lastBarcode
            if (touchAsCallback && scanning && barcode != null) deliver(barcode)
        }
        return preview
    }

    /** Starts the camera with the current options, asking for the camera permission once if needed. */
    fun resumeScanning() {
        // Detached from an activity: nothing starts and no permission is asked for.
        val context = activity ?: return
        if (context.checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else if (!permissionAsked) {
            permissionAsked = true
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        }
    }

    fun stopScanning() {
        scanning = false
        cameraSource?.stop()
        cameraSource = null
    }

    /** Restarts the camera so changed options (flash) take effect; [forceStart] also starts a stopped one. */
    fun refresh(forceStart: Boolean) {
        // When stopped and not forced, nothing happens, so changed options wait for the next
        // resumeScanning.
        if (scanning || forceStart) {
            stopScanning()
            resumeScanning()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CAMERA) return
        // An empty result, such as an interrupted request, counts as a denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            retriever?.onPermissionRequestGranted()
            startCamera()
        } else {
            retriever?.onPermissionRequestDenied()
        }
    }

    override fun onDestroyView() {
        // Clears scanning first, so reads still queued for the main thread are dropped.
        stopScanning()
        super.onDestroyView()
    }

    private fun startCamera() {
        // Stops any running source, so a second start, such as after a permission grant, leaves
        // one camera.
        cameraSource?.stop()
        lastBarcode = null
        graphics.clear()
        // In touch-as-callback mode reads only replace lastBarcode; otherwise each read is
        // delivered at once.
        cameraSource = CameraSource(cameraFacing, barcodeFormat, showFlash, CameraSource.BarcodeListener { barcode ->
            if (touchAsCallback) lastBarcode = barcode else deliver(barcode)
        }).also { it.start() }
        scanning = true
    }

    private fun deliver(barcode: Barcode) {
        // Callbacks always run on the main thread. With no activity, the read is dropped.
        activity?.runOnUiThread {
            // Scanning may have stopped between the read and this turn of the main thread.
            if (!scanning) return@runOnUiThread
            if (supportMultipleScan) {
                graphics.add(BarcodeGraphic(barcode))
                retriever?.onRetrievedMultiple(barcode, graphics)
            } else {
                retriever?.onRetrieved(barcode)
            }
        }
    }

    companion object {
        private const val REQUEST_CAMERA = 4201
    }
}
