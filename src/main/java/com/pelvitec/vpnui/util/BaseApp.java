/*
 * Describes an app by package name, title, version name, icon and system-app flag, and implements
 * Android's Parcelable by hand. writeToParcel and the Parcel constructor used by CREATOR must
 * handle the four parcelled fields in the same order: package name, title, version, then the
 * system flag as one byte. The icon is not written, so an instance read back from a parcel has a
 * null icon until setIcon is called.
 */
package com.pelvitec.vpnui.util;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvitec.client.core.Z7Shared;

public class BaseApp implements Parcelable {

    String title = "";
    String versionCode;
    String packageName;
    /**
     * Kept only in memory; writeToParcel does not include it.
     */
    transient Drawable icon= null;
    boolean systemApp;

    public BaseApp(){

    }
    /**
     * Reads in exactly the order writeToParcel writes, and any byte other than 0 counts as true.
     */
    protected BaseApp(Parcel in) {
        packageName = in.readString();
        title = in.readString();
        versionCode = in.readString();
        systemApp = in.readByte() != 0;
    }

    public BaseApp(String appPackage, String appName) {
        packageName = appPackage;
        title = appName;
    }
    public BaseApp(String appPackage, String appName, Drawable icon) {
        packageName = appPackage;
        title = appName;
        this.icon = icon;
    }
    public BaseApp(String appPackage, String appName, Drawable icon, boolean systemApp) {
        packageName = appPackage;
        title = appName;
        this.icon = icon;
        this.systemApp = systemApp;
    }
    public String getTitle(){
    	return title;
    }
    public String getPackageName(){
    	return packageName;
    }
    public Drawable getIcon(){
    	return icon;
    }
    public void setIcon(Drawable icon){
    	this.icon = icon;
    }
    /**
     * On the first call, caches the versionName from the package manager of Z7Shared.context; a
     * missing package leaves "" cached. A versionCode carried through the parcel skips the lookup.
     */
    public String getVersionCode(PackageManager packageManager) {
        if (versionCode == null) {
            String res = "";
            PackageManager pm = Z7Shared.context.getPackageManager();
            try {
                res = pm.getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            versionCode = res;
        }
        return versionCode;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(versionCode);
        // The flag goes out as a single byte, 1 or 0.
        dest.writeByte((byte) (systemApp ? 1 : 0));
    }

    public static final Creator<BaseApp> CREATOR = new Creator<BaseApp>() {
        @Override
        public BaseApp createFromParcel(Parcel in) {
            return new BaseApp(in);
        }

        @Override
        public BaseApp[] newArray(int size) {
            return new BaseApp[size];
        }
    };

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setIsSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }
}
