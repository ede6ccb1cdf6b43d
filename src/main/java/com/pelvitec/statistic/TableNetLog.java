/*
 * Maps network request and reply records to a SQLite table and builds the SQL text used on it;
 * nothing here touches a database itself. createTable gives the DDL, addRecord turns a
 * StatisticDBAPI.NetLogT into ContentValues for the caller to insert, and the four getSQLFor
 * methods return per-app count queries that the caller must run with two bound start-time values.
 * prune reads the static keep-days value, so a setKeepInDays call changes every later prune cutoff
 * for the whole process.
 */
package com.pelvitec.statistic;

import android.content.ContentValues;

import com.pelvitec.util.Logger;

public class TableNetLog {
    

    /**
     * Retention window read by prune; it is static and shared, and the last setKeepInDays call
     * wins.
     */
    private static int mKeepInDays = 31; // KEEP DAYS
    private static final Logger mLogger = Logger.getLogger(TableNetLog.class);
    
    public final static String KEY_ID = "id";
    public final static String KEY_START_TIME = "start_time";
    public final static String KEY_END_TIME = "end_time";
    public final static String KEY_FROM_APP_BYTES = "from_app_bytes";
    public final static String KEY_TO_APP_BYTES = "to_app_bytes";
    public final static String KEY_FROM_NETWORK_BYTES = "from_network_bytes";
    public final static String KEY_TO_NETWORK_BYTES = "to_network_bytes";
    public final static String KEY_APP_NAME = "app_name";
    public final static String KEY_APP_ID = "app_id";
    public final static String KEY_OPERATION_ID = "operation"; // A ENUM
    public final static String KEY_RADIO_AWARENESS_ID = "radio_awareness"; // DITTO
    public final static String KEY_IS_CONNIDLE = "conn_idle";
    public final static String KEY_IS_IDLE = "idle";
    public final static String KEY_AD_FILTER = "ad_filter";
    public final static String KEY_DATA_CATEGORY = "data_category"; //A ENUM
    public final static String KEY_NETWORK_STATUS = "network_status";
    
    // A log for network request/reply
    public static String createTable() {
        
        // The id column is an INTEGER PRIMARY KEY, so SQLite assigns it when addRecord leaves it
        // out.
        String CREATE_TABLE = "CREATE TABLE " + getTableName() + "("
                + KEY_ID + " INTEGER PRIMARY KEY," 
                + KEY_START_TIME + " INTEGER," 
                + KEY_END_TIME + " INTEGER," 
                + KEY_FROM_APP_BYTES + " INTEGER," 
                + KEY_TO_APP_BYTES + " INTEGER," 
                + KEY_FROM_NETWORK_BYTES + " INTEGER," 
                + KEY_TO_NETWORK_BYTES + " INTEGER," 
                + KEY_APP_NAME + " TEXT," 
                + KEY_APP_ID + " INTEGER," 
                + KEY_OPERATION_ID + " INTEGER,"
                + KEY_RADIO_AWARENESS_ID + " INTEGER,"
                + KEY_IS_CONNIDLE + " INTEGER,"
                + KEY_IS_IDLE + " INTEGER,"
                + KEY_AD_FILTER + " TEXT,"
                + KEY_DATA_CATEGORY + " INTEGER,"
                + KEY_NETWORK_STATUS + " INTEGER)";
                
        return CREATE_TABLE;
    }
    
    public static String getTableName() {
        return "netLog";
    }

    public static void setKeepInDays(int days){
        TableNetLog.mKeepInDays = days;
    }
    
    /**
     * Builds the column values for one row but inserts nothing. The id is not set, so each insert
     * gets a new row id.
     */
    public static ContentValues addRecord(StatisticDBAPI.NetLogT object) {

        ContentValues values = new ContentValues();
        values.put(KEY_START_TIME, object.start_time);
        values.put(KEY_END_TIME, object.end_time);
        values.put(KEY_FROM_APP_BYTES, object.from_app_bytes);
        values.put(KEY_TO_APP_BYTES, object.to_app_bytes);
        values.put(KEY_FROM_NETWORK_BYTES, object.from_network_bytes);
        values.put(KEY_TO_NETWORK_BYTES, object.to_network_bytes);
        values.put(KEY_APP_NAME, object.application);
        values.put(KEY_APP_ID, object.applicationId);
        values.put(KEY_OPERATION_ID, object.operation);
        values.put(KEY_RADIO_AWARENESS_ID, object.radioAwarenessStatus);
        // The idle flags are stored as enum ordinals, so reordering those enum constants changes
        // the meaning of rows already stored.
        values.put(KEY_IS_CONNIDLE, object.isConnIdle.ordinal());
        values.put(KEY_IS_IDLE, object.isIdle.ordinal());
        values.put(KEY_AD_FILTER, object.adFilter);
        values.put(KEY_DATA_CATEGORY, object.dataCategory);
        values.put(KEY_NETWORK_STATUS, object.networkStatus);

        return values;
    }
    
