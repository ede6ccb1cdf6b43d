/*
 * Reads and writes per-package firewall and packet-block settings through the engine's content
 * provider, matching rows by package name. Firewall values (display label, disable time, initial
 * mobile and wifi block flags) live at the firewall URI. Block flags live at the packet-block URI,
 * where a numeric block type picks the column through blockColumnName, and uids of blocked apps
 * come from a separate uids URI. Every call goes through the shared context's content resolver.
 * Exceptions raised here are logged and swallowed, so setters report nothing back to callers.
 */
package com.pelvitec.proxy;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.conf.AppPackageBase;
import com.pelvitec.conf.PacketBlockConstants;
import com.pelvitec.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AppPackageProvider extends AppPackageBase implements PacketBlockConstants {
	private final static Logger logger = Logger.getLogger(AppPackageProvider.class);
	private static volatile AppPackageProvider instance = null;

	private final static Uri blockUri = Uri.parse("content://com.pelvitec.asimov.ocengine.engineContentProvider/pktblock");
	private final static Uri blockUidsUri = Uri.parse("content://com.pelvitec.asimov.ocengine.engineContentProvider/pktblock/uids");
	private final static Uri firewallUri = Uri.parse("content://com.pelvitec.asimov.ocengine.engineContentProvider/firewall");

	private AppPackageProvider() {
	}

	/**
	 * This is double-checked locking. The volatile field lets callers skip the lock once the
	 * instance is published, and the second null check inside the lock stops two threads that both
	 * saw null from each creating an instance.
	 */
	public static AppPackageProvider getInstance() {
		if (instance == null) {
			synchronized (AppPackageProvider.class) {
				if (instance == null) {
					instance = new AppPackageProvider();
				}
			}
		}
		return instance;
	}

	public String getAppLabel(String packageName) {
		String appLabel;
		String[] column = new String[] { "label" };
		String where = "name=?";
		String label = getColumnStringValue(firewallUri, column, where, packageName);
		// When the lookup yields an empty string, the package name itself serves as the label, so
		// callers get a name instead of a blank.
		if (!label.isEmpty()) {
			appLabel = label;
		} else {
			appLabel = packageName;
		}
		return appLabel;
	}

	public long getFirewallDisableTime(String packageName) {
		logger.info("getFirewallDisableTime packageName: " + packageName);

		long dTime = 0;
		String[] column = new String[] { "firewall_disable_time" };
		String where = "name=?";
		String time = getColumnStringValue(firewallUri, column, where, packageName);
		// The time is stored as text and parsed here. Null, empty or unparsable text leaves the
		// result at 0: "12345" gives 12345, while "abc" gives 0.
		if (!(time == null || time.isEmpty())) {
			try {
				dTime = Long.valueOf(time);
			} catch (NumberFormatException e) {
				logger.error(e);
			}
		}
		logger.debug("Finished getFirewallDisableTime for: " + packageName + ", value: " + dTime);

		return dTime;
	}

	public void setFirewallDisableTime(String packageName, long time) {
		logger.info("setFirewallDisableTime packageName: " + packageName + ", time: " + time);
		// The time is written as a string to match how getFirewallDisableTime reads it back. An
		// update that matches no row changes nothing and only logs 0 rows affected.
		String timeStr = String.valueOf(time);
		ContentValues values = new ContentValues();
		values.put("firewall_disable_time", timeStr);
		String[] selectionArgs = new String[] { packageName };

		try {
			int result = Z7Shared.context.getContentResolver().update(firewallUri, values, "name=?", selectionArgs);
			logger.debug("Rows affected: " + result);
		} catch (Exception e) {
			logger.error("update failed, exception: " + e);
		}
	}

	public boolean getFirewallInitMobileStatus(String packageName) {
		logger.info("getFirewallInitMobileStatus packageName: " + packageName);

		final String inInitMBlock = "firewall_init_m_block";
		final boolean status;

		String[] column = new String[] { inInitMBlock };
		String where = "name=?";
		int blockValue = getColumnIntValue(firewallUri, column, where, packageName);

		// Only a stored 1 counts as blocked; any other value reads as false. In getBlockedStatus,
		// by contrast, any nonzero value counts as blocked.
		if (blockValue == 1)
			status = true;
		else
			status = false;

		logger.debug("Finished getFirewallInitMobileStatus for: " + packageName);

		return status;
	}

	public void setFirewallInitMobileStatus(String packageName, boolean status) {
		logger.info("setFirewallInitMobileStatus packageName: " + packageName + ", status: " + status);

		final String fwInitMobileBlockColumnName = "firewall_init_m_block";
		// The flag is stored as 1 or 0 so that the matching getter, which tests for exactly 1,
		// reads it back correctly.
		int intStatus = status == true ? 1 : 0;

		ContentValues values = new ContentValues();
		values.put(fwInitMobileBlockColumnName, intStatus);
		String[] selectionArgs = new String[] { packageName };

		try {
			int result = Z7Shared.context.getContentResolver().update(firewallUri, values, "name=?", selectionArgs);
			logger.debug("Rows affected: " + result);
		} catch (Exception e) {
			logger.error("update failed, exception: " + e);
		}
	}

	public boolean getFirewallInitWifiStatus(String packageName) {
		logger.info("getFirewallInitWifiStatus packageName: " + packageName);

		final String inInitWBlock = "firewall_init_w_block";
		final boolean status;

		String[] column = new String[] { inInitWBlock };
		String where = "name=?";
		int blockValue = getColumnIntValue(firewallUri, column, where, packageName);

		// Same rule as the mobile flag: only a stored 1 means blocked.
		if (blockValue == 1)
			status = true;
		else
			status = false;

		logger.debug("Finished getFirewallInitMobileStatus for: " + packageName);

		return status;
	}

	public void setFirewallInitWifiStatus(String packageName, boolean status) {
		logger.info("setFirewallInitWifiStatus packageName: " + packageName + ", status: " + status);

		final String fwInitWifiBlockColumnName = "firewall_init_w_block";
		int intStatus = status == true ? 1 : 0;

		ContentValues values = new ContentValues();
		values.put(fwInitWifiBlockColumnName, intStatus);
		String[] selectionArgs = new String[] { packageName };

		try {
			int result = Z7Shared.context.getContentResolver().update(firewallUri, values, "name=?", selectionArgs);
			logger.debug("Rows affected: " + result);
		} catch (Exception e) {
			logger.error("update failed, exception: " + e);
		}
	}

	/**
	 * Maps a block type to its column. 0 is wifi, 1 mobile, 2 snooze (3, the older screens' snooze
	 * on cellular data, is the same snooze), 4 ipv6 and 5 notify. Any other value yields the
	 * literal name "unknown".
	 */
	private String blockColumnName(int blockType) {
		final String mobileBlockColumnName = "pkt_block_firewall_mobile";
		final String wifiBlockColumnName = "pkt_block_firewall_wifi";
		final String ipv6BlockName = "pkt_block_ipv6";
		final String persistentBlockColumnName = "pkt_block_snooze";
		final String notificationBlockColumnName = "pkt_block_notify";

		// A type outside 0–5 returns "unknown", and callers put that straight into values and
		// where clauses, so they must pass one of the listed types.
		String columnName = "unknown";
		switch (blockType) {
		case 2:
		case 3:
			columnName = persistentBlockColumnName;
			break;
		case 0:
			columnName = wifiBlockColumnName;
			break;
		case 1:
			columnName = mobileBlockColumnName;
			break;
		case 4:
			columnName = ipv6BlockName;
			break;
		case 5:
			columnName = notificationBlockColumnName;
			break;
		}
		return columnName;
	}

	public void setBlockedApps(List<String> packageNames, int block_type, boolean enableOrDisable) {
		int nameCount = packageNames.size();
		logger.info("setBlockedApps count: " + nameCount);

		ContentValues values = new ContentValues();
		int intStatus = enableOrDisable == true ? 1 : 0;
		String blockColumnName = blockColumnName(block_type);
		values.put(blockColumnName, intStatus);
		// The clause gets one placeholder per name, so names bind as arguments instead of being
		// spliced into SQL. For three names the loop adds "?," twice and the closing "?)" gives
		// "name in (?,?,?)". The list must not be empty, because the clause always ends with one
		// placeholder.
		final StringBuffer buffer = new StringBuffer();
		buffer.append("name");
		buffer.append(" in (");
		for (int i = 0; i < nameCount - 1; i++) {
			buffer.append("?,");
		}
		buffer.append("?)");

		try {
			// Every matching row gets the same column set to 1 or 0 in a single update. Names with
			// no row are simply not counted in the result.
			int result = Z7Shared.context.getContentResolver().update(blockUri, values, buffer.toString(), packageNames.toArray(new String[] {}));
			logger.debug("Rows affected: " + result);
		} catch (Exception e) {
			logger.error("setBlockedApps update failed", e);
		}
	}

	public void cleanBlockedApps(int block_type) {
		logger.debug("cleanBlockedApps block_type: " + block_type);

		final ContentValues values = new ContentValues();
		String blockColumnName = blockColumnName(block_type);
		values.put(blockColumnName, 0);
		// Only rows whose flag is currently 1 are rewritten, so the logged count is the number of
		// apps actually unblocked for this type. The column name comes from blockColumnName, not
		// from caller text.
		final String where = blockColumnName + "=1";

		try {
			int result = Z7Shared.context.getContentResolver().update(blockUri, values, where, null);
			logger.info("Rows affected: " + result);
		} catch (Exception e) {
			logger.error("setBlockedApps update failed", e);
			return;
		}
	}

	public void setAppBlocked(String packageName, int block_type, boolean enableOrDisable) {
		logger.info("setAppBlocked packageName: " + packageName + ", type: " + block_type + " enable: " + enableOrDisable);
		ContentValues values = new ContentValues();
		int intStatus = enableOrDisable == true ? 1 : 0;
		String blockColumnName = blockColumnName(block_type);
		values.put(blockColumnName, intStatus);
		// This is the single-package form of setBlockedApps and matches the row by exact name.
		String[] selectionArgs = new String[] { packageName };

		try {
			int result = Z7Shared.context.getContentResolver().update(blockUri, values, "name=?", selectionArgs);
			logger.debug("Rows affected: " + result);
		} catch (Exception e) {
			logger.error("update failed, exception: " + e);
		}
	}

	public boolean getBlockedStatus(String packageName, int block_type) {
		logger.debug("getBlockedStatus appName: " + packageName + " type:" + block_type);
		String blockName = blockColumnName(block_type);
		String[] column = new String[] { blockName };
		String where = "name=?";
		String[] selectionArgs = new String[] { packageName };
		Cursor cursor = null;
		boolean status = false;
		try {
			// Any nonzero stored value counts as blocked. No matching row, a null cursor or a
			// failed query all leave status false; the null case reaches the catch through the
			// exception it raises.
			cursor = Z7Shared.context.getContentResolver().query(blockUri, column, where, selectionArgs, null);
			if (cursor.moveToNext()) {
				int intStatus = cursor.getInt(0);
				status = intStatus != 0;
			}
		} catch (Exception e) {
			logger.error("query with exception: " + e);
		} finally {
			// Closing in finally releases the cursor even when reading from it throws.
			if (cursor != null)
				cursor.close();
		}
		return status;
	}

	List<String> getBlockedAppNames(int block_type) {
		logger.debug("getBlockedApps type: " + block_type);
		List<String> blockedApps = new ArrayList<String>();
		String[] column = new String[] { "name" };
		// Only installed packages with the flag set to 1 are listed. A failure partway through
		// keeps the names read so far.
		String where = blockColumnName(block_type) + "=1 AND " + "installed=1";

		Cursor cursor = null;
		try {
			cursor = Z7Shared.context.getContentResolver().query(blockUri, column, where, null, null);
			while (cursor.moveToNext()) {
				String aPackage = cursor.getString(0);
				blockedApps.add(aPackage);
			}
		} catch (Exception e) {
			logger.error("query with exception: " + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		logger.debug("getBlockedApps count: " + blockedApps.size());
		return blockedApps;
	}

	List<Integer> getBlockedUids(int block_type) {
		logger.debug("getBlockedUIDs type: " + block_type);
		List<Integer> blockedApps = new ArrayList<Integer>();
		String[] column = new String[] { "uid" };
		String where = blockColumnName(block_type) + "=1 AND " + "installed=1";

		Cursor cursor = null;
		try {
			// Uses the same filter as getBlockedAppNames, but queries the uids URI and reads the
			// uid column as an int. A failure partway through keeps the uids read so far.
			cursor = Z7Shared.context.getContentResolver().query(blockUidsUri, column, where, null, null);
			while (cursor.moveToNext()) {
				int aUid = cursor.getInt(0);
				blockedApps.add(aUid);
			}
		} catch (Exception e) {
			logger.error("query with exception: " + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return blockedApps;
	}

}
