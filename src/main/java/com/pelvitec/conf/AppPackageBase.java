/*
 * Reads one value from matching content provider rows, either as text or as an int, through the
 * shared context held in Z7Shared. Both helpers return their default ("" or 0) when no row matches
 * or anything fails, and they close the cursor on every path.
 */
package com.pelvitec.conf;

import android.database.Cursor;
import android.net.Uri;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;

public abstract class AppPackageBase implements ContentProviderConstants {

	private Logger logger = Logger.getLogger(AppPackageBase.class);

	public String getColumnStringValue(Uri uri, String[] projection, String columnName, String packageName) {
		String colVal = "";
		Cursor cursor = null;
		try {
			cursor = Z7Shared.context.getContentResolver().query(uri, projection, columnName, new String[] { packageName }, null);
			// The column name argument is the selection clause and the package name is its only
			// argument. Each row overwrites the value, so the last row's first column wins. A null
			// cursor throws here and ends in the catch.
			while (cursor.moveToNext()) {
				colVal = cursor.getString(0);
				logger.trace("getColumnStringValue: " + colVal);
			}
		} catch (Exception e) {
			logger.error("getColumnStringValue failed", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return colVal;
	}

	public int getColumnIntValue(Uri uri, String[] projection, String columnName, String packageName) {
		int colVal = 0;
		Cursor cursor = null;
		try {
			cursor = Z7Shared.context.getContentResolver().query(uri, projection, columnName, new String[] { packageName }, null);
			while (cursor.moveToNext()) {
				colVal = cursor.getInt(0);
				logger.trace("getColumnIntValue: " + colVal);
			}
		} catch (Exception e) {
			logger.error("getColumnIntValue failed", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return colVal;
	}

}