    /**
     * Counts preemptive socket closures per app. The text reads "SELECT COUNT(),app_name FROM
     * netLog WHERE operation=N AND start_time>=? AND start_time<=? GROUP BY app_id", with N taken
     * from the enum ordinal. The caller binds the range start and end, and both ends are
     * inclusive.
     */
    public static String getSQLForPSC(){
        
        String SQL = String.format("SELECT COUNT(),%s FROM %s WHERE %s=%d AND %s GROUP BY %s", 
                        KEY_APP_NAME,
                        getTableName(),
                        KEY_OPERATION_ID,
                        StatisticDBAPI.OperationT.PREEMPTIVE_SOCKET_CLOSURE.ordinal(),
                        KEY_START_TIME + ">=? AND " + KEY_START_TIME + "<=?",
                        KEY_APP_ID);
        return SQL;
    }
    

    /**
     * Same shape as getSQLForPSC, but it filters on the radio_awareness column equal to the
     * RADIO_UP ordinal and applies no operation filter.
     */
    public static String getSQLForRAS(){
        
        String SQL = String.format("SELECT COUNT(),%s FROM %s WHERE %s=%d AND %s GROUP BY %s", 
                        KEY_APP_NAME,
                        getTableName(),
                        KEY_RADIO_AWARENESS_ID,
                        StatisticDBAPI.RadioAwarenessT.RADIO_UP.ordinal(),
                        KEY_START_TIME + ">=? AND " + KEY_START_TIME + "<=?",
                        KEY_APP_ID);
        return SQL;
    }

    /**
     * Counts synthetic keep-alive rows per app, limited to rows where some bytes came from the app
     * (from_app_bytes greater than 0).
     */
    public static String getSQLForSynKAFromApp(){
        
        String SQL = String.format("SELECT COUNT(),%s FROM %s WHERE %s=%d AND %s>0 AND %s GROUP BY %s", 
                        KEY_APP_NAME,
                        getTableName(),
                        KEY_OPERATION_ID,
                        StatisticDBAPI.OperationT.PROXY_SYNTH_KA.ordinal(),
                        KEY_FROM_APP_BYTES,
                        KEY_START_TIME + ">=? AND " + KEY_START_TIME + "<=?",
                        KEY_APP_ID);
        return SQL;
    }

    /**
     * Like getSQLForSynKAFromApp, but it requires to_network_bytes greater than 0, counting
     * keep-alives that sent bytes toward the network.
     */
    public static String getSQLForSynKAToServer(){
        
        String SQL = String.format("SELECT COUNT(),%s FROM %s WHERE %s=%d and %s>0 AND %s GROUP BY %s", 
                        KEY_APP_NAME,
                        getTableName(),
                        KEY_OPERATION_ID,
                        StatisticDBAPI.OperationT.PROXY_SYNTH_KA.ordinal(),
                        KEY_TO_NETWORK_BYTES,
                        KEY_START_TIME + ">=? AND " + KEY_START_TIME + "<=?",
                        KEY_APP_ID);
        return SQL;
    }

    public static String prune(){
        // The cutoff is local midnight today minus the keep days, so it moves only once per day.
        // With 31 days the offset is 31 × 86,400,000 = 2,678,400,000 ms. The int is widened to
        // long before multiplying, so the product does not overflow.
        long pruneTimeStamp = TimeConverter.getDayTime(System.currentTimeMillis(), false) - (mKeepInDays * TimeConverter.MILLISECONDS_IN_ONE_DAY);
        // Returns only a WHERE clause for the caller's delete; rows with start_time strictly
        // before the cutoff match.
        return KEY_START_TIME + "<" + pruneTimeStamp;
    }
}
