package com.pelvitec.asimov.ocengine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.crcs.SystemFieldTypes;
import com.pelvitec.util.CPUReportHelper;
import com.pelvitec.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WakeUpTimerTest {
    private static final String WAKE_UP = "com.pelvitec.asimov.ocengine.util.WakeUpTimer.alarm";

    @Test
    public void engineTimerWakesTheEngineAndCpuReportIsConfirmed() throws Exception {
        EngineProcess.startEngine();
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);

        // the engine asked for a wake-up through wakeUpAfterDelay
        ShadowAlarmManager.ScheduledAlarm alarm = EngineProcess.alarmFor(WAKE_UP);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5), alarm.triggerAtTime, 60000);

        // the alarm goes off: a one-shot alarm is gone, and the engine's onWakeUp arms the next
        am.cancel(alarm.operation);
        assertNull(EngineProcess.alarmFor(WAKE_UP));
        EngineProcess.fireOperation(alarm.operation);
        EngineProcess.await("timer armed again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EngineProcess.alarmFor(WAKE_UP) != null;
            }
        });

        // at start the device reporter asks the proxy process for its CPU figures ...
        Intent request = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Constants.INTENT_CPU_REPORTING.ACTION_CPU_REPORTING_REQ.equals(sent.getAction())) {
                request = sent;
            }
        }
        assertTrue(request.getLongExtra("cpu_clock", 0) > 0);
        // ... and reports the threads the proxy's confirmation lists
        ArrayList<CPUReportHelper.ThreadsCPUInfo> threads = new ArrayList<CPUReportHelper.ThreadsCPUInfo>();
        threads.add(new CPUReportHelper.ThreadsCPUInfo("ProxyWorker", 500, 300, 200, 4321, 4330, "S", 1.5f, 60, 1));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.pelvitec.adclear:proxy", 4321, null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.INTENT_CPU_REPORTING.ACTION_CPU_REPORTING_CNF)
                .putParcelableArrayListExtra("data", threads).putExtra("processInfo", process));
        EngineProcess.await("CPU report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EngineProcess.reports().contains("system|" + SystemFieldTypes.SystemReportType.CPU.getNumber()
                        + "|com.pelvitec.adclear:proxy|ProxyWorker|");
            }
        });
    }
}
