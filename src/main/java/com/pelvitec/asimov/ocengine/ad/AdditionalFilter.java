package com.pelvitec.asimov.ocengine.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One user filter rule (the additional list or the white list) and whether it is enabled.
 */
public class AdditionalFilter implements Parcelable {

	private String content;
	private boolean enabled;

	public AdditionalFilter() {
	}

	public AdditionalFilter(Parcel source) {
		content = source.readString();
		enabled = source.readInt() != 0;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public static final Parcelable.Creator<AdditionalFilter> CREATOR = new Parcelable.Creator<AdditionalFilter>() {

		@Override
		public AdditionalFilter createFromParcel(Parcel source) {
			return new AdditionalFilter(source);
		}

		@Override
		public AdditionalFilter[] newArray(int size) {
			return new AdditionalFilter[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeInt(enabled ? 1 : 0);
	}
}
