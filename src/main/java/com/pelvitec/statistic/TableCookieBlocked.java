/*
 * Builds the SQL text and ContentValues for the cookieBlocked table, which stores one row per
 * CookieBlockedT record: an integer key, a timestamp, a uid and four text fields. createTable and
 * dropTable return statements for the caller to run, addRecord maps a record to column values, and
 * prune returns a WHERE clause.
 */
package com.pelvitec.statistic;

import android.content.ContentValues;

import com.pelvitec.statistic.StatisticDBAPI.CookieBlockedT;

public class TableCookieBlocked {
	public static final String KEY_ID = "id";
	public static final String KEY_TIME_STAMP = "time_stamp";	
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_APP_NAME = "app_name";
	public static final String KEY_HOST = "host";
	public static final String KEY_DOMAIN = "domain";
	public static final String KEY_MATCH = "match";
	
	public TableCookieBlocked() {}
	
	public static String createTable() {
		StringBuilder sb = new StringBuilder(256);
		sb.append("CREATE TABLE ");
		sb.append(getTableName());
		sb.append("(");
		// addRecord does not set id; as an INTEGER PRIMARY KEY, SQLite assigns it a row id on
		// insert.
		sb.append(KEY_ID).append(" INTEGER PRIMARY KEY,");
		sb.append(KEY_TIME_STAMP).append(" INTEGER,");
		sb.append(KEY_APP_ID).append(" INTEGER,");
		sb.append(KEY_APP_NAME).append(" TEXT,");
		sb.append(KEY_HOST).append(" TEXT,");
		sb.append(KEY_DOMAIN).append(" TEXT,");
		sb.append(KEY_MATCH).append(" TEXT");
		sb.append(")");
		
		return sb.toString();
	}

	public static String dropTable() {
		StringBuilder sb = new StringBuilder(32);
		
		sb.append("DROP TABLE IF EXISTS ");
		sb.append(getTableName());
		
		return sb.toString();
	}	
	
	public static String getTableName() {
		return "cookieBlocked";
	}
	
	public static ContentValues addRecord(CookieBlockedT block) {
		ContentValues values = new ContentValues();
		values.put(KEY_TIME_STAMP, block.timestamp);
		values.put(KEY_APP_ID, block.app_id);
		values.put(KEY_APP_NAME, block.app_name);
		values.put(KEY_HOST, block.host);
		values.put(KEY_DOMAIN, block.domain);
		values.put(KEY_MATCH, block.match);
		
		return values;
	}
	
	/**
	 * Unlike the other tables here, the cutoff comes from the caller: until 5000 yields
	 * time_stamp<5000, which matches only rows strictly older than it.
	 */
	public static String prune(long until) {
		return KEY_TIME_STAMP + "<" + until;
	}
}
