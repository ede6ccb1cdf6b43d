/*
 * Holds a name paired with an AdState and moves between processes as a Parcelable. The state
 * starts as Mark until setState changes it. writeToParcel writes the name and then the state's
 * ordinal, and the private Parcel constructor reads them back in that order.
 */
package com.pelvitec.asimov.ocengine.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AdCfg keeps pair info for package name and AdState.
 *
 */
public class AdCfg implements Parcelable {

	/**
	 * Constructor for AdCfg.
	 * 
	 * @param source
	 */
	private AdCfg(Parcel source) {
		name = source.readString();
		// The state is stored as its enum ordinal, so reordering AdState constants changes what an
		// existing parcel decodes to.
		state = AdState.values()[source.readInt()];
	}
	
	public AdCfg() {
	}

	private String name;
	private AdState state = AdState.Mark;

	public String getName() {
		return name;
	}

	public void setName(String packageName) {
		this.name = packageName;
	}

	@Override
	public String toString() {
		// Only the name is printed, and this is null if setName was never called.
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(state.ordinal());
	}

	public static final Parcelable.Creator<AdCfg> CREATOR = new Parcelable.Creator<AdCfg>() {

		@Override
		public AdCfg createFromParcel(Parcel source) {
			return new AdCfg(source);
		}

		@Override
		public AdCfg[] newArray(int size) {
			return new AdCfg[size];
		}

	};

	/**
	 * @return the state
	 */
	public AdState getState() {
		return state;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(AdState state) {
		this.state = state;
	}

}
