/*
 * Gives the engine typed, static get and set methods for named settings, each kept as one text row
 * in the key/value store reached through TablePreference.getInstance(). Each getter passes a fixed
 * key and the default to return when that key has no stored value or its text cannot be parsed.
 * Each setter writes the value as text, updating the row for that key or inserting one. Only
 * getOldVersionCode reads elsewhere, from an Android SharedPreferences file named by
 * OLD_PREFS_FILE_NAME. The class keeps no state of its own, and Z7Shared.context must be set
 * before any method runs.
 */
package com.pelvitec.asimov.ocengine;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;

public class OCEnginePrefs 
{
    private final static Logger logger = Logger.getLogger(OCEnginePrefs.class);
    private final static Logger secondaryLogger = Logger.getLogger(OCEnginePrefs.class);

    public final static String PREFS_FILE_NAME = "vpn_prefs";
    /**
     * Kept with its file extension; getOldVersionCode drops the trailing ".xml" before opening it,
     * because getSharedPreferences takes the bare name.
     */
    public final static String OLD_PREFS_FILE_NAME = "com.pelvitec.adclear.china_preferences.xml";

    public final static String VERSION_CODE = "VERSION_CODE";    
    public final static String KEY_SET_LIST = "set_list"; 
    public final static String KEY_YOUTUBE_REBOOT_EXPLAINATION_SHOWN = "KEY_YOUTUBE_REBOOT_EXPLAINATION_SHOWN";
    public final static String KEY_YOUTUBE_EXPLAINATION_SHOWN = "KEY_YOUTUBE_EXPLAINATION_SHOWN";

    public static int getOldVersionCode() 
    {
        // The substring removes the four characters of ".xml" from the end of the name. Android
        // returns an empty store rather than failing when no file with that name exists.
        SharedPreferences preferences = Z7Shared.context.getSharedPreferences(
                OLD_PREFS_FILE_NAME.substring(0, OLD_PREFS_FILE_NAME.length() - ".xml".length()), Context.MODE_PRIVATE);
        // Returns 0 when the old store has no VERSION_CODE entry.
        return preferences.getInt(VERSION_CODE,0);
    }

    /**
     * Reads the same VERSION_CODE key from the table, not from the old file. It returns 0 both
     * when the key was never written and when its text is not an integer.
     */
    public static int getVersionCode() 
    {
        return TablePreference.getInstance().getIntPreference(VERSION_CODE, 0);
    }

    /**
     * Always returns true; a failed write is only logged inside TablePreference, so the result
     * does not confirm that the value was stored.
     */
    public static boolean setVersionCode(int versionCode) 
    {
        TablePreference.getInstance().putIntPreference(VERSION_CODE, versionCode);
        return true;
    }

 /**
  * The key text is what is stored in the table, so changing this string makes values saved under
  * the old text unreachable.
  */
 private final static String CONFIGURATION_FAMILY_VERSION = "CONFIGURATION_FAMILY_VERSION";


    public static int getConfigurationFamilyVersion()
    {

        return TablePreference.getInstance().getIntPreference(CONFIGURATION_FAMILY_VERSION, 0);

    }
    /**
     * Like setVersionCode, it returns true whether or not the write succeeded.
     */
    public static boolean setConfigurationFamilyVersion(int version)
    {

        TablePreference.getInstance().putIntPreference(CONFIGURATION_FAMILY_VERSION, version);
        return true;

    }
    
    public static boolean isYoutubeExplainationShown() 
    { 
    	return TablePreference.getInstance().getBooleanPreference(KEY_YOUTUBE_EXPLAINATION_SHOWN, false);
    }

    /**
     * The Boolean is unboxed when passed on, so a null argument throws NullPointerException and
     * nothing is written.
     */
    public static void setYoutubeExplainationShown(Boolean shown) 
    { 
    	TablePreference.getInstance().putBooleanPreference(KEY_YOUTUBE_EXPLAINATION_SHOWN, shown);
    }  
    
    public static boolean isYoutubeRebootExplainationShown() 
    { 
    	return TablePreference.getInstance().getBooleanPreference(KEY_YOUTUBE_REBOOT_EXPLAINATION_SHOWN, false);
    }

    public static void setYoutubeRebootExplainationShown(Boolean shown) 
    { 
    	TablePreference.getInstance().putBooleanPreference(KEY_YOUTUBE_REBOOT_EXPLAINATION_SHOWN, shown);
    }    
    
    /**
     * Returns true when nothing is stored. Most boolean flags in this class default to false.
     */
    public static boolean assignList() 
    {
        return TablePreference.getInstance().getBooleanPreference(KEY_SET_LIST, true);
    }    

    public static boolean setAssignList(boolean list) 
    {
    	TablePreference.getInstance().putBooleanPreference(KEY_SET_LIST, list);
        return true;
    }
	
