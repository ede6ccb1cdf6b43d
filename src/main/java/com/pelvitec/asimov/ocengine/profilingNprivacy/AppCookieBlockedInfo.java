/*
 * Collects one app's per-domain cookie blocking records and parcels the list with the app name.
 * The domain map and the total block count are built together, lazily, from the list on the first
 * call to getCookieBlockedInfoMap.
 */
package com.pelvitec.asimov.ocengine.profilingNprivacy;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class AppCookieBlockedInfo implements Parcelable {
    private String appName;
	private ArrayList<CookieBlockedInfo> info;
	private int totalBlockCount = 0;
	/**
	 * Volatile so that the unlocked null check in getCookieBlockedInfoMap sees a map published by
	 * the synchronized initCBMap.
	 */
	private volatile HashMap<String, CookieBlockedInfo> mCBMap = null;

    public static final Parcelable.Creator<AppCookieBlockedInfo> CREATOR = new Parcelable.Creator<AppCookieBlockedInfo>() {
		
		@Override
		public AppCookieBlockedInfo createFromParcel(Parcel source) {
			return new AppCookieBlockedInfo(source);
		}

		@Override
		public AppCookieBlockedInfo[] newArray(int size) {
			return new AppCookieBlockedInfo[size];
		}
	};
	
	AppCookieBlockedInfo() {
		info = new ArrayList<CookieBlockedInfo>();
	}

	/**
	 * The info list and app name travel in the parcel; the total is rebuilt by initCBMap.
	 */
	private AppCookieBlockedInfo(Parcel source) {
		this.info = source.readArrayList(CookieBlockedInfo.class.getClassLoader());
		this.appName = source.readString();
	}
	
	public AppCookieBlockedInfo(String appName) {
		info = new ArrayList<CookieBlockedInfo>();
		this.appName = appName;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(info);
		dest.writeString(appName);
	}

    public String getAppName() {
        return appName;
    }

	public ArrayList<CookieBlockedInfo> getCookieBlockedInfo() {
		return info;
	}

	/**
	 * Returns the blocked info keyed by domain name, building the map
	 * (and the total block count) on first use.
	 */
	public HashMap<String, CookieBlockedInfo> getCookieBlockedInfoMap() {
		if (mCBMap == null) {
			initCBMap();
		}
		return mCBMap;
	}

	private synchronized void initCBMap() {
		// Checked again under the lock, so two first callers do not both build the map and add the
		// counts twice.
		if (mCBMap == null) {
			HashMap<String, CookieBlockedInfo> map = new HashMap<String, CookieBlockedInfo>();

			// A null or empty list yields an empty map and leaves the total at its current value.
			if (info == null || info.isEmpty()) {
				mCBMap = map;
				return;
			}

			for (CookieBlockedInfo cbi : info) {
				// A repeated domain keeps the later record in the map, yet both records' blocked
				// counts go into the total.
				map.put(cbi.getDomainName(), cbi);

				incrementTotalBlockCount(cbi.getBlockedCount());
			}
			mCBMap = map;
		}
	}

	public void incrementTotalBlockCount(int b) {
		this.totalBlockCount += b;
	}

	public int getTotalBlockCount() {
		return totalBlockCount;
	}
}
