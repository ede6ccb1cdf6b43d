/*
 * Parcelable pair of an app name and a display label held in public fields. Both are written and
 * read back in name-then-label order.
 */
package com.pelvitec.asimov.ocengine.common;

import android.os.Parcel;
import android.os.Parcelable;

public class SSLAppInfo implements Parcelable {

	public String appName;
	public String appLabel;

	public SSLAppInfo(String name, String label) {
		appName = name;
		appLabel = label;
	}

	/**
	 * The order must match writeToParcel: both fields are strings, so a swap would fail silently.
	 */
	public SSLAppInfo(Parcel source) {
		appName = source.readString();
		appLabel = source.readString();
	}

	public static final Parcelable.Creator<SSLAppInfo> CREATOR = new Parcelable.Creator<SSLAppInfo>() {

		@Override
		public SSLAppInfo createFromParcel(Parcel source) {
			return createInfo(source);
		}

		@Override
		public SSLAppInfo[] newArray(int size) {
			return createInfoArray(size);
		}

		public SSLAppInfo createInfo(Parcel source) {
			return new SSLAppInfo(source);
		}

		public SSLAppInfo[] createInfoArray(int size) {
			return new SSLAppInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		dest.writeString(appLabel);
	}

}
