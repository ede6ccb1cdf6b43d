/*
 * Carries an app name with a count and a last-time value across processes as a Parcelable. It
 * orders instances by count so that sorting puts the largest count first. The Parcel constructor
 * reads the fields in the order writeToParcel writes them: name, count, then time.
 */
package com.pelvitec.asimov.ocengine.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class BlockDataCountInfo implements Parcelable , Comparable<BlockDataCountInfo>{
	
	
	

	private String appName = "";
	private long count = 0;
	private long lastTime = 0;

	public static final Parcelable.Creator<BlockDataCountInfo> CREATOR = new Parcelable.Creator<BlockDataCountInfo>() {

		@Override
		public BlockDataCountInfo createFromParcel(Parcel source) {
			return createInfo(source);
		}

		@Override
		public BlockDataCountInfo[] newArray(int size) {
			return createInfoArray(size);
		}

		public BlockDataCountInfo[] createInfoArray(int size) {
			return new BlockDataCountInfo[size];
		}

		public BlockDataCountInfo createInfo(Parcel source) {
			return new BlockDataCountInfo(source);
		}
	};

	/**
	 * Must read in exactly the order writeToParcel writes, or the two longs land in the wrong
	 * fields.
	 */
	protected BlockDataCountInfo(Parcel in) {
		appName = in.readString();
		count = in.readLong();
		lastTime = in.readLong();
	}
	
	
	public BlockDataCountInfo(String app, long cnt , long lT ){
		appName = app;
		count = cnt;
		lastTime = lT;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		dest.writeLong(count);
		dest.writeLong(lastTime);
	}

	public String getAppName() {
		return appName;
	}

	public long getCount() {
		return count;
	}

	@Override
	public int compareTo(@NonNull BlockDataCountInfo another) {
		// Orders by count, largest first: a count of 5 against 9 returns 1, so 9 sorts ahead of 5,
		// and equal counts return 0. It compares the values rather than subtracting them, so a
		// long difference never has to be narrowed to int.
		return (count < another.count)?1:((count > another.count)?-1:0);
	}

	public long getLastTime() {
		return lastTime;
	}
	
	

}
