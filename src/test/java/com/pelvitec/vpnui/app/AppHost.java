package com.pelvitec.vpnui.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Looper;

import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.v21.PlatformJobService;
import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.asimov.ocengine.OCEngineService;
import com.pelvitec.proxy.VPNProxyService;
import com.pelvitec.stubs.update.UpdateServer;
import com.pelvitec.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Method;
import java.net.BindException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part that Robolectric leaves to tests and the start harness. Robolectric runs every
 * component in one process named after the package, so only the Application's main-process set-up
 * runs by itself; {@link #engineProcess()} and {@link #proxyProcess()} have the Application's own
 * code (AsimovApplication.initProcess) do what it does in the ":engine" and ":proxy" processes.
 * {@link #startBackEnd()} then runs the engine and proxy services as Android would when the UI
 * starts and binds them, and {@link #startRequestedServices()} the services the app starts.
 */
public final class AppHost {
    /** The services running in the app, one a class, as Android keeps them. */
    private static final Map<Class<?>, Service> services = new HashMap<>();
    private static Application servicesApp;
    private static int startId;

    private AppHost() {
    }

    /** The Application's set-up of the ":engine" process. */
    public static Application engineProcess() {
        return initProcess("engine");
    }

    /** The Application's set-up of the ":proxy" process. */
    public static Application proxyProcess() {
        return initProcess("proxy");
    }

    private static Application initProcess(String processName) {
        Application app = RuntimeEnvironment.getApplication();
        // Android starts every process with a handler for uncaught exceptions, which the
        // Application's set-up wraps; here a crashed thread is reported and the tests go on
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    System.err.println("FATAL EXCEPTION in " + thread.getName());
                    e.printStackTrace();
                }
            });
        }
        try {
            Method initProcess = AsimovApplication.class.getDeclaredMethod("initProcess", String.class, String.class);
            initProcess.setAccessible(true);
            initProcess.invoke(app, Utils.getEncodeDeviceID(app), processName);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return app;
    }

    /**
     * Both back-end processes set up, their services created and started as the UI's
     * ServiceAPIManager.startService asks, their binders handed to the UI's binds, and time run
     * until the UI is connected and the engine has started.
     */
    public static void startBackEnd() {
        Application app = engineProcess();
        // installed as on a device, where every app is signed
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30820122")};
        proxyProcess();
        // a device's networks have their link properties
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        for (Network network : connectivity.getAllNetworks()) {
            shadowOf(connectivity).setLinkProperties(network, new LinkProperties());
        }
        serve(app, OCEngineService.class, OCEngineService.ACTION_SERVICE_BIND);
        serve(app, VPNProxyService.class, VPNProxyService.ACTION_SERVICE_BIND);
        long end = System.currentTimeMillis() + 20000;
        while (!(OCEngine.isOCEngineStarted() && ServiceAPIManager.getInstance().isConnected())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the back end did not start");
            }
            run(100);
            sleep(20);
        }
    }

    private static void serve(Application app, Class<? extends Service> type, String bindAction) {
        Service service = start(app, type, new Intent(app, type));
        // per bind intent: the engine's and the proxy's clients each get their own service's binder
        Intent bind = new Intent(bindAction).setClass(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, type),
                service.onBind(bind));
    }

    /**
     * Starts the services the app asked Android to start since the last call, as Android would.
     */
    public static void startRequestedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                System.out.println("== the app starts " + intent + ", which no service of the app takes");
            } else {
                start(app, Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent);
            }
        }
    }

    /** The service gets the intent; it is created first where it doesn't run (or stopped itself). */
    private static Service start(Application app, Class<? extends Service> type, Intent intent) {
        if (servicesApp != app) {
            services.clear();
            servicesApp = app;
        }
        Service service = services.get(type);
        if (service == null || shadowOf(service).isStoppedBySelf()) {
            if (service != null) {
                service.onDestroy();
            }
            service = Robolectric.buildService(type, intent).create().get();
            services.put(type, service);
        }
        service.onStartCommand(intent, 0, ++startId);
        return service;
    }

    /**
     * Runs the app's one-off android-job jobs that are due, as the system's job scheduler would,
     * and waits until they have finished.
     */
    public static void runDueJobs() {
        for (JobRequest request : JobManager.instance().getAllJobRequests()) {
            if (!request.isPeriodic()
                    && request.getScheduledAt() + request.getStartMs() <= JobConfig.getClock().currentTimeMillis()) {
                PlatformJobService service = Robolectric.setupService(PlatformJobService.class);
                service.onStartJob(new JobParameters(null, null, request.getJobId(), null, null, null, 0,
                        false, false, false, null, null, null));
                long end = System.currentTimeMillis() + 20000;
                while (!shadowOf(service).getIsJobFinished() && System.currentTimeMillis() < end) {
                    run(0);
                    sleep(20);
                }
            }
        }
        run(0);
    }

    /**
     * The update server stand-in on the port R.string.installer_upgrade_url names, serving the
     * builds in the folder, once no other run on this machine holds that port.
     */
    public static UpdateServer updateServer(File builds) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                return new UpdateServer(builds, 18089);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                sleep(500);
            }
        }
    }

    /** Runs what is due on every looper, lets the time pass, and runs what is due by then. */
    public static void run(long millis) {
        idle();
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        idle();
    }

    private static void idle() {
        for (int round = 0; round < 4; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    /** Runs the app's threads for a while of real time, as a user would wait. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
