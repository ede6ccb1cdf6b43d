package com.pelvitec.vpnui.util;

import android.content.Context;
import android.os.HandlerThread;

import com.pelvitec.util.Utils;

/**
 * The China-flavour screens' view of the device around the VPN.
 */
public class AdSettings {

    /** Whether another app's VPN is running, which keeps this app's VPN from starting. */
    public static boolean hasConflictingApps(Context context) {
        return Utils.getVPNAppRunning() != null;
    }

    /** A started thread of that name, for work off the UI thread. */
    public static HandlerThread startHandlerThread(String name) {
        return Utils.getHandlerThread(name, false);
    }
}
