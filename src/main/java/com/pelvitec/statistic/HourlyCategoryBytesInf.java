package com.pelvitec.statistic;

/**
 * used for save the hourly bytes information of one application
 * during a period of time.
 * 
 *
 */
public class HourlyCategoryBytesInf {
	
	public String mAppName;
	public long mBytes;
	public int mNetStatus;
	public int mDataCategory;
	public long mStartTime;
	
	/**
	 * The argument order differs from the field order: the start time comes second, before bytes,
	 * so positional calls must follow it.
	 */
	public HourlyCategoryBytesInf(String mAppName,long mStartTime,long mBytes,
			int mNetStatus,int mDataCategory){
		this.mAppName=mAppName;
		this.mBytes=mBytes;
		this.mNetStatus=mNetStatus;
		this.mDataCategory=mDataCategory;
		this.mStartTime=mStartTime;
	}
}
