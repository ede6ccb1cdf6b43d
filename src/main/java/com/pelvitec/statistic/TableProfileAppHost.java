/*
 * Supplies the schema text, drop statement and age-based prune clause for a per-app, per-host
 * profile table. Rows are keyed on the app id and host pair. Retention is a fixed 7 days because
 * no setter exists, and prune compares the timestamp column against local midnight today minus
 * that span.
 */
package com.pelvitec.statistic;

/** table that store the profile data of app indexed by decoded host information **/
public class TableProfileAppHost {

    private static int mKeepInDays = 7; // KEEP DAYS
    public final static String KEY_APP_ID = "app_id";
    public final static String KEY_TIMESTAMP = "timestamp";
    public final static String KEY_HOST = "host";
    public final static String KEY_DATA_CATEGORY = "data_category";
    public final static String KEY_PROTOCOLS = "protocols"; // a enum
    public final static String KEY_PORTS = "ports"; // service ports ex. 443,80
    public final static String KEY_BYTES = "bytes"; // service bytes

    
    public static String createTable() {
        
        // The composite key allows one row per app and host. Inserting the same pair again
        // violates the key unless the caller picks a conflict strategy.
        String CREATE_TABLE = "CREATE TABLE " + getTableName() + "("
                + KEY_APP_ID + " INTEGER," 
                + KEY_TIMESTAMP + " INTEGER," 
                + KEY_HOST + " TEXT," 
                + KEY_DATA_CATEGORY + " INTEGER," 
                + KEY_PROTOCOLS + " INTEGER," 
                + KEY_PORTS + " TEXT," 
                + KEY_BYTES + " INTEGER,"
                + "PRIMARY KEY (" + KEY_APP_ID + "," + KEY_HOST + "))" ;
                
        return CREATE_TABLE;
    }
    
    public static String dropTable(){
        String DROP_TABLE= "DROP TABLE IF EXISTS " + getTableName();
        return DROP_TABLE;
    }
    
    public static String getTableName() {
        return "profileAppHost";
    }

    public static String prune(){
        // With 7 days, the cutoff is today's local midnight minus 604,800,000 ms.
        long pruneTimeStamp = TimeConverter.getDayTime(System.currentTimeMillis(), false) - (mKeepInDays * TimeConverter.MILLISECONDS_IN_ONE_DAY);
        return KEY_TIMESTAMP + "<" + pruneTimeStamp;
    }
}
