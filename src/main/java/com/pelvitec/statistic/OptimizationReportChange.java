package com.pelvitec.statistic;

import android.database.sqlite.SQLiteDatabase;

import com.pelvitec.util.Logger;

/**
 * Stateless helper with an eagerly built instance. Each call works on the database handed in by
 * the caller, which holds the write lock around it.
 */
public class OptimizationReportChange {
	private final static Logger logger = Logger.getLogger(OptimizationReportChange.class);

	private static OptimizationReportChange instance = new OptimizationReportChange();
	
	/**
	 * constructor
	 */
	private OptimizationReportChange(){
		
	}
	
	/**
	 * OptimizationReportChange is singleton. 
	 * @return OptimizationReportChange instance
	 */
	public static OptimizationReportChange getInstance(){
		return instance;
	}
	
	/**
	 * Add the dc blocked row to DB
	 * @param db SQLite database
	 * @param item DCBlockedT
	 */	
	public void addDCBlocked(SQLiteDatabase db, StatisticDBAPI.DCBlockedT item){
		if(Logger.isFineTrace())
			logger.finetrace("addDCBlocked, time:"+item.timeStamp +" appid:"+item.dataCategory+" appname:"+item.appName+" host:"+item.host + " dataCategory:" + item.count);

		// Failures are logged and swallowed, so the caller always returns normally and its lock
		// release is reached.
		try{
			db.insert(TableDCBlocked.getTableName(), null,  TableDCBlocked.addRecord(item));
		} catch (Exception e){
			if(Logger.isError())
				logger.error("store event log failed with error", e);
		}	
	}


	/**
	 * remove dc block 
	 * 
	 * @param db SQLite database
	 * @param appName name of the app
	 */
	public void removeDCBlocked(SQLiteDatabase db,String appName){
		if(Logger.isFineTrace())
			logger.finetrace("removeDCBlocked, appname:"+appName);

		try{
			// The single argument fills the placeholder in the clause that TableDCBlocked returns.
			String[] whereArgs = new String[] { appName };
			db.delete(TableDCBlocked.getTableName(), TableDCBlocked.removeRecordWithAppName(), whereArgs);
		} catch (Exception e){
			if(Logger.isError())
				logger.error("removeDCBlocked failed with error ", e);
		}		
	
	
	}

}
