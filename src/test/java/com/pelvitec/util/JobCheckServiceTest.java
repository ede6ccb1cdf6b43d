package com.pelvitec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.upc.UPCReportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JobCheckServiceTest {

    /** Starts the job service with the intent as Android would and waits until it has handled it. */
    private static void handle(String action) throws Exception {
        Robolectric.buildService(UPCReportService.class,
                new Intent(action, null, RuntimeEnvironment.getApplication(), UPCReportService.class)).create().startCommand(0, 1);
        EngineProcess.await("job handled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EngineProcess.alarmFor(UPCReportService.ACTION_UPC_REPORT_TIMER) != null
                        || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
            }
        });
    }

    @Test
    public void runsWhenDueOrPendingAndReschedulesOtherwise() throws Exception {
        EngineProcess.init();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("job_check", Context.MODE_PRIVATE);
        long lastRun = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1);
        prefs.edit().putLong("last_upc_report_time", lastRun).commit();

        // asked to run an hour after the last run (less than the 6 h minimum): only the next check is set
        handle(JobCheckService.ACTION_RUN);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(lastRun + TimeUnit.HOURS.toMillis(12),
                EngineProcess.alarmFor(UPCReportService.ACTION_UPC_REPORT_TIMER).triggerAtTime);

        // the alarm goes off (and so is gone) with the job pending: it runs, and without a
        // started engine fails ...
        app.getSystemService(android.app.AlarmManager.class).cancel(
                EngineProcess.alarmFor(UPCReportService.ACTION_UPC_REPORT_TIMER).operation);
        prefs.edit().putBoolean("upc_report_pending", true).commit();
        handle(UPCReportService.ACTION_UPC_REPORT_TIMER);
        Intent outcome = shadowOf(app).getNextStartedService();
        assertEquals(JobCheckService.ACTION_FAILED, outcome.getAction());

        // ... which keeps it pending and sets the retry 5 minutes on
        handle(JobCheckService.ACTION_FAILED);
        assertTrue(prefs.getBoolean("upc_report_pending", false));
        assertEquals(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5),
                EngineProcess.alarmFor(UPCReportService.ACTION_UPC_REPORT_TIMER).triggerAtTime, 60000);
    }
}
