/*
 * Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, a crash-report service, not served):
 * with(..) keeps the kits it is given; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        // Each call replaces the singleton, while the real Fabric.with keeps the first instance it
        // built.
        singleton = new Fabric(kits.clone());
        return singleton;
    }
}
