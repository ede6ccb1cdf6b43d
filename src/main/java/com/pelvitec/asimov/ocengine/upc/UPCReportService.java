/*
 * Periodic JobCheckService job that sends a profile update through the engine service and, at most
 * once per day, records the previous day's block statistics as a CLIENT_STATISTIC user event. The
 * subclass supplies the timer action, preference keys and intervals that the base class works
 * with. runJob reports its outcome by starting this service again with a FINISHED or FAILED
 * action, and triggerReport starts it with a RUN action.
 */
package com.pelvitec.asimov.ocengine.upc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvitec.asimov.ocengine.EnginePreferenceProvider;
import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.asimov.ocengine.TableBlockHistory;
import com.pelvitec.asimov.ocengine.userevent.UserEventManager;
import com.pelvitec.util.JobCheckService;
import com.pelvitec.util.Logger;

import java.util.concurrent.TimeUnit;

public class UPCReportService extends JobCheckService {
    public static final String ACTION_UPC_REPORT_TIMER = "com.pelvitec.asimov.ocengine.upc.REPORT_TIMER";

	private static final Logger log = Logger.getLogger(UPCReportService.class);

    final private static long dailyIntervalMs = TimeUnit.DAYS.toMillis(1);

    final private static long twelveHourIntervalMs = TimeUnit.HOURS.toMillis(12);
    final private static long sixHourIntervalMs = TimeUnit.HOURS.toMillis(6);
    final private static long fiveMinuteIntervalMs = TimeUnit.MINUTES.toMillis(5);

    /**
     * These intervals are handed to the base class: 6 h as the minimal job interval, 12 h between
     * runs and 5 min before a retry.
     */
    private static long minimalJobIntervalMs = sixHourIntervalMs;
    private static long nextRunIntervalMs = twelveHourIntervalMs;
    private static long retryIntervalMs = fiveMinuteIntervalMs;

    public UPCReportService() {
        super("UPCReportService");
    }

    @Override
    protected String getCheckAction() {
        return ACTION_UPC_REPORT_TIMER;
    }

    @Override
    protected String getLastJobTimeKey() {
        return "last_upc_report_time";
    }

    @Override
    protected String getPendingKey() {
        return "upc_report_pending";
    }

    @Override
    protected long getNextRunTime(long lastCheckTime) {
        // For example, a last check at time t schedules the next run at t + 43,200,000 ms.
        return lastCheckTime + nextRunIntervalMs;
    }

    @Override
    protected long getNextRetryTime(long lastCheckTime) {
        // For example, a last check at time t gives a retry at t + 300,000 ms.
        return lastCheckTime + retryIntervalMs;
    }

    @Override
    protected long getMinimalJobInterval() {
        return minimalJobIntervalMs;
    }

    @Override
    protected void runJob() {
        Intent intent;
        // Without a running engine service nothing is sent, and the job is reported as FAILED.
        if (OCEngine.get_ocEngineService() != null) {
            OCEngine.get_ocEngineService().sendProfileUpdate();

            long currentTime = System.currentTimeMillis();
            long lastReportTime = EnginePreferenceProvider.getInstance().getLastDailyStatisticReportTime();
            // The daily report is due only when strictly more than 86,400,000 ms have passed since
            // the stored report time.
            if ((currentTime - lastReportTime) > dailyIntervalMs) {
                if (Logger.isDebug()) {
                    log.debug("Start to report daily statistics");
                }

                // Report on daily basis
                Bundle dailyStatisticLog = TableBlockHistory.getInstance().getPreDayStatistic();
                UserEventManager.getInstance().addUserEvent(currentTime, "CLIENT_STATISTIC", "", dailyStatisticLog);
                // The stored time is read fresh after the event is queued rather than reusing
                // currentTime.
                EnginePreferenceProvider.getInstance().setLastDailyStatisticReportTime(System.currentTimeMillis());
            }

            intent = new Intent("com.pelvitec.asimov.job.FINISHED", null, this, UPCReportService.class);
        } else {
            if (Logger.isWarn()) {
                log.warn("Engien service is not initialized, will retry to report upc later.");
            }
            intent = new Intent("com.pelvitec.asimov.job.FAILED", null, this, UPCReportService.class);
        }

        // The outcome goes back to this same service as a FINISHED or FAILED action.
        startService(intent);
    }

    public static void triggerReport(Context context) {
        // Asks the service to run the job now through the base class's RUN action.
        Intent reportIntent = new Intent("com.pelvitec.asimov.job.RUN", null, context, UPCReportService.class);
        context.startService(reportIntent);
    }
}
