/*
 * Static helpers for the proxy. Two of them check whether the screen is on and whether a secure
 * lock is set, each choosing the platform call by Android version. A third copies an Integer list
 * into an int array.
 */
package com.pelvitec.proxy;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;

import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;

import java.util.List;

public class Utils {

    public static final Logger LOG = Logger.getLogger(Utils.class);
    public static final String CLASS_NAME = Utils.class.getSimpleName();

    /**
     * On API 20 and up, the screen counts as on only when display 0 is not in STATE_OFF and the
     * device is interactive; earlier versions use isScreenOn. Each call logs the result and
     * records it as an analytics life-cycle event.
     */
    public static boolean isDeviceScreenOn(Context context) {
        boolean isOn = false;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm.isInteractive()) {
                LOG.debug("Device is interactive");
            }
            
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            if (dm.getDisplay(0)
                    .getState() != Display.STATE_OFF && pm.isInteractive()) {
                isOn = true;
            }
        } else {
            isOn = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        }
        LOG.info("Device screen is on: " + isOn);
        AnalyticsLogger.logLifeCycle(Utils.CLASS_NAME, "is_device_screen_on "+isOn);
        return isOn;
    }

    /**
     * A null or empty list gives a zero-length array. Otherwise the elements are unboxed in order,
     * so [3, 7] gives {3, 7}, and a null element throws NullPointerException.
     */
    public static int[] convertListToIntArray(List<Integer> list) {
        int[] result = new int[0];
        if (list == null || list.isEmpty()) {
            return result;
        }
        result = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /**
     * Reports whether a secure lock is configured, not whether the keyguard is showing now. API 23
     * and up checks device security, Jelly Bean and up checks keyguard security, and anything
     * older gives false.
     */
    public static final boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        
        if( com.pelvitec.util.Utils.isMarshmallowAndAbove() ) // Android 6.0
            return km.isDeviceSecure();
        else if( com.pelvitec.util.Utils.isJellyBeanAndAbove() )
            return km.isKeyguardSecure();
        
        return false;
    }
}
