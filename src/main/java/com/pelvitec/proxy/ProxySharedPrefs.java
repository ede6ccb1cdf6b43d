/*
 * Static getters and setters over one private shared-preferences file named by PREFS_FILE_NAME,
 * each reached through the context held in Z7Shared, which must be non-null before any call. Each
 * setter writes one key with commit, which writes synchronously and blocks the caller until the
 * disk write ends. Each getter reads one key and falls back to a per-key default when the key is
 * absent: battery level 0, force-disable true, force-disable by user or third party false, VPN
 * prompt, warning and notification flags true, IPv6 blocking and both initialized flags false.
 */
package com.pelvitec.proxy;

import android.content.Context;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;

// add utilities for proxy to read or save shared preferences
public class ProxySharedPrefs {
    private static final Logger log = Logger.getLogger(ProxySharedPrefs.class);

    // preference key-value pairs
    public static final String KEY_IPV6_BLOCKING_ENABLED = "ipv6_block_enabled";
    /**
     * The stored key strings must stay unchanged, or values already saved under the old strings
     * will no longer be read.
     */
    public static final String KEY_BATTERY_LEVEL = "KEY_BATTERY_LEVEL";
    public static final String KEY_OPT_FORCE_DISABLE = "KEY_OPT_FORCE_DISABLE";
    public static final String KEY_OPT_FORCE_DISABLE_BY_USER_OR_THIRD_PARTY = "KEY_OPT_FORCE_DISABLE_BY_USER_OR_THIRD_PARTY";
    public static final String KEY_VPN_REENABLE_PROMPT_ENABLED = "vpn_reenable_prompt_enabled";
    /**
     * The constant name and key string keep this spelling; changing the string would orphan values
     * already stored.
     */
    public static final String KEY_VPN_DISALBED_FROM_ADCLEAR_OR_NOTIFICATION_BAR_WARNING_SHOW = "vpn_disalbed_from_adclear_or_notification_bar_warning_show";
    public static final String KEY_NOTIFICATION_ENABLED = "notification_enabled";
    /**
     * The constant name and the stored key string differ; only the string DOZE_DEFAULT_SET matters
     * on disk.
     */
    public static final String KEY_DOZE_INITIALIZED = "DOZE_DEFAULT_SET";
    public static final String KEY_IPV6_BLOCKING_INITIALIZED = "ipv6_block_init";
    // preference file name
    public static final String PREFS_FILE_NAME = "proxy_prefs";


    public static int getBatteryLevel()
    {
        // Returns 0 when no level has been saved yet.
        return Z7Shared.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getInt(KEY_BATTERY_LEVEL, 0);
    }

    public static void saveOptimizationBatteryLevel(int nBatteryLevel)
    {
        // commit blocks until the write finishes, unlike apply, so avoid calling these setters
        // where blocking matters.
        Z7Shared.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_BATTERY_LEVEL, nBatteryLevel)
                .commit();
    }

    public static void saveOptimizationForceDisable(boolean bForceDisable)
    {
        Z7Shared.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_OPT_FORCE_DISABLE, bForceDisable)
                .commit();
    }

    public static boolean getOptimizationForceDisable()
    {
        // Defaults to true, so optimization counts as force-disabled until false is saved.
        return Z7Shared.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_OPT_FORCE_DISABLE, true);
    }

    public static void setOptimizationForceDisableFromUserOrThirdparty(boolean bFromUserOrThridParty){
        Z7Shared.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_OPT_FORCE_DISABLE_BY_USER_OR_THIRD_PARTY, bFromUserOrThridParty)
                .commit();
    }

    public static boolean getOptimizationForceDisableFromUserOrThirdParty(){
        // Defaults to false, the opposite of the plain force-disable flag.
        return Z7Shared.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_OPT_FORCE_DISABLE_BY_USER_OR_THIRD_PARTY, false);
    }


    public static void setVPNReactivePromptEnabled(boolean enabled) {
        Z7Shared.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_VPN_REENABLE_PROMPT_ENABLED, enabled)
                .commit();
    }

    public static void setDisabledFromAdclearOrNotificationBarWarningShow(boolean show) {
        Z7Shared.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_VPN_DISALBED_FROM_ADCLEAR_OR_NOTIFICATION_BAR_WARNING_SHOW, show)
                .commit();
    }
    public static boolean isDisabledFromAdclearOrNotificationBarWarningShow() {
        // Defaults to true, so the warning shows until false is saved.
        return Z7Shared.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_VPN_DISALBED_FROM_ADCLEAR_OR_NOTIFICATION_BAR_WARNING_SHOW, true);
    }

    public static boolean isVPNReactivePromptEnabled() {
        // Defaults to true until setVPNReactivePromptEnabled(false) is called.
        return Z7Shared.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_VPN_REENABLE_PROMPT_ENABLED, true);
    }
    public static boolean isNotificationViewable() {
        // Defaults to true, so notifications count as viewable until turned off.
        return Z7Shared.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_NOTIFICATION_ENABLED, true);
    }

    public static void setNotificationViewable(boolean enabled) {
        Z7Shared.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_NOTIFICATION_ENABLED, enabled)
                .commit();
    }

    // enable ipv6 blocking
    public static void enableIPV6Blocking(boolean enabled) {
        Z7Shared.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_IPV6_BLOCKING_ENABLED, enabled)
                .commit();
    }

    // check if IPv6 blocking is enabled
    public static boolean isIPV6BlockingEnabled() {
        // Defaults to false, so IPv6 blocking is off until enableIPV6Blocking(true) is saved.
        return Z7Shared.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_IPV6_BLOCKING_ENABLED, false);
    }

    public static void setDozeInitialized(boolean enabled) {
        Z7Shared.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_DOZE_INITIALIZED, enabled)
                .commit();
    }

    public static boolean isDozeInitialized() {
        // Stays false until setDozeInitialized(true) has been committed.
        return Z7Shared.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_DOZE_INITIALIZED, false);
    }

    public static void setIpv6BlockInitialized(boolean enabled) {
        Z7Shared.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_IPV6_BLOCKING_INITIALIZED, enabled)
                .commit();
    }

    public static boolean isIpv6BlockInitialized() {
        // Stays false until setIpv6BlockInitialized(true) has been committed; it is separate from
        // the IPv6 blocking enabled key.
        return Z7Shared.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_IPV6_BLOCKING_INITIALIZED, false);
    }
}
