/*
 * Maps computed QoE results to a SQLite table. addRecord copies a QoEParameters object into
 * ContentValues and flattens each of its three location levels into a "lng,lat" string through
 * convert2LocationString. prune builds a WHERE clause that drops rows older than the keep-days
 * window before today's local midnight; that window is static and can be changed through
 * setKeepInDays.
 */
package com.pelvitec.statistic;

import android.content.ContentValues;

/** This table is used to store the QoE information after QoE calculation **/
public class TableQoE {

    /**
     * Shared retention span read by prune; setKeepInDays replaces it for all later calls.
     */
    private static int mKeepInDays = 7; // KEEP DAYS
    public final static String KEY_ID = "id";
    public final static String KEY_TIMESTAMP = "timestamp";
    public final static String KEY_NETWORK_STATUS = "net_status";
    public final static String KEY_SERVER = "server";
    public final static String KEY_RTT = "RTT";
    public final static String KEY_PACKET_LOSS =  "packet_loss";
    public final static String KEY_SAMPLE_SIZE = "sample_size";
    public final static String KEY_QOE_VALUE = "qoe_value";
    public final static String KEY_LOC_LV1 = "loc_lv1"; // "lng,lat" of location level 1
    public final static String KEY_LOC_LV2 = "loc_lv2"; // "lng,lat" of location level 2
    public final static String KEY_LOC_LV3 = "loc_lv3"; // "lng,lat" of location level 3
    
    public static String createTable() {
        
        String CREATE_TABLE = "CREATE TABLE " + getTableName() + "("
                + KEY_ID + " INTEGER PRIMARY KEY," 
                + KEY_TIMESTAMP + " INTEGER," 
                + KEY_NETWORK_STATUS + " INTEGER," 
                + KEY_SERVER + " TEXT," 
                + KEY_RTT + " INTEGER," 
                + KEY_PACKET_LOSS + " INTEGER," 
                + KEY_SAMPLE_SIZE + " INTEGER," 
                + KEY_QOE_VALUE + " INTEGER," 
                + KEY_LOC_LV1 + " TEXT," 
                + KEY_LOC_LV2 + " TEXT," 
                + KEY_LOC_LV3 + " TEXT)";
                
        return CREATE_TABLE;
    }
    
    public static String getTableName() {
        return "QoE";
    }

    public static void setKeepInDays(int days){
        TableQoE.mKeepInDays = days;
    }
    
    /**
     * The id is left out so SQLite assigns it. All three location levels must be non-null, because
     * convert2LocationString dereferences its argument.
     */
    public static ContentValues addRecord(QoEParameters object) {

        ContentValues values = new ContentValues();
        values.put(KEY_TIMESTAMP, object.mTimestamp);
        values.put(KEY_NETWORK_STATUS, object.mNetStatus);
        values.put(KEY_SERVER, object.mServer);
        values.put(KEY_RTT, object.mRTT);
        values.put(KEY_PACKET_LOSS, object.mPacketLoss);
        values.put(KEY_SAMPLE_SIZE, object.mSampleSize);
        values.put(KEY_QOE_VALUE, object.mValue);
        values.put(KEY_LOC_LV1, convert2LocationString(object.mLoc_lv1));
        values.put(KEY_LOC_LV2, convert2LocationString(object.mLoc_lv2));
        values.put(KEY_LOC_LV3, convert2LocationString(object.mLoc_lv3));
        return values;
    }
    
    /**
     * Longitude comes first, matching the column comments. A null loc throws NullPointerException.
     */
    public static String convert2LocationString(QoeLocation loc){
        return String.valueOf(loc.lng) + "," + String.valueOf(loc.lat);
    }
    
    public static String prune(){
        // With the default 7 days, the cutoff is local midnight today minus 604,800,000 ms; rows
        // with a strictly earlier timestamp match.
        long pruneTimeStamp = TimeConverter.getDayTime(System.currentTimeMillis(), false) - (mKeepInDays * TimeConverter.MILLISECONDS_IN_ONE_DAY);
        return KEY_TIMESTAMP + "<" + pruneTimeStamp;
    }
}
