/*
 * Parcelable pair of a domain name and an int flag, held in public fields. The flag uses the
 * values of the two constants, and the pair crosses a Parcel as domain first, then flag.
 */
package com.pelvitec.asimov.ocengine.common;

import android.os.Parcel;
import android.os.Parcelable;

public class DomainSSLInfo implements Parcelable {

	public static final int OPT_ENABLED = 0;
	public static final int OPT_DISABLED = 1;

	public int sslFlag;
	public String domain;

	/**
	 * Leaves domain null and sslFlag at 0, which equals OPT_ENABLED.
	 */
	public DomainSSLInfo() {
	}

	/**
	 * Takes domain first, which is the same order the Parcel uses, though the body assigns the
	 * flag first.
	 */
	public DomainSSLInfo(String domain, int sslFlag) {
		this.sslFlag = sslFlag;
		this.domain = domain;
	}

	/**
	 * Reads domain before flag to match writeToParcel.
	 */
	public DomainSSLInfo(Parcel source) {
		domain = source.readString();
		sslFlag = source.readInt();
	}

	public static final Creator<DomainSSLInfo> CREATOR = new Creator<DomainSSLInfo>() {

		@Override
		public DomainSSLInfo createFromParcel(Parcel source) {
			return createInfo(source);
		}

		@Override
		public DomainSSLInfo[] newArray(int size) {
			return createInfoArray(size);
		}

		public DomainSSLInfo[] createInfoArray(int size) {
			return new DomainSSLInfo[size];
		}

		public DomainSSLInfo createInfo(Parcel source) {
			return new DomainSSLInfo(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(domain);
		dest.writeInt(sslFlag);
	}

}
