/*
 * Gathers one app's ad-block flags, inherited from AdBlockApp, with firewall, doze and IPv6 flags
 * into a single Parcelable. A constructor taking a partial view (AdBlockApp, FirewallApp, DozeApp
 * or IPv6BlockApp) copies that view's group and fills the ad-block, firewall and doze groups it
 * lacks from ServiceAPIManager through the load methods, which sleep and retry after failures. The
 * name-and-title constructor loads all three of those groups. The static to* methods go the other
 * way, cutting the object down to one partial view.
 */
package com.pelvitec.vpnui.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AdNetworkAnalyzer;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import java.util.List;

public class CompleteApp extends AdBlockApp implements Parcelable, FirewallAppInterface,Cloneable {
    protected static Logger LOG = Logger.getLogger(CompleteApp.class);
    //firewall
    private boolean blockedMobile = true;
    private boolean blockedWifi = true;
    private boolean firewallNotification = false;

    //doze
    private boolean blockedMobileDoze = true;
    private boolean blockedWifiDoze = true;

    /**
     * ipv6Blocked is never loaded from the service: only the IPv6BlockApp constructor, the parcel
     * and setIPv6Blocked change it, so other constructors leave it false.
     */
    private boolean ipv6Blocked = false;

    /**
     * Reads AdBlockApp's part through super, then six bytes in the order writeToParcel emits them;
     * any non-zero byte is true.
     */
    protected CompleteApp(Parcel in) {
        super(in);
        blockedMobile = in.readByte() != 0;
        blockedWifi = in.readByte() != 0;
        firewallNotification = in.readByte() != 0;
        blockedMobileDoze = in.readByte() != 0;
        blockedWifiDoze = in.readByte() != 0;
        ipv6Blocked = in.readByte() != 0;
    }

    /**
     * Loads all three groups from ServiceAPIManager; the call does not return until each load
     * method has finished.
     */
    public CompleteApp(String packageName, String title) {
        super(packageName, title);
        loadAdBlockState();
        loadDozeState();
        loadFirewallState();
    }



    //copy the given state, load the rest
    public CompleteApp(AdBlockApp o2) {
        // Every ad-block field, including the system and SSL flags, comes from the given object,
        // so loadAdBlockState is not run here.
        super(o2.getPackageName(), o2.getTitle(), o2.isSystemApp(), o2.getIsBlocked(),
                o2.getIsBlockForbidden(), o2.getisBlockPreferred(), o2.isHasAdNetworks(), o2.isSSLRequired());
        loadFirewallState();
        loadDozeState();
    }


    /**
     * Copies the firewall group; the doze and ad-block groups are then read from the service.
     */
    public CompleteApp(FirewallApp o2) {
        super(o2.getPackageName(), o2.getTitle());
        this.blockedMobile = o2.isBlockedMobile();
        this.blockedWifi = o2.isBlockedWifi();
        this.firewallNotification = o2.isFirewallNotification();
        loadDozeState();
        loadAdBlockState();
    }

    /**
     * Copies the doze group and reads firewall and ad-block state from the service.
     */
    public CompleteApp(DozeApp o2) {
        super(o2.getPackageName(), o2.getTitle());
        this.blockedMobileDoze = o2.isBlockedMobileDoze();
        this.blockedWifiDoze = o2.isBlockedWifiDoze();
        loadFirewallState();
        loadAdBlockState();
    }

    /**
     * Copies only the IPv6 flag; all three other groups are loaded.
     */
    public CompleteApp(IPv6BlockApp o2) {
        super(o2.getPackageName(), o2.getTitle());
        this.ipv6Blocked = o2.isIPv6Blocked();
        loadAdBlockState();
        loadFirewallState();
        loadDozeState();
    }


