/*
 * Stores the app's flags, times and a few strings as named entries in Android shared preferences,
 * through static getter and setter pairs that fetch the preferences object from the Context on
 * every call. Each getter supplies its own default, so an entry that was never written reads as
 * that default. A setter that returns boolean reports whether commit() wrote the change to
 * storage, while the void setters drop that result. Two readers use the separate update-check
 * file, and the install time and reactive-prompt setting go through the UIPreferenceProvider
 * singleton instead of a file opened here.
 */
package com.pelvitec.vpnui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.pelvitec.vpnui.preference.UIPreferenceProvider;

/**
 * Utility class for persisting and retrieving preferences. Generally, most of
 * the preferences are of boolean type so the code here follows that pattern.
 */
public class Z7Prefs {
    /**
     * The file opened by every method here that opens one, except the two update-check readers;
     * all of them pass mode 0, which is Context.MODE_PRIVATE, so the file is private to this app.
     */
    public static final String PREFS_FILE_NAME = "vpn_prefs";
    /**
     * The string values, not the constant names, are what gets written to disk; changing a value
     * makes entries saved under the old string unreachable, and the matching getter then returns
     * its default.
     */
    public static final String KEY_SYNC_TIME = "set_sync_time";
    /**
     * Stored and read as a String, not a number, so a getter comparison must use string equality.
     */
    public static final String FIREBASE_TOPIC_SUBSCRIPTION = "firebase_topic_subscription";
    public static final String KEY_CERT_INSTALLED = "cert_installed";
    public static final String KEY_SETUP_COMPLETE = "oc_setup_complete";
    public static final String KEY_DATAPLAN_SETUP_COMPLETE = "data_plan_setup_complete";
    public static final String KEY_BYPASSED_APPS_DIALOG_SHOWN = "bypassedAppsDialogShown";
    public static final String KEY_REBOOT_VPN_CONNECT = "reboot_vpn_connect";
    public static final String KEY_VPN_REENABLE_PROMPT_ENABLED = "vpn_reenable_prompt_enabled";
    public static final String KEY_VPN_PERMISSION_DIALOG_HANDLED = "vpn_permission_dialog_handled";
    /**
     * Despite its name, this key is read and written only by the onboarding pair below; the
     * block-all dialog pair uses the separate literal "blockAllDialogShown", so the two flags
     * never affect each other.
     */
    public static final String KEY_BLOCK_ALL_DIALOG_SHOWN = "block_all_dialog_shown";
    public static final String KEY_MANAGE_APPS_DIALOG_SHOWN = "manageAppsDialogShown";
    public static final String KEY_SKIP_TUTORIAL = "skipTutorial";
    public static final String WIDGET_ENABLED = "widget_enabled";
    public static final String KEY_TERMS_AGREED = "vpn_terms_agreed";
    public static final String KEY_LAST_UPGRADE_ALERT_TIME = "last_upgrade_alert_time";
    public static final String KEY_VPN_DISALBED_FROM_ADCLEAR_OR_NOTIFICATION_BAR_WARNING_SHOW = "vpn_disalbed_from_adclear_or_notification_bar_warning_show";
    public static final String KEY_VPN_AUTORESTART_ENABLED = "vpn_autorestart_enabled";

    public static final String KEY_ADDITIONAL_FILTERS_ENABLED = "additional_filters_enabled";
    public static final String KEY_TRACKER_BLOCKING_ENABLED = "privacy_tracker_enabled";
    public static final String KEY_PRIVACY_BLOCKING_ENABLED = "privacy_blocking_enabled";
    public static final String KEY_NOTIFICATION_ENABLED = "notification_enabled";
    public static final String KEY_ENABLE_MORE_SETTINGS = "more_settings";

    public static final String KEY_VIEW_LOG_ENABLED = "view_log_enabled";
    public static final String KEY_EASYLIST_DIALOG_SHOWN = "easylist_dialog_shown";

    /**
     * The key contains spaces, which preference keys allow; it is stored in PREFS_FILE_NAME even
     * though it is declared beside UPDATE_PREFS_FILE_NAME.
     */
    public static final String FIRST_UPDATE_CHECK = "first update check";
    /**
     * A second preferences file, opened only by getReleaseNoteContent and isNewVersionApkExist; no
     * method here writes to it.
     */
    public static final String UPDATE_PREFS_FILE_NAME = "installer.upgrade_check";

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private Z7Prefs() {
    }

