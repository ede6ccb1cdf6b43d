package com.pelvitec.vpnui.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Helpers for the settings and per-app screen tests. */
final class UiTestSupport {
    private UiTestSupport() {
    }

    /** Runs what is posted to the main thread until the condition holds (background tasks post their results). */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The engine process's set-up, by the Application's own code. */
    static void engine() {
        AppHost.engineProcess();
    }

    /** The user turns protection on; the test class runs with ShadowVpnBuilder. */
    static void startVpn() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        ServiceAPIManager.getInstance().enableOptimization();
        awaitLoopers("VPN on", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ServiceAPIManager.getInstance().getLatestVPNStatus() == 1;
            }
        });
    }

    /** Like await, letting time pass and running what every looper of the process has to do by then. */
    static void awaitLoopers(String what, final Callable<Boolean> condition) throws Exception {
        await(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    if (looper.getThread().isAlive()) {
                        shadowOf(looper).idle();
                    }
                }
                return condition.call();
            }
        });
    }

    /**
     * The engine and proxy processes set up by the Application's own code and the UI bound to their
     * services. Once per test class: the app's singletons keep the first test's context.
     */
    static void services() {
        AppHost.startBackEnd();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an app that uses the network; Android tells the app's receivers (PACKAGE_ADDED). */
    static void installApp(String packageName, String label) throws Exception {
        installApp(packageName, label, 0);
    }

    static void installApp(String packageName, String label, int applicationFlags, String... activities) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.requestedPermissions = new String[] {Manifest.permission.INTERNET};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = applicationFlags;
        info.activities = new ActivityInfo[activities.length];
        for (int i = 0; i < activities.length; i++) {
            info.activities[i] = new ActivityInfo();
            info.activities[i].name = activities[i];
            info.activities[i].packageName = packageName;
            info.activities[i].applicationInfo = info.applicationInfo;
        }
        info.applicationInfo.uid = 10000 + Math.abs(packageName.hashCode() % 9000);
        shadowOf(app.getPackageManager()).installPackage(info);
        EngineProcess.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName))
                .putExtra(Intent.EXTRA_UID, info.applicationInfo.uid));
        idle();
    }
}
