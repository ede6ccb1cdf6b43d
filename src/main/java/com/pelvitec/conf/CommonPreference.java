/*
 * Typed accessors for app-wide settings and counters, each reading or writing one string-keyed
 * entry through the provider-backed storage of PreferenceBase. Getters return their default only
 * when the entry is absent, empty or unparsable. A few time getters derive their value from other
 * entries, and one writes defaults back on its first read.
 */
package com.pelvitec.conf;

import org.joda.time.DateTime;

public class CommonPreference extends PreferenceBase {
    /**
     * Both log-level keys are read as integers, and the default comes from the caller because none
     * is fixed here.
     */
    protected final static String KEY_PROXY_LOG_LEVEL = "proxyLogLevel";
    protected final static String KEY_ENGINE_LOG_LEVEL = "engineLogLevel";

    /**
     * The upgrade time is used when it is non-zero. A missing or 0 entry falls through to the
     * install time. If no install time is stored, the current time is returned without being
     * saved.
     */
    public long getInstallOrUpgradeTime() {
        long upgradeTime = getLongPreference("APP_UPGRADE_TIME", 0);
        return upgradeTime == 0 ? getLongPreference("APP_INSTALL_TIME", DateTime.now().getMillis()) : upgradeTime;
    }

    public boolean isDozeEnabled() {
        return getBooleanPreference("KEY_DOZE_FEATURE_ENABLED", false);
    }

    public void setDozeEnabled(boolean enabled) {
        putBooleanPreference("KEY_DOZE_FEATURE_ENABLED", enabled);
    }
    
    public boolean isFirewallEnabled() {
        return getBooleanPreference("KEY_FIREWALL_FEATURE_ENABLED", false);
    }

    public void setFirewallEnabled(boolean enabled) {
        putBooleanPreference("KEY_FIREWALL_FEATURE_ENABLED", enabled);
    }

    public boolean getFirewallNotificationsEnabled() {
        return getBooleanPreference("firewall_notifications_enabled", true);
    }

    public void setFirewallNotificationsEnabled(boolean enabled) {
        putBooleanPreference("firewall_notifications_enabled", enabled);
    }

    public boolean isAdblockingEnabled() {
        return getBooleanPreference("KEY_ADBLOCKING_FEATURE_ENABLED", true);
    }

    public void setAdblockingEnabled(boolean enabled) {
        putBooleanPreference("KEY_ADBLOCKING_FEATURE_ENABLED", enabled);
    }

    public boolean getVPNReactivePromptEnabled() {
        return getBooleanPreference("vpn_reenable_prompt_enabled", true);
    }

    public void setVPNReactivePromptEnabled(boolean enabled) {
        putBooleanPreference("vpn_reenable_prompt_enabled", enabled);

    }

    public long getInstallTime() {
        return getLongPreference("APP_INSTALL_TIME", 0);
    }

    /**
     * A null argument throws while being unboxed for putLongPreference, before anything is
     * written.
     */
    public void setInstallTime(Long timeMilli) {
        putLongPreference("APP_INSTALL_TIME", timeMilli);
    }

    /**
     * Defaults to the stored install time. If the result is 0, the current time is saved as both
     * the update time and the install time, so later calls return that same value.
     */
    public long getLastEasylistUpdateTime() {
        long lastTime = getLongPreference("lastEasylistUpdateTime", getInstallTime());
        if(lastTime == 0){
            DateTime now = DateTime.now();
            lastTime = now.getMillis();
            setLastEasylistUpdateTime(lastTime);
            setInstallTime(lastTime);
        }

        return lastTime;
    }

    public void setLastEasylistUpdateTime(long timeMilli) {
        putLongPreference("lastEasylistUpdateTime", timeMilli);
    }

    /**
     * Adds to a running total instead of replacing it. A missing entry counts as 0, and with 30000
     * stored, adding 5000 stores 35000.
     */
    public void addSnoozeActiveTimeToday(long snoozeTimeMilli) {
        long oldTime = getLongPreference("snoozeActiveTime", 0);
        putLongPreference("snoozeActiveTime", oldTime + snoozeTimeMilli);

    }

    public long getSnoozeActiveTimeToday() {
        return getLongPreference("snoozeActiveTime", 0);
    }

    public boolean getLanguageCheck() {
	return getBooleanPreference("LANGUAGE_CHECK", false);
    }

    public void setLanguageCheck(boolean set) {
	putBooleanPreference("LANGUAGE_CHECK", set);
    }
    
    public boolean getShowAppAlertNotificationEnable() {
	return getBooleanPreference("KEY_SHOW_NOTIFICATION", false);
    }

    public void setShowAppAlertNotificationEnable(boolean showNotifications) {
	putBooleanPreference("KEY_SHOW_NOTIFICATION", showNotifications);        
    }

    /**
     * The setter and getter share the key ipv6_block_enabled, and the getter reads false until
     * true is stored.
     */
    public void enableIPV6Blocking(boolean enabled) {
        putBooleanPreference("ipv6_block_enabled", enabled);
    }

    public boolean isIPV6BlockingEnabled() {
        return getBooleanPreference("ipv6_block_enabled", false);
    }

    public boolean isBatteryReportUserEnabled() {
    	return getBooleanPreference("batteryReportUserEnabled", false);
    }
    
    public void setBatteryReportUserEnabled(boolean enabled) {
    	putBooleanPreference("batteryReportUserEnabled", enabled);
    }
    
    public int getEngineLogLevel(int def) {
    	return getIntPreference(KEY_ENGINE_LOG_LEVEL, def);
    }
    
    public int getProxyLogLevel(int def) {
    	return getIntPreference(KEY_PROXY_LOG_LEVEL, def);
    }

    public boolean isLanguageOverride() {
	return getBooleanPreference("LANGUAGE_OVERRIDE", false);
    }

    public void setLanguageOverride(boolean override) {
	putBooleanPreference("LANGUAGE_OVERRIDE", override);
    }

    /**
     * Returns 0 when no language is stored or the stored text is not an integer.
     */
    public int getLanguage() {
	return getIntPreference("LANGUAGE_SETTING", 0);
    }

    public void setLanguage(int language) {
	putIntPreference("LANGUAGE_SETTING", language);
    }

    public void setBlockAllNotifications(boolean blockNotifications) {
        putBooleanPreference("KEY_BLOCK_ALL_NOTIFICATIONS", blockNotifications);
    }

    public boolean getBlockAllNotifications() {
        return getBooleanPreference("KEY_BLOCK_ALL_NOTIFICATIONS", false);
    }

    public void setBatteryReportSuccessful(boolean success) {
    	putBooleanPreference("batteryReportingSuccessful", success);
    }

    public boolean isBatteryReportSuccessful() {
    	return getBooleanPreference("batteryReportingSuccessful", false);
    }
}
