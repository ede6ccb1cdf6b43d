/*
 * Exposes the engine's SQLite tables through a ContentProvider. The UriMatcher codes registered in
 * the static block map each request path to one of engine_preference, app_package_info,
 * block_history or block_logs. delete, insert, query and update each resolve the table from the
 * code, call ensureDatabase to get the writable database from PreferenceDBHelper, and run the
 * operation on it. Changes that can affect blocked app UIDs send a change notification on the
 * pktblock/uids URI. block_history also supports additive count inserts and two aggregate queries.
 */
package com.pelvitec.asimov.ocengine;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.conf.ContentProviderConstants;
import com.pelvitec.util.Logger;

public class EngineContentProvider extends ContentProvider implements ContentProviderConstants {

    public static final String
      CONTENT_PREFERENCE_TYPE = "vnd.android.cursor.dir/com.pelvitec.adclear.engine.preference",
      CONTENT_PREFERENCE_ITEM_TYPE = "vnd.android.cursor.item/com.pelvitec.adclear.engine.preference";
      
    public static final String
      CONTENT_APP_TYPE = "vnd.android.cursor.dir/com.pelvitec.adclear.engine.apps",
      CONTENT_APP_ITEM_TYPE = "vnd.android.cursor.item/com.pelvitec.adclear.engine.app";
     