    private final static String KEY_EASY_SYNC_BATT_THRESH = "KEY_EASY_SYNC_BATT_THRESH";
	/**
	 * Returns 50 when the key is absent or its stored text is not a valid integer.
	 */
	public  static int getEasySyncBattThresh() {
		return TablePreference.getInstance().getIntPreference(KEY_EASY_SYNC_BATT_THRESH, 50);
	}
	/**
	 * Declared without static, unlike its getter, so it must be called on an OCEnginePrefs
	 * instance.
	 */
	public void setEasySyncBattThresh(int powerThreshold) {
		TablePreference.getInstance().putIntPreference(KEY_EASY_SYNC_BATT_THRESH, powerThreshold);
    }

	
	/**
	 * Kept separate from KEY_YOUTUBE_CERT_REPORTED, so each of the two flags can be set or cleared
	 * without changing the other.
	 */
	private static final String KEY_YOUTUBE_NO_CERT_REPORTED= "KEY_YOUTUBE_NO_CERT_REPORTED";
	
    public static boolean isEventNoCertReported() { 
    	return TablePreference.getInstance().getBooleanPreference(KEY_YOUTUBE_NO_CERT_REPORTED, false);
    }
    public static void setEventNoCertReported(boolean certReported) { 
    	TablePreference.getInstance().putBooleanPreference(KEY_YOUTUBE_NO_CERT_REPORTED, certReported);
    }
    
    private static final String KEY_YOUTUBE_CERT_REPORTED= "KEY_YOUTUBE_CERT_REPORTED";
    
    public static boolean isEventCertReported() { 
    	return TablePreference.getInstance().getBooleanPreference(KEY_YOUTUBE_CERT_REPORTED, false);
    }
    public static void setEventCertReported(boolean certReported) { 
    	TablePreference.getInstance().putBooleanPreference(KEY_YOUTUBE_CERT_REPORTED, certReported);
    }

    private static final String KEY_LEGACY_USER = "KEY_LEGACY_USER";
    
    public static boolean getLegacyUser() {
    	return TablePreference.getInstance().getBooleanPreference(KEY_LEGACY_USER, false);
	}
    public static void setLegacyUser(boolean b) {
    	TablePreference.getInstance().putBooleanPreference(KEY_LEGACY_USER, b);
	}
    
    private static final String KEY_SHOW_NOTIFICATION = "KEY_SHOW_NOTIFICATION";
    
    public static boolean getShowNotificationEnable() {
    	return TablePreference.getInstance().getBooleanPreference(KEY_SHOW_NOTIFICATION, true);
	}
    public static void setShowNotificationEnable(boolean b) {
    	TablePreference.getInstance().putBooleanPreference(KEY_SHOW_NOTIFICATION, b);
	}
    
    /**
     * The value is stored as the decimal text of a long. It reads back as 0 when it was never set
     * or cannot be parsed.
     */
    private static final String APP_UPGRADE_TIME = "APP_UPGRADE_TIME";
	public static long getUpgradeTime() {
		return TablePreference.getInstance().getLongPreference(APP_UPGRADE_TIME, 0);
	}
	/**
	 * The Long is unboxed when passed on, so null throws NullPointerException before anything is
	 * stored.
	 */
	public static void setUpgradeTime(Long time) {
		TablePreference.getInstance().putLongPreference(APP_UPGRADE_TIME, time);
	}
	
	private static final String KEY_YOUTUBE_CERT_NOTIFICATION = "KEY_YOUTUBE_CERT_NOTIFICATION";
	
	public static boolean isYoutubeCertExplainationShown() {
		return TablePreference.getInstance().getBooleanPreference(KEY_YOUTUBE_CERT_NOTIFICATION, false);
	}
	public static void setYoutubeCertExplainationShown(boolean b) {
		TablePreference.getInstance().putBooleanPreference(KEY_YOUTUBE_CERT_NOTIFICATION, b);		
	}
	
	/**
	 * Has the same storage and 0 default as APP_UPGRADE_TIME, under its own key.
	 */
	private static final String VPN_START_TIME = "VPN_START_TIME";
    public static void setVPNStartTime(long time) {
    	TablePreference.getInstance().putLongPreference(VPN_START_TIME, time);    	
    }
    public static long getVPNStartTime() {
    	return TablePreference.getInstance().getLongPreference(VPN_START_TIME, 0);   	
    }   
    
    /**
     * Three independent feature switches: ad blocking reads as on when unset, while firewall and
     * doze read as off.
     */
    private static final String KEY_ADBLOCKING_FEATURE_ENABLED = "KEY_ADBLOCKING_FEATURE_ENABLED";
    private static final String KEY_FIREWALL_FEATURE_ENABLED = "KEY_FIREWALL_FEATURE_ENABLED";
    private static final String KEY_DOZE_FEATURE_ENABLED = "KEY_DOZE_FEATURE_ENABLED";
    
    public static boolean isAdblockingEnabled(){
    	return TablePreference.getInstance().getBooleanPreference(KEY_ADBLOCKING_FEATURE_ENABLED, true);	
    }  
    public static void setAdblockingEnabled(boolean isEnabled){
    	TablePreference.getInstance().putBooleanPreference(KEY_ADBLOCKING_FEATURE_ENABLED, isEnabled);	
    }
    
