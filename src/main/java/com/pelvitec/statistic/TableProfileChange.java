/*
 * Provides the schema and drop statement for a table holding one row per app id, with the app's
 * profiles stored as a blob plus version bookkeeping. It has no insert helper and no prune, so
 * rows stay until the caller replaces or drops them.
 */
package com.pelvitec.statistic;

/** table that store the serialized profile data of apps **/
public class TableProfileChange {

    public final static String KEY_APP_ID = "app_id";
    public final static String KEY_APP_NAME  = "app_name";
    public final static String KEY_LAST_PROFILES = "last_profiles";
    public final static String KEY_CURRENT_VERSION = "current_version";
    public final static String KEY_CURRENT_VERSION_TIMESTAMP = "current_version_timestamp";
    public final static String KEY_TOTAL_VERSIONS  = "total_versions";
    public final static String KEY_FIRST_VERSION_TIMESTAMP = "first_version_timestamp";
    
    public static String createTable() {
        
        // app_id is the primary key, so a second row for the same app is rejected unless the
        // caller replaces it.
        String CREATE_TABLE = "CREATE TABLE " + getTableName() + "("
                + KEY_APP_ID + " INTEGER PRIMARY KEY," 
                + KEY_APP_NAME + " TEXT," 
                + KEY_LAST_PROFILES + " BLOB," 
                + KEY_CURRENT_VERSION + " TEXT," 
                + KEY_CURRENT_VERSION_TIMESTAMP + " INTEGER," 
                + KEY_TOTAL_VERSIONS + " INTEGER," 
                + KEY_FIRST_VERSION_TIMESTAMP + " INTEGER)";
                
        return CREATE_TABLE;
    }
    
    public static String dropTable(){
        // IF EXISTS makes dropping a table that was never created a no-op rather than an error.
        String DROP_TABLE= "DROP TABLE IF EXISTS " + getTableName();
        return DROP_TABLE;
    }
    
    public static String getTableName() {
        return "profileChange";
    }
}
