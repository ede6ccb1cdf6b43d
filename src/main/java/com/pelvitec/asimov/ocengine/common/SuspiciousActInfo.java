/*
 * Holds an app name and a list of string filters. Across a Parcel the list is packed whole into a
 * Bundle as a Serializable under one key. The one-argument constructor starts with an empty list.
 * getFilterList returns the stored list itself, so callers fill it in place.
 */
package com.pelvitec.asimov.ocengine.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SuspiciousActInfo implements Parcelable {

	private String appName;

	private ArrayList<String> filterList;

	public SuspiciousActInfo(String app) {
		this(app, new ArrayList<String>());
	}

	public SuspiciousActInfo(String app, ArrayList<String> list) {
		appName = app;
		filterList = list;
	}

	public String getAppName() {
		return appName;
	}

	public ArrayList<String> getFilterList() {
		return filterList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public SuspiciousActInfo(Parcel source) {
		appName = source.readString();
		Bundle obj = source.readBundle();
		// The cast is unchecked, and the key must match writeToParcel, or the list comes back
		// null.
		filterList = (ArrayList<String>) obj.getSerializable("FILTERS_KEY");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		Bundle b = new Bundle();
		b.putSerializable("FILTERS_KEY", filterList);
		dest.writeBundle(b);
	}

	public final static Parcelable.Creator<SuspiciousActInfo> CREATOR = new Creator<SuspiciousActInfo>() {

		public SuspiciousActInfo createFromParcel(Parcel source) {
			return createInfo(source);
		}

		public SuspiciousActInfo[] newArray(int size) {
			return createInfoArray(size);
		}

		public SuspiciousActInfo[] createInfoArray(int size) {
			return new SuspiciousActInfo[size];
		}

		public SuspiciousActInfo createInfo(Parcel source) {
			return new SuspiciousActInfo(source);
		}

	};

	public String toString() {
		StringBuffer sbuff = new StringBuffer();
		// "Time:" is followed directly by ",App:" because this class keeps no time value.
		sbuff.append("Time:").append(",App:").append(appName);
		// Covers a null list passed to the two-argument constructor or one missing from the
		// Bundle.
		if (filterList != null) {
			sbuff.append("[");
			for (String filter : filterList) {
				sbuff.append(filter).append(";");
			}
			sbuff.append("]");
		}
		return sbuff.toString();
	}

}