    /**
     * Matches paths under the engine authority to integer codes. Codes 20, 30, 31 and 40 all use
     * the app_package_info table and differ only in what each operation allows or notifies.
     */
    private static final UriMatcher uriMatcher;
    private static final Logger logger = Logger.getLogger(EngineContentProvider.class);
    
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.pelvitec.asimov.ocengine.engineContentProvider", "preference", 10);
        uriMatcher.addURI("com.pelvitec.asimov.ocengine.engineContentProvider", "app", 20);
        uriMatcher.addURI("com.pelvitec.asimov.ocengine.engineContentProvider", "pktblock", 30);
        uriMatcher.addURI("com.pelvitec.asimov.ocengine.engineContentProvider", "pktblock/uids", 31);
        uriMatcher.addURI("com.pelvitec.asimov.ocengine.engineContentProvider", "firewall", 40);
        uriMatcher.addURI("com.pelvitec.asimov.ocengine.engineContentProvider", "block_history", 50);
        uriMatcher.addURI("com.pelvitec.asimov.ocengine.engineContentProvider", "block_history/daily_statistic", 60);
        uriMatcher.addURI("com.pelvitec.asimov.ocengine.engineContentProvider", "block_history/daily_per_app", 70);
        uriMatcher.addURI("com.pelvitec.asimov.ocengine.engineContentProvider", "block_logs", 80);
    }
    
    /** The content URI for this table. */
    public static final Uri CONTENT_APP_URI = 
      Uri.parse("content://com.pelvitec.asimov.ocengine.engineContentProvider/app");
    public static final Uri CONTENT_PREFERENCE_URI = Uri.parse(URI_PREFERENCE);
    /**
     * Set in onCreate, or later by ensureDatabase, and shared by all operations.
     */
    private SQLiteDatabase database;
    
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        boolean notifyBlockedUidChange = false;
        String tableName = null;
        // Codes 60 and 70 are aggregate views only and fall to the default branch, so deleting
        // through them throws IllegalArgumentException.
        switch(uriMatcher.match(uri)) {
            case 10:
                tableName = "engine_preference";
            break;
            case 20:
                tableName = "app_package_info";
                notifyBlockedUidChange = true;
            break;
            case 30:
                tableName = "app_package_info";
                break;                
            case 31:
                tableName = "app_package_info";
                break;
            case 40:
                tableName = "app_package_info";
                break;
            case 50:
                tableName = "block_history";
                break;
            case 80:
                tableName = "block_logs";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ensureDatabase();
        int result = database.delete(tableName, where, whereArgs);
        // Only deletes through the app path (code 20) notify; deletes through 30, 31 and 40 change
        // the same table without a notification.
        if (notifyBlockedUidChange) {
            Uri notifyUri = Uri.parse("content://com.pelvitec.asimov.ocengine.engineContentProvider/pktblock/uids");
            Z7Shared.context.getContentResolver().notifyChange(notifyUri, null, false);            
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertedItemURI = null;
        long rowid = 0;

        String tableName = null;
        boolean imdWrite = false;
        
        switch(uriMatcher.match(uri)) {
            case 10:
                tableName = "engine_preference";
            break;
            case 20:
                tableName = "app_package_info";
            break;
            // These paths only log a warning. tableName stays null, so nothing is written and null
            // is returned, although ensureDatabase still runs and can throw.
            case 40:
            case 31:
            case 30:
                logger.warn("unsupported URI is inserted" + uri);
                break;
            case 50:
                tableName = "block_history";
                imdWrite = true;
                break;
            case 80:
                tableName = "block_logs";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ensureDatabase();
        
        if(tableName != null) {
            // With a count value, a block_history insert adds to the stored count: the COALESCE
            // subquery reads the existing count for the same app_name, block_type and timestamp,
            // or 0 when no such row exists. For example, a stored count of 5 plus an incoming
            // count of 3 writes 8. This path returns null, not a row URI.
            if (imdWrite && values.containsKey("count")) {
                // increase block count
                int count = values.getAsInteger("count");
                int app_name = values.getAsInteger("app_name");
                int block_type = values.getAsInteger("block_type");
                int timestamp = values.getAsInteger("timestamp");
                
                StringBuffer sql = new StringBuffer("INSERT OR REPLACE INTO ").append(tableName);
                sql.append("(").append("app_name").append(",").append("block_type");
                sql.append(",").append("timestamp").append(",").append("count").append(") VALUES( ");
                sql.append(app_name).append(",").append(block_type).append(",").append(timestamp);
                sql.append(", COALESCE ((SELECT  ").append("count").append(" FROM ").append(tableName);
                sql.append(" WHERE app_name=").append(app_name).append(" AND ");
                sql.append("block_type=").append(block_type).append(" AND timestamp=");
                sql.append(timestamp).append("), 0) + ").append(count).append(")");
                
                database.execSQL(sql.toString());
            } else {
                database.beginTransaction();
                try {
                    rowid = database.insert(tableName, null, values);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                
                // SQLiteDatabase.insert returns -1 on failure, so a URI with the new row id is
                // returned only on success; otherwise the caller gets null.
                if(rowid > 0)
                    insertedItemURI = ContentUris.withAppendedId(uri, rowid);
            }
        }
        
        return insertedItemURI;
    }
    

    @Override
    public boolean onCreate() {
        // If PreferenceDBHelper has no instance yet, the field stays null and ensureDatabase
        // retries on the first request; onCreate still reports success.
        Z7Shared.setContextIfNull(getContext());
        if (null != PreferenceDBHelper.getInstance()){
            database = PreferenceDBHelper.getInstance().getWritableDatabaseEx();
        } else {
            logger.error("Failed to get database.");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, 
            String where, String[] who, String orderBy) {
        Cursor cursor = null;
        String tableName = null;
        String sql = null;
        String groupBy = null;
        
        switch(uriMatcher.match(uri)) {
            case 10:
                tableName = "engine_preference";
                break;
            case 20:
            case 31:
            case 30:
            case 40:
                tableName = "app_package_info";
                break;
            case 50:
                tableName = "block_history";
                break;
            case 70:
                tableName = "block_history";
                // The per-app path replaces any caller projection with each app_name and the sum
                // of its counts, grouped by app_name; where, who and orderBy still apply.
                projection = new String[] {"app_name", "sum(count) as total"};
                groupBy = "app_name";
                break;
            case 60:
                tableName = "block_history";
                // The daily path ignores projection, where and orderBy and binds who as the single
                // timestamp argument, returning one total per block_type for that timestamp.
                sql = "select sum(count) as total, block_type";
                sql += " from block_history where timestamp=?";
                sql += " group by block_type";
                break;
            case 80:
                tableName = "block_logs";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ensureDatabase();
        
        try {
            if (TextUtils.isEmpty(sql)) {
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables(tableName);
                // Strict mode makes SQLiteQueryBuilder validate the caller's where clause before
                // running the query.
                builder.setStrict(true);
                cursor = builder.query(database, projection, where, who, groupBy, null, orderBy);
            } else {
                cursor = database.rawQuery(sql, who);
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            logger.error("Query fail", ex);
        } 

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, 
            String[] whereArgs) {
        String updateTarget = null;
        int result = 0;
        boolean notifyBlockedUidChange = false;
        switch(uriMatcher.match(uri)) {
            case 10:
                updateTarget = "engine_preference";
                break;
            case 20:
                updateTarget = "app_package_info";
                // On the app path, only a change to uid or installed triggers the notification;
                // the pktblock path (30) always notifies and the firewall path (40) never does.
                notifyBlockedUidChange = values.containsKey("uid") || 
                    values.containsKey("installed");
                break;
            case 30:
                updateTarget = "app_package_info";
                notifyBlockedUidChange = true;
                break;
            case 40:
                updateTarget = "app_package_info";
                break;
            default:
                // block_history, block_logs and the aggregate paths cannot be updated and throw
                // here.
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        ensureDatabase();
        result = database.update(updateTarget, values, where, whereArgs);
        if (notifyBlockedUidChange) {
            logger.info("notify blocked uid is changed");
            Uri notifyUri = Uri.parse("content://com.pelvitec.asimov.ocengine.engineContentProvider/pktblock/uids");
            Z7Shared.context.getContentResolver().notifyChange(notifyUri, null, false);
        }
        return result;
    }
    
    /**
     * Fetches the writable database when onCreate could not. It throws RuntimeException while
     * PreferenceDBHelper still has no instance, so every operation fails until the helper exists.
     */
    private void ensureDatabase(){
        if (null == database ){
            if (null != PreferenceDBHelper.getInstance() ){
                database = PreferenceDBHelper.getInstance().getWritableDatabaseEx();
            } else {
                throw new RuntimeException("ContentProvider is not ready.");
            }
        }
    }
}
