package com.pelvitec.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.openchannel.Bootstrap;
import com.pelvitec.asimov.openchannel.OcConnection;
import com.pelvitec.asimov.openchannel.PropertyUtil;
import com.pelvitec.asimov.openchannel.ServiceCommand;
import com.pelvitec.client.core.ClientCore;
import com.pelvitec.logging.Logger;
import com.pelvitec.util.RootDetector;

import java.io.IOException;

/**
 * Application entry point. It binds to the app service in every process except ":ocupd". On a
 * rooted OEM device with failover enabled, it asks occ to start and then disables this package.
 */
public class AsimovApplication extends Application {

    private static final Logger log = Logger.getLogger(AsimovApplication.class);

    private static AppService serviceConnector = null;

    private int startAttempts = 0;
    
    /**
     * Returns true only when the package info reports it as not enabled. If the package can't be
     * found, it is treated as enabled.
     */
    private boolean isAppDisabled() {
        boolean disabled = false;
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            if (!applicationInfo.enabled) {
                disabled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return disabled;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        int pid = Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);

        // processName stays null if no running process matches this pid. In that case the bind
        // below is skipped, just as for ":ocupd".
        for (ActivityManager.RunningAppProcessInfo processInfo : manager
                .getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName;
                break;
            }
        }

        if (Logger.isInfoEnabled()) {
            log.info("Starting: " + processName);
        }
        // Initialize the client core
        ClientCore.init(this);
        Bootstrap.start();

        // Any process whose name contains ":ocupd" does not connect to the service.
        if (processName != null && processName.contains(":ocupd") == false) {
            serviceConnector = AppService.create(getApplicationContext());
            serviceConnector.connect(100L);
        }else {
            log.info("This is an ocupd process,no need to bind to service");
        }

        AppInitializer.init(getApplicationContext());

        // The whole failover block runs only when this resource is non-zero.
        if (getResources().getInteger(R.integer.client_openchannel_rooted_failover_enabled) != 0) {
            // A successful failover disables the package. If this app is already disabled, the
            // process exits here instead of repeating the failover.
            if (isAppDisabled()) {
                if (Logger.isInfoEnabled()) {
                    log.info("Application disabled");
                }

                System.exit(0);
            }

            boolean usesOemPermission = getPackageManager().checkPermission(
                    "android.permission.SEVEN_OPENCHANNEL", getPackageName()) == PackageManager.PERMISSION_GRANTED
                    || getPackageManager().checkPermission("com.pelvitec.permission.OPENCHANNEL",
                            getPackageName()) == PackageManager.PERMISSION_GRANTED;
            boolean deviceRooted = RootDetector.isDeviceRooted();
            boolean rootedDevicesBuild = getResources().getInteger(
                    R.integer.client_openchannel_rooted_devices_build) != 0;

            if (Logger.isInfoEnabled()) {
                log.info("Environment info: " + "OEM device = " + usesOemPermission
                        + ", rooted device = " + deviceRooted + ", rooted build = "
                        + rootedDevicesBuild);
            }

            // Failover runs only for a non-rooted build that holds either OpenChannel permission
            // on a rooted device.
            if (!rootedDevicesBuild && usesOemPermission && deviceRooted) {
                if (Logger.isInfoEnabled()) {
                    log.info("Detected rooted OEM device, starting failover...");
                }

                boolean occStarted = false;
                boolean ocdPresentDiscovered = false;
                // At most 5 attempts are made, and the first successful START send ends the loop.
                for (int i = 0; i < 5; i++) {
                    // Ask occ to start over the oc1 connection
                    OcConnection connection = null;
                    try {
                        connection = OcConnection.open();
                        connection.connect();
                        connection.send(ServiceCommand.START);
                        occStarted = true;
                        break;
                    } catch (IOException e) {
                        if (Logger.isDebugEnabled()) {
                            log.debug("Exception while sending failover message via oc1 connection "
                                    + e);
                        }
                    } finally {
                        // The connection is closed after every attempt, whether it succeeded or
                        // failed.
                        OcConnection.closeQuietly(connection);
                    }

                    if (!occStarted) {
                        // Mark OpenChannel.OCD as present
                        if (!ocdPresentDiscovered) {
                            if (Logger.isDebugEnabled()) {
                                log.debug("Executing setprop openchannel.ocd.present 1");
                            }
                            // The property is set once, on the first failed attempt only.
                            PropertyUtil.setOcdPresent(true, false);
                            ocdPresentDiscovered = true;
                        }

                        // Wait a bit and retry connection to start occ
                        try {
                            // startAttempts is a field, so the waits grow 500, 1000, 1500, 2000,
                            // 2500 ms. The last wait still happens after the fifth failure, giving
                            // 7.5 s in the worst case.
                            int delay = 500 + startAttempts++ * 500; // msecs
                            if (Logger.isDebugEnabled()) {
                                log.debug("Waiting " + delay + "ms for occ to start");
                            }
                            Thread.sleep(delay);
                        } catch (InterruptedException ie) {
                            // Simply retry
                        }
                    }
                }

                // All 5 attempts failed, so the process exits without disabling the app.
                if (!occStarted) {
                    if (Logger.isErrorEnabled()) {
                        log.error("Occ didn't start after 5 retries, exiting");
                    }
                    System.exit(0);
                }

                // Reached only after occ accepted START.
                if (Logger.isInfoEnabled()) {
                    log.info("Disabling application");
                }
                // Turn off this application
                getPackageManager().setApplicationEnabledSetting(getPackageName(),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            }
        }

        com.umeng.a.a_2.a();
    }
}
