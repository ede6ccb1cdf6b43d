/*
 * Lists traffic categories, each with a display name and a distinct power-of-two id so several can
 * be combined into one int mask. The id is also the parcel form: it is written as one int and
 * mapped back with valueOf(int).
 */
package com.pelvitec.asimov.ocengine.datacontrol;

import android.os.Parcel;
import android.os.Parcelable;

public enum DataCategory implements Parcelable {
	DATA_CATEGORY_ALL(1, "All Data"), 
	DATA_CATEGORY_BACKGROUND(2, "Background Data"), 
	
	DATA_CATEGORY_VIDEO(4, "Videos"), 
	DATA_CATEGORY_IMAGE(8, "Images"), 
	DATA_CATEGORY_AUDIO(16, "Audio"), 
	DATA_CATEGORY_ADS(32, "Ads"), 
	DATA_CATEGORY_APK(64, "Downloads");

	private final int id_;
	private final String name;

	DataCategory(int id, String name) {
		this.id_ = id;
		this.name = name;
	}

	public int getId() {
		return id_;
	}

	/**
	 * True only when every bit of the category id is in options: for 36 (VIDEO 4 | ADS 32), VIDEO
	 * gives 36 & 4 = 4, true, while AUDIO gives 36 & 16 = 0, false.
	 */
	public static boolean isSet(int options, DataCategory dataCategory) {
		return ((options & dataCategory.id_) == dataCategory.id_);
	}

	/**
	 * Returns null for an id with no match, such as 3.
	 */
	public static DataCategory valueOf(int id) {
		DataCategory result = null;
		for (DataCategory r : DataCategory.values()) {
			if (r.getId() == id) {
				result = r;
				break;
			}
		}
		return result;
	}
	
	public String getName() {
		return name;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.getId());
	}

	public static final Parcelable.Creator<DataCategory> CREATOR = new Parcelable.Creator<DataCategory>() {

		public DataCategory createFromParcel(Parcel source) {
			int id = source.readInt();
			return DataCategory.valueOf(id);
		}

		public DataCategory[] newArray(int size) {
			return new DataCategory[size];
		}

	};

}