    /**
     * Membership of packageName in each traffic-blocked list sets the matching doze flag, with
     * both lists fetched afresh on every attempt. Any exception, including one from a null list,
     * sleeps 500 ms and loops again, so the method returns only after one full successful pass.
     */
    private void loadDozeState(){
        boolean noError = true;

        //retrieving doze state
        // retry on any error, waiting between attempts
        do {
            try {
                List<String> blockedMobileApps = ServiceAPIManager.getInstance().getTrafficBlockedApps(3);
                List<String> blockedWifiApps = ServiceAPIManager.getInstance().getTrafficBlockedApps(2);
                blockedMobileDoze = blockedMobileApps.contains(packageName);
                blockedWifiDoze = blockedWifiApps.contains(packageName);
                LOG.debug("App: " + packageName + "in block mobile doze " + blockedMobileDoze + " in block wifi doze " + blockedWifiDoze);
                noError = true;
            }
            catch (Exception e) {
                noError = false;
                LOG.error("Exception found, waiting...",e);
                try {
                    Thread.sleep(500);
                }
                catch (Exception ee) {
                    LOG.error(e);
                }
            }
        } while (!noError);
    }

    /**
     * Reads the blocked, forbidden and preferred lists and the package info, then derives the
     * ad-block flags; a failure outside the two inner catches sleeps 500 ms and starts over with
     * fresh lists.
     */
    private void loadAdBlockState(){
        boolean noError = true;

        //retrieving adblocker state
        // retry on any error, waiting between attempts
        do {
            try {
                PackageManager pm = Z7Shared.context.getPackageManager();
                List<String> blockedApps = ServiceAPIManager.getInstance().getAdBlockedApps();
                List<String> forbiddenApps = ServiceAPIManager.getInstance().getAdBlockForbiddenApps();
                List<String> preferredApps = ServiceAPIManager.getInstance().getAdBlockPreferredApps();

                ApplicationInfo info;
                try {
                    info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    LOG.error(e);
                    // unknown package: stop without loading the state
                    noError = true;
                    continue;
                }
                // systemApp is only set to true here, never cleared: a system app without
                // FLAG_UPDATED_SYSTEM_APP counts as system, and an updated one only when
                // getLaunchIntentForPackage returns null; with a launch intent the flag keeps its
                // earlier value.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        // an updated system app counts as system only if it cannot be launched
                        Intent i = pm.getLaunchIntentForPackage(packageName);
                        if (i == null) {
                            LOG.finetrace("app has no launch intent: " + packageName);
                            this.systemApp = true;
                        } else {
                            LOG.finetrace("app is updated system: " + packageName);
                        }
                    } else {
                        LOG.finetrace("app is system: " + packageName);
                        this.systemApp = true;
                    }
                }

                isBlockForbidden = forbiddenApps.contains(packageName);
                // Forbidden wins over blocked: a package in both lists ends with isBlocked false
                // and isBlockForbidden true.
                isBlocked = (!isBlockForbidden) && blockedApps.contains(packageName);
                isBlockPreferred = preferredApps.contains(packageName);

                // A failure here is only logged and does not restart the loop, leaving
                // hasAdNetworks at its earlier value; a null or empty list gives false.
                try {
                    List<AdNetworkAnalyzer.AdNetwork> adNetworks = ServiceAPIManager.getInstance().getAdNetworks(packageName);
                    hasAdNetworks = (adNetworks != null && adNetworks.size() > 0);
                } catch (Exception e) {
                    LOG.debug("Could not get ad networks", e);
                }

                isSSLRequired = Utils.isHTTPSFilteringRequired(packageName);
                noError = true;
            }
            catch (Exception e) {
                noError = false;
                LOG.error("Exception found, waiting...",e);
                try {
                    Thread.sleep(500);
                }
                catch (Exception ee) {
                    LOG.error(e);
                }
            }
        } while (!noError);
    }

    /**
     * Same retry loop as the doze loader, filling blockedMobile and blockedWifi from two other
     * traffic-blocked lists.
     */
    private void loadFirewallState(){
        boolean noError = true;

        //fetching firewall rules
        do {
            try {
                List<String> mobileBlockedApps = ServiceAPIManager.getInstance().getTrafficBlockedApps(1);
                List<String> wifiBlockedApps = ServiceAPIManager.getInstance().getTrafficBlockedApps(0);
                blockedWifi = wifiBlockedApps.contains(packageName);
                blockedMobile = mobileBlockedApps.contains(packageName);

                // The notification lookup has its own catch, so its failure does not restart the
                // loop and firewallNotification keeps its prior value, false unless already set.
                try {
                    firewallNotification = ServiceAPIManager.getInstance().getFirewallNotificationStatus(packageName);
                } catch (Exception e) {
                    LOG.error("Cannot get firewall notificaton status for "+ packageName + " " + e.toString());
                }

                LOG.debug("App: " + packageName + " in block wifi: " + blockedWifi + " in block mobile: " + blockedMobile + " firewall notifications: " + firewallNotification);
                noError = true;
            }
            catch (Exception e) {
                noError = false;
                LOG.error("Exception found, waiting...",e);
                try {
                    Thread.sleep(500);
                }
                catch (Exception ee) {
                    LOG.error(e);
                }
            }
        } while (!noError);
    }

    public boolean isBlockedMobileDoze() {
        return blockedMobileDoze;
    }

    public void setBlockedMobileDoze(boolean blockedMobileDoze) {
        this.blockedMobileDoze = blockedMobileDoze;
    }

    public boolean isBlockedWifiDoze() {
        return blockedWifiDoze;
    }

    public void setBlockedWifiDoze(boolean blockedWifiDoze) {
        this.blockedWifiDoze = blockedWifiDoze;
    }

    public boolean isBlockedMobile() {
        return blockedMobile;
    }

    public void setBlockedMobile(boolean blockedMobile) {
        this.blockedMobile = blockedMobile;
    }

    public boolean isBlockedWifi() {
        return blockedWifi;
    }

    public void setBlockedWifi(boolean blockedWifi) {
        this.blockedWifi = blockedWifi;
    }

    public boolean isFirewallNotification() { return firewallNotification; }

    public void setFirewallNotification(boolean firewallNotification) { this.firewallNotification = firewallNotification; }

    /**
     * The to* helpers read this object's fields at call time and build new partial views; later
     * changes to the CompleteApp do not reach them.
     */
    public static DozeApp toDozeApp(CompleteApp app){
        return new DozeApp(app.getPackageName(), app.getTitle(), app.blockedMobileDoze, app.blockedWifiDoze);
    }

    public static FirewallApp toFirewallApp(CompleteApp app){
        return new FirewallApp(app.getPackageName(), app.getTitle(), app.isBlockedMobile(), app.isBlockedWifi(), app.isFirewallNotification());
    }

    public static IPv6BlockApp toIPv6BlockApp(CompleteApp app){
        return new IPv6BlockApp(app.getPackageName(), app.getTitle(), app.isIPv6Blocked());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order after super must match the Parcel constructor: mobile, wifi, notification,
        // mobile doze, wifi doze, IPv6.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (blockedMobile ? 1 : 0));
        dest.writeByte((byte) (blockedWifi ? 1 : 0));
        dest.writeByte((byte) (firewallNotification ? 1 : 0));
        dest.writeByte((byte) (blockedMobileDoze ? 1 : 0));
        dest.writeByte((byte) (blockedWifiDoze ? 1 : 0));
        dest.writeByte((byte) (ipv6Blocked ? 1 : 0));
    }

    /**
     * Decoding goes through the protected Parcel constructor, so unparcelling runs no load method
     * and makes no service call.
     */
    public static final Parcelable.Creator<CompleteApp> CREATOR = new CompleteApp.Creator<CompleteApp>() {
        public CompleteApp parseParcel(Parcel in) {
            return new CompleteApp(in);
        }

        public CompleteApp[] allocArray(int arg1) {
            return new CompleteApp[arg1];
        }

        @Override
        public CompleteApp createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }

        @Override
        public CompleteApp[] newArray(int i) {
            return allocArray(i);
        }
    };

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        }
        catch(Exception e) {
            LOG.error("Cannot clone app",e);
        }
        return o;
    }

    public boolean isIPv6Blocked() {
        return ipv6Blocked;
    }

    public void setIPv6Blocked(boolean status) {
        this.ipv6Blocked = status;
    }
}
