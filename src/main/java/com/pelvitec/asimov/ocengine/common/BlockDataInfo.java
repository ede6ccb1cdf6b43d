/*
 * Records one time value and one app name together with a list of BlockObjectInfo entries. The
 * list is either passed in whole or built up one add call at a time. Across a Parcel the list
 * travels inside a Bundle as a Serializable under one key, so it is written and read whole. The
 * reading constructor follows the write order: time, then name, then the Bundle.
 */
package com.pelvitec.asimov.ocengine.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BlockDataInfo implements Parcelable{
	
	private long time ;
	
	private String appName;
	
	private ArrayList<BlockObjectInfo> objInfoList ;
	
	
	/**
	 * Starts with an empty list so add can be called straight away.
	 */
	public BlockDataInfo(long t, String app){
		this(t,app,new ArrayList<BlockObjectInfo>());
	}
	
	/**
	 * The list is stored as given, and getBlockedObjList returns that same reference, so changes
	 * made through either one are seen by this object.
	 */
	public BlockDataInfo(long t, String app, ArrayList<BlockObjectInfo> list){
		time = t;
		appName = app;
		objInfoList = list;
	}
	
	public long getTime() {
		return time;
	}

	public String getAppName() {
		return appName;
	}

	public ArrayList<BlockObjectInfo> getBlockedObjList() {
		return objInfoList;
	}
	
	public void add(int type, String host){
		objInfoList.add(new BlockObjectInfo(type,host));
	}
	

	@Override
	public int describeContents() {
		return 0;
	}
	
	public BlockDataInfo(Parcel source) {
		time = source.readLong();
		appName = source.readString();
		Bundle obj = source.readBundle();
		// The cast is unchecked, and the key must match the one used in writeToParcel, or the list
		// comes back null.
		objInfoList = (ArrayList<BlockObjectInfo>) obj.getSerializable("BLOCK_OBJECT_INFO_KEY");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(time);
		dest.writeString(appName);
		Bundle b = new Bundle();
		b.putSerializable("BLOCK_OBJECT_INFO_KEY", objInfoList);
		dest.writeBundle(b);
	}
	
	public final static  Parcelable.Creator<BlockDataInfo> CREATOR = new Creator<BlockDataInfo>(){
		
		 public BlockDataInfo createFromParcel(Parcel source){
			 return createInfo(source);
		 }
		
		public BlockDataInfo[] newArray(int size){
			return createInfoArray(size);
		}
		
		public BlockDataInfo[] createInfoArray(int size){
			return new BlockDataInfo[size];
		}
		
		public BlockDataInfo createInfo(Parcel source){
			return new BlockDataInfo(source);
		}
		
	};
	
	public String toString() {
		StringBuffer sbuff = new StringBuffer();
		sbuff.append("Time:").append(time);
		sbuff.append(",App:").append(appName);
		// Covers a null list passed to the three-argument constructor or one not found in the
		// Bundle.
		if (objInfoList!= null){
			sbuff.append("[");
			for(BlockObjectInfo objInfo:objInfoList){
				sbuff.append(objInfo).append(";");
			}
			sbuff.append("]");
		}
		return sbuff.toString();
	}
	

}
