/*
 * Carries one host's profile for an app: the host name, data category, protocol flags, byte count
 * and a list of port strings. It crosses processes as a Parcelable. The four scalars are written
 * in order, and the port list goes inside a Bundle as a Serializable under a fixed key. The Parcel
 * constructor reads them back the same way.
 */
package com.pelvitec.asimov.ocengine.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * app host profile info
 */
public class AppHostProfileInfo implements Parcelable {

	private String mHost;
	private int mDataCategory;
	private int mProtocols;
	private int mBytes;
	private ArrayList<String> mPorts;

	public AppHostProfileInfo(String host, int dataCategory, int protocols,
			int bytes, ArrayList<String> arrayList) {
		this.mHost = host;
		this.mDataCategory = dataCategory;
		this.mProtocols = protocols;
		this.mBytes = bytes;
		// The caller's list is kept as it is, so getPortsLists returns that same list.
		this.mPorts = arrayList;
	}

	public String getHost() {
		return this.mHost;
	}

	public int getDataCategory() {
		return this.mDataCategory;
	}

	public int getProtocols() {
		return this.mProtocols;
	}

	public int getBytes() {
		return this.mBytes;
	}

	public List<String> getPortsLists() {
		return this.mPorts;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AppHostProfileInfo> CREATOR = new Parcelable.Creator<AppHostProfileInfo>() {
		public AppHostProfileInfo createFromParcel(Parcel in) {
			return new AppHostProfileInfo(in);
		}

		public AppHostProfileInfo[] newArray(int size) {
			return new AppHostProfileInfo[size];
		}
	};

	public AppHostProfileInfo(Parcel source) {
		mHost = source.readString();
		mDataCategory = source.readInt();
		mProtocols = source.readInt();
		mBytes = source.readInt();

		Bundle bd = source.readBundle();
		// The key must match the one used in writeToParcel; a missing entry leaves mPorts null.
		mPorts = (ArrayList<String>) bd
				.getSerializable("APP_HOST_PROFILE_INFO_KEY");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mHost);
		dest.writeInt(mDataCategory);
		dest.writeInt(mProtocols);
		dest.writeInt(mBytes);
		Bundle bundle = new Bundle();
		bundle.putSerializable("APP_HOST_PROFILE_INFO_KEY", mPorts);
		dest.writeBundle(bundle);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("mHost:").append(mHost).append(",")
				.append("mDataCategory:").append(mDataCategory).append(",")
				.append("mProtocols:").append(mProtocols).append(",")
				.append("mBytes:").append(mBytes);
		// Ports are printed only when the list exists, each followed by ';'. Example: ports 80 and
		// 443 give "[80;443;]".
		if (mPorts != null) {
			buffer.append("[");
			for (String p : mPorts) {
				buffer.append(p).append(";");
			}
			buffer.append("]");
		}
		return buffer.toString();
	}
}
