package id.dorbedor.barcodescanner

import com.google.android.gms.vision.barcode.Barcode

/** The overlay item for one barcode read in multiple-scan mode. */
class BarcodeGraphic(val barcode: Barcode?)
