/*
 * Defines the hourlyCategoryBytesReport table, which holds network byte counts per app, data
 * category and network status. Rows are built from HourlyCategoryBytesInf values, and a retention
 * clause for pruning is counted in whole days.
 */
package com.pelvitec.statistic;

import android.content.ContentValues;

public class TableHourlyCategoryBytesReport {
	public static final String KEY_ID = "id";
	public static final String KEY_TIMESTAMP = "timestamp";
	public static final String KEY_NETWORK_BYTES = "network_bytes";
	public static final String KEY_APP_NAME = "app_name";
	public static final String KEY_DATA_CATEGORY = "data_category";
	public static final String KEY_NETWORK_STATUS = "net_status";
	
	/**
	 * Days kept by prune; setKeepInDays changes it for all later calls.
	 */
	private static int mKeepInDays = 31;
	
	public TableHourlyCategoryBytesReport() { 
	}
	
	public static String createTable() {
		StringBuilder sb = new StringBuilder(256);
		sb.append("CREATE TABLE ");
		sb.append(getTableName());
		sb.append("(");
		sb.append(KEY_ID).append(" INTEGER PRIMARY KEY,");
		sb.append(KEY_TIMESTAMP).append(" INTEGER,");
		sb.append(KEY_NETWORK_BYTES).append(" INTEGER, ");
		sb.append(KEY_NETWORK_STATUS).append(" INTEGER,");
		sb.append(KEY_DATA_CATEGORY).append(" INTEGER,");
		sb.append(KEY_APP_NAME).append(" TEXT");
		
		sb.append(")");
		
		return sb.toString();
	}
	
	public static String getTableName() {
		return "hourlyCategoryBytesReport";
	}
	
	public static void setKeepInDays(int days) {
		mKeepInDays = days;
	}
	
	public static ContentValues addRecord(final HourlyCategoryBytesInf inf) {
		ContentValues values = new ContentValues();
		
		values.put(KEY_NETWORK_BYTES, inf.mBytes);
		values.put(KEY_NETWORK_STATUS, inf.mNetStatus);
		values.put(KEY_DATA_CATEGORY, inf.mDataCategory);
		values.put(KEY_APP_NAME, inf.mAppName);
		// The row timestamp is the reported period's start, taken from mStartTime, and prune
		// compares that value with its cutoff.
		values.put(KEY_TIMESTAMP, inf.mStartTime);
		
		return values;
	}
	
	public static String prune() {
		long now = TimeConverter.getDayTime(System.currentTimeMillis(), false);
		// keptDay is the current day start minus mKeepInDays days, e.g. 7 days matches rows whose
		// period started before the day start one week back.
		long keptDay = now - mKeepInDays * 86400000L;
		return KEY_TIMESTAMP + "<" + keptDay;
	}
}
