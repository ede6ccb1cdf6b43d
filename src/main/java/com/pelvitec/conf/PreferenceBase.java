/*
 * Stores settings as rows of key and text value behind the preference content URI, using the
 * shared context from Z7Shared. Typed getters call runQuery and parse the text, and fall back to
 * the caller's default when it is empty or unparsable. Typed setters convert the value to text and
 * call updateValue, which updates an existing row or inserts a new one.
 */
package com.pelvitec.conf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;

public abstract class PreferenceBase implements ContentProviderConstants {
	private Logger logger = Logger.getLogger(PreferenceBase.class);

	private Uri preferenceUri = Uri.parse(URI_PREFERENCE);

	public int getIntPreference(String key, int def) {
		String preVal = runQuery(key);
		if (preVal != null && !preVal.isEmpty()) {
			try {
				// Parses decimal text, so 12 gives 12, while 12.5 or an out-of-range number logs a
				// warning and returns the default.
				return Integer.valueOf(preVal).intValue();
			} catch (NumberFormatException e) {
				logger.warn("NumberFormatException occurs: " + e);
			}
		}
		return def;
	}

	public void putIntPreference(String key, int value) {
		updateValue(key, String.valueOf(value));
	}

	public long getLongPreference(String key, long def) {
		String preVal = runQuery(key);
		if (preVal == null || preVal.isEmpty()) {			
			logger.debug("getLongPreference key: " + key + "ret: " + def);
		} else {
			try {
				logger.debug("getLongPreference key: " + key + "ret: " + Long.valueOf(preVal));
				return Long.valueOf(preVal).longValue();
			} catch (NumberFormatException e) {				
				logger.warn("NumberFormatException occurs: " + e);
			}
		}
		return def;
	}

	public void putLongPreference(String key, long value) {
		updateValue(key, String.valueOf(value));
	}

	public boolean getBooleanPreference(String key, boolean def) {
		String preVal = runQuery(key);
		if (preVal != null && !preVal.isEmpty()) {
			// Only text equal to true, ignoring case, reads as true. Any other non-empty text,
			// such as yes or 1, reads as false rather than the default.
			return Boolean.parseBoolean(preVal);
		}
		return def;
	}

	public void putStringPreference(String key, String value) {
		updateValue(key, value);		
	}

	public String getStringPreference(String key, String def) {
		String preVal = runQuery(key);
		if (preVal == null || preVal.isEmpty()) {
			preVal = def;
		}
		return preVal;
	}

	public void putBooleanPreference(String key, boolean value) {
		updateValue(key, String.valueOf(value));
	}

	public String runQuery(String key) {
		Cursor cursor = null;
		logger.trace("runQuery, key is: " + key);
		try {
			String[] projection = new String[] { COLUMN_PREFERENCE_VALUE };
			String where = COLUMN_PREFERENCE_KEY + "=?";
			String[] selectionArgs = new String[] { key };
			cursor = Z7Shared.context.getContentResolver().query(preferenceUri, projection, where, selectionArgs, null);
			// Only the first matching row is read. No row and any exception both return an empty
			// string, so callers cannot tell a missing key from a failed query or a stored empty
			// value.
			if (cursor.moveToNext()) {
				String value = cursor.getString(0);
				logger.debug("runQuery, value is: " + value);
				return value;
			} else {
				logger.debug("runQuery, value is empty.");
				return "";
			}
		} catch (Exception e) {
			logger.debug("runQuery failed", e);
			return "";
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public void updateValue(String key, String value) {
		logger.trace("updateValue, key is: " + key + ", value is: " + value);
		try {
			ContentValues values = new ContentValues();
			values.put(COLUMN_PREFERENCE_KEY, key);
			values.put(COLUMN_PREFERENCE_VALUE, value);
			String where = COLUMN_PREFERENCE_KEY + "=?";
			String[] selectionArgs = new String[] { key };
			Context context = Z7Shared.context;
			ContentResolver resolver = context.getContentResolver();
			// Updates the rows matching the key first and inserts only when none changed, so
			// repeated writes to a key replace its value instead of adding rows. A failure is
			// logged and the value is not saved.
			int actual = resolver.update(preferenceUri, values, where, selectionArgs);
			if (actual == 0) {
				resolver.insert(preferenceUri, values);
			}
		} catch (Exception e) {
			logger.debug("updateValue failed", e);
		}
	}
}
