/*
 * Defines the hourlyreport table of per-app used and saved minutes for a report period, turns an
 * AppTimeSavedDetail into a row and builds a retention clause for pruning.
 */
package com.pelvitec.statistic;

import android.content.ContentValues;

import com.pelvitec.asimov.ocengine.common.AppTimeSavedDetail;

public class TableHourlyReport {
	public static final String KEY_ID = "id";
	public static final String KEY_TIMESTAMP = "timestamp";//this timestamp is report generated time
	public static final String KEY_PACKAGE = "package";
	
	public static final String KEY_USED_MIN = "used_min";
	public static final String KEY_SAVED_MIN = "saved_min";
	
	//the period of the data
	public static final String KEY_START_TIME = "start_time";
	public static final String KEY_END_TIME = "end_time";
	
	/**
	 * Days kept by prune; it is static, so setKeepInDays affects every later prune call.
	 */
	private static int mKeepInDays = 31;

	public TableHourlyReport() {
	}

	public static String createTable() {
		StringBuilder sb = new StringBuilder(256);
		sb.append("CREATE TABLE ");
		sb.append(getTableName());
		sb.append("(");
		sb.append(KEY_ID).append(" INTEGER PRIMARY KEY,");
		sb.append(KEY_TIMESTAMP).append(" INTEGER,");
		sb.append(KEY_PACKAGE).append(" TEXT,");
		sb.append(KEY_USED_MIN).append(" INTEGER,");
		sb.append(KEY_SAVED_MIN).append(" INTEGER,");
		sb.append(KEY_START_TIME).append(" INTEGER,");
		sb.append(KEY_END_TIME).append(" INTEGER");
		sb.append(")");

		return sb.toString();
	}

	public static String getTableName() {
		return "hourlyreport";
	}
	
	public static void setKeepInDays(int days) {
		mKeepInDays = days;
	}

	/**
	 * start_time and end_time come from the detail, while timestamp is the moment this row's
	 * values are built, not part of the period.
	 */
	public static ContentValues addRecord(AppTimeSavedDetail detail) {
		ContentValues values = new ContentValues();
		
		values.put(KEY_PACKAGE, detail.packageName);
		values.put(KEY_USED_MIN, detail.TotalUsedMinutes);
		values.put(KEY_SAVED_MIN, detail.TotalSavedMinutes);
		values.put(KEY_START_TIME, detail.startTime);
		values.put(KEY_END_TIME, detail.endTime);
		values.put(KEY_TIMESTAMP, System.currentTimeMillis());
		
		return values;
	}
	
	/**
	 * Prunes by end_time rather than by the generation timestamp, so a row stays until its period
	 * ended more than mKeepInDays days before today's day start; 31 days gives a cutoff 2678400000
	 * ms before that start.
	 */
	public static String prune() {
		long now = TimeConverter.getDayTime(System.currentTimeMillis(), false);
		long keptDay = now - mKeepInDays * 86400000L;
		return KEY_END_TIME + "<" + keptDay;
	}
}
