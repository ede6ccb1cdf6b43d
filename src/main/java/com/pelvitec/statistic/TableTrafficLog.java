/*
 * Maps whole-device traffic samples to a SQLite table. addRecord converts a
 * StatisticDBAPI.TrafficLogT into ContentValues. prune yields a WHERE clause for rows older than
 * the static keep-days span, which setKeepInDays can change.
 */
package com.pelvitec.statistic;

import android.content.ContentValues;

public class TableTrafficLog {
    

    /**
     * Shared retention span for prune, 31 days until setKeepInDays runs.
     */
    private static int mKeepInDays = 31; // KEEP DAYS
    
    public final static String KEY_ID = "id";
    public final static String KEY_TIME_STAMP = "time_stamp";
    public final static String KEY_IN_BYTES = "in_bytes";
    public final static String KEY_OUT_BYTES = "out_bytes";
    public final static String KEY_IS_MOBILE = "is_mobile";
    
    // Traffic Log on the entire device
    public static String createTable() {
        
        String CREATE_TABLE = "CREATE TABLE " + getTableName() + "("
                + KEY_ID + " INTEGER PRIMARY KEY," 
                + KEY_TIME_STAMP + " INTEGER," 
                + KEY_IN_BYTES + " INTEGER," 
                + KEY_OUT_BYTES + " INTEGER," 
                + KEY_IS_MOBILE + " INTEGER)";
                
        return CREATE_TABLE;
    }
    
    public static String getTableName() {
        return "trafficLog";
    }

    public static void setKeepInDays(int days){
        TableTrafficLog.mKeepInDays = days;
    }
    
    public static ContentValues addRecord(StatisticDBAPI.TrafficLogT object) {

        ContentValues values = new ContentValues();
        values.put(KEY_TIME_STAMP, object.timestamp);
        values.put(KEY_IN_BYTES, object.in);
        values.put(KEY_OUT_BYTES, object.out);
        // The boolean is written explicitly as 1 or 0 to fit the INTEGER column.
        values.put(KEY_IS_MOBILE, object.isMobile?1:0);
        return values;
    }
    
    public static String prune(){
        // With 31 days, the cutoff is today's local midnight minus 2,678,400,000 ms.
        long pruneTimeStamp = TimeConverter.getDayTime(System.currentTimeMillis(), false) - (mKeepInDays * TimeConverter.MILLISECONDS_IN_ONE_DAY);
        return KEY_TIME_STAMP + "<" + pruneTimeStamp;
    }
}
