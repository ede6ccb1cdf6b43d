/*
 * Collects network, traffic and idle-event records from callers on any thread and hands them to
 * OptimizationReportProvider for storage and hourly reporting. Net logs, traffic logs and event
 * logs wait in three concurrent queues. Each traffic log posts a submit message to a handler on
 * the shared non-blocking thread. That handler drains all three queues in one batch, checks
 * whether an hour boundary has passed and updates DataControlMonitor's totals. Blocked-cookie,
 * blocked-category, suspicious-request and traffic-profile records skip the queues and go through
 * the handler straight to the provider. The idle state in currStatus is changed by system events
 * and stamped onto each net log and queued event.
 */
package com.pelvitec.statistic;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Looper;
import android.os.Message;

import com.pelvitec.asimov.ocengine.common.AppProfileUtil;
import com.pelvitec.asimov.ocengine.common.AppTimeSavedDetail;
import com.pelvitec.asimov.ocengine.datacontrol.AppTrafficInfo.NetworkType;
import com.pelvitec.asimov.ocengine.datacontrol.DataControlMonitor;
import com.pelvitec.asimov.ocengine.userevent.UserEventManager;
import com.pelvitec.asimov.ocengine.util.YoutubeWarningShow;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.crcs.ServiceMessageFieldTypes;
import com.pelvitec.statistic.StatisticDBAPI.AppTrafficProfileT;
import com.pelvitec.statistic.StatisticDBAPI.CookieBlockedT;
import com.pelvitec.statistic.StatisticDBAPI.DCBlockedT;
import com.pelvitec.statistic.StatisticDBAPI.EventLogT;
import com.pelvitec.statistic.StatisticDBAPI.NetLogT;
import com.pelvitec.statistic.StatisticDBAPI.OperationT;
import com.pelvitec.statistic.StatisticDBAPI.RadioAwarenessT;
import com.pelvitec.statistic.StatisticDBAPI.SuspiciousReqT;
import com.pelvitec.statistic.StatisticDBAPI.TrafficLogT;
import com.pelvitec.statistic.StatisticIdleEvents.Status;
import com.pelvitec.util.HandlerWithLogging;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class StatisticService {
	
	private static final Logger m_logger = Logger.getLogger(StatisticService.class);
	
	private static final String FAKE_APP1_PACKAGENAME = "com.skype.raider";
	private static final String FAKE_APP2_PACKAGENAME = "com.kakao.talk";
	
	/**
	 * Runs on the shared non-blocking thread's looper, so provider writes and monitor updates
	 * leave the caller's thread and are handled one at a time in the order they were posted.
	 */
	private final class StatisticServiceHandler extends HandlerWithLogging {
		
		/**
		 * Message codes; whatToString and doHandle must both handle each code, because an unknown
		 * code throws IllegalArgumentException in either one.
		 */
		private final static int MSG_SUBMIT_DB					= 1;
		private final static int MSG_ADD_COOKIE_BLOCKED			= 2;
		private final static int MSG_UPDATE_MONITOR_NETBYTES	= 3;
		private final static int MSG_ADD_DC_BLOCKED			    = 4;
		private final static int MSG_ADD_SUSPICIOUS_REQ			= 5;
		private final static int MSG_APP_TRAFFIC_PROFILE		= 6;
		
		public StatisticServiceHandler(Looper looper, Logger logger) {
			super(looper, logger);
		}
		
		@Override
		protected String whatToString(int what) {
			String whatString = null;
			switch (what) {
			case MSG_SUBMIT_DB:
				whatString = "StatisticService_submitDB";
				break;
			case MSG_ADD_COOKIE_BLOCKED:
				whatString = "StatisticService.addCookieBlocked";
				break;
			case MSG_UPDATE_MONITOR_NETBYTES:
				whatString = "StatisticService.updateMonitorNetBytes";
				break;
			case MSG_ADD_DC_BLOCKED:
				whatString = "StatisticService.addDCBlocked";
				break;
			case MSG_ADD_SUSPICIOUS_REQ:
				whatString = "StatisticService.addSuspiciousReq";
				break;
			case MSG_APP_TRAFFIC_PROFILE:
				whatString = "StatisticService.updateAppTrafficProfile";
				break;
			default:
				throw new IllegalArgumentException("Unknown what: " + what);
			}
			return whatString;
		}
		
		@Override
		protected void doHandle(Message message) {
			switch (message.what) {
			// Queued logs are handed to the provider before the hourly check, so records received
			// up to now are submitted before the report for the finished period is requested.
			case MSG_SUBMIT_DB:
				StatisticService.this.submitCachedLogs();
				StatisticService.this.checkHourlyUpdate();
						
				// message.obj is the TrafficLogT posted by notifyTrafficLog; its in and out bytes
				// are passed as one sum with the isMobile flag, e.g. in 300 and out 200 give 500.
				TrafficLogT trt = (TrafficLogT)message.obj;
				DataControlMonitor.getInstance()
				             .updateTotalTraffic(trt.in + trt.out,
				                                       trt.isMobile);
				break;
			case MSG_ADD_COOKIE_BLOCKED:
				StatisticService.this.addCookieBlocked((CookieBlockedT)message.obj);
				break;
			case MSG_UPDATE_MONITOR_NETBYTES:
				// Posted only by notifyNetLog, for mobile logs whose network byte sum is positive.
				DataControlMonitor.getInstance().updateNetworkBytes((Integer)message.obj);
				break;
			case MSG_ADD_DC_BLOCKED:
				StatisticService.this.addDCBlocked((DCBlockedT)message.obj);
				break;
			case MSG_ADD_SUSPICIOUS_REQ:
				StatisticService.this.addSuspiciousReq((SuspiciousReqT)message.obj);
				break;
			case MSG_APP_TRAFFIC_PROFILE:
				StatisticService.this.updateAppTrafficProfile((AppTrafficProfileT)message.obj);
				break;
			default:
				throw new IllegalArgumentException("[doHandle] Unknown message what: " + message.what);
			}
		}		
	}
	
	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static StatisticService INSTANCE = null;
	
	/**
	 * Filled by the notify methods on any thread and emptied by submitCachedLogs; concurrent
	 * queues let offer and poll run at the same time without a lock.
	 */
	private Queue<NetLogT> 			netLogQueue;
	private Queue<TrafficLogT> 		trafficQueue;
	private Queue<EventLogT> 		eventQueue;
	
	/**
	 * Holds the idle and connection-idle states copied into each net log and each queued event;
	 * reinitService replaces it with a new object.
	 */
	private StatisticIdleEvents currStatus;
	private StatisticServiceHandler serviceHandler;
	private long clockTime;// start of the next hourly report period
	
	/**
	 * Uid of the com.google.android.gsf package, or -1 when the lookup fails; notifyNetLog uses it
	 * to rename that uid's traffic.
	 */
	private int gsfUid = -1;
	
	public StatisticService() {
		netLogQueue   = new ConcurrentLinkedQueue<NetLogT>();
		trafficQueue  = new ConcurrentLinkedQueue<TrafficLogT>();
		eventQueue 	  = new ConcurrentLinkedQueue<EventLogT>();
		
		// The handler must exist before any notify call posts to it, so it is created before the
		// rest of the setup.
		serviceHandler = new StatisticServiceHandler(Utils.getSharedNonBlockHandlerThread().getLooper(), m_logger);
		
		initService();
		
		final PackageManager packageManager = Z7Shared.context.getPackageManager();
		try {
			// Only the uid is read from the result; when the package is absent the lookup throws
			// NameNotFoundException and gsfUid stays -1.
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.google.android.gsf",
					PackageManager.GET_ACTIVITIES);
			gsfUid = applicationInfo.uid;
			if (Logger.isDebug())
				m_logger.debug("get GSF uid is:" + gsfUid);
		} catch (final NameNotFoundException e) {
			e.printStackTrace();
			if (Logger.isDebug())
				m_logger.debug("The GSF app didn't installed" + gsfUid);
			gsfUid = -1;
		}
	}
	/**
	 * Synchronized so that concurrent first calls build only one instance; the first caller runs
	 * the constructor's package lookup and provider setup on its own thread.
	 */
	public static synchronized StatisticService getInstance() {
		if (INSTANCE == null) INSTANCE = new StatisticService();
		
		return INSTANCE;
	}
	
	/**
	 * Drops every buffered record not yet submitted, resets the idle state and reloads the hour
	 * boundary; unlike initService it does not call initPowerdownEventAfterLastLog, and gsfUid is
	 * kept.
	 */
	public void reinitService() {
		netLogQueue.clear();
		trafficQueue.clear();
		eventQueue.clear();
		
		currStatus = new StatisticIdleEvents();
		
		clockTime = OptimizationReportProvider.getInstance().initLatestClockStored(System.currentTimeMillis());
	}
	
	private void initService() {
		currStatus = new StatisticIdleEvents();
		
		// The returned value becomes the boundary that checkHourlyUpdate compares the current hour
		// against.
		clockTime = OptimizationReportProvider.getInstance().initLatestClockStored(System.currentTimeMillis());
		OptimizationReportProvider.getInstance().initPowerdownEventAfterLastLog();
		
		// Gets the monitor singleton during construction rather than on the first handler message.
		DataControlMonitor.getInstance();
	}
	
	/**
	 * Builds a NetLogT from one connection's byte counts and queues it; nothing is submitted until
	 * a traffic log posts MSG_SUBMIT_DB and submitCachedLogs runs on the handler thread.
	 */
	public void notifyNetLog(long startTime, long endTime,
							int from_app_bytes, int to_app_bytes,
							int from_network_bytes, int to_network_bytes,
							String appName, int appId,
							int operation, int radioAwareness, 
							String adFilter, int dataCategory,
							boolean isMobile, boolean isRoaming) {
		NetLogT nlt = new NetLogT();
		
		if (gsfUid!= -1 && gsfUid == appId) {
			// log traffic of the GSF uid under the GSF package name
			m_logger.debug("Set GSF package name for " + appName);
			appName = "com.google.android.gsf";
		}
		
		nlt.start_time = startTime;
		nlt.end_time = endTime;
		
		nlt.from_app_bytes = from_app_bytes;
		nlt.to_app_bytes   = to_app_bytes;
		nlt.from_network_bytes = from_network_bytes;
		nlt.to_network_bytes = to_network_bytes;

		nlt.application = appName;
		nlt.applicationId = appId;
		nlt.operation      = operation;
		nlt.radioAwarenessStatus = radioAwareness;
		
		nlt.adFilter = adFilter;
		nlt.dataCategory = dataCategory;
		
		nlt.isConnIdle = currStatus.getCurrentConnIdle();
		nlt.isIdle = currStatus.getCurrentIdle();
		
		// The network type is stored as an ordinal and roaming wins over mobile; isRoaming is
		// ignored when isMobile is false, e.g. (false, true) gives WIFI.
		if (isMobile) {
			if (isRoaming) {
				nlt.networkStatus = NetworkType.ROAMING.ordinal();
			} else
				nlt.networkStatus = NetworkType.MOBILE.ordinal();
		} else
			nlt.networkStatus = NetworkType.WIFI.ordinal();
		
		if (Logger.isDebug()) {
			m_logger.debug("[StatisticService]notifyNetLog:("
							+startTime+","+endTime+","
							+ from_app_bytes +","+ to_app_bytes +","
							+ from_network_bytes +","+ to_network_bytes +","
							+appName+","+appId+","+operation+","+ radioAwareness+
							","+nlt.isConnIdle+","+nlt.isIdle+","+adFilter+","+dataCategory+","+isMobile+","+isRoaming+")");
		}
		netLogQueue.offer(nlt);
		
		// On API level 21 and above, every net log whose app name contains this package string
		// calls YoutubeWarningShow.handleYoutubeRunning.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && appName.contains("com.google.android.youtube"))
		{
			YoutubeWarningShow.handleYoutubeRunning();
		}

	
		// Only mobile traffic with a positive network byte sum is sent to the monitor, e.g. 1000
		// received plus 500 sent posts 1500; if the int sum overflows to a negative value nothing
		// is posted.
		if (isMobile && (from_network_bytes + to_network_bytes) > 0) {
			serviceHandler.obtainMessage(StatisticServiceHandler.MSG_UPDATE_MONITOR_NETBYTES, new Integer(
					from_network_bytes + to_network_bytes)).sendToTarget();
		}
	}
	
	/**
	 * Queues one traffic sample and posts it with MSG_SUBMIT_DB, so each traffic log also flushes
	 * every queued net, traffic and event record on the handler thread.
	 */
	public void notifyTrafficLog(long timeStamp, long in, long out, boolean isMobile) {
		TrafficLogT nlt = new TrafficLogT();
		
		nlt.timestamp = timeStamp;
		nlt.in   = in;
		nlt.out  = out;
		nlt.isMobile = isMobile;
		
		if (Logger.isDebug()) {
			m_logger.debug("[StatisticService]notifyTrafficLog:("+timeStamp+','+nlt.in+','+nlt.out+','+isMobile+")");
		}
		trafficQueue.offer(nlt);
		
		// When idle is ON and the sample is mobile, the extra net logs are queued before the
		// submit message is posted, so that same flush includes them.
		if (currStatus != null && currStatus.getCurrentIdle() == Status.ON && isMobile)
			fakeSpecialAppNetlog();
		
		serviceHandler.obtainMessage(StatisticServiceHandler.MSG_SUBMIT_DB, nlt).sendToTarget();
	}
	
	// records a minimal net log for certain installed apps while idle on mobile
	private void fakeSpecialAppNetlog() {
		PackageManager manager = Z7Shared.context.getPackageManager();
		List<PackageInfo> packages = manager.getInstalledPackages(0);
		
		// Scans all installed packages on each call; for each of the two listed packages it queues
		// a mobile, non-roaming ANALYSIS net log that lasts one millisecond, with 1 in every byte
		// counter.
		for(PackageInfo packageInfo : packages) {
			if (packageInfo.packageName != null
					&& packageInfo.packageName.equals(FAKE_APP1_PACKAGENAME)) {
				if (Logger.isDebug()) {
					m_logger.debug("build faked traffic on Idle for:"+FAKE_APP1_PACKAGENAME);
				}
				// Goes through notifyNetLog, so each record also posts a monitor update of 2
				// bytes, the sum of its two network counters.
				notifyNetLog(System.currentTimeMillis(),
						System.currentTimeMillis()+1,
						1,1,1,1,
						FAKE_APP1_PACKAGENAME, packageInfo.applicationInfo.uid,
						OperationT.ANALYSIS.ordinal(),
						RadioAwarenessT.NOT_AWARE.ordinal(),
						null, 0, true, false);
			} else if (packageInfo.packageName != null
					&& packageInfo.packageName.equals(FAKE_APP2_PACKAGENAME)) {
				if (Logger.isDebug()) {
					m_logger.debug("build faked traffic on Idle for:"+FAKE_APP2_PACKAGENAME);
				}
				notifyNetLog(System.currentTimeMillis(),
						System.currentTimeMillis()+1,
						1,1,1,1,
						FAKE_APP2_PACKAGENAME, packageInfo.applicationInfo.uid,
						OperationT.ANALYSIS.ordinal(),
						RadioAwarenessT.NOT_AWARE.ordinal(),
						null, 0, true, false);
			}
		}
	}
	
	/**
	 * This and the three notify methods after it stamp the record with the current time and post
	 * it straight to the handler; these records are not queued or batched like net logs.
	 */
	public void notifyCookieBlocked(int uid, String appName, String host, String domain, String match) {
		CookieBlockedT block = new CookieBlockedT();
		block.timestamp = System.currentTimeMillis();
		block.app_id    = uid;
		block.app_name = appName;
		block.host      = host;
		block.domain    = domain;
		block.match     = match;
		
		serviceHandler.obtainMessage(StatisticServiceHandler.MSG_ADD_COOKIE_BLOCKED, block).sendToTarget();
	}
    
	public void notifyDCBlocked(int uid, String appName, String host, int dataCategory) {
		DCBlockedT block = new DCBlockedT();
		block.timestamp = System.currentTimeMillis();
		block.app_id    = uid;
		block.app_name = appName;
		block.host      = host;
		block.dataCategory = dataCategory;
		
		serviceHandler.obtainMessage(StatisticServiceHandler.MSG_ADD_DC_BLOCKED, block).sendToTarget();
	}
	
	public void notifySuspiciousReq(int uid, String appName, String host, int dataCategory, String filter) {
		SuspiciousReqT req = new SuspiciousReqT();
		req.timestamp = System.currentTimeMillis();
		req.app_id    = uid;
		req.app_name = appName;
		req.host      = host;
		req.dataCategory = dataCategory;
		req.filter = filter;
		
		serviceHandler.obtainMessage(StatisticServiceHandler.MSG_ADD_SUSPICIOUS_REQ, req).sendToTarget();
	}
	
	public void notifyAppTrafficProfile(int uid, String appName, String host, int dataCategory, short destPort, short protocol, int bytes) {
		AppTrafficProfileT profile = new AppTrafficProfileT();
		profile.timestamp = System.currentTimeMillis();
		profile.app_id    = uid;
		profile.app_name  = appName;
		profile.host      = host;
		profile.dataCategory = dataCategory;
		profile.port      = destPort;
		// The raw protocol number is converted by AppProfileUtil before storage; destPort is a
		// short, so ports above 32767 are held as negative values.
		profile.protocol  = AppProfileUtil.protocolTransfer(protocol);
		profile.bytes     = bytes;
		
		serviceHandler.obtainMessage(StatisticServiceHandler.MSG_APP_TRAFFIC_PROFILE, profile).sendToTarget();
	}
	
	/**
	 * Runs on the caller's thread and updates currStatus there; the event is queued only when
	 * updateIdleStatus returns true, and then it carries the idle states after that update.
	 */
	public void notifySystemLog(long timeStamp, int eventId, boolean status) {
		EventLogT ev = new EventLogT();
		ev.timestamp = timeStamp;
		ev.eventId = eventId;
		// The boolean is stored as 1 for on and 0 for off.
		ev.bOn = status ? 1: 0;
		
		if (Logger.isDebug()) {
			m_logger.debug("notifyEventLog: "+timeStamp+","+eventId+","+status);
		}
		
		
		if (currStatus.updateIdleStatus(eventId, status) == true) {
			ev.idle = currStatus.getCurrentIdle();
			ev.connIdle = currStatus.getCurrentConnIdle();
			
			eventQueue.offer(ev);
		}
	}
	
	/**
	 * This and the next three methods run on the handler thread and pass each record to
	 * OptimizationReportProvider.
	 */
	private void addCookieBlocked(CookieBlockedT cookie) {
		OptimizationReportProvider.getInstance().addCookieBlocked(cookie);
	}
	
	private void addDCBlocked(DCBlockedT dc) {
		OptimizationReportProvider.getInstance().addDCBlocked(dc);
	}
	
	private void addSuspiciousReq(SuspiciousReqT req) {
		OptimizationReportProvider.getInstance().addSuspiciousReq(req);
	}
	
	private void updateAppTrafficProfile(AppTrafficProfileT profile) {
		OptimizationReportProvider.getInstance().updateAppTrafficProfile(profile);
	}
	
	/**
	 * Each queue is polled until it returns null, so a record offered while that queue is still
	 * being drained is also taken; one submitData call then carries all three lists, and it is
	 * skipped when all three are empty.
	 */
	public void submitCachedLogs() {
		
		List<NetLogT> netlogs = new ArrayList<NetLogT>();
		NetLogT t;
	    while (true) {
	    	t = netLogQueue.poll();
	    	if (t == null)  break;
	    	
	    	netlogs.add(t);
	    }
	    
		List<TrafficLogT> traffics = new ArrayList<TrafficLogT>();
		TrafficLogT t2;
		while (true) {
	    	t2 = trafficQueue.poll();
	    	if (t2 == null)  break;
	    	
	    	traffics.add(t2);
	    }
		
		List<EventLogT> events = new ArrayList<EventLogT>();
		EventLogT t3;
		while (true) {
	    	t3 = eventQueue.poll();
	    	if (t3 == null)  break;
	    	
	    	events.add(t3);
	    }
		
		if (!netlogs.isEmpty() || !traffics.isEmpty() || !events.isEmpty()) {
		
			if (Logger.isDebug()) {
				m_logger.debug("submit logs into database totally:"
									+ (netlogs.size() + traffics.size() + events.size() ));
			}
			
			OptimizationReportProvider.getInstance().submitData(netlogs, traffics, events);
		}
	}
	
	private void checkHourlyUpdate() {
		// This local shadows the field: clockTime is the current boundary and this.clockTime is
		// the stored one.
		long clockTime = TimeConverter.getClockTime(System.currentTimeMillis(), false);
		// If the stored boundary is 10:00 and getClockTime now returns 12:00, a single report
		// covering 10:00 to 12:00 is requested, not one report per hour.
		if (clockTime > this.clockTime) {
			if (Logger.isDebug())
				m_logger.debug("start generate hourly saving report from "+new Date(this.clockTime)+" till "+new Date(clockTime));
			
			OptimizationReportProvider.getInstance().submitHourlyReport(this.clockTime, clockTime);
			OptimizationReportProvider.getInstance().submitHourlyCategoryBytesReport(this.clockTime, clockTime);
			OptimizationReportProvider.getInstance().pruneData();
			
			long dayTime = TimeConverter.getDayTime(clockTime, false);
			// Comparing the day starts of both boundaries detects a day change; dayTime is passed
			// as the end of the day to report.
			if (dayTime > TimeConverter.getDayTime(this.clockTime, false)) {
				newDayComing(dayTime);
			}
			
			// Advanced last, so every report above uses the old boundary as its start.
			this.clockTime = clockTime;
		}
	}
	
	// reports the optimization of the day that just ended
	private void newDayComing(long endDay) {
		// The reported span is the 86400000 ms before endDay; each app's used and saved minutes
		// become one OPTIMIZATION/BATTERY event with detail text such as 120/30.
		long startDay = endDay - 86400000L;
		
		List<AppTimeSavedDetail> savedApps = OptimizationReportProvider.getInstance().getOptimizationDaily(startDay, endDay, null);
		for (AppTimeSavedDetail app: savedApps) {
			UserEventManager.getInstance()
				.addSystemEvent(System.currentTimeMillis(),
								ServiceMessageFieldTypes.Type.OPTIMIZATION, 
								ServiceMessageFieldTypes.Action.BATTERY, 
								app.packageName, 
								app.TotalUsedMinutes+"/"+app.TotalSavedMinutes);
		}
	}
}
