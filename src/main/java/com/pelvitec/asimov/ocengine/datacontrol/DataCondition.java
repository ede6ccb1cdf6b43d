package com.pelvitec.asimov.ocengine.datacontrol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Ids are single bits, so conditions OR together into the per-category mask stored by
 * CategoryTrafficSetting.
 */
public enum DataCondition implements Parcelable {

	PLAN_HIGH(1),
	PLAN_LOW(2),
	DAILY_LIMIT(4),
	ROAMING(8);

	private final int id_;

	DataCondition(int id) {
		this.id_ = id;
	}

	public int getId() {
		return id_;
	}

	/**
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.getId());
	}

	/**
	 * Static creator for construction from a {@link Parcel}
	 */
	public static final Parcelable.Creator<DataCondition> CREATOR = new Parcelable.Creator<DataCondition>() {

		/**
		 * create a DataCondition from a {@link Parcel}
		 * 
		 * @param source
		 *            {@link Parcel} to read from
		 * @return a DataCondition read from the parcel
		 */
		public DataCondition createFromParcel(Parcel source) {
			int id = source.readInt();
			// An unknown id yields null.
			return DataCondition.valueOf(id);
		}

		/**
		 * new array creator.
		 * 
		 * @param size
		 *            number of conditions in array.
		 * @return array to store conditions.
		 */
		public DataCondition[] newArray(int size) {
			return new DataCondition[size];
		}

	};

	/**
	 * Retrieve an enum's value from its int identifier.
	 * 
	 * @param id
	 *            identifier to use.
	 * @return the condition related to the identifier, or null if none matches.
	 */
	public static DataCondition valueOf(int id) {
		DataCondition result = null;
		for (DataCondition r : DataCondition.values()) {
			if (r.getId() == id) {
				result = r;
				break;
			}
		}
		return result;
	}

	/**
	 * For example, options 6 (2|4) sets PLAN_LOW and DAILY_LIMIT but not PLAN_HIGH.
	 */
	public static boolean isSet(int options, DataCondition c) {
		return (options & c.id_) == c.id_;
	}
}
