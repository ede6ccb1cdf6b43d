package com.pelvitec.asimov.ocengine;

import static org.junit.Assert.fail;

import com.pelvitec.asimov.install.Configuration;
import com.pelvitec.vpnui.app.AppHost;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Test support for the engine jobs. Under Robolectric there is one process; the Application's own
 * set-up for the ":engine" process name runs through AppHost.
 */
public final class EngineProcess {
    private EngineProcess() {
    }

    /** What the engine process's Application does before any engine component runs. */
    public static void init() {
        AppHost.engineProcess();
    }

    /** Starts OCEngineService as Android would and waits until the native start completed. */
    public static OCEngineService startEngine() throws Exception {
        init();
        OCEngineService service = org.robolectric.Robolectric.buildService(OCEngineService.class).create().get();
        await("engine start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return OCEngine.isOCEngineStarted();
            }
        });
        return service;
    }

    /** Installs an app that asks for INTERNET, as the package manager would list it. */
    public static void installApp(String packageName, int uid) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.versionCode = 3;
        info.versionName = "1.2";
        info.requestedPermissions = new String[] { android.Manifest.permission.INTERNET };
        info.requestedPermissionsFlags = new int[] { android.content.pm.PackageInfo.REQUESTED_PERMISSION_GRANTED };
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.name = packageName;
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Returns the alarm set for a broadcast of the action, or null; fire() sends it as the alarm
     * would.
     */
    public static org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarmFor(String action) {
        android.app.AlarmManager am = (android.app.AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ALARM_SERVICE);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm
                : org.robolectric.Shadows.shadowOf(am).getScheduledAlarms()) {
            if (alarm.operation != null && action.equals(
                    org.robolectric.Shadows.shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    public static void fire(String action) throws Exception {
        fireOperation(alarmFor(action).operation);
    }

    public static void fireOperation(android.app.PendingIntent operation) throws Exception {
        operation.send();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Delivers a broadcast to the manifest receivers the package manager resolves for it, as
     * Android does. (Robolectric's own delivery drops the receivers' data schemes, so package
     * broadcasts would reach none.)
     */
    public static void deliver(android.content.Intent intent) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (android.content.pm.ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((android.content.BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance())
                    .onReceive(app, new android.content.Intent(intent));
        }
    }

    /** What the native engine stand-in was handed to report (it keeps reports in crcs_reports.log). */
    public static String reports() {
        String text = com.pelvitec.util.IOUtils.readTextFromFile(
                Configuration.getOCHomePath() + java.io.File.separator + "crcs_reports.log");
        return text == null ? "" : text;
    }

    /**
     * Waits up to 20 s for the condition, which background threads make true, running what they
     * post to the main thread meanwhile.
     */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
