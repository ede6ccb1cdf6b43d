package com.pelvitec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.pelvitec.client.core.Z7Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CPUReportHelperTest {

    @Test
    public void requestBroadcastIsAnsweredWithTheProcessThreadsReadFromProc() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Z7Shared.setContextIfNull(app);
        // the app's process is this JVM: its threads are under /proc/<this pid>
        int pid = (int) ProcessHandle.current().pid();
        ShadowProcess.setPid(pid);
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), pid, null);
        process.uid = app.getApplicationInfo().uid;
        ArrayList<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(process);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);

        // the proxy registers the helper for requests
        app.registerReceiver(CPUReportHelper.getInstance(), CPUReportHelper.getInstance().getRegisterIntents(false));
        final Intent[] confirmation = new Intent[1];
        final CountDownLatch received = new CountDownLatch(1);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                confirmation[0] = intent;
                received.countDown();
            }
        }, new IntentFilter("com.pelvitec.asimov.ocengine.CPU_REPORT_CNF"));

        app.sendBroadcast(new Intent("com.pelvitec.asimov.ocengine.CPU_REPORT_REQ").putExtra("cpu_clock", 100L));
        for (int i = 0; i < 100 && received.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(received.await(0, TimeUnit.SECONDS));
        ActivityManager.RunningAppProcessInfo info = confirmation[0].getParcelableExtra("processInfo");
        assertEquals(pid, info.pid);
        ArrayList<CPUReportHelper.ThreadsCPUInfo> threads = confirmation[0].getParcelableArrayListExtra("data");
        assertNotNull(threads);
        for (CPUReportHelper.ThreadsCPUInfo thread : threads) {
            // usage/total/user/system/pid(tid)/...
            assertTrue(thread.toString(), thread.toString().contains("/" + pid + "("));
        }
    }

    @Test
    public void statLinesBelowFiftySecondsOfCpuAreDropped() throws Exception {
        // fields after the name: state ppid ... utime(14) stime(15) ... starttime(22)
        String busy = "42 (worker) S 1 1 1 0 -1 0 0 0 0 0 4000 2000 0 0 20 0 1 0 500 0 0";
        String idle = "43 (idle one) S 1 1 1 0 -1 0 0 0 0 0 10 20 0 0 20 0 1 0 500 0 0";

        CPUReportHelper.ThreadsCPUInfo info = CPUReportHelper.parseStatFile("app", busy, 7, 42, 100, 1000f);
        assertEquals("worker", info.getTaskName());
        // 60 s of CPU over 995 s of running time
        assertEquals("6.03%/6000/4000/2000/7(42)/S/995/1", info.toString());
        assertNull(CPUReportHelper.parseStatFile("app", idle, 7, 43, 100, 1000f));

        CPUReportHelper.ThreadsCPUInfo process = CPUReportHelper.parseStatFile("app", busy, 7, -1, 100, 1000f);
        assertEquals("process:app", process.getTaskName());
    }

    @Test
    public void statLineReadWithoutAClockRateCountsAHundredJiffiesASecond() throws Exception {
        // a request without the cpu_clock extra reads the clock rate as 0
        String busy = "42 (worker) S 1 1 1 0 -1 0 0 0 0 0 4000 2000 0 0 20 0 1 0 500 0 0";

        CPUReportHelper.ThreadsCPUInfo info = CPUReportHelper.parseStatFile("app", busy, 7, 42, 0, 1000f);
        assertNotNull(info);
        assertEquals("6.03%/6000/4000/2000/7(42)/S/995/1", info.toString());
    }
}
