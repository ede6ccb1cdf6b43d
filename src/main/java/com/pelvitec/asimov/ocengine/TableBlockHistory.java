/*
 * Provides one shared instance for the block_history table, supplying its DDL and a summary of the
 * previous UTC day's block counts read through the engine content provider.
 */
package com.pelvitec.asimov.ocengine;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.conf.BlockHistoryBase;
import com.pelvitec.conf.BlockType;
import com.pelvitec.util.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TableBlockHistory extends BlockHistoryBase{

    private TableBlockHistory(){}
    
    private volatile static TableBlockHistory instance = null;

    public static TableBlockHistory getInstance() 
    {
        if (instance == null) 
        {
            synchronized (TableBlockHistory.class) 
            {
                if (instance == null)
                    instance = new TableBlockHistory();
            }
        }
        return instance;
    }
    
    /**
     * The composite primary key allows one count row per app, block type and timestamp.
     */
    public static String createTable() {
    	return "CREATE TABLE IF NOT EXISTS block_history (" +
    			"app_name INTEGER  NOT NULL ," +
                "block_type INTEGER  NOT NULL ," +
                "timestamp INTEGER  NOT NULL ," +
                "count INTEGER , " +
                "PRIMARY KEY (app_name,block_type,timestamp))";
    }

    public static String dropTable() {
        return "DROP TABLE IF EXISTS block_history"; 
    }

    private static final Logger logger3 = Logger.getLogger(TableBlockHistory.class);

    private static final Uri dailyStatisticUri = Uri.parse("content://com.pelvitec.asimov.ocengine.engineContentProvider/block_history/daily_statistic");

   
    /**
     * Takes the current UTC time minus one day, turns it into a day number since the epoch and
     * passes it as the only selection argument to the daily statistic URI. Each row gives an
     * amount in column 0 and a block type code in column 1; amounts are keyed by the type's name,
     * so a repeated type keeps only the last amount. The date string is added only when a cursor
     * came back, and on any exception the bundle holds whatever was added before it.
     */
    public Bundle getPreDayStatistic(){
        DateTime preDayDate = new DateTime(DateTimeZone.UTC).minusDays(1);
        long preDays = BlockHistoryBase.daysFromEpoch(preDayDate.getMillis());
        if (Logger.isDebug())
            logger3.debug("getPreDayStatistic, preDayDate: " + preDayDate + ", preDays: "+preDays);
        Bundle bundle = new Bundle();
        Cursor c = null;
        try {
            c = Z7Shared.context.getContentResolver().query(dailyStatisticUri, 
                    null, null,
                    new String[] {String.valueOf(preDays)}, null);
            
            if (c != null) {
                while (c.moveToNext()) {
                    int amount = c.getInt(0);
                    BlockType type = BlockType.fromInteger(c.getInt(1));
                    bundle.putInt(type.getName(), amount);
                }            
                bundle.putString("date",formatBlockDate(preDayDate));
            }                          
            
        } catch (Exception e) {
            if (Logger.isError())
                logger3.error("getPreDayStatistic error:", e);           
        } finally {
            if(c != null)
                c.close();
        }
        
        return bundle;
    }
}
