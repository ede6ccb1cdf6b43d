/*
 * Mutable Parcelable record of an app's package name, title, block count, type number and a
 * blocked flag. The constructor leaves the flag false, and only setBlocked changes it. In the
 * Parcel the fields go in the order package, title, count, type, flag, and the Parcel constructor
 * reads them back in that same order.
 */
package com.pelvitec.asimov.ocengine.common;

import android.os.Parcel;
import android.os.Parcelable;

public class BlockedApp implements Parcelable {

	private String appTitle;
	private String packageName;
	private int blockCount;
	private int type;

	/**
	 * Not a constructor argument, so it stays false until setBlocked is called, yet it is still
	 * carried through the Parcel.
	 */
	private boolean blocked = false;

	public BlockedApp(String pkgName, String title, int count, int intType) {
		packageName = pkgName;
		appTitle = title;
		blockCount = count;
		type = intType;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getBlockCount() {
		return blockCount;
	}

	public void setBlockCount(int blockCount) {
		this.blockCount = blockCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public static final Parcelable.Creator<BlockedApp> CREATOR = new Parcelable.Creator<BlockedApp>() {

		@Override
		public BlockedApp createFromParcel(Parcel source) {
			return createInfo(source);
		}

		@Override
		public BlockedApp[] newArray(int size) {
			return createInfoArray(size);
		}

		public BlockedApp[] createInfoArray(int size) {
			return new BlockedApp[size];
		}

		public BlockedApp createInfo(Parcel source) {
			return new BlockedApp(source);
		}
	};

	protected BlockedApp(Parcel in) {
		packageName = in.readString();
		appTitle = in.readString();
		blockCount = in.readInt();
		type = in.readInt();
		// The flag travels as one byte, and any non-zero byte reads as true.
		blocked = in.readByte() != 0x00;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(appTitle);
		dest.writeInt(blockCount);
		dest.writeInt(type);
		// Written as 1 or 0, since the read side only tests for non-zero.
		dest.writeByte((byte) (blocked ? 0x01 : 0x00));
	}

}
