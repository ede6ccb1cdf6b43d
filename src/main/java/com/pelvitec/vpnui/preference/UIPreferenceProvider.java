/*
 * Stores UI settings as typed key/value preferences through CommonPreference's get and put
 * helpers, behind one lazily created shared instance. Each setting has a getter with a fixed
 * default and a setter. Night mode values are checked before they are stored. The manual and
 * custom DNS flags are kept from both being true by clearing one whenever the other is turned on.
 */
package com.pelvitec.vpnui.preference;

import android.os.Build;

import com.pelvitec.conf.CommonPreference;
import com.pelvitec.util.Logger;

public class UIPreferenceProvider extends CommonPreference {
    private static final Logger LOG = Logger.getLogger(UIPreferenceProvider.class);

    private static final String CATEGORY_NIGHT_MODE = "night_mode_setting";
    private static final String CATEGORY_AUTO_RESTART = "auto_restart_vpn_enabled";
    private static final String CATEGORY_USER_LIST = "USER_ADDITIONAL_LIST";
    private static final String CATEGORY_BATTERY_REPORT = "batteryReportingActivated";
    private static final String CATEGORY_CLEAR_ADS_USER_ENABLED = "CLEAR_ADS_USER_ENABLED";
    private static final String CATEGORY_INSTALL_TIME = "APP_INSTALL_TIME";
    private static final String CATEGORY_FIRST_UPDATE_CHECK = "FIRST_UPDATE_CHECK";
    private static final String CATEGORY_DNS_SERVER_1 = "MANUAL_DNS_SERVER_1";
    private static final String CATEGORY_DNS_SERVER_2 = "MANUAL_DNS_SERVER_2";
    private static final String CATEGORY_MANUAL_DNS_SET = "MANUAL_DNS_SET";
    private static final String CATEGORY_CUSTOM_DNS_SET = "CUSTOM_DNS_SET";

    /**
     * Volatile, so the double-checked getInstance never hands another thread a partly constructed
     * instance.
     */
    private static volatile UIPreferenceProvider instance = null;

    private UIPreferenceProvider() {
    }

    /**
     * The lock is taken only while instance is still null; the second null check stops two threads
     * that both passed the first check from creating two instances.
     */
    public static UIPreferenceProvider getInstance() {
        if (instance == null) {
            synchronized (UIPreferenceProvider.class) {
                if (instance == null) {
                    instance = new UIPreferenceProvider();
                }
            }
        }
        return instance;
    }

    public int getNightMode() {
        return getIntPreference(CATEGORY_NIGHT_MODE, 0);
    }

    public void setNightMode(int mode) {
        // accepted night mode values: -1, 0, 1, 2
        switch (mode) {
            case -1:
            case 0:
            case 1:
            case 2:
                putIntPreference(CATEGORY_NIGHT_MODE, mode);
                return;
        }

        // Any other value is logged and dropped, leaving the stored mode unchanged.
        LOG.error("Unknown night setting: " + mode);
    }

    public boolean getVPNAutoRestartEnabled() {
        // With nothing stored, this reads true only on API levels above Lollipop (21); on API 21
        // and earlier it reads false.
        return getBooleanPreference(CATEGORY_AUTO_RESTART, Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP);
    }

    public void setVPNAutoRestartEnabled(boolean enabled) {
        putBooleanPreference(CATEGORY_AUTO_RESTART, enabled);
    }

    public int getUserAdditionalList() {
        return getIntPreference(CATEGORY_USER_LIST, 0);
    }

    public void setUserAdditionalList(int userList) {
        putIntPreference(CATEGORY_USER_LIST, userList);
    }

    public boolean isBatteryReportingActivated() {
        return getBooleanPreference(CATEGORY_BATTERY_REPORT, false);
    }

    public void setBatteryReportingActivated(boolean enabled) {
        putBooleanPreference(CATEGORY_BATTERY_REPORT, enabled);
    }

    public boolean isClearAdUserEnabled()
    {
        return getBooleanPreference(CATEGORY_CLEAR_ADS_USER_ENABLED, true);
    }

    public void setClearAdUserEnabled(boolean bEnable)
    {
        putBooleanPreference(CATEGORY_CLEAR_ADS_USER_ENABLED, bEnable);
    }

    @Override
    public long getInstallTime() {
        // Zero when no install time has been stored.
        return getLongPreference(CATEGORY_INSTALL_TIME, 0);
    }

    @Override
    public void setInstallTime(Long installTime) {
        putLongPreference(CATEGORY_INSTALL_TIME, installTime);
    }

    public boolean getFirstUpdateCheck() {
        // Reads true until setFirstUpdateCheck stores a value.
        return getBooleanPreference(CATEGORY_FIRST_UPDATE_CHECK, true);
    }

    public void setFirstUpdateCheck(boolean firstUpdateCheck) {
        putBooleanPreference(CATEGORY_FIRST_UPDATE_CHECK, firstUpdateCheck);
    }

    public void setManualDnsServer1(String dns_server_1) {
        putStringPreference(CATEGORY_DNS_SERVER_1, dns_server_1);
    }

    public void setManualDnsServer2(String dns_server_2) {
        putStringPreference(CATEGORY_DNS_SERVER_2, dns_server_2);
    }

    public String getManualDnsServer1() {
        return getStringPreference(CATEGORY_DNS_SERVER_1, "");
    }

    public String getManualDnsServer2() {
        return getStringPreference(CATEGORY_DNS_SERVER_2, "");
    }

    /**
     * Turning manual DNS on turns custom DNS off; turning it off leaves custom untouched, so both
     * flags can be false but never both true.
     */
    public void setManualDNSSet(boolean manualDNSSet) {
        putBooleanPreference(CATEGORY_MANUAL_DNS_SET, manualDNSSet);
        if (manualDNSSet && isCustomDNSSet()) {
            setCustomDNSSet(false);
        }
    }

    public void setCustomDNSSet(boolean customDNSSet) {
        putBooleanPreference(CATEGORY_CUSTOM_DNS_SET, customDNSSet);
        // The nested setManualDNSSet(false) cannot call back here because its flag is false. For
        // example, with manual on, setCustomDNSSet(true) stores custom true and calls
        // setManualDNSSet(false), which stores false and stops.
        if (customDNSSet && isManualDNSSet()) {
            setManualDNSSet(false);
        }
    }

    /**
     * Defaults to false, as isCustomDNSSet does, so with nothing stored neither DNS mode is
     * active.
     */
    public boolean isManualDNSSet() {
        return getBooleanPreference(CATEGORY_MANUAL_DNS_SET, false);
    }

    public boolean isCustomDNSSet() {
        return getBooleanPreference(CATEGORY_CUSTOM_DNS_SET, false);
    }
}
