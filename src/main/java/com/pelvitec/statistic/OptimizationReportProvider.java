package com.pelvitec.statistic;

import android.database.sqlite.SQLiteDatabase;

import com.pelvitec.asimov.ocengine.common.BlockDataCountInfo;
import com.pelvitec.asimov.ocengine.common.BlockDataInfo;
import com.pelvitec.asimov.ocengine.datacontrol.CategoryTrafficInfo;
import com.pelvitec.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The class is a layer over the statistic DB provider  
 * Class include methods for adding new data to the Db, and also 
 * for executing queries.
 */
public class OptimizationReportProvider {
	/**
	 * Common logger 
	 */
	private final Logger logger = Logger.getLogger(OptimizationReportProvider.class);

	/**
	 * Db writable handle
	 */
	private SQLiteDatabase database = null;

	/**
	 * The lock for database operations 
	 */
	private ReentrantReadWriteLock lock = null; 

	/**
	 * The singleton 
	 */
	private static OptimizationReportProvider instance = null;

	/**
	 * The method returns the Singleton of the class 
	 * @return OptimizationReportProvider instance
	 */
	public static synchronized OptimizationReportProvider getInstance(){
		// Created on the first call, which is also when the writable database gets opened.
		if(instance == null){
			instance = new OptimizationReportProvider();
		}
		return instance;
	}


	/**
	 * Constructor of Optimization report. The constructor
	 * get handle to DB.
	 */
	private OptimizationReportProvider(){
		// One writable handle is kept for the object's lifetime and shared by every method. The
		// read/write lock orders access to it.
		database = StatisticDBHelper.getInstance().getWritableDatabase();
		lock = new ReentrantReadWriteLock();
	}

	/**
	 * Add Data Categorize entry to the Database
	 * 
	 * @param dataCategoryId The application id
	 * @param appName The application name
	 * @param host The host name
	 * @param datatype The data type
	 */
	public void addDCBlocked(int dataCategoryId, String appName , String host, int datatype){
		StatisticDBAPI.DCBlockedT dcBlockedData = new StatisticDBAPI.DCBlockedT();
		// Stamped in epoch milliseconds when this method runs, not when the block happened.
		dcBlockedData.timeStamp=System.currentTimeMillis();
		dcBlockedData.dataCategory=dataCategoryId;
		dcBlockedData.appName=appName;
		dcBlockedData.host=host;
		// The datatype argument is stored in the count column.
		dcBlockedData.count=datatype;

		// The exclusive lock keeps queries from reading during the insert. The insert catches its
		// own exceptions, so unlock is reached.
		lock.writeLock().lock();
		OptimizationReportChange.getInstance().addDCBlocked(database, dcBlockedData);
		lock.writeLock().unlock();
	}


	/**
	 * Remove the blocked entries of an application
	 * 
	 * @param appName The application which one to remove
	 */
	public void removeDCBlocked(String appName){
		lock.writeLock().lock();
		OptimizationReportChange.getInstance().removeDCBlocked(database, appName); 
		lock.writeLock().unlock();
	}

	/**
	 * Get the applications that was blocked by the engine. 
	 * 
	 * @param maxRecordNum maximum number of records
	 * @param defaultGap gap in seconds
	 * @return List of application 
	 */
	public List<BlockDataInfo> getAppDCBlocked(long maxRecordNum, int defaultGap){
		if(Logger.isInfo())
			logger.info("getAppDCBlocked maxRecordNum " + maxRecordNum +" secondGap " + defaultGap);

		// Shared lock: queries can overlap each other but wait for any add or remove in progress.
		lock.readLock().lock();
		List<BlockDataInfo> result = OptimizationReportQuery.queryDCBlocked(database, maxRecordNum, defaultGap);
		lock.readLock().unlock();
		return result;
	}

