package com.pelvitec.asimov.ocengine;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.os.Message;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.crcs.SystemFieldTypes;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.CPUReportHelper;
import com.pelvitec.util.HandlerWithLogging;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Device Reporter.
 */
class DeviceReporter implements CPUReportHelper.ICPUReportHelper {
	/**
	 * Shared by all DeviceReporter logging, including the ReportHandler created in the
	 * constructor.
	 */
	private static final Logger LOG = Logger.getLogger(DeviceReporter.class);

	// Memory reporting throttling
	private static final long MEMORY_REPORT_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30);
	/**
	 * Guards only the check-and-set of lastMemoryReportTime, not the report work after it.
	 */
	private static Object memoryReportLock = new Object();
	private static long lastMemoryReportTime = 0;

	private static int reportGroup = -1;
	/**
	 * Read once when the class loads. Afterwards it changes only through setPollingInterval.
	 */
	private static int pollingIntervalSeconds = OCEngine.getCPUUsageInterval();

	/**
	 * Helper report handler
	 */
	private ReportHandler reportHandler;
	// CPU clock rate from OCEngine
	private long cpuClockHz = 0;

	/**
	 * Runs once, through InstanceHolder. Reports run on their own handler thread rather than the
	 * caller's. Registering here makes this object the per-thread CPU callback of CPUReportHelper.
	 */
	private DeviceReporter() {
		cpuClockHz = OCEngine.get_cpu_clock_hz();
		reportHandler = new ReportHandler(
				Utils.getHandlerThread("DeviceReportHelper", false).getLooper(), LOG);

		// add device report.
		CPUReportHelper.getInstance().setCpuReportHelper(this);
	}

	private static final void broadcastCpuReport() {
		// result is not used; the report is sent on all versions
		Utils.isNougatAndAbove();

		// The CPU clock read at construction is passed along with this object as the callback.
		CPUReportHelper.reportCPUImpl(2,
			3, DeviceReporter.getInstance(),
			DeviceReporter.getInstance().getCpuClockHz());

		// The broadcast carries the same clock value that was passed to reportCPUImpl.
		Intent intent = new Intent("com.pelvitec.asimov.ocengine.CPU_REPORT_REQ");
		intent.putExtra("cpu_clock",
				getInstance().getCpuClockHz());
		Z7Shared.context.getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * report CPU info on each thread
	 * 
	 * @param threadsCPUInfo
	 *            CPU info of one thread
	 * @param runningAppProcInfo
	 *            process info of the thread
	 */
	@Override
	public void reportSystemLog(CPUReportHelper.ThreadsCPUInfo threadsCPUInfo,
			ActivityManager.RunningAppProcessInfo runningAppProcInfo) {
		// Sends one CPU record per thread, tagged with the owning process name and the thread's
		// task name.
		OCEngine.reportZ7SystemLog(
				SystemFieldTypes.SystemReportType.CPU.getNumber(),
				runningAppProcInfo.processName,
				threadsCPUInfo.getTaskName(),
				threadsCPUInfo.toString());
	}

	/**
	 * The first call creates the instance, its handler thread and the CPUReportHelper
	 * registration.
	 */
	public static final DeviceReporter getInstance() {
		return InstanceHolder.instance;
	}

	public long getCpuClockHz() {
		return cpuClockHz;
	}

	// Report CPU Usage, Do not hold the memoryReport Lock
	private void reportCpuUsage() {
		LOG.debug("Getting cpu report");

		// Not covered by memoryReportLock, so CPU and memory reports never wait on each other.
		broadcastCpuReport();

		// schedule polling again
		// cancel any pending messages
		reportHandler.removeMessages(MSG_REPORT_CPU_USAGE);
		// Each report queues the next one, which keeps polling going. Removing pending messages
		// first leaves at most one queued CPU report. Seconds become milliseconds in int
		// arithmetic: 60 s gives 60000 ms.
		reportHandler.sendEmptyMessageDelayed(MSG_REPORT_CPU_USAGE, pollingIntervalSeconds * 1000);
	}

	/**
	 * report memory usage
	 */
	private void reportMemoryUsage() {
		/*
		 * The minimum interval between memory reports in millis.
		 */
		synchronized (memoryReportLock) {
			long currentTime = System.currentTimeMillis();
			// Any request within 30 s of the last accepted report is dropped, including scheduled
			// ones. The next periodic report is queued before returning, so polling continues.
			if ((currentTime - lastMemoryReportTime) < MEMORY_REPORT_INTERVAL_MS) {
				if (Logger.isDebug()) {
					LOG.debug("Ignore the memory report issue due to the time interval is less than "
							+ (MEMORY_REPORT_INTERVAL_MS / 1000)
							+ "s");
				}
				reportHandler.removeMessages(MSG_REPORT_MEMEORY_USAGE);
				reportHandler.sendEmptyMessageDelayed(MSG_REPORT_MEMEORY_USAGE,
						pollingIntervalSeconds * 1000);
				return;
			}
			// The time is recorded before the report is built, so a report that fails part way
			// still counts toward the 30 s limit.
			lastMemoryReportTime = currentTime;
		}

		LOG.debug("Getting memory report");
		Runtime runtime = Runtime.getRuntime();

		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = ((ActivityManager) Z7Shared.context
				.getSystemService(Context.ACTIVITY_SERVICE));
		activityManager.getMemoryInfo(memoryInfo);

		// Byte counts are divided by 1000, not 1024. For example, 2,500,000 bytes is stored as
		// 2500.
		Bundle bundle = new Bundle();
		// Runtime Memory Usage
		bundle.putLong("runtime.total", runtime.totalMemory() / 1000);
		// totalMem exists only from API 16, so older devices report no "totalMem" key.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			bundle.putLong("totalMem", memoryInfo.totalMem / 1000); // API
																	// 16+ only
		}
		bundle.putLong("availMem", memoryInfo.availMem / 1000);
		bundle.putLong("threshold", memoryInfo.threshold / 1000);
		bundle.putBoolean("lowMemory", memoryInfo.lowMemory);

		// Native Heap Memory
		bundle.putLong("nativeHeapSize", Debug.getNativeHeapSize() / 1000);
		bundle.putLong("nativeHeapAllocated", Debug.getNativeHeapAllocatedSize() / 1000);
		bundle.putLong("nativeHeapFreeSize", Debug.getNativeHeapFreeSize() / 1000);
		bundle.putLong("pss", Debug.getPss() / 1000);

		bundle.putInt("memoryClass", activityManager.getMemoryClass());

		String globalMemory = Utils.bundleToJson(bundle);

		LOG.debug("Global memoryInfo:" + globalMemory);
		OCEngine.reportZ7SystemLog(SystemFieldTypes.SystemReportType.MEMORY.getNumber(), "total", "",
				globalMemory);

		// When this is null, the reschedule at the end is skipped and polling stops until the next
		// request.
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
				.getRunningAppProcesses();

		if (runningAppProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo activityManager1 : runningAppProcesses) {

				// Need to only report data for our apps processes.
				int currentUid = Z7Shared.context.getApplicationInfo().uid;
				// Only processes running under this app's uid are measured.
				if (activityManager1.uid == currentUid) {
					// getProcessMemoryInfo takes an array of pids. Passing one pid gives at most
					// one summary.
					int[] pids = new int[1];
					pids[0] = activityManager1.pid;
					Debug.MemoryInfo[] memorySummaries = activityManager
							.getProcessMemoryInfo(pids);

					if (memorySummaries != null) {
						for (Debug.MemoryInfo memoryInfo1 : memorySummaries) {
							Bundle bundleData = new Bundle();

							bundleData.putLong("totalPrivateDirty", memoryInfo1.getTotalPrivateDirty()); // getDalvikPrivateDirty()
																											// +
																											// getNativePrivateDirty()
																											// +
																											// getOtherPrivateDirty()
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								bundleData.putLong("totalPrivateClean", memoryInfo1.getTotalPrivateClean()); // getDalvikPrivateClean()
																												// +
																												// getNativePrivateClean()
																												// +
																												// getOtherPrivateClean()
							}
							bundleData.putLong("totalPss", memoryInfo1.getTotalPss()); // getDalvikPss()
																						// +
																						// getNativePss()
																						// +
																						// getOtherPss()
							bundleData.putLong("totalSharedDirty", memoryInfo1.getTotalSharedDirty()); // getDalvikSharedDirty()
																										// +
																										// getNativeSharedDirty()
																										// +
																										// getOtherSharedDirty()
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								bundleData.putLong("totalSharedClean", memoryInfo1.getTotalSharedClean()); // getDalvikSharedClean()
																											// +
																											// getNativeSharedClean()
																											// +
																											// getOtherSharedClean()
							}

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								bundleData.putInt("lastTrimLevel", activityManager1.lastTrimLevel);
							}

							bundleData.putInt("pid", activityManager1.pid);
							bundleData.putInt("uid", activityManager1.uid);
							bundleData.putInt("lru", activityManager1.lru);
							bundleData.putInt("importance", activityManager1.importance);
							bundleData.putInt("importanceReasonCode",
									activityManager1.importanceReasonCode);

							String processMemoryInfo = Utils.bundleToJson(bundleData);

							LOG.debug(String.format(
									Locale.US,
									"** MEMINFO in pid %d [%s] ** -- %s ",
									activityManager1.pid,
									activityManager1.processName,
									processMemoryInfo));
							// Processes that share the uid but whose names lack the package prefix
							// are only debug-logged, never sent to analytics or the system log.
							if (activityManager1.processName != null
									&& activityManager1.processName.startsWith(Z7Shared
											.getPackageName())) {
								AnalyticsLogger.logMemoryUsageEvent(activityManager1.processName,
										bundleData);
								OCEngine.reportZ7SystemLog(
										SystemFieldTypes.SystemReportType.MEMORY.getNumber(),
										"process", activityManager1.processName, processMemoryInfo);
							}
						}
					} else {
						LOG.warn("Can't get memoryInfo for pid: " + activityManager1.pid);
					}
				} else {
					LOG.debug("Current UID: " + currentUid + " does not match process UID: "
							+ activityManager1.uid + ", skipping process");
				}
			}

			// reschedule polling
			// cancel any pending messages
			reportHandler.removeMessages(MSG_REPORT_MEMEORY_USAGE);
			// The reschedule happens only after a full pass over the process list.
			reportHandler.sendEmptyMessageDelayed(MSG_REPORT_MEMEORY_USAGE,
					pollingIntervalSeconds
					* 1000);
		} else {
			LOG.warn("Can't get runningAppProcesses");
		}
	}

	/**
	 * Clearing first means an immediate request replaces a delayed one instead of producing a
	 * second report.
	 */
	public void requestMemoryReport() {
		// make sure another message may not be in queue
		reportHandler.removeMessages(MSG_REPORT_MEMEORY_USAGE);
		// send the report message
		reportHandler.sendEmptyMessage(MSG_REPORT_MEMEORY_USAGE);
	}

	/**
	 * Clearing first means an immediate request replaces a delayed one instead of producing a
	 * second report.
	 */
	public void requestCpuReport() {
		// make sure another message may not be in queue
		reportHandler.removeMessages(MSG_REPORT_CPU_USAGE);
		// send the report message
		reportHandler.sendEmptyMessage(MSG_REPORT_CPU_USAGE);
	}

	/**
	 * force memory report
	 */
	static void forceMemoryReport() {
		LOG.debug("forceMemoryReport");
		getInstance().requestMemoryReport();
	}

	/**
	 * force CPU report
	 */
	static void forceCpuReport() {
		LOG.debug("forceCPUReport");
		getInstance().requestCpuReport();
	}

	/**
	 * enable the device report
	 */
	static void startDeviceReporting() {
		LOG.debug("startDeviceReporting");

		// Both schedules wait one full polling interval before the first report, because the
		// initial delay of 0 is ignored.
		getInstance().scheduleMemoryReport(
				0,
				pollingIntervalSeconds,
				TimeUnit.SECONDS);
		getInstance().scheduleCpuReport(
				0,
				pollingIntervalSeconds,
				TimeUnit.SECONDS);
	}

	/**
	 * initialDelay and timeUnit are only logged. period is always treated as seconds.
	 */
	private void scheduleMemoryReport(long initialDelay,
			long period,
			TimeUnit timeUnit) {
		LOG.debug("scheduleMemoryReport for delay: " + initialDelay + ", interval: " + period);
		reportHandler.removeMessages(MSG_REPORT_MEMEORY_USAGE);
		// shedule a new message
		reportHandler.sendEmptyMessageDelayed(MSG_REPORT_MEMEORY_USAGE, period * 1000);
	}

	private void scheduleCpuReport(long initialDelay,
			long period,
			TimeUnit timeUnit) {

		LOG.debug("scheduleCPUReport for delay: " + initialDelay + ", interval: " + period);
		reportHandler.removeMessages(MSG_REPORT_CPU_USAGE);
		// shedule a new message
		reportHandler.sendEmptyMessageDelayed(MSG_REPORT_CPU_USAGE, period * 1000);
	}

	/**
	 * Cancels any pending memory and CPU reports.
	 * 
	 * @param paused
	 *            not used
	 */
	public static void setReportingPaused(boolean paused) {
		// paused is ignored, so any call cancels queued reports. A report already running still
		// queues the next one when it finishes.
		getInstance().stopMemoryReport(paused);
		getInstance().stopCpuReport(paused);
	}

	private void stopMemoryReport(boolean paused) {
		// cancel any waiting memory report requests
		reportHandler.removeMessages(MSG_REPORT_MEMEORY_USAGE);
	}

	private void stopCpuReport(boolean paused) {
		// cancel any waiting CPU report requests
		reportHandler.removeMessages(MSG_REPORT_CPU_USAGE);
	}

	/**
	 * set the polling interval
	 * 
	 * @param seconds
	 */
	public static void setPollingInterval(int seconds) {
		LOG.debug("setPollingInterval:" + seconds);
		// There is no range check. A report already queued keeps its old delay, and the new value
		// applies from the next reschedule.
		pollingIntervalSeconds = seconds;
	}

	/**
	 * set the report group
	 * 
	 * @param group
	 *            the new report group
	 * @param force
	 *            if false and the group changed, a CPU report is sent.
	 */
	public static void setReportGroup(int group, boolean force) {
		// A CPU report is sent only when the group actually changes and force is false. The first
		// call with any group other than -1 therefore triggers one.
		if (reportGroup != group && !force) {
			forceCpuReport();
		}
		reportGroup = group;
	}

	/**
	 * Every code here needs a case in both whatToString and doHandle, since unknown codes throw.
	 */
	private static final int MSG_REPORT_CPU_USAGE = 1;
	private static final int MSG_REPORT_MEMEORY_USAGE = 2;

	private final class ReportHandler extends HandlerWithLogging {

		/**
		 * warpped handler.
		 * 
		 * @param looper
		 * @param logger
		 */
		public ReportHandler(Looper looper, Logger logger) {
			super(looper, logger);
		}

		@Override
		protected String whatToString(int what) {
			switch (what) {
			case MSG_REPORT_CPU_USAGE:
				return "MSG_REPORT_CPU_USAGE";
			case MSG_REPORT_MEMEORY_USAGE:
				return "MSG_REPORT_MEMEORY_USAGE";
			default:
				throw new IllegalArgumentException("Unknown what: " + what);
			}
		}

		@Override
		protected void doHandle(Message msg) {
			switch (msg.what) {
			case MSG_REPORT_CPU_USAGE:
				reportCpuUsage();
				break;
			case MSG_REPORT_MEMEORY_USAGE:
				reportMemoryUsage();
				break;
			default:
				throw new IllegalArgumentException("Unknown what: " + msg.what);
			}
		}

	}

	/**
	 * Holder idiom: the instance is built lazily and thread-safely on the first getInstance call.
	 */
	private static class InstanceHolder {
		private static final DeviceReporter instance = new DeviceReporter();
	}

}
