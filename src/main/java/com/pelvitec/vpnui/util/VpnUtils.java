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

    // ---- the data tab's plan, threshold badges and tips (in Z7Prefs' file)

    public static boolean isDataPlanSet(Context context) {
        return Z7Prefs.isDataPlanSet(context);
    }

    public static void setDataPlanConfigured(Context context) {
        context.getSharedPreferences(Z7Prefs.PREFS_FILE_NAME, 0).edit()
                .putBoolean(Z7Prefs.KEY_DATAPLAN_SETUP_COMPLETE, true).commit();
    }

    /** The badge of the upper threshold the slider saved (default 80%). */
    public static int getFirstThresholdIcon(Context context) {
        return context.getSharedPreferences(Z7Prefs.PREFS_FILE_NAME, 0)
                .getInt("upper_threshold", com.pelvitec.adclear.china.R.drawable.upper_80);
    }

    /** The badge of the lower threshold the slider saved (default 50%). */
    public static int getSecondThresholdIcon(Context context) {
        return context.getSharedPreferences(Z7Prefs.PREFS_FILE_NAME, 0)
                .getInt("lower_threshold", com.pelvitec.adclear.china.R.drawable.lower_50);
    }

    /** Whether the user has acknowledged the help text of a screen (tip 2: data tab). */
    public static boolean isTipShown(Context context, int tip) {
        return context.getSharedPreferences(Z7Prefs.PREFS_FILE_NAME, 0).getBoolean("tip_shown_" + tip, false);
    }

    public static void setTipShown(Context context, int tip) {
        context.getSharedPreferences(Z7Prefs.PREFS_FILE_NAME, 0).edit().putBoolean("tip_shown_" + tip, true).commit();
    }
}
