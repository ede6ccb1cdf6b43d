package com.pelvitec.vpnui.util;

import android.content.Context;

import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;

/**
 * The China-flavour screens' VPN options, kept in the app's shared preferences: starting the VPN
 * after a reboot, and reminding the user when the firewall blocks an app.
 */
public class VpnUtils {

    public static boolean isVpnStartupEnabled(Context context) {
        return UIPreferenceProvider.getInstance().getVPNAutoRestartEnabled();
    }

    public static void setVpnStartupEnabled(Context context, boolean enabled) {
        UIPreferenceProvider.getInstance().setVPNAutoRestartEnabled(enabled);
    }

    public static boolean isBlockRemindEnabled(Context context) {
        return UIPreferenceProvider.getInstance().getFirewallNotificationsEnabled();
    }

    public static void setBlockRemindEnabled(Context context, boolean enabled) {
        UIPreferenceProvider.getInstance().setFirewallNotificationsEnabled(enabled);
    }

    /** Records that the user installed the certificate. */
    public static void handleCaInstalled(Context context) {
        Z7Prefs.setCertInstalled(context, true);
        AnalyticsLogger.logCertificateEvent(true);
    }
}
