/*
 * Holds an app's firewall flags: blocked on mobile data, blocked on Wi-Fi, and bypassed. The
 * two-argument constructor loads them from AppPackageProvider through update, while the
 * five-argument one takes them as given with no lookup. Calling update later refreshes them.
 */
package com.pelvitec.vpnui.util;

public class FirewallAppViewModel extends BaseApp implements FirewallAppViewModelInterface{
    private boolean blockedMobile = false;
    private boolean blockedWifi = false;
    private boolean bypassed = false;


    public FirewallAppViewModel(String packageName, String label) {
        super(packageName, label);
        update();
    }

    public FirewallAppViewModel(String packageName, String label, boolean bypassed, boolean blockedMobile, boolean blockedWifi) {
        super(packageName, label);
        this.bypassed = bypassed;
        this.blockedMobile = blockedMobile;
        this.blockedWifi = blockedWifi;
    }

    public boolean isBlockedMobile() {
        return blockedMobile;
    }

    public boolean isBlockedWifi() {
        return blockedWifi;
    }

    public boolean isBypassed() {
        return bypassed;
    }

    /**
     * Reloads all three flags, querying blocked status with 1 for mobile and 0 for Wi-Fi.
     */
    public void update() {
        blockedMobile = AppPackageProvider.getInstance().getBlockedStatus(packageName, 1);
        blockedWifi = AppPackageProvider.getInstance().getBlockedStatus(packageName, 0);
        bypassed = AppPackageProvider.getInstance().isFirewallForbidden(packageName);
    }
}
