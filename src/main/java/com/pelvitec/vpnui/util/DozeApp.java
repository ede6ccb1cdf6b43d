package com.pelvitec.vpnui.util;

import android.os.Parcel;
import android.os.Parcelable;

public class DozeApp extends BaseApp implements Parcelable {
    //doze
    private boolean blockedMobileDoze = true;
    private boolean blockedWifiDoze = true;


    public DozeApp(String packageName, String title) {
        super(packageName, title);
    }

    public DozeApp(String packageName, String title, boolean blockedMobileDoze, boolean blockedWifiDoze) {
        super(packageName, title);
        this.blockedMobileDoze = blockedMobileDoze;
        this.blockedWifiDoze = blockedWifiDoze;
    }

    /**
     * BaseApp's fields come first, then the mobile and wifi bytes in writeToParcel's order; any
     * non-zero byte means true.
     */
    protected DozeApp(Parcel in) {
        super(in);
        blockedMobileDoze = in.readByte() != 0;
        blockedWifiDoze = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (blockedMobileDoze ? 1 : 0));
        dest.writeByte((byte) (blockedWifiDoze ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The creator forwards to parseParcel and allocArray, which call the Parcel constructor and
     * size a new array.
     */
    public static final Parcelable.Creator<DozeApp> CREATOR = new DozeApp.Creator<DozeApp>() {
        public DozeApp parseParcel(Parcel in) {
            return new DozeApp(in);
        }

        public DozeApp[] allocArray(int arg1) {
            return new DozeApp[arg1];
        }

        @Override
        public DozeApp createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }

        @Override
        public DozeApp[] newArray(int i) {
            return allocArray(i);
        }
    };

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
}