	/**
	 * Per-app counts between spaceTime and timesNow. Both are epoch milliseconds, as the Date
	 * conversion in the log shows.
	 */
	public List<BlockDataCountInfo> queryAppsADCountInfo(long spaceTime, long timesNow){
		if(Logger.isInfo())
			logger.info("queryAppsADCountInfo" +" from "+spaceTime + "/" +new Date(spaceTime).toString() +" to "+ timesNow + "/" +new Date(timesNow).toString());

		lock.readLock().lock();
		List<BlockDataCountInfo> result = OptimizationReportQuery.queryAppsADCountInfo(database, spaceTime, timesNow);
		lock.readLock().unlock();

		return result;
	}

	/**
	 * Total across all packages for the time range. The overload below limits it to one package.
	 */
	public Long queryTotalAdsBlocked(long spaceTime, long timesNow){
		if(Logger.isInfo())
			logger.info("queryTotalAdsBlocked from "+spaceTime + "/" +" to "+ timesNow + "/" );

		lock.readLock().lock();
		Long result = OptimizationReportQuery.queryTotalAdsBlocked(database, spaceTime, timesNow);
		lock.readLock().unlock();

		return result;
	}

	public Long queryTotalAdsBlocked(String packageName, long spaceTime, long timesNow){
		if(Logger.isInfo())
			logger.info("queryTotalAdsBlocked from "+spaceTime + "/" +" to "+ timesNow + "/" );

		lock.readLock().lock();
		Long result = OptimizationReportQuery.queryTotalAdsBlocked(database, packageName, spaceTime, timesNow);
		lock.readLock().unlock();

		return result;
	}

	/**
	 * Get all ad blocked count for specified package 
	 * 
	 * @param appName Application for which count to retrieve
	 * @return BlockDataCountInfo object for specified application 
	 */
	public BlockDataCountInfo getAppTotalAdsBlocked(String appName){
		if(Logger.isInfo())
			logger.info("getAppsTotalAdsBlocked for " +appName+" package");

		lock.readLock().lock();
		BlockDataCountInfo result = OptimizationReportQuery.getAppTotalAdsBlocked(database, appName);
		lock.readLock().unlock();

		return result;
	}

	/**
	 * queryId is passed through unchanged to select the report query.
	 */
	public List<BlockDataCountInfo> getBlockedAdsReport(long spaceTime, long timesNow, int queryId){
		lock.readLock().lock();
		List<BlockDataCountInfo> result = OptimizationReportQuery.getBlockedAdsReport(database, spaceTime, timesNow, queryId);
		lock.readLock().unlock();

		return result;
	}


	public List<BlockDataCountInfo> getBlockedAdsReportForApps(List<String> packagesList, long spaceTime, long timesNow, int queryId){
		lock.readLock().lock();
		List<BlockDataCountInfo> result = OptimizationReportQuery.getBlockedAdsReportForApps(database, packagesList,spaceTime, timesNow, queryId);
		lock.readLock().unlock();

		return result;
	}

	/**
	 * Takes no time range; the query decides which rows are included.
	 */
	public List<BlockDataCountInfo> getBlockedAdsTop(){
		lock.readLock().lock();
		List<BlockDataCountInfo> result = OptimizationReportQuery.getBlockedAdsTop(database);
		lock.readLock().unlock();

		return result;

	}

	public List<BlockDataCountInfo> getRecentBlockedAds(){
		lock.readLock().lock();
		List<BlockDataCountInfo> result = OptimizationReportQuery.getRecentBlockedAds(database);
		lock.readLock().unlock();

		return result;

	}

	/*
	 * Mobile, roaming and per-category byte totals came from the hourly category bytes table,
	 * which StatisticDBHelper now drops as deprecated: no bytes are recorded there any more, so
	 * these report none and data control counts only the bytes it is given in memory.
	 */
	public long queryTotalMobileBytes(long start, long end){
		return 0;
	}

	public long queryTotalBytesOnRoaming(long start, long end){
		return 0;
	}

	public List<CategoryTrafficInfo> queryCategoryTotalBytes(long start, long end, boolean plan){
		return new ArrayList<CategoryTrafficInfo>();
	}
}
