/*
 * Singleton store for engine settings: the stored version code, report and start timestamps,
 * notice-shown and event-reported flags, firewall and snooze defaults, a battery threshold and log
 * levels. Most values go through the inherited CommonPreference get/put helpers, each under a
 * fixed key, with a default returned when nothing is stored. The two first-update-check methods
 * instead use the vpn_prefs SharedPreferences file directly, and getOldVersionCode reads from a
 * legacy preferences file. createTable supplies the DDL for the engine_preference key/value table.
 */
package com.pelvitec.asimov.ocengine;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.conf.CommonPreference;
import com.pelvitec.util.Logger;

public class EnginePreferenceProvider extends CommonPreference {

    public static final String PREFS_FILE_NAME = "vpn_prefs";

    public static final String OLD_PREFS_FILE_NAME = "com.pelvitec.adclear.china_preferences.xml";

    private static final Logger logger = Logger.getLogger(EnginePreferenceProvider.class);

    /**
     * volatile makes the double-checked locking in getInstance see a fully constructed instance.
     */
    private static volatile EnginePreferenceProvider instance = null;

    public final static String KEY_SET_LIST = "set_list";

    public final static String VERSION_CODE = "VERSION_CODE";

    public final static String KEY_YOUTUBE_EXPLAINATION_SHOWN =
            "KEY_YOUTUBE_EXPLAINATION_SHOWN";

    public final static String KEY_YOUTUBE_REBOOT_EXPLAINATION_SHOWN =
            "KEY_YOUTUBE_REBOOT_EXPLAINATION_SHOWN";


    private EnginePreferenceProvider() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static EnginePreferenceProvider getInstance() {
        if (instance == null) {
            synchronized (EnginePreferenceProvider.class) {
                if (instance == null) {
                    instance = new EnginePreferenceProvider();
                }
            }
        }
        return instance;
    }


    public static String createTable() {
        // key is the primary key, so each setting has at most one row, and every value is kept as
        // text.
        String sCreateMiscTable = "CREATE TABLE engine_preference (key TEXT PRIMARY KEY ," +
                "value TEXT )";

        return sCreateMiscTable;
    }

    public int getOldVersionCode() {
        // getSharedPreferences takes a name without the file extension, so the ".xml" suffix is
        // cut from the stored file name; a missing file or key yields version 0.
        SharedPreferences pref = Z7Shared.context.getSharedPreferences(
                OLD_PREFS_FILE_NAME.substring(0, OLD_PREFS_FILE_NAME.length() - ".xml".length()), 0);
        return pref.getInt(VERSION_CODE, 0);
    }

    public int getVersionCode() {
        return getIntPreference(VERSION_CODE, 0);
    }

    /**
     * Always returns true; the result of the write is not checked.
     */
    public boolean setVersionCode(int versionCode) {
        putIntPreference(VERSION_CODE, versionCode);
        return true;
    }

    private final static String LAST_DAILY_STATISTIC_REPORT_TIME = "LAST_DAILY_STATISTIC_REPORT_TIME";

    /**
     * Returns 0 until a report time has been stored.
     */
    public long getLastDailyStatisticReportTime() {
        return getLongPreference(LAST_DAILY_STATISTIC_REPORT_TIME, 0L);
    }

    public boolean setLastDailyStatisticReportTime(long dateTime) {
        putLongPreference(LAST_DAILY_STATISTIC_REPORT_TIME, dateTime);
        return true;
    }

    public boolean isYoutubeExplainationShown() {
        return getBooleanPreference(KEY_YOUTUBE_EXPLAINATION_SHOWN, false);
    }

    public void setYoutubeExplainationShown(Boolean shown) {
        putBooleanPreference(KEY_YOUTUBE_EXPLAINATION_SHOWN, shown);
    }

    public boolean isYoutubeRebootExplainationShown() {
        return getBooleanPreference(KEY_YOUTUBE_REBOOT_EXPLAINATION_SHOWN, false);
    }

    public void setYoutubeRebootExplainationShown(Boolean shown) {
        putBooleanPreference(KEY_YOUTUBE_REBOOT_EXPLAINATION_SHOWN, shown);
    }

    /**
     * Defaults to true when the key has never been written, unlike most flags here, which default
     * to false.
     */
    public boolean assignList() {
        return getBooleanPreference(KEY_SET_LIST, true);
    }

    public boolean setAssignList(boolean assign) {
        putBooleanPreference(KEY_SET_LIST, assign);
        return true;
    }

    private final static String KEY_EASY_SYNC_BATT_THRESH =
            "KEY_EASY_SYNC_BATT_THRESH";

    public int getEasySyncBattThresh() {
        // A threshold of 50 is used until a value is stored.
        return getIntPreference(KEY_EASY_SYNC_BATT_THRESH, 50);
    }

