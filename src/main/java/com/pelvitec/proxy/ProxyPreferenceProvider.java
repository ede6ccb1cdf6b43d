/*
 * Typed accessors over preference storage inherited from CommonPreference. Each getter and setter
 * pair reads and writes one fixed key with a fixed default. One lazily created instance is shared
 * by all callers of getInstance.
 */
package com.pelvitec.proxy;

import com.pelvitec.conf.CommonPreference;

public class ProxyPreferenceProvider extends CommonPreference {

    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance, and the
     * second check inside the lock stops two racing threads from each creating one.
     */
    private static volatile ProxyPreferenceProvider INSTANCE = null;
    
    private ProxyPreferenceProvider() {
    }

    public static ProxyPreferenceProvider getInstance() {
        if (INSTANCE == null) {
            synchronized( ProxyPreferenceProvider.class ) {
                if( INSTANCE == null )
                    INSTANCE = new ProxyPreferenceProvider();
            }
        }
        return INSTANCE;
    }


    public int getBatteryLevel(){
        return getIntPreference("KEY_BATTERY_LEVEL", 0);
    }

    public void saveOptimizationBatteryLevel(int nBatteryLevel) {
        putIntPreference("KEY_BATTERY_LEVEL", nBatteryLevel);
    }

    public void saveOptimizationForceDisable(boolean bForceDisable) {
        putBooleanPreference("KEY_OPT_FORCE_DISABLE", bForceDisable);
    }

    /**
     * Defaults to true, so optimization counts as force-disabled until false is saved.
     */
    public boolean getOptimizationForceDisable() {
        return getBooleanPreference("KEY_OPT_FORCE_DISABLE", true);
    }

    public void setOptimizationForceDisableReason(int reason) {
        putIntPreference("KEY_OPT_FORCE_DISABLE_REASON", reason);
    }
    
    public int getOptimizationForceDisableReason(){
        return getIntPreference("KEY_OPT_FORCE_DISABLE_REASON", 0);
    }

    public void setDisabledFromAdclearOrNotificationBarWarningShow(boolean flag) {
        // The key string must stay exactly as spelled, or values already saved under it would no
        // longer be read.
        putBooleanPreference("vpn_disalbed_from_adclear_or_notification_bar_warning_show", flag);
    }

    public boolean isDisabledFromAdclearOrNotificationBarWarningShow() {
        return getBooleanPreference("vpn_disalbed_from_adclear_or_notification_bar_warning_show", true);
    }

    public void enableElemHide(boolean isEnabled) {
        putBooleanPreference("key_elem_hide_enabled", isEnabled);
    }

    public boolean isElemHideEnabled() {
        return getBooleanPreference("key_elem_hide_enabled", true);
    }

    public void setVpnAppAllowedRecordedTime(long reason) {
        putLongPreference("KEY_VPN_APP_ALLOWED_RECORDED_TIME", reason);
    }

    /**
     * Reads back 0 when nothing has been recorded.
     */
    public long getVpnAppAllowedRecordedTime() {
        return getLongPreference("KEY_VPN_APP_ALLOWED_RECORDED_TIME", 0L);
    }

    public void enableDnsProxy(boolean isEnabled) {
        putBooleanPreference("key_dns_proxy_enabled", isEnabled);
    }

    /**
     * Defaults to true, so the DNS proxy counts as enabled until false is saved; element hiding
     * above uses the same default.
     */
    public boolean isDnsProxyEnabled() {
        return getBooleanPreference("key_dns_proxy_enabled", true);
    }

    public void setUserDnsServer1(String dnsServer) {
        putStringPreference("key_dns_server1", dnsServer);
    }

    /**
     * Returns an empty string when no server was saved, and the second server behaves the same
     * way.
     */
    public String getUserDnsServer1() {
        return getStringPreference("key_dns_server1", "");
    }

    public void setUserDnsServer2(String dnsServer) {
        putStringPreference("key_dns_server2", dnsServer);
    }

    public String getUserDnsServer2() {
        return getStringPreference("key_dns_server2", "");
    }

}
