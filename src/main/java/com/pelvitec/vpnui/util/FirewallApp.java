/*
 * Holds one app's firewall rules, mobile and wifi blocking plus a notification flag, on top of
 * BaseApp's name and title, and is Parcelable through FirewallAppInterface. It is the firewall
 * slice of CompleteApp: toFirewallApp produces it and CompleteApp's FirewallApp constructor
 * consumes it.
 */
package com.pelvitec.vpnui.util;

import android.os.Parcel;
import android.os.Parcelable;

public class FirewallApp extends BaseApp implements FirewallAppInterface {
    /**
     * These are the defaults the two-argument constructor keeps: blocked on both networks,
     * notifications off.
     */
    private boolean blockedMobile = true;
    private boolean blockedWifi = true;
    private boolean firewallNotification = false;

    public FirewallApp(String packageName, String title) {
        super(packageName, title);
    }

    /**
     * Takes every firewall field explicitly; nothing is read from the service.
     */
    public FirewallApp(String packageName, String title, boolean blockedMobile, boolean blockedWifi, boolean firewallNotification) {
        super(packageName, title);
        this.blockedMobile = blockedMobile;
        this.blockedWifi = blockedWifi;
        this.firewallNotification = firewallNotification;
    }

    /**
     * Reads mobile, wifi, then notification after BaseApp's fields; the order has to match writeToParcel.
     */
    protected FirewallApp(Parcel in) {
        super(in);
        blockedMobile = in.readByte() != 0;
        blockedWifi = in.readByte() != 0;
        firewallNotification = in.readByte() != 0;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes BaseApp's part, then mobile, wifi and notification as 1 or 0 bytes.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (blockedMobile ? 1 : 0));
        dest.writeByte((byte) (blockedWifi ? 1 : 0));
        dest.writeByte((byte) (firewallNotification ? 1 : 0));
    }

    /**
     * The creator methods only forward, so decoding depends entirely on the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<FirewallApp> CREATOR = new FirewallApp.Creator<FirewallApp>() {
        public FirewallApp parseParcel(Parcel in) {
            return new FirewallApp(in);
        }

        public FirewallApp[] allocArray(int arg1) {
            return new FirewallApp[arg1];
        }

        @Override
        public FirewallApp createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }

        @Override
        public FirewallApp[] newArray(int i) {
            return allocArray(i);
        }
    };

    public boolean isFirewallNotification() {
        return firewallNotification;
    }

    public void setFirewallNotification(boolean firewallNotification) {
        this.firewallNotification = firewallNotification;
    }
}