    public static boolean isFirewallEnabled(){
    	return TablePreference.getInstance().getBooleanPreference(KEY_FIREWALL_FEATURE_ENABLED, false);	
    }  
    public static void setFirewallEnabled(boolean isEnabled){
    	TablePreference.getInstance().putBooleanPreference(KEY_FIREWALL_FEATURE_ENABLED, isEnabled);	
    }
    
    public static boolean isDozeEnabled(){
    	return TablePreference.getInstance().getBooleanPreference(KEY_DOZE_FEATURE_ENABLED, false);	
    }  
    public static void setDozeEnabled(boolean isEnabled){
    	TablePreference.getInstance().putBooleanPreference(KEY_DOZE_FEATURE_ENABLED, isEnabled);	
    }


    /**
     * All three firewall defaults read as false until a setter stores a value.
     */
    private static final String FIREWALL_NOTIFICATION_DEFAULT = "FIREWALL_NOTIFICATION_DEFAULT";
    public static boolean getFirewallNotifDefault() {
        return TablePreference.getInstance().getBooleanPreference(FIREWALL_NOTIFICATION_DEFAULT, false);
    }
    public static void setFirewallNotifDefault(boolean notifOn) {
    	TablePreference.getInstance().putBooleanPreference(FIREWALL_NOTIFICATION_DEFAULT, notifOn);
    }
    
    
    private static final String FIREWALL_MOBILE_DEFAULT = "FIREWALL_MOBILE_DEFAULT";
    public static boolean getFirewallMobileDefault() {
    	return TablePreference.getInstance().getBooleanPreference(FIREWALL_MOBILE_DEFAULT, false);
    }
    public static void setFirewallMobileDefault(boolean notifOn) {
    	TablePreference.getInstance().putBooleanPreference(FIREWALL_MOBILE_DEFAULT, notifOn);
    }
    

    private static final String FIREWALL_WIFI_DEFAULT = "FIREWALL_WIFI_DEFAULT";
    public static boolean getFirewallWifiDefault() {
        return TablePreference.getInstance().getBooleanPreference(FIREWALL_WIFI_DEFAULT, false);
    }
    public static void setFirewallWifiDefault(boolean notifOn) {
    	TablePreference.getInstance().putBooleanPreference(FIREWALL_WIFI_DEFAULT, notifOn);
    }   
    
    /**
     * The stored key text is "SNOOZE_DEFAULT", not the constant's name. Values already saved live
     * under that text, so it must stay unchanged.
     */
    private static final String DOZE_MOBILE_DEFAULT = "SNOOZE_DEFAULT";
    public static void setDozeMobileDefault(boolean notifOn) {
    	TablePreference.getInstance().putBooleanPreference(DOZE_MOBILE_DEFAULT, notifOn);
    }
    /**
     * Unlike the firewall defaults, both doze defaults read as true when unset.
     */
    public static boolean getDozeMobileDefault() {
        return TablePreference.getInstance().getBooleanPreference(DOZE_MOBILE_DEFAULT, true);
    }
    
    private static final String DOZE_WIFI_DEFAULT = "DOZE_WIFI_DEFAULT";
    public static void setDozeWifiDefault(boolean notifOn) {
    	TablePreference.getInstance().putBooleanPreference(DOZE_WIFI_DEFAULT, notifOn);
    }
    public static boolean getDozeWifiDefault() {
        return TablePreference.getInstance().getBooleanPreference(DOZE_WIFI_DEFAULT, true);
    }
    
    /**
     * The key is a literal repeated in isClearAdUserEnabled, and both copies must match for a
     * written value to be read back.
     */
    public static void setClearAdUserEnabled(boolean enableClearAd) {
    	String key = "CLEAR_ADS_USER_ENABLED";
    	TablePreference.getInstance().putBooleanPreference(key, enableClearAd);
    }
    
    public static boolean isClearAdUserEnabled() {
    	String key = "CLEAR_ADS_USER_ENABLED";
    	return TablePreference.getInstance().getBooleanPreference(key, false);
    }

    /**
     * The key literal is repeated in setBatteryReportUserEnabled; the lookup goes through
     * TablePreference without using the context argument.
     */
    public static boolean isBatteryReportUserEnabled(Context context) 
    {
        return TablePreference.getInstance().getBooleanPreference("batteryReportUserEnabled", false);
    }

    public static void setBatteryReportUserEnabled(Context context, boolean activate) 
    {
    	TablePreference.getInstance().putBooleanPreference("batteryReportUserEnabled", activate);
    }

    /**
     * Uses a different key from the user-enabled flag, so the two battery settings are stored and
     * read independently.
     */
    public static boolean isBatteryReportingActivated(Context context) 
    {
        return TablePreference.getInstance().getBooleanPreference("batteryReportingActivated", false);
    }

    public static void setBatteryReportingActivated(Context context, boolean activate) 
    {
    	TablePreference.getInstance().putBooleanPreference("batteryReportingActivated", activate);
    }

}
