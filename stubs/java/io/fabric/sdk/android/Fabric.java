/*
 * Stand-in for the Fabric SDK (a crash-reporting service, not rebuilt): it records that it was
 * started with its kits, so callers can ask whether it is initialised. Nothing leaves the device.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static volatile Fabric instance;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        instance = new Fabric(kits);
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }
}
