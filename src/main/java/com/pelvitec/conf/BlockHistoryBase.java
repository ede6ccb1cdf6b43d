package com.pelvitec.conf;

import android.content.ContentValues;
import android.net.Uri;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class BlockHistoryBase implements ContentProviderConstants {
    private static final Logger logger = Logger.getLogger(BlockHistoryBase.class);

    /**
     * Each thread builds its own yyyy-MM-dd formatter on first use.
     */
    private static final ThreadLocal<DateTimeFormatter> dateFormatter = new ThreadLocal<DateTimeFormatter>() {
        @Override
        protected DateTimeFormatter initialValue() {
            return createFormatter();
        }

        protected DateTimeFormatter createFormatter() {
            return DateTimeFormat.forPattern("yyyy-MM-dd");
        }
    };

    public final static Uri CONTENT_HISTORY_URI = Uri.parse(URI_BLOCK_HISTORY);


    /**
     * Used to increase the block count of a specific blocker type for today for a certain app
     *
     * @param uid  the uid of the app to associate with that block
     * @param type The block type
     * @param c    the number to increase count by
     */
    public void increaseBlockCount(int uid, int type, int c) {

        logger.finetrace("increaseBlockCount uid: " + uid + " type: " + type + " count: " + c);
        // The day index comes from epoch millis, so days roll over at UTC midnight, not local
        // midnight.
        increaseBlockCount(uid, type, c, daysFromEpoch(System.currentTimeMillis()));

    }

    /**
     * Used to increase the block count of a specific blocker type on a given day for a certain app
     *
     * @param uid  the uid of the app to associate with that block
     * @param type The block type
     * @param c    the number to increase count by
     * @param day  the day in which the record will be stored
     */
    public void increaseBlockCount(int uid, int type, int c, long day) {

        ContentValues vals = new ContentValues();

        vals.put(COLUMN_H_UID, uid);
        vals.put(COLUMN_H_TYPE, type);
        vals.put(COLUMN_H_TIMESTAMP, day);
        vals.put(COLUMN_H_COUNT, c);


        // Always inserts a row with count c. No existing row for this uid, type and day is read or
        // updated here.
        Z7Shared.context.getContentResolver().insert(CONTENT_HISTORY_URI, vals);
    }

    /**
     * Integer division by 86,400,000 ms per day. For example, 172,800,000 ms gives day 2. Negative
     * inputs truncate toward zero.
     */
    public static long daysFromEpoch(long epochInMilliSeconds) {
        return epochInMilliSeconds / (1000 * 60 * 60 * 24);
    }

    public static String formatBlockDate(DateTime dateTime) {
        return dateFormatter.get().print(dateTime);
    }

}
