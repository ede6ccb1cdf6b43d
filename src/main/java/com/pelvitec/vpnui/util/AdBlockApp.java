/*
 * Parcelable record of one app's ad-blocking state: blocked, forbidden, preferred,
 * ad-networks-present and HTTPS-filtering-required flags on top of the package name, title and
 * system flag held by BaseApp. Constructors either set only name and title, leaving every flag
 * false, or take the flags explicitly. writeToParcel and the Parcel constructor must stay in step,
 * each handling BaseApp's fields first and then five single bytes in the same order. CompleteApp
 * extends this class and appends its own bytes after these five.
 */
package com.pelvitec.vpnui.util;

import android.os.Parcel;
import android.os.Parcelable;

public class AdBlockApp extends BaseApp implements Parcelable {

    protected boolean isBlocked = false;
    protected boolean isBlockForbidden = false;
    protected boolean isBlockPreferred = false;
    protected boolean hasAdNetworks = false;
    protected boolean isSSLRequired = false;

    //constructors
    public AdBlockApp(String packageName, String title) {
        super(packageName, title);
    }

    /**
     * systemApp is inherited and assigned after the super call rather than passed to it.
     */
    public AdBlockApp(String packageName, String title, boolean isSystemApp,
                      boolean isBlocked, boolean isBlockForbidden, boolean isBlockPreferred,
                      boolean hasAdNetworks, boolean isSSLRequired) {
        super(packageName, title);
        this.isBlocked = isBlocked;
        this.isBlockForbidden = isBlockForbidden;
        this.isBlockPreferred = isBlockPreferred;
        this.hasAdNetworks = hasAdNetworks;
        this.isSSLRequired = isSSLRequired;
        this.systemApp = isSystemApp;
    }

    /**
     * Same as the eight-argument form but without the SSL flag, so isSSLRequired stays at its
     * default false.
     */
    public AdBlockApp(String packageName, String title, boolean isSystemApp,
                      boolean isBlocked, boolean isBlockForbidden, boolean isBlockPreferred,
                      boolean hasAdNetworks) {
        super(packageName, title);
        this.isBlocked = isBlocked;
        this.isBlockForbidden = isBlockForbidden;
        this.isBlockPreferred = isBlockPreferred;
        this.hasAdNetworks = hasAdNetworks;
        this.systemApp = isSystemApp;
    }

    /**
     * Each flag is decoded as true for any non-zero byte, mirroring the 1 or 0 written by
     * writeToParcel.
     */
    protected AdBlockApp(Parcel in) {
        super(in);
        isBlocked = in.readByte() != 0;
        isBlockForbidden = in.readByte() != 0;
        isBlockPreferred = in.readByte() != 0;
        hasAdNetworks = in.readByte() != 0;
        isSSLRequired = in.readByte() != 0;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class's fields go first; moving any writeByte call here without the same change
        // in the Parcel constructor shifts every later flag, including the bytes a subclass
        // appends.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isBlocked ? 1 : 0));
        dest.writeByte((byte) (isBlockForbidden ? 1 : 0));
        dest.writeByte((byte) (isBlockPreferred ? 1 : 0));
        dest.writeByte((byte) (hasAdNetworks ? 1 : 0));
        dest.writeByte((byte) (isSSLRequired ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel and newArray only forward to parseParcel and allocArray, so the Parcel
     * constructor alone decides the decoded state.
     */
    public static final Parcelable.Creator<AdBlockApp> CREATOR = new AdBlockApp.Creator<AdBlockApp>() {
        public AdBlockApp parseParcel(Parcel in) {
            return new AdBlockApp(in);
        }

        public AdBlockApp[] allocArray(int arg1) {
            return new AdBlockApp[arg1];
        }

        @Override
        public AdBlockApp createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }

        @Override
        public AdBlockApp[] newArray(int i) {
            return allocArray(i);
        }
    };

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public boolean getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(boolean isEnabled) {
        isBlocked = isEnabled;
    }

    public boolean getIsBlockForbidden() {
        return isBlockForbidden;
    }

    public void setIsBlockForbidden(boolean isBlockForbidden) {
        this.isBlockForbidden = isBlockForbidden;
    }

    public boolean getisBlockPreferred() {
        return isBlockPreferred;
    }

    public boolean isHasAdNetworks() {
        return hasAdNetworks;
    }

    public void setHasAdNetworks(boolean hasAdNetworks) {
        this.hasAdNetworks = hasAdNetworks;
    }

    public boolean isSSLRequired() {
        return isSSLRequired;
    }

    public void setSSLRequired(boolean SSLRequired) {
        isSSLRequired = SSLRequired;
    }

    @Override
    public String toString() {
          // Renders one name: value pair per line, ending with isSystemApp and no final newline;
          // the title is not included.
          return "packageName: " + packageName + "\n" +
                "isBlocked: " + isBlocked + "\n" +
                "isBlockForbidden: " + isBlockForbidden + "\n" +
                "isBlockPreferred: " + isBlockPreferred + "\n" +
                "isHasAdNetworks: " + hasAdNetworks + "\n" +
                  "isSSLRequired: " + isSSLRequired + "\n" +
                "isSystemApp: " + systemApp;
    }

}
