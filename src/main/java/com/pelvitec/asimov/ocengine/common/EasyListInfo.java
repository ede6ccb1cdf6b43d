package com.pelvitec.asimov.ocengine.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the UI sees of one filter list: active is 1 for an active list and 0 otherwise, locales
 * the language tags the list is meant for.
 */
public class EasyListInfo implements Parcelable {

	public String id;
	public String name;
	public int active;
	public String desc;
	public long lastUpdateTime;
	public String locales;

	public EasyListInfo(String id, String name, int active, String desc, long lastUpdateTime, String locales) {
		this.id = id;
		this.name = name;
		this.active = active;
		this.desc = desc;
		this.lastUpdateTime = lastUpdateTime;
		this.locales = locales;
	}

	public EasyListInfo(Parcel source) {
		id = source.readString();
		name = source.readString();
		active = source.readInt();
		desc = source.readString();
		lastUpdateTime = source.readLong();
		locales = source.readString();
	}

	public static final Parcelable.Creator<EasyListInfo> CREATOR = new Parcelable.Creator<EasyListInfo>() {

		@Override
		public EasyListInfo createFromParcel(Parcel source) {
			return new EasyListInfo(source);
		}

		@Override
		public EasyListInfo[] newArray(int size) {
			return new EasyListInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeInt(active);
		dest.writeString(desc);
		dest.writeLong(lastUpdateTime);
		dest.writeString(locales);
	}
}
