/*
 * Records each block event as a row in the block_logs table through the engine content provider,
 * and keeps per-app, per-block-type counters in memory that a background handler batches into
 * TableBlockHistory. The lazily created singleton owns one handler on a shared looper. addBlockLog
 * inserts the row, bumps a counter and queues a flush, and flushBlockCounts re-queues itself while
 * any counter is still inside its delay window. A repeating alarm broadcast, caught by a receiver
 * registered in the constructor, posts a purge that trims the table to its newest 1000 ids, and
 * queryBlockLogs reads rows back grouped into BlockDataInfo entries.
 */
package com.pelvitec.asimov.ocengine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvitec.asimov.ocengine.common.BlockDataInfo;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.conf.ContentProviderConstants;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class TableBlockLogs implements ContentProviderConstants {

	private static final Logger logger = Logger
			.getLogger(TableBlockLogs.class);

	/**
	 * A counter is written to history only when more than this long has passed since its last
	 * write; otherwise the flush is retried after this same delay.
	 */
	private static long flushDelayMillis = TimeUnit.SECONDS.toMillis(5);
	/**
	 * The first purge fires one minute after the singleton is built, then repeats at the daily
	 * interval below.
	 */
	private static long initialPurgeDelayMillis = TimeUnit.MINUTES.toMillis(1);
	private static long purgeIntervalMillis = TimeUnit.DAYS.toMillis(1);
	private static final Uri blockLogsUri = Uri
			.parse("content://com.pelvitec.asimov.ocengine.engineContentProvider/block_logs");

	/**
	 * Volatile is required for the double-checked locking in getInstance, so other threads never
	 * see a partly built instance.
	 */
	private static volatile TableBlockLogs instance = null;

	/**
	 * Keyed by "appId_blockType", so app 12 with block type 3 uses the key "12_3".
	 */
	private ConcurrentHashMap<String, BlockCount> blockCounts = new ConcurrentHashMap<String, BlockCount>();

	private LogHandler handler;

	/**
	 * The constructor must run only once because it schedules the purge alarm and registers a
	 * receiver; the second null check inside the lock ensures this.
	 */
	public static TableBlockLogs getInstance() {
		if (instance == null) {
			synchronized (TableBlockLogs.class) {
				if (instance == null) {
					instance = new TableBlockLogs();
				}
			}
		}
		return instance;
	}

	/**
	 * Flush and purge both run on this one looper, so they never overlap each other.
	 */
	private final class LogHandler extends Handler {
		private static final int MSG_FLUSH_DATA = 1;
		private static final int MSG_PURGE_OLD_LOGS = 2;

		LogHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FLUSH_DATA:
				flushBlockCounts();
				break;
			case MSG_PURGE_OLD_LOGS:
				purgeOldBlockLogs();
				break;
			default:
				throw new IllegalArgumentException("Unknown what: " + msg.what);
			}
		}
	}

	private final class PurgeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Logger.isDebug()) {
				logger.debug("Receive PurgeOldBlockEvent");
			}
			// Posts to the handler so the delete runs on the handler thread instead of the
			// receiver's thread.
			handler.sendEmptyMessage(LogHandler.MSG_PURGE_OLD_LOGS);

		}

	}

	/**
	 * Needs Z7Shared.context to be set before the first getInstance call.
	 */
	private TableBlockLogs() {
		handler = new LogHandler(Utils.getSharedNonBlockHandlerThread()
				.getLooper());
		AlarmManager am = (AlarmManager) Z7Shared.context
				.getApplicationContext().getSystemService(
						Context.ALARM_SERVICE);
		Intent intent1 = new Intent("com.pelvitec.asimov.ocengine.PURGE_OLD_BLOCK_LOGS_TIMER");
		PendingIntent operation = PendingIntent.getBroadcast(
				Z7Shared.context.getApplicationContext(), 0, intent1, 0);

		// Clears any alarm with the same PendingIntent left from an earlier start before
		// scheduling anew.
		am.cancel(operation);
		am.setRepeating(android.app.AlarmManager.RTC,
				System.currentTimeMillis() + initialPurgeDelayMillis, purgeIntervalMillis, operation);

		IntentFilter intentFilter = new IntentFilter(
				"com.pelvitec.asimov.ocengine.PURGE_OLD_BLOCK_LOGS_TIMER");
		Z7Shared.context.registerReceiver(new PurgeReceiver(), intentFilter);
	}

	public static String createTable() {

		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS block_logs (");
		// As an INTEGER PRIMARY KEY, id grows with insertion order, which the purge relies on to
		// find the oldest rows.
		sb.append("id INTEGER PRIMARY KEY,");
		sb.append("time_stamp INTEGER,");
		sb.append("app_id INTEGER,");
		sb.append("app_name TEXT,");
		sb.append("host TEXT,");
		sb.append("data_category INTEGER, ");
		sb.append("block_type INTEGER");
		sb.append(")");
		return sb.toString();
	}

	public void addBlockLog(int appId, String appName, String host,
			int category, int blockType) {
		if (Logger.isFineTrace()) {
			logger.finetrace("addBlockLog appId=" + appId + ", appName='"
					+ appName + "', host='" + host + "', datatype="
					+ category + ", blockType=" + blockType);
		}

		ContentValues values = new ContentValues();
		values.put("time_stamp", System.currentTimeMillis());
		values.put("app_id", appId);
		values.put("app_name", appName);
		values.put("host", host);
		values.put("data_category", category);
		values.put("block_type", blockType);
		Z7Shared.context.getContentResolver().insert(blockLogsUri, values);

		String key = String.format("%d_%d", appId, blockType);
		BlockCount bs = blockCounts.get(key);
		// putIfAbsent followed by a second get makes two threads racing on a new key share the one
		// stored counter.
		if (bs == null) {
			blockCounts.putIfAbsent(key, new BlockCount(appId, blockType));
			bs = blockCounts.get(key);
		}
		// Locks the counter because the handler thread reads and zeroes it during a flush.
		synchronized (bs) {
			bs.pendingCount++;
		}

		// Keeps at most one immediate flush queued; later retries are scheduled by
		// flushBlockCounts itself.
		if (!handler.hasMessages(LogHandler.MSG_FLUSH_DATA)) {
			handler.sendEmptyMessage(LogHandler.MSG_FLUSH_DATA);
		}

	}

	/**
	 * Example: a counter created at 0 s gets an event at 1 s; the flush at 1 s sees 1 s, not over
	 * 5 s, so it schedules a retry 5 s later, and at 6 s the gap exceeds 5 s and the count is
	 * written.
	 */
	private void flushBlockCounts() {
		boolean hasPendingData = false;

		for (BlockCount bc : blockCounts.values()) {
			if (bc.pendingCount > 0) {
				if (System.currentTimeMillis() - bc.lastFlushTime > flushDelayMillis) {
					// Save it
					if (Logger.isDebug()) {
						logger.debug("Update cached block sum data to database, appid: "
								+ bc.appId
								+ ", type: "
								+ bc.blockType
								+ ", count: " + bc.pendingCount);
					}
					int count;
					// Reading and zeroing under the lock means increments made during the history
					// write are kept for the next flush.
					synchronized (bc) {
						count = bc.pendingCount;
						bc.pendingCount = 0;
					}
					TableBlockHistory.getInstance().increaseBlockCount(bc.appId,
							bc.blockType, count);
					bc.lastFlushTime = System.currentTimeMillis();
				} else {
					hasPendingData = true;
				}
			}
		}

		if (hasPendingData) {
			if (Logger.isDebug()) {
				logger.debug("Has pending data, schedule save task.");
			}
			// Removing first leaves exactly one delayed flush pending.
			handler.removeMessages(LogHandler.MSG_FLUSH_DATA);
			handler.sendEmptyMessageDelayed(LogHandler.MSG_FLUSH_DATA,
					flushDelayMillis);
		}
	}

	/**
	 * Returns the number of rows deleted, or -1 when the delete throws.
	 */
	public int removeBlockLogs(String appName) {
		if (Logger.isFineTrace()) {
			logger.finetrace("removeBlockLogs, appname:" + appName);
		}
		int count = -1;
		try {
			count = Z7Shared.context.getContentResolver().delete(blockLogsUri,
					"app_name=?", new String[] { appName });
		} catch (Exception e) {
			logger.error("removeBlockLogs, exception: " + e);
		}

		return count;
	}

	private int purgeOldBlockLogs() {
		long start = System.currentTimeMillis();
		int count = -1;
		try {
			// The subquery lists ids newest first and skips the first 1000; in SQLite, LIMIT -1
			// means no limit, so every older row is deleted. Returns -1 if the delete throws.
			count = Z7Shared.context
					.getContentResolver()
					.delete(blockLogsUri,
							" id in (SELECT id FROM block_logs ORDER BY id DESC "
									+ " LIMIT -1 OFFSET ?)",
							new String[] { String.valueOf(1000) });
		} catch (Exception e) {
			logger.error("removeBlockLogs, exception: " + e);
		}

		if (Logger.isDebug()) {
			logger.debug("purgeOldBlockLogs, delete " + count
					+ " old records. Cost "
					+ (System.currentTimeMillis() - start) + " ms");
		}

		return count;
	}

	/**
	 * The limit is appended to the sort order string; gaptime is in seconds and is compared in
	 * milliseconds.
	 */
	public List<BlockDataInfo> queryBlockLogs(long maxRecordNum, int gaptime) {
		List<BlockDataInfo> ret = new ArrayList<BlockDataInfo>();
		TreeSet<BlockDataInfo> set = new TreeSet<BlockDataInfo>(
				blockInfoComparator);
        String[] projection = new String[] {"app_name", "host", "data_category", "time_stamp"};
		Cursor cursor = null;
		try {
			cursor = Z7Shared.context.getContentResolver().query(blockLogsUri, projection, null,
	                    null, "time_stamp DESC, app_name ASC limit " + maxRecordNum);

			BlockDataInfo blockinfo = null;
			String appname = null;
			// Rows arrive newest first, and a row joins the current group when its app name
			// matches and it is within gaptime of the group's first time. With gaptime 10 and rows
			// of one app at 100000, 95000 and 88000 ms, 95000 joins because 5000 < 10000, while
			// 88000 starts a new group because 12000 is not. A row from another app always closes
			// the group.
			while (cursor != null && cursor.moveToNext()) {
				appname = cursor.getString(0);
				String host = cursor.getString(1);
				int type = cursor.getInt(2);
				long time = cursor.getLong(3);
				if (Logger.isDebug()) {
					logger.debug("queryDCBlocked app: " + appname + " host: "
							+ host + " type: " + type + " time: " + time);
				}

				// aggregation
				if (null == blockinfo) {
					blockinfo = new BlockDataInfo(time, appname);
					blockinfo.add(type, host);
				} else if (blockinfo.getAppName().equals(appname)
						&& (blockinfo.getTime() - time) < gaptime * 1000) {
					blockinfo.add(type, host);
				} else {
					// The finished group goes into the sorted set before a new one starts.
					set.add(blockinfo);

					blockinfo = new BlockDataInfo(time, appname);
					blockinfo.add(type, host);
				}
			}
			// The last group is never closed inside the loop, so it is added here.
			if (null != blockinfo) {
				set.add(blockinfo);
			}

		} catch (Exception e) {
			if (Logger.isError()) {
				logger.error("queryDCBlocked error:", e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Copies the groups in the set's order: newest first, then by app name.
		for(BlockDataInfo block: set){
			ret.add(block);
		}
		return ret;
	}

	// Newest first, then by app name; never returns 0 so equal entries are all kept
	private static Comparator<BlockDataInfo> blockInfoComparator = new Comparator<BlockDataInfo>() {
		@Override
		public int compare(BlockDataInfo lhs, BlockDataInfo rhs) {
			return compareBlockDataInfo(lhs, rhs);
		}
	};

	private static int compareBlockDataInfo(BlockDataInfo lhs, BlockDataInfo rhs) {

		 if (lhs.getTime() > rhs.getTime()) {
			return -1;
		 } else if (lhs.getTime() < rhs.getTime()) {
			return 1;
		 }

		// When times are equal, app names are in ascending order, and a tie on name puts lhs after
		// rhs.
		if (lhs.getAppName().compareTo(rhs.getAppName()) < 0) {
			return -1;
		} else {
			return 1;
		}
	}

	/**
	 * The mutable counter for one app and block type, shared between callers of addBlockLog and
	 * the handler thread.
	 */
	static class BlockCount {
		int appId;
		int blockType;

		int pendingCount;
		/**
		 * Set at creation, so a new counter is first written only after the flush delay has
		 * passed.
		 */
		long lastFlushTime;

		public BlockCount(int appId, int blockType) {
			this.appId = appId;
			this.blockType = blockType;
			this.lastFlushTime = System.currentTimeMillis();
		}

	}

}