    /**
     * Returns DateUtils.DAY_IN_MILLIS (86,400,000 ms) until setSyncTime stores a value; there is
     * no range check, so zero or a negative number comes back exactly as stored.
     */
    public static long getSyncTime(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getLong(KEY_SYNC_TIME, DateUtils.DAY_IN_MILLIS);
    }

    /**
     * commit() writes synchronously on the calling thread and returns false if the write to
     * storage failed.
     */
    public static boolean setSyncTime(Context context, long millis) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putLong(KEY_SYNC_TIME, millis).commit();
    }

    // Return the version number which means the topic subscribed. If the number is 0, it means user
    // hasn't subscribed any topics yet. In current case, we don't treat 0 as real topic.
    public static String firebaseTopicSubscription(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getString(FIREBASE_TOPIC_SUBSCRIPTION, "0");
    }

    // Set the version number of the subscribed firebase topic.
    public static Boolean setTopicSubscription(Context context, String versionNumber) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putString(FIREBASE_TOPIC_SUBSCRIPTION, versionNumber).commit();
    }

    public static boolean isCertInstalled(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean(KEY_CERT_INSTALLED, false);
    }

    public static boolean setCertInstalled(Context context, boolean certInstalled) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean(KEY_CERT_INSTALLED, certInstalled).commit();
    }

    /**
     * Uses contains() rather than getBoolean(), so it turns true once
     * setShowRebootVPNConnectDialog has stored any value, even false; this lets a caller tell
     * "never set" apart from an explicit true, which the getter below cannot do because its
     * default is also true.
     */
    public static boolean isShowRebootVPNConnectedKeyExisting(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.contains(KEY_REBOOT_VPN_CONNECT);
    }

    /**
     * Defaults to true, so the dialog counts as wanted until the setter stores false.
     */
    public static boolean isShowRebootVPNConnectDialog(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean(KEY_REBOOT_VPN_CONNECT, true);
    }

    public static boolean setShowRebootVPNConnectDialog(Context context, boolean enabled) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean(KEY_REBOOT_VPN_CONNECT, enabled).commit();
    }

    public static boolean isTermsAgreed(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean(KEY_TERMS_AGREED, false);
    }

    /**
     * Always stores true; no method in this class writes false under KEY_TERMS_AGREED, so once
     * committed the flag stays set.
     */
    public static boolean setTermsAgreed(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean(KEY_TERMS_AGREED, true).commit();
    }

    public static boolean isSetupComplete(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean(KEY_SETUP_COMPLETE, false);
    }

    /**
     * Like setTermsAgreed, this only ever stores true under its key.
     */
    public static boolean setSetupComplete(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean(KEY_SETUP_COMPLETE, true).commit();
    }

    public static boolean isViewLogEnabled(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean(KEY_VIEW_LOG_ENABLED, false);
    }

    /**
     * Stores true only; isViewLogEnabled reads the same key with a false default.
     */
    public static boolean EanbledViewLog (Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean(KEY_VIEW_LOG_ENABLED, true).commit();
    }

    /**
     * Reads false until true is stored under "data_plan_setup_complete".
     */
    public static boolean isDataPlanSet(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean(KEY_DATAPLAN_SETUP_COMPLETE, false);
    }

    /**
     * Unlike most flags here, this defaults to true, so a fresh install reads as already handled
     * until false is stored.
     */
    public static boolean isVPNPermissionDialogHandled(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean(KEY_VPN_PERMISSION_DIALOG_HANDLED, true);
    }

    /**
     * Stores whatever value it is given, so this flag can be turned back to false, unlike the
     * terms and setup flags.
     */
    public static boolean enableVPNPermissionDialogHandled(Context context, boolean enabled) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean(KEY_VPN_PERMISSION_DIALOG_HANDLED, enabled).commit();
    }

    public static boolean setWidgetEnabled(Context context, boolean enabled) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean(WIDGET_ENABLED, enabled).commit();
    }

    /**
     * Defaults to true, so the widget reads as enabled until setWidgetEnabled(context, false) is
     * committed.
     */
    public static boolean getWidgetEnabled(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean(WIDGET_ENABLED, true);
    }

    /**
     * The commit() result is discarded, so the caller cannot learn whether the write reached
     * storage; the other void setters below behave the same way.
     */
    public static void setBlockAllDialogShown(Context context, boolean shown) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        prefs.edit().putBoolean("blockAllDialogShown", shown).commit();
    }

    public static boolean getBlockAllDialogShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("blockAllDialogShown", false);
    }

    public static void setOnboardingShown(Context context, boolean shown) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        // Installed apps saved onboarding under this key, so it stays; the block-all dialog has its own.
        prefs.edit().putBoolean(KEY_BLOCK_ALL_DIALOG_SHOWN, shown).commit();
    }

    /**
     * Reads the key written by setOnboardingShown with a false default, so onboarding reads as not
     * yet shown on a fresh install.
     */
    public static boolean getOnboardingShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean(KEY_BLOCK_ALL_DIALOG_SHOWN, false);
    }

    /**
     * As with the other "...Shown" pairs below, the getter returns false until the matching setter
     * stores true.
     */
    public static void setEasyListDialogShown(Context context, boolean shown) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        prefs.edit().putBoolean(KEY_EASYLIST_DIALOG_SHOWN, shown).commit();
    }

    public static boolean getEasyListDialogShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean(KEY_EASYLIST_DIALOG_SHOWN, false);
    }

    public static void setManageAppsDialogShown(Context context, boolean shown) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        prefs.edit().putBoolean(KEY_MANAGE_APPS_DIALOG_SHOWN, shown).commit();
    }

    public static boolean getManageAppsDialogShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean(KEY_MANAGE_APPS_DIALOG_SHOWN, false);
    }

    public static void setBypassedAppsDialogShown(Context context, boolean shown) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        prefs.edit().putBoolean(KEY_BYPASSED_APPS_DIALOG_SHOWN, shown).commit();
    }

    public static boolean getBypassedAppsDialogShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean(KEY_BYPASSED_APPS_DIALOG_SHOWN, false);
    }

    public static void setSkippedTutorial(Context context, boolean skipped) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        prefs.edit().putBoolean(KEY_SKIP_TUTORIAL, skipped).commit();
    }

    public static boolean getSkippedTutorial(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean(KEY_SKIP_TUTORIAL, false);
    }

    /**
     * Uses the literal key "keyVPNIntro", so its setter must pass the same string for the two to
     * match.
     */
    public static boolean getVPNIntroComplete(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("keyVPNIntro", false);
    }

    public static void setVPNIntroComplete(Context context, final boolean status) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        prefs.edit().putBoolean("keyVPNIntro", status).commit();
    }

    /**
     * The parameter is a "show again" flag: storing false suppresses the IPv6 dialog, and the
     * reader below defaults to true, so the dialog is wanted until false is stored.
     */
    public static void setShowIPV6Dialog(Context context, boolean showAgain) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        prefs.edit().putBoolean("KEY_IPV6_NOTIFY", showAgain).commit();
    }

    public static boolean showIPV6Dialog(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("KEY_IPV6_NOTIFY", true);
    }

    public static void setFirefoxCertificateDialogShown(Context context, boolean status) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        prefs.edit().putBoolean("firefoxCertificateDialogShown", status).commit();
    }

    public static boolean getFirefoxCertificateDialogShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("firefoxCertificateDialogShown", false);
    }

    /**
     * The stored key is the literal text "KEY_APP_ANALYZED", not a constant from this class.
     */
    public static boolean getAppsAnalyzed(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("KEY_APP_ANALYZED", false);
    }

    public static void setAppsAnalyzed(Context context, boolean analyzed) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        prefs.edit().putBoolean("KEY_APP_ANALYZED", analyzed).commit();
    }

    public static boolean getFilterLogTutorialShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("filterLogTutorialShown", false);
    }

    public static void setFilterLogTutorialShown(Context context, boolean shown) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        prefs.edit().putBoolean("filterLogTutorialShown", shown).commit();
    }

    public static boolean getDomainWhitelistDialogShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("domainWhitelistDialogShown", false);
    }

    public static void setDomainWhitelistDialogShown(Context context, boolean shown) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        prefs.edit().putBoolean("domainWhitelistDialogShown", shown).commit();
    }

    /**
     * The three app-management description flags each use their own key and each default to true,
     * so a description is shown until its own setter stores false.
     */
    public static boolean getShowAppManageLikelyDesc(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("appManagementLikelyDesc", true);
    }

    public static void setShowAppManageLikelyDesc(Context context, boolean show) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        prefs.edit().putBoolean("appManagementLikelyDesc", show).commit();
    }

    public static boolean getShowAppManageUnlikelyDesc(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("appManagementUnlikelyDesc", true);
    }

    public static void setShowAppManageUnlikelyDesc(Context context, boolean show) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        prefs.edit().putBoolean("appManagementUnlikelyDesc", show).commit();
    }

    public static boolean getShowAppManageBypassedDesc(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("appManagementBypassedDesc", true);
    }

    public static void setShowAppManageBypassedDesc(Context context, boolean show) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        prefs.edit().putBoolean("appManagementBypassedDesc", show).commit();
    }

    public static boolean getInstallSurveyDialogShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("installSurveyDialogShown", false);
    }

    public static void setInstallSurveyDialogShown(Context context, boolean shown) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        prefs.edit().putBoolean("installSurveyDialogShown", shown).commit();
    }

    /**
     * The day-survey setter returns its commit() result, while setInstallSurveyDialogShown is void
     * and drops it.
     */
    public static boolean getDaySurveyDialogShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("daySurveyDialogShown", false);
    }

    public static boolean setDaySurveyDialogShown(Context context, boolean shown) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean("daySurveyDialogShown", shown).commit();
    }

    public static void setShowSurveys(Context context, boolean show) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        prefs.edit().putBoolean("showSurveysSelected", show).commit();
    }

    /**
     * Defaults to true, so surveys are allowed until setShowSurveys stores false.
     */
    public static boolean getShowSurveys(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("showSurveysSelected", true);
    }

    public static boolean getUninstallSurveyShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("uninstallSurveyShown", false);
    }

    public static boolean setUninstallSurveyShown(Context context, boolean shown) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean("uninstallSurveyShown", shown).commit();
    }

    public static boolean isAdminModeDialogShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("adminModeDialogShown", false);
    }

    public static boolean setAdminModeDialogShown(Context context, boolean adminModeDialogShown) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean("adminModeDialogShown", adminModeDialogShown).commit();
    }

    public static boolean getAttachAdBlockAppDataStatus(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("attachAdBlockAppData", false);
    }

    public static boolean setAttachAdBlockAppDataStatus(Context context, boolean attachAppData) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean("attachAdBlockAppData", attachAppData).commit();
    }

    public static boolean isAutoClearAdDialogShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("autoClearAdDialogShown", false);
    }

    public static boolean setAutoClearAdDialogShown(Context context, boolean shown) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean("autoClearAdDialogShown", shown).commit();
    }

    /**
     * The stored key is "batteryReportAttaching", which is separate from "reportingBatteryDrain"
     * below, so these two flags are independent.
     */
    public static boolean isBugReportAttaching(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("batteryReportAttaching", false);
    }

    public static boolean setBugReportAttaching(Context context, boolean attachReport) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean("batteryReportAttaching", attachReport).commit();
    }

    public static boolean isReportingBatteryDrain(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("reportingBatteryDrain", false);
    }

    public static boolean setReportingBatteryDrain(Context context, boolean reportingBatteryDrain) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean("reportingBatteryDrain", reportingBatteryDrain).commit();
    }

    /**
     * Returns an empty string when no version has been stored.
     */
    public static String getOldAdclearLocalizationVersion(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getString("old adclear version", "");
    }

    public static Boolean setOldAdclearLocalizationVersion(Context context, String str) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putString("old adclear version", str).commit();
    }

    /**
     * Reads from UPDATE_PREFS_FILE_NAME rather than PREFS_FILE_NAME, and returns the fixed English
     * text when no note has been stored under "release_node_content".
     */
    public static String getReleaseNoteContent(Context context){
        final SharedPreferences prefs = context.getSharedPreferences(UPDATE_PREFS_FILE_NAME, 0);
        String key ="release_node_content";
        return prefs.getString(key, "no new version update now.");
    }

    /**
     * Also reads the update-check file, and reads false until true is stored there under
     * "has_new_version_apk".
     */
    public static boolean isNewVersionApkExist(Context context){
        final SharedPreferences prefs = context.getSharedPreferences(UPDATE_PREFS_FILE_NAME, 0);
        String key ="has_new_version_apk";
        return prefs.getBoolean(key, false);
    }

    /**
     * Defaults to true, so the first check reads true until setFirstUpdateCheck(context, false) is
     * committed.
     */
    public static boolean getFirstUpdateCheck(Context context){
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean(FIRST_UPDATE_CHECK, true);
    }

    public static boolean setFirstUpdateCheck(Context context, boolean check){
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean( FIRST_UPDATE_CHECK, check ).commit();
    }

    /**
     * Uses the literal key "nightModeINITIAL", and reads false until the setter stores a value.
     */
    public static boolean getNightModeInitialSetting(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("nightModeINITIAL", false);
    }

    public static boolean setNightModeInitialSetting(Context context, boolean enable) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean("nightModeINITIAL", enable).commit();
    }

    public static boolean getNightModeWarningShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("nightModeWarningShown", false);
    }

    public static boolean setNightModeWarningShown(Context context, boolean shown) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean("nightModeWarningShown", shown).commit();
    }

    /**
     * The firewall, snooze, adblock and HTTPS tip pairs each use their own literal key, and each
     * getter returns false until its setter stores true.
     */
    public static boolean setFirewallTipShown(Context context, boolean shown) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean("firewallTipShown", shown).commit();
    }

    public static boolean getFirewallTipShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("firewallTipShown", false);
    }

    public static boolean setSnoozeTipShown(Context context, boolean shown) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean("snoozeTipShown", shown).commit();
    }

    public static boolean getSnoozeTipShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("snoozeTipShown", false);
    }

    public static boolean setAdblockTipShown(Context context, boolean shown) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean("adblockTipShown", shown).commit();
    }

    public static boolean getAdblockTipShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("adblockTipShown", false);
    }

    public static boolean setHTTPSTipShown(Context context, boolean shown) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean("httpsTipShown", shown).commit();
    }

    public static boolean getHTTPSTipShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("httpsTipShown", false);
    }

    public static boolean getVirtualAppWarningShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getBoolean("virtualAppWarningShown", false);
    }

    public static boolean setVirtualAppWarningShown(Context context, boolean shown) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean("virtualAppWarningShown", shown).commit();
    }

    /**
     * Same as setCertInstalled(context, true), and returns that call's commit() result unchanged.
     */
    public static boolean setCertInstalled(Context context) {
        return setCertInstalled(context, true);
    }

    public static boolean isDisabledFromAdclearOrNotificationBarWarningShow(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        // The warning shows until the user asks not to be reminded.
        return prefs.getBoolean(KEY_VPN_DISALBED_FROM_ADCLEAR_OR_NOTIFICATION_BAR_WARNING_SHOW, true);
    }

    /**
     * Storing false turns the warning off; storing true turns it back on, because the value is
     * written exactly as given.
     */
    public static boolean setDisabledFromAdclearOrNotificationBarWarningShow(Context context, boolean show) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean(KEY_VPN_DISALBED_FROM_ADCLEAR_OR_NOTIFICATION_BAR_WARNING_SHOW, show).commit();
    }

    /**
     * Returns 0 when no alert time has been stored, so a caller that subtracts it from
     * System.currentTimeMillis() gets the whole current epoch time as the elapsed interval.
     */
    public static long getLastUpgradeAlertTime(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.getLong(KEY_LAST_UPGRADE_ALERT_TIME, 0);
    }

    /**
     * The time is stored without checking that it is later than the previous value.
     */
    public static boolean setLastUpgradeAlertTime(Context context, long time) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putLong(KEY_LAST_UPGRADE_ALERT_TIME, time).commit();
    }

    /**
     * Keeps the time of the first start as the install time; later calls leave it.
     */
    public static void setSWInstalltime(Context context) {
        // An install time of zero or less means none is recorded, so only then is one written;
        // once a positive time is stored, later calls see it and leave it unchanged.
        if (UIPreferenceProvider.getInstance().getInstallTime() <= 0) {
            // Stores wall-clock milliseconds since the epoch, so the value depends on the device
            // clock at the moment of the first call.
            UIPreferenceProvider.getInstance().setInstallTime(System.currentTimeMillis());
        }
    }

    /**
     * No count of location connection attempts is kept, so another one may always be made.
     */
    public static boolean canGoogleLocationConnectRetry(Context context) {
        return true;
    }

    /**
     * Always stores true under the literal key "show_toast"; no method in this class writes false
     * there.
     */
    public static boolean setShowToast(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, 0);
        return prefs.edit().putBoolean("show_toast", true).commit();
    }

    /**
     * Kept with the other notification settings (UIPreferenceProvider), where the settings screen
     * writes it and the proxy reads it before prompting.
     */
    public static boolean isVPNReactivePromptEnabled(Context context) {
        // The Context argument is not used; both accessors fetch the provider with getInstance()
        // on every call instead of opening a preferences file here.
        return UIPreferenceProvider.getInstance().getVPNReactivePromptEnabled();
    }

    public static void setVPNReactivePromptEnabled(Context context, boolean enabled) {
        // Writes through the same singleton that isVPNReactivePromptEnabled reads, so a value set
        // here is what that getter returns.
        UIPreferenceProvider.getInstance().setVPNReactivePromptEnabled(enabled);
    }
}
