/*
 * Keeps the engine's global switches (SSL interception, server SSL, app profile, safe browser
 * variants, cookie blocking, ad mode, DNS blocking) in static volatile fields. Each field is
 * mirrored in the app-private SharedPreferences file named after the package. Each setter writes
 * the field and then commits the matching key; getters return only the in-memory field.
 * loadGlobalOptSetting must therefore run after Z7Shared.context is set, or the getters report the
 * defaults. The class also builds a profile map from device and network data and reads
 * connectivity through ConnectivityManager.
 */
package com.pelvitec.asimov.ocengine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.security.SecurityUtil;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class OCEngineSetting {

    public static final String KEY_AD_BLOCK_START_TIME = "KEY_AD_BLOCK_START_TIME";

    private static final Logger logger = Logger.getLogger(OCEngineSetting.class);

    /**
     * These defaults serve twice: as the fields' starting values, and as the fallbacks
     * loadGlobalOptSetting uses when a key has never been stored.
     */
    private static boolean defaultSslIntercept = true;
    private static boolean defaultServerSslEnabled = false;
    private static boolean defaultAppProfileEnabled = false;
    private static boolean defaultSafeBrowserEnabled = false;
    private static boolean defaultNewSafeBrowserEnabled = false;
    private static int defaultAdMode = 1;
    private static boolean defaultDnsBlockEnabled = true;
    /**
     * volatile makes each setter's write visible to other threads. There is no lock, so the field
     * update and the preference commit are not one atomic step.
     */
    private static volatile boolean sslInterceptOn = defaultSslIntercept;
    private static volatile boolean serverSslOn = defaultServerSslEnabled;
    private static volatile boolean appProfileOn = defaultAppProfileEnabled;
    private static volatile boolean safeBrowserOn = defaultSafeBrowserEnabled;

    private static volatile boolean newSafeBrowserOn = defaultNewSafeBrowserEnabled;

    /**
     * This switch has no named default; the literal false here must match the fallback in
     * loadGlobalOptSetting.
     */
    private static volatile boolean blockAllCookieOn = false;
    private static volatile int adMode = defaultAdMode;
    private static volatile boolean dnsBlockOn = defaultDnsBlockEnabled;

    public static void setServerSSLSetting(boolean enable) {
        if (Logger.isDebug()) {
            logger.debug("[saveServerSSLSetting] enabled:" + enable);
        }

        serverSslOn = enable;
        SharedPreferences preferences = Z7Shared.context.getSharedPreferences(Z7Shared.context.getPackageName(), Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread, and its result is ignored. The key
        // string must stay identical to the one read in loadGlobalOptSetting, or the setting
        // resets to its default on the next load.
        preferences.edit().putBoolean("KEY_SERVER_SSL_SETTING", enable).commit();
    }

    public static boolean getServerSSLEnabled() {
        if (Logger.isDebug()) {
            logger.debug("[getServerSSLEnabled] enabled:" + serverSslOn);
        }

        return serverSslOn;
    }

    public static void setSslIntercept(boolean enable) {
        if (Logger.isDebug()) {
            logger.debug("[setSslIntercept] enabled:" + enable);
        }

        sslInterceptOn = enable;
        final SharedPreferences preferences = Z7Shared.context.getSharedPreferences(Z7Shared.context.getPackageName(), Context.MODE_PRIVATE);
        // The stored key is KEY_GLOBAL_SSL_ENABLED, not a name derived from the method;
        // loadGlobalOptSetting reads the same key.
        preferences.edit().putBoolean("KEY_GLOBAL_SSL_ENABLED", enable).commit();
    }

    public static boolean sslInterceptEnabled() {
        if (Logger.isDebug()) {
            logger.debug("[sslInterceptEnabled] enabled:" + sslInterceptOn);
        }

        return sslInterceptOn;
    }

    public static void setAppProfileSetting(boolean enable) {
        if (Logger.isDebug()) {
            logger.debug("[setAppProfileSetting] enabled:" + enable);
        }

        appProfileOn = enable;
        SharedPreferences preferences = Z7Shared.context.getSharedPreferences(Z7Shared.context.getPackageName(), Context.MODE_PRIVATE);
        preferences.edit().putBoolean("KEY_APP_PROFILE_SETTING", enable).commit();
    }

    public static boolean getAppProfileEnabled() {
        if (Logger.isDebug()) {
            logger.debug("[getAppProfileEnabled] enabled:" + appProfileOn);
        }

        return appProfileOn;
    }

    public static void setSafeBrowserSetting(boolean enable) {
        if (Logger.isDebug()) {
            logger.debug("[setSafeBrowserSetting] enabled:" + enable);
        }

        safeBrowserOn = enable;

        SharedPreferences preferences = Z7Shared.context.getSharedPreferences(Z7Shared.context.getPackageName(), Context.MODE_PRIVATE);
        preferences.edit().putBoolean("KEY_SAFE_BROWSER_SETTING", enable).commit();
    }

    public static boolean getSafeBrowserEnabled() {
        if (Logger.isDebug()) {
            logger.debug("[getSafeBrowserEnabled] enabled:" + safeBrowserOn);
        }

        return safeBrowserOn;
    }


    public static void setNewSafeBrowserSetting(boolean enable) {
        if (Logger.isDebug()) {
            logger.debug("[setNewSafeBrowserSetting] enabled:" + enable);
        }

        newSafeBrowserOn = enable;

        SharedPreferences preferences = Z7Shared.context.getSharedPreferences(Z7Shared.context.getPackageName(), Context.MODE_PRIVATE);
        preferences.edit().putBoolean("KEY_NEW_SAFE_BROWSER_SETTING", enable).commit();
    }


    public static void setBlockAllCookie(boolean enabled) {
        if (Logger.isDebug()) {
            logger.debug("[setBlockAllCookie] enabled:" + enabled);
        }

        blockAllCookieOn = enabled;

        SharedPreferences preferences = Z7Shared.context.getSharedPreferences(Z7Shared.context.getPackageName(), Context.MODE_PRIVATE);
        preferences.edit().putBoolean("KEY_BLOCK_ALL_COOKIE_SETTING", enabled).commit();
    }
    /**
     * Returns the same field as getBlockAllCookieEnabled.
     */
    public static boolean getBlockAllCookie() {
        if (Logger.isDebug()) {
            logger.debug("[getBlockAllCookie] enabled:" + blockAllCookieOn);
        }

        return blockAllCookieOn;
    }

    public static boolean getNewSafeBrowserEnabled() {
        if (Logger.isDebug()) {
            logger.debug("[getNewSafeBrowserEnabled] enabled:" + newSafeBrowserOn);
        }

        return newSafeBrowserOn;
    }

    public static boolean getBlockAllCookieEnabled() {
        if (Logger.isDebug()) {
            logger.debug("[getBlockAllCookieEnabled] enabled:" + blockAllCookieOn);
        }

        return blockAllCookieOn;
    }

    /**
     * Overwrites every field from storage, falling back to the defaults above for missing keys.
     * Any value set in memory before this call and not committed is replaced.
     */
    public static void loadGlobalOptSetting() {
        SharedPreferences preferences = Z7Shared.context.getSharedPreferences(Z7Shared.context.getPackageName(), Context.MODE_PRIVATE);
        sslInterceptOn = preferences.getBoolean("KEY_GLOBAL_SSL_ENABLED", defaultSslIntercept);
        serverSslOn = preferences.getBoolean("KEY_SERVER_SSL_SETTING", defaultServerSslEnabled);
        appProfileOn = preferences.getBoolean("KEY_APP_PROFILE_SETTING", defaultAppProfileEnabled);
        safeBrowserOn = preferences.getBoolean("KEY_SAFE_BROWSER_SETTING", defaultSafeBrowserEnabled);

        newSafeBrowserOn = preferences.getBoolean("KEY_NEW_SAFE_BROWSER_SETTING", defaultNewSafeBrowserEnabled);

        // adMode is stored as an int, while all the other settings are booleans.
        adMode = preferences.getInt("KEY_AD_BLOCK_SETTING", defaultAdMode);
        blockAllCookieOn = preferences.getBoolean("KEY_BLOCK_ALL_COOKIE_SETTING", false);
        dnsBlockOn = preferences.getBoolean("KEY_GLOBAL_DNS_BLOCK_ENABLED", defaultDnsBlockEnabled);

        if (Logger.isDebug()) {
            logger.debug("[loadGlobalOptSetting] server_ssl_enabled:" + serverSslOn + " app_profile_enabled:" + appProfileOn
                    + " safe_browser_enabled:" + safeBrowserOn + " new_safe_browser_enabled:"+ newSafeBrowserOn + " block_all_cookie_enabled:" + blockAllCookieOn
                    + "ad_block_mode:" + adMode + "dns_block_enabled:" + dnsBlockOn);
        }
    }

    /**
     * Does not touch adMode or storage itself; it only passes the new mode to
     * OCEngine.changeADBlockMode.
     */
    public static void changeADBlockMode(int newMode) {
        logger.debug("changeADBlockMode:" + newMode);

        OCEngine.changeADBlockMode(newMode);
    }

    public static int getADMode() {
        if (Logger.isDebug()) {
            logger.debug("[getADMode]:" + adMode);
        }

        return adMode;
    }

    public static void setADMode(int mode) {
        if (Logger.isDebug()) {
            logger.debug("[setADMode] mode:" + mode);
        }
        adMode = mode;
        SharedPreferences preferences = Z7Shared.context.getSharedPreferences(Z7Shared.context.getPackageName(), Context.MODE_PRIVATE);
        // The mode and the current time go into one commit, so the start time restarts on every
        // call, even when the same mode is set again.
        preferences.edit().putInt("KEY_AD_BLOCK_SETTING", mode).putLong(KEY_AD_BLOCK_START_TIME, System.currentTimeMillis()).commit();
    }

    public static long getAdModeStartTime() {
        SharedPreferences preferences = Z7Shared.context.getSharedPreferences(Z7Shared.context.getPackageName(), Context.MODE_PRIVATE);
        // When no start time is stored, the current time is returned. Elapsed time computed from
        // it, as now minus start, then comes out near 0 ms.
        return preferences.getLong(KEY_AD_BLOCK_START_TIME, System.currentTimeMillis());
    }

    //---------------------------- Profile Info -----------------------
    public Map<String, String> getProfile(Context ctx) {
        Map<String, String> result = new HashMap<String, String>();

        result.put("deviceid", SecurityUtil.hmacSha1Base64(Utils.getEncodeDeviceID(ctx), Base64.decode("jP17PUuGA+z4LQIKOQI8yUnwEhAOCSGZ5jT5UGE2o/N4gV/4HErBTGvu3UeyesER", Base64.DEFAULT)));
        result.put("manufacture", Build.MANUFACTURER);
        result.put("brand", Build.BRAND);
        result.put("model", Build.MODEL);
        result.put("osversion", Build.VERSION.RELEASE);
        result.put("package", Z7Shared.getPackageName());
        result.put("version", Z7Shared.getVersionName());
        result.put("nettype", getNetworkType());
        result.put("netsubtype", getSubNetworkType());
        // Roaming is written as "true" or "false"; when mobile data is not connected it is always
        // "false".
        result.put("netroaming", isRoaming() ? "true" : "false");

        return result;
    }
    /**
     * Broadcast action sent by notifyMobileOnWhenBlocked; receivers must register for this exact
     * string.
     */
    public static final String ACTION_NOTIFY_MOBILE_ON = "com.pelvitec.asimov.ocengine.mobile_on";

    public static void notifyMobileOnWhenBlocked(Context context) {
        Intent mobileOnIntent = new Intent(ACTION_NOTIFY_MOBILE_ON);
        // Sent through the application context as an implicit broadcast with no receiver
        // permission.
        context.getApplicationContext().sendBroadcast(mobileOnIntent);
    }

    public static void setOCRootCAStatus(boolean isInstalled) {
        logger.debug("setOCRootCAStatus:" + isInstalled);

        OCEngine.setOCRootCAStatus(isInstalled);
    }

    /**
     * Wi-Fi is checked before mobile, so when both are connected the result is "wifi". An empty
     * string means no ConnectivityManager or neither network connected.
     */
    public static String getNetworkType() {
        Context context = Z7Shared.context;
        String type = "";
        ConnectivityManager connManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return type;
        }
        NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(wifiNetworkInfo != null && wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED)
        {
            return "wifi"; // wifi
        }
        NetworkInfo mobileNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        //is mobile connected
        if(mobileNetworkInfo != null && mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED)
        {
           return "mobile"; // mobile
        }
        return type;
    }


    public static String getSubNetworkType() {
        Context context = Z7Shared.context;
        String type = "";
        ConnectivityManager connManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return type;
        }
        // Only a connected mobile network yields a subtype name. On Wi-Fi alone the result is "",
        // even if a mobile network exists.
        NetworkInfo mobileNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        //is mobile connected
        if(mobileNetworkInfo != null && mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED)
        {
			// return the subtype name
            return  mobileNetworkInfo.getSubtypeName();
        }
        return type;
    }

    public static boolean isRoaming() {
        Context context = Z7Shared.context;
        boolean roaming = false;
        ConnectivityManager connManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return roaming;
        }
        // Reports roaming only while mobile data is connected; with no ConnectivityManager or no
        // connected mobile network it returns false.
        NetworkInfo mobileNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        //is mobile connected
        if(mobileNetworkInfo != null && mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
            // return the roaming flag
            return mobileNetworkInfo.isRoaming();
        }
        return roaming;
    }

    public static void enableDnsBlock(boolean enabled) {
        if (Logger.isDebug()) {
            logger.debug("[enableDnsBlock] enabled:" + enabled);
        }

        dnsBlockOn = enabled;
        final SharedPreferences preferences = Z7Shared.context.getSharedPreferences(Z7Shared.context.getPackageName(), Context.MODE_PRIVATE);
        // Uses KEY_GLOBAL_DNS_BLOCK_ENABLED, the same key loadGlobalOptSetting reads with a
        // default of true.
        preferences.edit().putBoolean("KEY_GLOBAL_DNS_BLOCK_ENABLED", enabled).commit();
    }

    public static boolean isDnsBlockEnabled() {
        if (Logger.isDebug()) {
            logger.debug("[isDnsBlockEnabled] enabled:" + dnsBlockOn);
        }

        return dnsBlockOn;
    }

    /**
     * Persisted so the last VPN status and disable reason are still readable after the broadcast
     * is gone (FakeService marks the VPN off on boot).
     */
    public static void saveLatestVpnStatus(int vpnStatus, int disableReason) {
        // Both ints go into one synchronous commit, so a reader never sees a status from one call
        // paired with a reason from another. Nothing in this class reads these keys back.
        Z7Shared.context.getSharedPreferences(Z7Shared.context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("KEY_LATEST_VPN_STATUS", vpnStatus)
                .putInt("KEY_LATEST_DISABLE_REASON", disableReason).commit();
    }
}
