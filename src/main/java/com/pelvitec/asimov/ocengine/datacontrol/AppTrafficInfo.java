/*
 * Keeps a running byte count per network type for one app and can pass it through an Android
 * Parcel. Counts live in one map keyed by NetworkType: addBytes adds to a count, resetBytes
 * overwrites it, and getBytes reads it, treating a missing type as zero. The parcel form is a
 * Bundle holding that map as one serializable value, and the Parcel constructor reads it back.
 */
package com.pelvitec.asimov.ocengine.datacontrol;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class AppTrafficInfo implements Parcelable {
	private static final String NetworkBytes_Map_Key = "appBytesKey";

	public static final Parcelable.Creator<AppTrafficInfo> CREATOR = new Parcelable.Creator<AppTrafficInfo>() {
		@Override
		public AppTrafficInfo createFromParcel(Parcel in) {
			return new AppTrafficInfo(in);
		}

		@Override
		public AppTrafficInfo[] newArray(int size) {
			return new AppTrafficInfo[size];
		}
	};
	public enum NetworkType {
		WIFI (0), 
		MOBILE (1), 
		ROAMING (2);
		private int mValue;
		NetworkType(int nValue) {
			mValue = nValue;
		}
		public int getValue() { return mValue; } 
		/**
		 * Any value other than 0 or 2 maps to MOBILE, so 1, -1 and 5 all give MOBILE.
		 */
		public static NetworkType getNetworkType(int value) {
			NetworkType type = MOBILE;
			if (value == 0)
				type = WIFI;
			else if (value == 2)
				type = ROAMING;
			return type;
		}
	};
	private HashMap<NetworkType, Long> networkBytes;

	public AppTrafficInfo() {
		networkBytes = new HashMap<NetworkType, Long>();
	}
	public void resetBytes(NetworkType type, long b) {
		networkBytes.put(type, b);
	}
	/**
	 * Starts a type at b when it has no count yet and otherwise adds to it, so adding 100 and then
	 * 50 to WIFI leaves 150.
	 */
	public void addBytes(NetworkType type, long b) {
		Long l = networkBytes.get(type);
		if (l == null) {
			networkBytes.put(type, b);
		} else {
			networkBytes.put(type,  l+b);
		}
	}
	public long getBytes(NetworkType type) {
		return networkBytes.get(type) == null ? 0L : networkBytes.get(type);
	}
	
	public AppTrafficInfo(Parcel in) {
		Bundle bundle = in.readBundle();
		networkBytes = (HashMap<NetworkType, Long> ) bundle.getSerializable(NetworkBytes_Map_Key);
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(NetworkBytes_Map_Key, networkBytes);
		dest.writeBundle(bundle);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (NetworkType t : networkBytes.keySet()) {
			sb.append(t).append(":").append(networkBytes.get(t)).append(" ");
		}
		return sb.toString();
	}
}
