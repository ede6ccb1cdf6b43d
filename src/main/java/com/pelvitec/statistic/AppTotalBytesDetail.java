package com.pelvitec.statistic;

/**
 * used for save the total bytes information for every
 * app during a period of time.
 * 
 *
 */
public class AppTotalBytesDetail{
	
	public String packageName;
	public String uid;
	public int appBytes;
	
	/**
	 * Plain holder for one app's byte total; the uid is kept as a string, not a number.
	 */
	public AppTotalBytesDetail(String packageName,String uid,int appBytes){
		this.packageName=packageName;
		this.uid=uid;
		this.appBytes=appBytes;	
	}

}
