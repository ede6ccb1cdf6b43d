/*
 * Describes an app's profile: id, name, current version and its timestamp, the version count, the
 * first version's timestamp, and a growing list of AppProfileChangeInfo records. The public
 * constructor starts the list empty, and add appends to it. As a Parcelable, the six scalars are
 * written in order and then the whole change list goes inside a Bundle as one Serializable value.
 * The Parcel constructor reads them back in the same order. AppProfileChangeInfo is Serializable,
 * which lets the list travel this way.
 */
package com.pelvitec.asimov.ocengine.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * app profile Info
 */
public class AppProfileInfo implements Parcelable {

	private int appId;
	private String appName;
	private String currentVersion;
	private long currentVersionTimestamp;
	private int totalVersions;
	private long firstVersionTimestamp;
	private ArrayList<AppProfileChangeInfo> profileChanges;

	/**
	 * Constructor for AppProfileInfo.
	 * 
	 * @param app_id
	 * @param appName
	 * @param currentVersion
	 * @param currentVersionTimestamp
	 * @param totalVersions
	 * @param firstVersionTimestamp
	 */
	public AppProfileInfo(int app_id, String appName, String currentVersion,
			long currentVersionTimestamp, int totalVersions,
			long firstVersionTimestamp) {
		this.appId = app_id;
		this.appName = appName;
		this.currentVersion = currentVersion;
		this.currentVersionTimestamp = currentVersionTimestamp;
		this.totalVersions = totalVersions;
		this.firstVersionTimestamp = firstVersionTimestamp;
		// The list starts empty rather than null, so add can be called right after construction.
		this.profileChanges = new ArrayList<AppProfileChangeInfo>();

	}

	/**
	 * @return the appId
	 */
	public int getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	/**
	 * @return the currentVersion
	 */
	public String getCurrentVersion() {
		return currentVersion;
	}

	/**
	 * @return the firstVersionTimestamp
	 */
	public long getFirstVersionTimestamp() {
		return firstVersionTimestamp;
	}

	/**
	 * @return the totalVersions
	 */
	public int getTotalVersions() {
		return totalVersions;
	}

	/**
	 * @return the AppProfileInfo records
	 */
	public List<AppProfileChangeInfo> getProfileChanges() {
		// The live list is returned, so a caller's edits change what is parceled later.
		return this.profileChanges;
	}

	public void add(AppProfileChangeInfo info) {
		// Entries are appended with no duplicate check, even though AppProfileChangeInfo defines
		// equals.
		this.profileChanges.add(info);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AppProfileInfo> CREATOR = new Parcelable.Creator<AppProfileInfo>() {
		public AppProfileInfo createFromParcel(Parcel in) {
			return new AppProfileInfo(in);
		}

		public AppProfileInfo[] newArray(int size) {
			return new AppProfileInfo[size];
		}
	};

	/**
	 * The fields must be read in exactly the order writeToParcel writes them.
	 */
	public AppProfileInfo(Parcel source) {
		this.appId = source.readInt();
		this.appName = source.readString();
		this.currentVersion = source.readString();
		this.currentVersionTimestamp = source.readLong();
		this.totalVersions = source.readInt();
		this.firstVersionTimestamp = source.readLong();

		Bundle bd = source.readBundle();
		// An unchecked cast of the bundle entry; a missing key leaves profileChanges null, which
		// toString handles.
		profileChanges = (ArrayList<AppProfileChangeInfo>) bd
				.getSerializable("APP_PROFILE_CHANGE_INFO_KEY");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(this.appId);
		dest.writeString(this.appName);
		dest.writeString(this.currentVersion);
		dest.writeLong(this.currentVersionTimestamp);
		dest.writeInt(this.totalVersions);
		dest.writeLong(this.firstVersionTimestamp);

		Bundle bundle = new Bundle();
		bundle.putSerializable("APP_PROFILE_CHANGE_INFO_KEY",
				this.profileChanges);
		dest.writeBundle(bundle);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("AppId:").append(appId).append("AppName:")
				.append(appName).append(",").append("CVersion:")
				.append(currentVersion).append(",")
				.append("CurrentVersionTimestamp:")
				.append(currentVersionTimestamp).append(",")
				.append("TotalVersions:").append(totalVersions).append(",")
				.append("FirstVersionTimestamp:")
				.append(firstVersionTimestamp);
		if (profileChanges != null) {
			buffer.append("[");
			for (AppProfileChangeInfo ac : profileChanges) {
				// Each change's own toString begins with a comma, so one entry prints as
				// "[,host:h,port:80,...;]".
				buffer.append(ac).append(";");
			}
			buffer.append("]");
		}
		return buffer.toString();
	}
}
