/*
 * Defines the eventlog table of idle-status events, turns an EventLogT into column values and
 * builds a retention clause for pruning. mKeepInDays sets how many days prune keeps, and
 * setKeepInDays can change it at any time.
 */
package com.pelvitec.statistic;

import android.content.ContentValues;

import com.pelvitec.statistic.StatisticDBAPI.EventLogT;

public class TableEventLog {
	public static final String KEY_ID = "id";
	public static final String KEY_TIME_STAMP = "time_stamp";
	public static final String KEY_EVENT_ID = "event";
	public static final String KEY_STATUS = "status";
	public static final String KEY_CONNIDLE = "conn_idle";
	public static final String KEY_IDLE = "idle";
	/**
	 * A static value shared by all callers, read each time prune builds its clause.
	 */
	private static int mKeepInDays = 31;

	public TableEventLog() {
	}

	public static String createTable() {
		StringBuilder sb = new StringBuilder(256);
		sb.append("CREATE TABLE ");
		sb.append(getTableName());
		sb.append("(");
		sb.append(KEY_ID).append(" INTEGER PRIMARY KEY,");
		sb.append(KEY_TIME_STAMP).append(" INTEGER,");
		sb.append(KEY_EVENT_ID).append(" INTEGER,");
		sb.append(KEY_STATUS).append(" INTEGER,");
		sb.append(KEY_CONNIDLE).append(" INTEGER,");
		sb.append(KEY_IDLE).append(" INTEGER");
		sb.append(")");

		return sb.toString();
	}

	public static String getTableName() {
		return "eventlog";
	}

	public static void setKeepInDays(int keepInDays) {
		mKeepInDays = keepInDays;
	}

	public static ContentValues addRecord(EventLogT logging) {
		ContentValues values = new ContentValues();

		values.put(KEY_TIME_STAMP, logging.timestamp);
		values.put(KEY_EVENT_ID, logging.eventId);
		values.put(KEY_STATUS, logging.bOn);
		// Idle states are stored as enum ordinals, so reordering the Status enum changes the
		// meaning of stored rows.
		values.put(KEY_CONNIDLE, logging.connIdle.ordinal());
		values.put(KEY_IDLE, logging.idle.ordinal());

		return values;
	}

	public static String prune() {
		long now = TimeConverter.getDayTime(System.currentTimeMillis(), false);
		// The cutoff counts back from the day start given by TimeConverter, e.g. 31 days is 31 ×
		// 86400000 = 2678400000 ms; the long literal keeps the product from overflowing int.
		long keptDay = now - mKeepInDays * 86400000L;
		return KEY_TIME_STAMP + "<" + keptDay;
	}
}
