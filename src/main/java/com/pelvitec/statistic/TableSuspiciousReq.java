/*
 * Describes the schema and row mapping for a table of flagged requests, each tied to an app, a
 * host and a filter. addRecord copies a StatisticDBAPI.SuspiciousReqT into ContentValues. Unlike
 * the other tables, prune takes its cutoff from the caller and keeps no retention state.
 */
package com.pelvitec.statistic;

import android.content.ContentValues;

public class TableSuspiciousReq {
    public final static String KEY_ID = "id";
    public final static String KEY_TIME_STAMP = "time_stamp";
    public final static String KEY_APP_ID =  "app_id";
    public final static String KEY_APP_NAME = "app_name";
    public final static String KEY_HOST = "host";
    public final static String KEY_DATA_CATEGORY = "data_category";
    public final static String KEY_FILTER = "filter";
    
    public static String createTable() {
        
        String CREATE_TABLE = "CREATE TABLE " + getTableName() + "("
                + KEY_ID + " INTEGER PRIMARY KEY," 
                + KEY_TIME_STAMP + " INTEGER," 
                + KEY_APP_ID + " INTEGER," 
                + KEY_APP_NAME + " TEXT," 
                + KEY_HOST + " TEXT," 
                + KEY_DATA_CATEGORY + " INTEGER,"
                + KEY_FILTER + " TEXT)";
                
        return CREATE_TABLE;
    }
    
    public static String dropTable(){
        String DROP_TABLE= "DROP TABLE IF EXISTS " + getTableName();
        return DROP_TABLE;
    }
    
    public static String getTableName() {
        return "suspiciousReq";
    }

    /**
     * The id is omitted, so each insert gets a fresh SQLite row id.
     */
    public static ContentValues addRecord(StatisticDBAPI.SuspiciousReqT object) {

        ContentValues values = new ContentValues();
        values.put(KEY_TIME_STAMP, object.timestamp);
        values.put(KEY_APP_ID, object.app_id);
        values.put(KEY_APP_NAME, object.app_name);
        values.put(KEY_HOST, object.host);
        values.put(KEY_DATA_CATEGORY, object.dataCategory);
        values.put(KEY_FILTER, object.filter);

        return values;
    }
    
    /**
     * Rows whose time_stamp is strictly below the given value match. Passing 0 matches only rows
     * with negative timestamps.
     */
    public static String prune(long pruneTimeStamp){
        return KEY_TIME_STAMP + "<" + pruneTimeStamp;
    }
}
