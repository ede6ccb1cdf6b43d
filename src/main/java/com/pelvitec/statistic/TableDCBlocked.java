package com.pelvitec.statistic;

import android.content.ContentValues;

/**
 * Builds SQL text and ContentValues for the dcBlocked table; it runs no statement itself.
 */
public class TableDCBlocked {

	public static final String KEY_ID = "id";

	public static final String KEY_TIME_STAMP = "time_stamp";

	public static final String KEY_APP_ID = "app_id";

	public static final String KEY_APP_NAME = "app_name";

	public static final String KEY_HOST = "host";

	public static final String KEY_DATA_CATEGORY = "data_category";

	/**
	 * create dcBlocked table
	 * 
	 * @return the create table statement
	 */
	public static String createTable() {
		StringBuilder sb = new StringBuilder();

		sb.append("CREATE TABLE ").append(getTableName()).append("(");
		// INTEGER PRIMARY KEY aliases the rowid, so SQLite assigns id when addRecord leaves it
		// out.
		sb.append(KEY_ID).append(" INTEGER PRIMARY KEY,");
		sb.append(KEY_TIME_STAMP).append(" INTEGER,");
		sb.append(KEY_APP_ID).append(" INTEGER,");
		sb.append(KEY_APP_NAME).append(" TEXT,");
		sb.append(KEY_HOST).append(" TEXT,");
		sb.append(KEY_DATA_CATEGORY).append(" INTEGER)");

		return sb.toString();
	}

	/**
	 * drop dcBlocked table
	 * 
	 * @return the drop table statement
	 */
	public static String dropTable() {
		StringBuilder sb = new StringBuilder();
		// IF EXISTS makes the drop a no-op when the table is absent.
		sb.append("DROP TABLE IF EXISTS ").append(getTableName());
		return sb.toString();
	}

	/**
	 * get the table name, when reference to this table, this method must be
	 * called
	 * 
	 * @return the table name
	 */
	public static String getTableName() {
		return "dcBlocked";
	}

	/**
	 * build the content values of a dcBlocked record
	 * 
	 * @param cookieBlockedData
	 * @return the content values to insert
	 */
	public static ContentValues addRecord(StatisticDBAPI.DCBlockedT cookieBlockedData) {
		ContentValues values = new ContentValues();
		values.put(KEY_TIME_STAMP, cookieBlockedData.timeStamp);
		values.put(KEY_APP_ID, cookieBlockedData.dataCategory);
		values.put(KEY_APP_NAME, cookieBlockedData.appName);
		values.put(KEY_HOST, cookieBlockedData.host);
		values.put(KEY_DATA_CATEGORY, cookieBlockedData.count);
		return values;
	}

	/**
	 * where clause selecting records by app package name
	 * 
	 * @return the where clause
	 */
	public static String removeRecordWithAppName() {
		StringBuilder sb = new StringBuilder();
		// Placeholder only; the caller passes the app name as the selection argument.
		sb.append(KEY_APP_NAME).append("=?");
		return sb.toString();
	}

	/**
	 * based on time stamp, delete record from the table dcBlocked
	 * 
	 * @param timeStamp
	 * @return the where clause
	 */
	public static String prune(long timeStamp) {
		StringBuilder sb = new StringBuilder();
		// Strict less-than keeps rows stamped exactly at the cutoff: prune(1000) gives
		// "time_stamp<1000".
		sb.append(KEY_TIME_STAMP).append("<").append(timeStamp);
		return sb.toString();
	}
}
