package com.pelvitec.asimov.ocengine.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One app's optimization options as the screens show them: its package and whether the engine
 * filters its HTTPS traffic.
 */
public class AppOptInfo implements Parcelable {

	public String packageName;
	private boolean sslIntercept;

	public AppOptInfo(String packageName, boolean sslIntercept) {
		this.packageName = packageName;
		this.sslIntercept = sslIntercept;
	}

	private AppOptInfo(Parcel source) {
		packageName = source.readString();
		sslIntercept = source.readInt() != 0;
	}

	public boolean isSslIntercept() {
		return sslIntercept;
	}

	public static final Parcelable.Creator<AppOptInfo> CREATOR = new Parcelable.Creator<AppOptInfo>() {

		@Override
		public AppOptInfo createFromParcel(Parcel source) {
			return new AppOptInfo(source);
		}

		@Override
		public AppOptInfo[] newArray(int size) {
			return new AppOptInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeInt(sslIntercept ? 1 : 0);
	}
}
