/*
 * Stand-in for com.google.android.gms.vision.barcode.Barcode (Google Play Services vision, not
 * served): one barcode a camera read. format is one of the format bits; ALL_FORMATS (0) as a filter
 * accepts every format.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;

    public int format;
    public String rawValue;
    public String displayValue;

    public Barcode(int format, String value) {
        this.format = format;
        this.rawValue = value;
        this.displayValue = value;
    }
}