    public void setEasySyncBattThresh(int thresh) {
        putIntPreference(KEY_EASY_SYNC_BATT_THRESH, thresh);
    }

    private final static String KEY_YOUTUBE_NO_CERT_REPORTED =
            "KEY_YOUTUBE_NO_CERT_REPORTED";

    public boolean isEventNoCertReported() {
        return getBooleanPreference(KEY_YOUTUBE_NO_CERT_REPORTED, false);
    }

    public void setEventNoCertReported(boolean reported) {
        putBooleanPreference(KEY_YOUTUBE_NO_CERT_REPORTED, reported);
    }

    private final static String KEY_YOUTUBE_CERT_REPORTED =
            "KEY_YOUTUBE_CERT_REPORTED";

    public boolean isEventCertReported() {
        return getBooleanPreference(KEY_YOUTUBE_CERT_REPORTED, false);
    }

    public void setEventCertReported(boolean reported) {
        putBooleanPreference(KEY_YOUTUBE_CERT_REPORTED, reported);
    }

    private final static String KEY_LEGACY_USER =
            "KEY_LEGACY_USER";

    public boolean getLegacyUser() {
        return getBooleanPreference(KEY_LEGACY_USER, false);
    }

    public void setLegacyUser(boolean legacy) {
        putBooleanPreference(KEY_LEGACY_USER, legacy);
    }

    private final static String APP_UPGRADE_TIME =
            "APP_UPGRADE_TIME";

    public long getUpgradeTime() {
        return getLongPreference(APP_UPGRADE_TIME, 0L);
    }

    public void setUpgradeTime(Long time) {
        putLongPreference(APP_UPGRADE_TIME, time);
    }

    private final static String KEY_YOUTUBE_CERT_NOTIFICATION =
            "KEY_YOUTUBE_CERT_NOTIFICATION";

    public boolean isYoutubeCertExplainationShown() {
        return getBooleanPreference(KEY_YOUTUBE_CERT_NOTIFICATION, false);
    }

    public void setYoutubeCertExplainationShown(boolean shown) {
        putBooleanPreference(KEY_YOUTUBE_CERT_NOTIFICATION, shown);
    }

    private final static String VPN_START_TIME =
            "VPN_START_TIME";

    public long getVPNStartTime() {
        return getLongPreference(VPN_START_TIME, 0L);
    }

    public void setVPNStartTime(long vpnStartTime) {
        putLongPreference(VPN_START_TIME, vpnStartTime);
    }

    private final static String FIREWALL_NOTIFICATION_DEFAULT =
            "FIREWALL_NOTIFICATION_DEFAULT";

    public boolean getFirewallNotifDefault() {
        return getBooleanPreference(FIREWALL_NOTIFICATION_DEFAULT, false);
    }

    public void setFirewallNotifDefault(boolean value) {
        putBooleanPreference(FIREWALL_NOTIFICATION_DEFAULT, value);
    }

    private final static String FIREWALL_MOBILE_DEFAULT =
            "FIREWALL_MOBILE_DEFAULT";

    public boolean getFirewallMobileDefault() {
        return getBooleanPreference(FIREWALL_MOBILE_DEFAULT, false);
    }

    public void setFirewallMobileDefault(boolean value) {
        putBooleanPreference(FIREWALL_MOBILE_DEFAULT, value);
    }

    private final static String FIREWALL_WIFI_DEFAULT =
            "FIREWALL_WIFI_DEFAULT";

    public boolean getFirewallWifiDefault() {
        return getBooleanPreference(FIREWALL_WIFI_DEFAULT, false);
    }

    public void setFirewallWifiDefault(boolean value) {
        putBooleanPreference(FIREWALL_WIFI_DEFAULT, value);
    }

    private final static String SNOOZE_DEFAULT =
            "SNOOZE_DEFAULT";

    public boolean getSnoozeDefault() {
        // Snooze defaults to true, while the three firewall defaults above start as false.
        return getBooleanPreference(SNOOZE_DEFAULT, true);
    }

    public void setSnoozeDefault(boolean value) {
        putBooleanPreference(SNOOZE_DEFAULT, value);
    }

    /**
     * Reads straight from the vpn_prefs SharedPreferences file, not through the CommonPreference
     * helpers, so this flag is stored apart from the other settings; it reads true until set.
     */
    public static boolean getFirstUpdateCheck(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return settings.getBoolean("first update check", true);
    }

    public static boolean setFirstUpdateCheck(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        // commit writes synchronously, and its success is returned to the caller.
        return settings.edit().putBoolean("first update check", value).commit();
    }

    /**
     * Log levels are only written here; nothing in this class reads them back.
     */
    public void setEngineLogLevel(int level) {
        putIntPreference("engineLogLevel", level);
    }

    public void setProxyLogLevel(int level) {
        putIntPreference("proxyLogLevel", level);
    }
}
