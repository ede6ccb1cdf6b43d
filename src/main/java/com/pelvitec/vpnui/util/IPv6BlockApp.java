/*
 * Parcelable view of one app's IPv6 blocking flag beside BaseApp's name and title, built by
 * CompleteApp.toIPv6BlockApp and read by CompleteApp's IPv6BlockApp constructor.
 */
package com.pelvitec.vpnui.util;

import android.os.Parcel;
import android.os.Parcelable;

public class IPv6BlockApp extends BaseApp implements Parcelable {
    private boolean ipv6Blocked = false;

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public IPv6BlockApp(String packageName, String title, Boolean isIPv6Blocked) {
        super(packageName, title);
        ipv6Blocked = isIPv6Blocked;
    }

    protected IPv6BlockApp(Parcel in) {
        super(in);
        // Any non-zero byte reads back as true.
        ipv6Blocked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<IPv6BlockApp> CREATOR = new IPv6BlockApp.Creator<IPv6BlockApp>() {
        public IPv6BlockApp parseParcel(Parcel in) {
            return new IPv6BlockApp(in);
        }

        public IPv6BlockApp[] allocArray(int arg1) {
            return new IPv6BlockApp[arg1];
        }

        @Override
        public IPv6BlockApp createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }

        @Override
        public IPv6BlockApp[] newArray(int i) {
            return allocArray(i);
        }
    };

    public boolean isIPv6Blocked() {
        return ipv6Blocked;
    }

    public void setIPv6Blocked(boolean status) {
        ipv6Blocked = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single flag byte follows BaseApp's fields, matching the read order of the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (ipv6Blocked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
