/*
 * Stand-in for com.google.android.gms.vision.CameraSource with its barcode detector (Google Play
 * Services vision; the camera is a device the host does not have). A started source is registered
 * here, and a test plays the camera through scan(barcode): every running source whose format filter
 * accepts the barcode reports it to its listener.
 */
package com.google.android.gms.vision;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.ArrayList;
import java.util.List;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    /** Hears each barcode the detector reads. */
    public interface BarcodeListener {
        void onDetected(Barcode barcode);
    }

    private static final List<CameraSource> RUNNING = new ArrayList<>();

    private final int facing;
    private final int formats;
    private final boolean flashOn;
    private final BarcodeListener listener;

    /**
     * Public here, unlike the library, where a CameraSource is made only through
     * CameraSource.Builder.
     */
    public CameraSource(int facing, int formats, boolean flashOn, BarcodeListener listener) {
        this.facing = facing;
        this.formats = formats;
        this.flashOn = flashOn;
        this.listener = listener;
    }

    public void start() {
        if (!RUNNING.contains(this)) {
            RUNNING.add(this);
        }
    }

    public void stop() {
        RUNNING.remove(this);
    }

    /** The camera sees this barcode; returns how many running sources took it. */
    public static int scan(Barcode barcode) {
        int taken = 0;
        for (CameraSource source : new ArrayList<>(RUNNING)) {
            if (source.formats == Barcode.ALL_FORMATS || (source.formats & barcode.format) != 0) {
                source.listener.onDetected(barcode);
                taken++;
            }
        }
        return taken;
    }
}
