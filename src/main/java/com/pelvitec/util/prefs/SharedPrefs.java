/*
 * Stores and reads string preferences through a content provider at a fixed URI, with boolean,
 * long and string getters and setters built on two primitives. Reads go through runQuery, which
 * returns an empty string when no row matches, the value column is null or the query throws; each
 * getter treats that empty string as "use the default". Writes go through updateValue, which
 * updates the row for the key and inserts one only when the update changed nothing.
 */
package com.pelvitec.util.prefs;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;

public class SharedPrefs {

    private static final Logger log = Logger.getLogger(SharedPrefs.class);

    public static final String KEY_LAST_UPDATE_CHECK_TIME = "last_update_check_time";
    public static final String KEY_DOWNLOAD_URL = "download_url";
    public static final String KEY_RELEASE_NOTES = "release_notes";
    public static final String KEY_FORCE_UPDATE = "forced_update";
    public static final String KEY_UPDATE_FOUND_TIME= "update_found_time";
    public static final String KEY_UPDATE_VERSION= "update_version";

    private static Uri CONTENT_URI = Uri.parse("content://com.pelvitec.asimov.ocengine.engineContentProvider/preference");

    public static boolean getBooleanPreference(String key, boolean defaultValue) {
        String val =  runQuery(key);
        // Any non-empty value other than "true" in any letter case parses to false, so a stored
        // "yes" gives false rather than defaultValue.
        if (!val.isEmpty()) {
            return Boolean.parseBoolean(val);
        }
        return defaultValue;
    }

    public static void putStringPreference(String key, String value) {
        updateValue(key, value);
    }

    public static String getStringPreference(String key, String defaultValue) {
        String value = runQuery(key);
        // A stored empty string cannot be told apart from a missing key, so both give
        // defaultValue.
        if (value.isEmpty()) {
            value = defaultValue;
        }
        return value;
    }

    public static void putBooleanPreference(String key, boolean value) {
        updateValue(key, String.valueOf(value));
    }

    public static String runQuery(String key) {
        log.trace("runQuery, key is: " + key);
        String[] projection = new String[] { "value" };
        String selection = "key=?";
        String selectionArgs[] = new String[] { key };
        Cursor cursor = null;

        String value = "";
        try {
            cursor = Z7Shared.context.getContentResolver().query(CONTENT_URI,
                    projection, selection, selectionArgs, null);
            // Only the first matching row is read, and a null column counts as no row; a null
            // cursor throws here and is caught below, leaving the empty result.
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                value = cursor.getString(0);
                log.debug("runQuery, value is: " + value);
            } else {
                log.debug("runQuery, value is empty.");
            }
        } catch (Exception e) {
            log.debug("runQuery failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    public static void updateValue(String key, String value) {
        log.trace("updateValue, key is: " + key + ", value is: " + value);

        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            // Updating before inserting means a second put for the same key changes the existing
            // row instead of adding another.
            int count = Z7Shared.context.getContentResolver().update(CONTENT_URI, values, "key=?", new String[] { key } );
            if (count == 0) {
                Z7Shared.context.getContentResolver().insert(CONTENT_URI, values);
            }
        } catch (Exception e) {
            // Failures are only logged; callers get no signal that the value was not stored.
            log.debug("updateValue failed", e);
        }
    }

    public static long getLongPreference(String key, long defaultValue) {
        String val =  runQuery(key);
        if(!val.isEmpty())
        {
            try {
                // For example "42" gives 42, while "4.2" or a number beyond the long range throws
                // and falls back to defaultValue.
                return Long.valueOf(val);
            } catch (NumberFormatException e)
            {
                log.warn("NumberFormatException occurs: " + e);
            }
        }
        return defaultValue;
    }

    public static void putLongPreference(String key, long value) {
        updateValue(key, String.valueOf(value));
    }
}
