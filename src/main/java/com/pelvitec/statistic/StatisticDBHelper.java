/*
 * Manages the SQLite database "statisticManager" at schema version 19. On a fresh install it
 * creates only the dcBlocked table. On upgrade it drops older tables and removes dcBlocked entries
 * for apps that are no longer installed. getInstance hands out one shared helper built from the
 * context held in Z7Shared. SQL failures during create or upgrade are logged, not thrown.
 */
package com.pelvitec.statistic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;

import java.util.List;

public class StatisticDBHelper extends SQLiteOpenHelper {

    private static final Logger logger = Logger.getLogger(StatisticDBHelper.class);

    private static final String DATABASE_NAME = "statisticManager";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases, and the
     * steps in onUpgrade are keyed to old versions up to 18.
     */
    private static final int DATABASE_VERSION = 19;

    private static StatisticDBHelper instance = null;

    /**
     * The helper is created lazily on the first call and every later call returns the same one, so
     * Z7Shared.context must be set before the first call.
     */
    public static StatisticDBHelper getInstance() {
        if (instance == null)
            instance = new StatisticDBHelper(Z7Shared.context);
        return instance;
    }

    public StatisticDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Create this table only
            db.execSQL(TableDCBlocked.createTable());
        } catch (SQLException e) {
            logger.error("create database failed ", e);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Not used
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // The checks cascade rather than using else, so a version 17 or older database gets
            // both steps in order: 17 to 19 drops the tables, then prunes dcBlocked, while 18 to
            // 19 only prunes.
            if (oldVersion <= 17) {
                StatisticDBHelper.logger.info("Drop deprecated tables");

                String deprecated_tables[] = { "cookieBlocked", "eventlog", "hourlyCategoryBytesReport", "hourlyreport",
                        "netLog", "profileAppHost", "profileChange", "QoE", "suspiciousReq", "trafficLog" };

                for (String table : deprecated_tables) {
                    db.execSQL("DROP TABLE IF EXISTS " + table);
                }
            }
            if(oldVersion <= 18) {
                removeUninstalledDCBlockedApps(db);
            }

        } catch (SQLException e) {
            // Because the exception is caught, onUpgrade returns normally and SQLiteOpenHelper
            // still records the new version even when a step failed.
            logger.error("upgrade database failed ", e);
        }
    }

    private void removeUninstalledDCBlockedApps(SQLiteDatabase database) {
    	// Query dcBlocked app names
    	List<String> dcBlockedAppNames = OptimizationReportQuery.queryDCBlockedApps(database);
    	
    	// Check if they are installed
    	PackageManager packageManager = Z7Shared.context.getPackageManager();
    	for (String appName : dcBlockedAppNames) {
            try {
    			// getPackageGids throws NameNotFoundException when no package by that name is
    			// installed, so it serves only as an installed check and its result is discarded.
    			packageManager.getPackageGids(appName);
    			
    			// They are installed, do nothing
                
    		} catch (PackageManager.NameNotFoundException e) {
    			
    			// They are not installed, need to remove them
        		OptimizationReportChange.getInstance().removeDCBlocked(database, appName);
    		}
    	}
    }
}
