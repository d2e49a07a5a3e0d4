package id.dorbedor.barcodescanner

import android.util.SparseArray
import com.google.android.gms.vision.barcode.Barcode

/** Receives what [BarcodeCapture] reads, and the outcome of its camera permission request. */
interface BarcodeRetriever {
    /**
     * Single-scan mode: called on the main thread once per delivered read.
     */
    fun onRetrieved(barcode: Barcode?)

    /** Multiple-scan mode: the barcode just read and the graphics of all read so far. */
    fun onRetrievedMultiple(barcode: Barcode?, barcodeGraphics: MutableList<BarcodeGraphic>?)

    fun onBitmapScanned(barcodes: SparseArray<Barcode>?)

    fun onRetrievedFailed(reason: String?)

    /**
     * Called just before the camera starts after the grant.
     */
    fun onPermissionRequestGranted()

    fun onPermissionRequestDenied()
}
