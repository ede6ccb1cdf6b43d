/*
 * Groups per-app traffic for one DataCategory and keeps a combined entry under the app name "all".
 * Each addBytes call updates the named app's AppTrafficInfo and then repeats itself for "all", so
 * that entry collects every byte added under any name, per network type. The parcel form writes
 * the category id as an int and then a Bundle carrying the whole app map. The Parcel constructor
 * reads them back in that same order.
 */
package com.pelvitec.asimov.ocengine.datacontrol;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class CategoryTrafficInfo implements Parcelable {
	public static final String ALL_APP_NAME = "all";
	private DataCategory category;
	private HashMap<String,AppTrafficInfo> appTrafficMap;
	private static final String AppTraffic_Map_Key = "appBytesKey";
	
	public static final Parcelable.Creator<CategoryTrafficInfo> CREATOR = new Parcelable.Creator<CategoryTrafficInfo>() {
		@Override
		public CategoryTrafficInfo createFromParcel(Parcel in) {
			return new CategoryTrafficInfo(in);
		}

		@Override
		public CategoryTrafficInfo[] newArray(int size) {
			return new CategoryTrafficInfo[size];
		}
	};

	public CategoryTrafficInfo(DataCategory categoryIn) {
		category = categoryIn;
		appTrafficMap = new HashMap<String,AppTrafficInfo>();
	}
	public void addBytes(String appNameIn, AppTrafficInfo.NetworkType type, long b) {
		AppTrafficInfo appTraffic = appTrafficMap.get(appNameIn);
		if (appTraffic == null) {
			appTraffic = new AppTrafficInfo();
			appTrafficMap.put(appNameIn, appTraffic);
		}
		appTraffic.addBytes(type, b);
		// The repeat call is skipped for "all" itself, which ends the recursion and counts each
		// byte once there: adding 100 WIFI bytes to "x" and then 50 to "y" leaves "all" at 150.
		if (!ALL_APP_NAME.equals(appNameIn)) {
			addBytes(ALL_APP_NAME, type, b);
		} 
	}
	
	public CategoryTrafficInfo(Parcel in) {
		category = DataCategory.valueOf(in.readInt());
	
		Bundle bundle = in.readBundle();
		appTrafficMap = (HashMap<String,AppTrafficInfo>) bundle.getSerializable(AppTraffic_Map_Key);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(category.getId());
		
		Bundle bundle = new Bundle();
		bundle.putSerializable(AppTraffic_Map_Key, appTrafficMap);
		dest.writeBundle(bundle);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("category name: ").append(category).append(",");
		for (String app : appTrafficMap.keySet()) {
			sb.append(app).append(":").append(appTrafficMap.get(app));
		}
		return sb.toString();
	}


	public DataCategory getCategory() {
		return category;
	}

	public Map<String,AppTrafficInfo> getAppBytesMap() {
		return appTrafficMap;
	}
	/**
	 * Returns null until the first addBytes call creates the entry.
	 */
	public AppTrafficInfo getAllAppBytes() {
		return appTrafficMap.get(ALL_APP_NAME);
	}
	public String getCategoryName() {
		return category.getName();
	}
}
