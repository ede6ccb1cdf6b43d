/*
 * Hosts the native engine inside an Android service and bridges it to system events. onCreate
 * records any version upgrade, then, at the front of a dedicated handler thread's queue, runs the
 * VPN installer; on success it starts the native engine, and on failure it stores the installer
 * code as the restart reason and kills the process. The native side later calls
 * nativeEngineStartComplete, which posts message 0 to that same handler; onNativeEngineStarted
 * then finishes Java setup: CA status, foreground monitor, broadcast receivers, a buffered boot
 * event and an optional package scan. Start intents are dispatched by their extras, and package
 * and boot work is queued on the handler and checked against the started flag. startLock guards
 * the start flags and sequence, vpnStatusLock guards the VPN status pair, and onDestroy
 * unregisters receivers, terminates the engine, arms a one-second restart alarm and kills its own
 * process.
 */
package com.pelvitec.asimov.ocengine;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Base64;

import com.pelvitec.asimov.easylist.EasyListSyncService;
import com.pelvitec.asimov.easylist.PrivacyListSyncService;
import com.pelvitec.asimov.install.CACertInstaller;
import com.pelvitec.asimov.install.Configuration;
import com.pelvitec.asimov.install.OCInstaller;
import com.pelvitec.asimov.install.VPNInstaller;
import com.pelvitec.asimov.ocengine.receivers.AsimovNetworkStateReceiver;
import com.pelvitec.asimov.ocengine.receivers.AsimovScreenStateReceiver;
import com.pelvitec.asimov.ocengine.upc.UPCReportService;
import com.pelvitec.asimov.ocengine.userevent.UserEventManager;
import com.pelvitec.asimov.ocengine.util.OCProfile;
import com.pelvitec.asimov.ocengine.util.PackageActionHandle;
import com.pelvitec.asimov.ocengine.util.WakeUpTimer;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.conf.BlockType;
import com.pelvitec.crcs.Action;
import com.pelvitec.crcs.ServiceMessageFieldTypes;
import com.pelvitec.crcs.SystemFieldTypes;
import com.pelvitec.statistic.OptimizationReportProvider;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.AsimovBatteryReceiver;
import com.pelvitec.util.BatteryChangeListenner;
import com.pelvitec.util.CPUReportHelper;
import com.pelvitec.util.HandlerWithLogging;
import com.pelvitec.util.Logger;
import com.pelvitec.util.RootCheckUtils;
import com.pelvitec.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;

public class OCEngineService extends Service implements ComponentCallbacks2 {
    private static final Logger logger = Logger.getLogger(OCEngineService.class);

    public static final String ACTION_SERVICE_BIND = "com.pelvitec.asimov.ocengine.service.BIND";
	public static final String SCHEDULED_SERVICE_RESTART = "scheduled_service_restart";
	public static final String PKG_ACTION = "pkg_action_payload";
	public static final String PKG_REINSTALL = "pkg_reinstall";
    public static final String PKG_NAME = "pkg_name";
    public static final String ON_BOOT_COMPLETED = "boot_completed";
    public static final String EXTRA_ORIGINAL_ACTION = "original_intent_action";
	/**
	 * Static map from "hostname-appId" to the last time, in milliseconds, that notifyBNDataBlocked
	 * saw that pair. It is read and pruned only inside that method's synchronized block, and
	 * entries 20 s old or older are dropped on each call.
	 */
	private static final HashMap<String, Long> blockDataTimeMap = new HashMap<String, Long>();
	private final AsimovNetworkStateReceiver networkStateReceiver = new AsimovNetworkStateReceiver();
    private final AsimovScreenStateReceiver screenStateReceiver = new AsimovScreenStateReceiver();
    /**
     * Battery updates go to DeviceReporter first, so later reports are grouped by level and
     * charging state, and then to the native engine, whose return value is handed back to the
     * receiver. Power-save changes do nothing here.
     */
    private final AsimovBatteryReceiver batteryReceiver = new AsimovBatteryReceiver(new BatteryChangeListenner() {
        @Override
        public void onPowerSaveModeChanged() {

        }

        @Override
        public int batteryStateChanged(int powerLevel, boolean isCharging) {
            DeviceReporter.setReportGroup(powerLevel, isCharging);//set battery state for grouping report
            return OCEngine.batteryStateChanged(powerLevel, isCharging);
        }
    });
    /**
     * Held while the native engine is started and while onNativeEngineStarted runs, so
     * isOCEngineStarted blocks until either sequence has finished.
     */
    private final Object startLock = new Object();
    private final Object vpnStatusLock = new Object();
    private String sourceTag = "from_ocengine_service";
    private String serviceName;

    /**
     * ocEngineStarting is set once the native start call has been made, and ocEngineStarted is set
     * only near the end of onNativeEngineStarted. receiversRegistered decides whether onDestroy
     * unregisters anything.
     */
    private volatile boolean ocEngineStarted = false,
            ocEngineStarting = false,
            receiversRegistered = false;
    private HandlerWithLogging handler;
    private ExecutorService executor;
    /**
     * Starts at 2, the status that the VPN receiver logs as a proxy ENDED event. The reason stays
     * 0 until a status-2 broadcast arrives.
     */
    private int latestVpnStatus = 2;
    private int vpnDisableReason = 0;

    /**
     * Static and null until onNativeEngineStarted creates it, which is why screenStateChanged and
     * onDestroy check it for null.
     */
    private static ForegroundAppMonitor foregroundAppMonitor = null;
    private OCInstaller installer = null;
    /**
     * Set from outside through setLibsLoaded. onDestroy calls terminateOCEngine only when it is
     * true.
     */
    private static volatile boolean libsLoaded = false;
    private static volatile boolean adbEngineReady = false;
    private long bootCompletedTime = 0;
    private static boolean ocEngineHasExited = false;


    /**
     * Asks the native engine for the app's feature status and returns true only for status 1, 3, 4
     * or 6. Any other status, for example 2, returns false, and so does any exception thrown by
     * the lookup.
     */
    public static boolean ifClearAdRequired(String appPackage) {
        try {
            int status = OCEngine.getAppFeatureSupported(appPackage);
            logger.finetrace("Clear ads for " + appPackage + " status: " + status);
            switch (status) {
                case 1:
                case 3:
                case 4:
                case 6:
                    return true;
            }
        } catch (Exception e) {
            logger.error("Could not check if clear ads is required for: " + appPackage, e);
        }

        return false;
    }

    public static void killOCEngine() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static boolean ocEngineHasExitedFailover() {
        return ocEngineHasExited;
    }

    /**
     * Submitted to the cached pool in onCreate and runs alongside the install. A failure is only
     * logged at debug level, so startup carries on.
     */
    class RootCaLoader implements Runnable {
        @Override
        public void run() {
            try {
                CACertInstaller.getInstance().loadRootCACert();
            } catch (Exception e) {
                logger.debug("load root ca cert failed", e);
            }
        }
    }

    /**
     * Reconciles installed apps with the package table. It copies the table's names and drops the
     * "DNS service" record so it is never reported as removed. Each installed package that holds
     * INTERNET, other than this app, is struck from the copy if it is known, or recorded as new
     * otherwise. Names left in the copy are reported as removed. Example: table {a, b}, installed
     * internet apps {b, c}: c is added and a is removed.
     */
    class PackageScanTask implements Runnable {
        @Override
        public void run() {
            final PackageManager pm = Z7Shared.context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
            List<String> preferenceRecords = TableAppPackage.getInstance().getInstalledPackageNames();
            preferenceRecords.remove("DNS service");
            int packageCount = packages.size();
            for (int i = 0; i < packageCount; i++) {
                PackageInfo packageInfo = packages.get(i);
                // Any result other than PERMISSION_DENIED counts as holding the permission.
                boolean hasInternet = (pm.checkPermission(
                        Manifest.permission.INTERNET,
                        packageInfo.packageName) != PackageManager.PERMISSION_DENIED);
                if (hasInternet && !packageInfo.packageName.equals(Z7Shared.getPackageName())) {
                    if (preferenceRecords.contains(packageInfo.packageName)) {
                        preferenceRecords.remove(packageInfo.packageName);
                    } else {
                        logger.debug("New installed app: " + packageInfo.packageName);
                        TableAppPackage.getInstance().updateRec(packageInfo.packageName, true);
                        PackageActionHandle.handleAppAdBlockEvent(Z7Shared.context, packageInfo.packageName);
                        // A new package is stored in the table, checked for ad blocking, and then
                        // pushed to the native engine with its uid.
                        OCEngine.updatePackageManagerData(Action.ADDED, packageInfo.packageName, packageInfo.applicationInfo.uid);
                    }
                }
            }
            // These names matched no installed internet app, so they are marked uninstalled and
            // sent with uid -1.
            for (String removedPackage : preferenceRecords) {
                logger.debug("Removed app: " + removedPackage);
                TableAppPackage.getInstance().updateRec(removedPackage, false);
                OCEngine.updatePackageManagerData(Action.REMOVED, removedPackage, -1);
            }
        }
    }

    public static void setLibsLoaded(boolean loaded) {
        libsLoaded = loaded;
    }

    /**
     * Before the engine has started the monitor is null, so the only effect is the debug log.
     */
    public static void screenStateChanged(boolean screenOn) {
        if (Logger.isDebug())
            logger.debug("screenStateChanged : " + screenOn);
        if (foregroundAppMonitor != null) {
            foregroundAppMonitor.onScreenStateChanged(screenOn);
        }
    }

    public int getLatestVPNSatus() {
        // The status and reason are read and written under vpnStatusLock, because the receiver and
        // outside callers can run on different threads.
        synchronized (vpnStatusLock) {
            return latestVpnStatus;
        }
    }

    public void setLatestVPNStatus(int latestVPNStatus) {
        synchronized (vpnStatusLock) {
            this.latestVpnStatus = latestVPNStatus;
        }
    }

    public int getVPNDisableReason() {
        synchronized (vpnStatusLock) {
            return vpnDisableReason;
        }
    }

    public void setVPNDisableReason(int reason) {
        synchronized (vpnStatusLock) {
            vpnDisableReason = reason;
        }
    }

    public void startProxy() {
        // The proxy service class is looked up by name at runtime. If it cannot be found, the
        // error is only logged and no service is started.
        final String proxyServiceName = "com.pelvitec.proxy.VPNProxyService";
        try {
            Intent proxyIntent = new Intent(this, Class.forName(proxyServiceName));
            proxyIntent.putExtra("START_BY_ENGINE", true);
            startService(proxyIntent);
        } catch (ClassNotFoundException e) {
            logger.error(e);
        }
    }

    /**
     * Notifies the Java side that the native OCEngine start has completed.
     */
    public void nativeEngineStartComplete() {
        // Message 0 makes EngineHandler run onNativeEngineStarted on the service's handler thread
        // rather than on the thread that called this method.
        handler.sendEmptyMessage(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A binder is returned only for ACTION_SERVICE_BIND. A bind with any other action, or with
        // no action, gets null.
        final String action = intent.getAction();

		logger.info("onBind, intent action:" + action);

        if (action != null && action.equals(ACTION_SERVICE_BIND)) {
            return new OCEngineAdapter(this);
        } else {
            return null;
        }
    }

    @Override
    public void onCreate() {
        if (Logger.isInfo())
            logger.info("[onCreate] ");

        super.onCreate();

        serviceName = getClass().getSimpleName();

        AnalyticsLogger.logEngineInit(serviceName, "onCreate");

        Configuration.createOCHomePath(this);

        TelephonyStateMonitor.getInstance();
        //initiate wakeup counter
        WakeUpTimer.getInstance();

        // A stored version code of 0 means none is saved, so the legacy client's value is tried
        // next. If that is also 0, the run is treated as a first install and only the new code is
        // stored. A smaller stored code marks an upgrade: the upgrade time and legacy flag are
        // saved, then the code is updated. For example, stored 0, legacy 120 and new 130 takes the
        // upgrade path. An equal or larger stored code changes nothing.
        final int newVersionCode = Z7Shared.getVersionCode();
        int oldVersionCode = EnginePreferenceProvider.getInstance().getVersionCode();
        if(oldVersionCode == 0){
            logger.info("Try to get version code from legacy client");
            oldVersionCode = EnginePreferenceProvider.getInstance().getOldVersionCode();
        }
        logger.info("Checking version in OCEngine, old version code " + oldVersionCode + " new version code " + newVersionCode);
        if (oldVersionCode == 0) {
            EnginePreferenceProvider.getInstance().setVersionCode(newVersionCode);
            AnalyticsLogger.logClientUpgrade(oldVersionCode, newVersionCode);
        } else if (oldVersionCode < newVersionCode) {
            EnginePreferenceProvider.getInstance().setUpgradeTime(DateTime.now().getMillis());
            logger.finetrace("Set legacy user");
            EnginePreferenceProvider.getInstance().setLegacyUser(true);
            EnginePreferenceProvider.getInstance().setVersionCode(newVersionCode);
            AnalyticsLogger.logClientUpgrade(oldVersionCode, newVersionCode);
        }

        // All engine messages and posted runnables run one after another on this single handler
        // thread.
        handler = new EngineHandler(Utils.getHandlerThread("OCEngineService", true).getLooper(), logger);
        // The pool is used only for RootCaLoader. shutdown() right after execute still lets that
        // task finish but accepts no further work.
        executor = Executors.newCachedThreadPool();

        final Context currentContext = this.getApplicationContext();
        final int finalOldVersionCode = oldVersionCode;
        // A non-zero installer result is saved as the latest restart reason and then the process
        // is killed. A zero result saves the pid and starts the native engine under startLock.
        Runnable installRunnable = new Runnable() {
            @Override
            public void run() {
                Configuration conf = new Configuration();
                installer = new VPNInstaller(conf);
                int retout = installer.doInstall(currentContext, newVersionCode, finalOldVersionCode);
                if (retout != 0) {
                    OCEngine.SetOCEngineLatestRestartReason(retout);
                    killOCEngine();
                } else {
                    OCEngine.savePid();
                    synchronized (startLock) {
                        startNativeEngine();
                    }
                }
            }
        };
        executor.execute(new RootCaLoader());
        executor.shutdown();
        // Package and boot runnables queued by onStartCommand run after this one, but possibly
        // before message 0 arrives. In that case they find the engine not yet started.
        handler.postAtFrontOfQueue(installRunnable); // post at front of queue to ensure processing before other messages

        if (Logger.isInfo())
            logger.info("Service created");

        // An update-check poll is broadcast each time the service is created.
        sendUpdateCheckPoll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();

            if (Logger.isDebug())
                logger.debug("[onStartCommand] Intent: " + intent + ", extras: " + (extras == null ? "" : extras.keySet()));

            handleStartIntent(intent);
        } else {
            if (Logger.isWarn())
                logger.warn("Intent is null");
        }

        
        // START_STICKY asks the system to recreate the service after it is killed. The recreated
        // start may pass a null intent, which the else branch above only logs.
        return START_STICKY;
    }

	/**
	 * Arms a one-shot RTC_WAKEUP alarm 1000 ms from now that starts this service with
	 * SCHEDULED_SERVICE_RESTART. handleStartIntent has no branch for that extra, so the restart
	 * only runs onCreate again. Request code 2 keeps this PendingIntent separate from others the
	 * app creates for the same service.
	 */
	private void scheduleServiceRestart()
	{
		AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
		final long restartDelay = 1000; 
		
		Intent restartIntent = new Intent(SCHEDULED_SERVICE_RESTART, null, this, OCEngineService.class);
        restartIntent.putExtra(EXTRA_ORIGINAL_ACTION, SCHEDULED_SERVICE_RESTART);
        PendingIntent restartPendingIntent = PendingIntent.getService(this, 2, restartIntent, PendingIntent.FLAG_ONE_SHOT);
		
		alarmService.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + restartDelay, restartPendingIntent);
		
		if (Logger.isInfo())
            logger.info("Restarting service in " + restartDelay + "ms");
	}
	
    @Override
    public void onDestroy() {
        // Indicate that this is a normal shutdown
        OCEngine.SetOCEngineNormalStop(true);

        if (Logger.isInfo())
            logger.info("[onDestroy]");

		//Update user events
        UserEventManager.getInstance().persistToDisk();

        //Unregister the receivers registered at engine start
        if (receiversRegistered) {
            // The overridden unregisterReceiver catches IllegalArgumentException, so a receiver
            // that is not registered cannot stop the remaining ones from being removed.
            unregisterReceiver(batteryReceiver);
            unregisterReceiver(networkStateReceiver);
            unregisterReceiver(screenStateReceiver);
            unregisterReceiver(vpnStatusReceiver);

            unregisterReceiver(CPUReportHelper.getInstance());
            receiversRegistered = false;
        }

        if (libsLoaded) {
            OCEngine.terminateOCEngine();
        }

        //Schedule service restart
        scheduleServiceRestart();

        // Reporting is paused and polling stopped before the pid record is removed and the process
        // is killed.
        DeviceReporter.setReportingPaused(true);
        if (foregroundAppMonitor != null)
            foregroundAppMonitor.stopPolling();

        OCEngine.removePid();

        // The process is killed here, so super.onDestroy is unlikely to run. The restart alarm was
        // armed above, so the relaunch does not depend on it.
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {

            if (Logger.isDebug()) {
                logger.debug("::unregisterReceiver() Unregister receiver " + receiver);
            }
            getApplicationContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignore) {
            logger.warn("receiver not registered: " + receiver, ignore);
        }
    }


    void registerConnectivityReceiver() {
        TelephonyStateMonitor.getInstance().addConnectivityReceiver(getApplicationContext());
    }

    public boolean isVPN() {
        return Configuration.isVPN();
    }

    public boolean isOCEngineStarted() {
        // Reads under startLock, so a caller waits while the install-and-start or finish sequence
        // is in progress.
        synchronized (startLock) {
            return ocEngineStarted;
        }
    }

    private void handleStartIntent(Intent intent) {
        // Only the first matching extra is handled, in this order: proxy, package action, boot
        // completed, memory report, clear ads. A proxy start without FORCE_RESTART is only logged.
        if (intent.hasExtra("START_BY_PROXY")) {
            logger.debug("start by proxy");
            if (intent.hasExtra("FORCE_RESTART")) {
                // The forced restart runs on AsyncTask's shared pool. It saves restart reason 16,
                // arms the restart alarm and removes the pid before killing the process, so the
                // alarm is already set when the process dies.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        logger.debug("force restart by proxy");
                        OCEngine.SetOCEngineLatestRestartReason(16);
                        scheduleServiceRestart();
                        OCEngine.removePid();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
            }
        } else if (intent.hasExtra(PKG_ACTION)) {
            // Posted to the handler so it runs after any queued install and start work. If the
            // engine has not started yet, the package event is dropped and is not retried.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isOCEngineStarted()) {
                        handlePackageChange(intent.getStringExtra(PKG_ACTION), intent.getExtras());
                    } else {
                        if (Logger.isInfo())
                            logger.info("Package action ignored, OCEngine is not started");
                    }
                }
            });
        } else if (intent.hasExtra(ON_BOOT_COMPLETED)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isOCEngineStarted()) {
                        UserEventManager.getInstance().addSystemEvent(System.currentTimeMillis(), ServiceMessageFieldTypes.Type.OS, ServiceMessageFieldTypes.Action.BOOTED);
                    } else {
                        // The boot time is kept here so that onNativeEngineStarted can report the
                        // BOOTED event with the original timestamp.
                        bootCompletedTime = System.currentTimeMillis();
                        if (Logger.isTrace()) {
                            logger.trace("BOOT_COMPLETED but OCEngine doesn`t started yet. " +
                                    "Will report after initialization");
                        }
                    }
                }
            });
        } else if (intent.hasExtra("FORCE_REPORT_MEMORY_EVENT")) {
            forceReportMemoryUsage();
        } else if (intent.hasExtra("CLEAR_ADS")) {
            clearAdsForPackages(intent.getStringArrayListExtra("adBlockAppPackages"));
        }
    }

    private void clearAdsForPackages(ArrayList<String> packages) {
        // For each listed package that ifClearAdRequired accepts, its background processes are
        // killed. An exception is reported to analytics and the loop moves on to the next package.
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (String appPackage : packages) {
            if (ifClearAdRequired(appPackage)) {
                logger.finetrace("Clearing ads for: " + appPackage);
                try {
                    am.killBackgroundProcesses(appPackage);
                } catch (Exception e) {
                    AnalyticsLogger.logCrashlyticsException(e, "killBackgroundProcesses");
                }
            }
        }
    }

    private void handlePackageChange(String action, Bundle extras) {
        // getInt returns 0 when the uid extra is missing.
        final Integer appUID = extras.getInt(Intent.EXTRA_UID);
        final String packageName = extras.getString(PKG_NAME);

        Action pkgAction = Action.UNKNOWN;

        // EXTRA_REPLACING is checked first and overrides the action, so a removal or an add during
        // an upgrade is classified as REPLACED. PACKAGE_CHANGED also maps to REPLACED, and an
        // unrecognised action stays UNKNOWN and is still forwarded.
        if (extras.getBoolean(Intent.EXTRA_REPLACING, false))
            pkgAction = Action.REPLACED;
        else if (Intent.ACTION_PACKAGE_ADDED.equals(action))
            pkgAction = Action.ADDED;
        else if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
            pkgAction = Action.REMOVED;
        else if (Intent.ACTION_PACKAGE_REPLACED.equals(action))
            pkgAction = Action.REPLACED;
        else if (Intent.ACTION_PACKAGE_CHANGED.equals(action))
            pkgAction = Action.REPLACED;

        // Only the removal half of an upgrade is skipped. The add half that comes with it is still
        // sent on as REPLACED.
        if (pkgAction == Action.REPLACED && Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // ignore a removal caused by an upgrade
            if (Logger.isDebug())
                logger.debug("package:" + packageName + " has been removed because of upgrading");
        } else {
            if (Logger.isDebug())
                logger.debug(pkgAction + ": " + packageName + "(" + appUID + ")");

            final Action finalPkgAction = pkgAction;
            // This is posted again to the same handler, so it runs after any messages already
            // queued. A removed package also has its block logs deleted.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    OCEngine.updatePackageManagerData(finalPkgAction, packageName, appUID);
                    if (finalPkgAction == Action.REMOVED) {
                        logger.debug("package removed: " + packageName);
                        TableBlockLogs.getInstance().removeBlockLogs(packageName);
                    }
                }
            };

            handler.post(task);
        }
    }

    private void registerReceiverActions(BroadcastReceiver receiver, String... actions) {
        registerReceiverActionsWithPriority(receiver, null, null, actions);
    }

    /**
     * A null priority or null data scheme leaves that part of the filter unset. Every action in
     * the list is added to one filter, which is registered on the application context.
     */
    private void registerReceiverActionsWithPriority(BroadcastReceiver receiver, Integer priority, String dataScheme, String... actions) {
        IntentFilter filter = new IntentFilter();
        if (priority != null) {
            filter.setPriority(priority);
        }
        if (dataScheme != null) {
            filter.addDataScheme(dataScheme);
        }
        for (String action : actions) {
            filter.addAction(action);
        }

        getApplicationContext().registerReceiver(receiver, filter);
    }

    private void registerAllReceivers() {
        IntentFilter batteryIntentFilter = new IntentFilter();
        batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        // ACTION_POWER_SAVE_MODE_CHANGED is only added on Android M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            batteryIntentFilter.addAction(
                    PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        }
        getApplicationContext().registerReceiver(batteryReceiver, batteryIntentFilter);
        registerReceiverActions(networkStateReceiver, "android.net.conn.CONNECTIVITY_CHANGE");

        registerReceiverActions(screenStateReceiver, Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON);

        IntentFilter vpnStatusIntentFilter = new IntentFilter("com.pelvitec.proxy.NOTIFY_VPN_STATUS");
        // On Android 13 and later the VPN status receiver is registered as not exported, so
        // broadcasts from other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(vpnStatusReceiver, vpnStatusIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(vpnStatusReceiver, vpnStatusIntentFilter);
        }

        registerConnectivityReceiver();

        final CPUReportHelper cpuReportHelper = CPUReportHelper.getInstance();
        // CPUReportHelper supplies its own IntentFilter.
        getApplicationContext().registerReceiver(cpuReportHelper, cpuReportHelper.getRegisterIntents(true));

        // The flag is set only after every registration, and onDestroy checks it before
        // unregistering.
        receiversRegistered = true;
    }

    /**
     * Called on the handler thread with startLock held. The two flags make a repeated call do
     * nothing. Completion is reported later and asynchronously through nativeEngineStartComplete.
     */
    private void startNativeEngine() {
        String deviceId;

        if (Logger.isTrace())
            logger.trace("[startOCEngine] OCEngineStarted: " + ocEngineStarted + ", OCEngineStarting: " + ocEngineStarting);

        if (Logger.isInfo())
            logger.info("Native OCEngine starting.." + "deviceId " + Utils.getDeviceID(getApplicationContext()));

        if (!ocEngineStarted && !ocEngineStarting) {
            // Start native engine
            OCEngineSetting.loadGlobalOptSetting();

            deviceId = Utils.getEncodeDeviceID(getApplicationContext());

            DeviceReporter.startDeviceReporting();
            //call native start
            OCEngine.startOCEngine(this, deviceId, 0, "not_used", "not_used", Build.MODEL, 0);

            ocEngineStarting = true;
        }
    }

    private void sendProfileReport(OCProfile profile) {
        // The profile's CSV gets two fixed column names appended and is then Base64-encoded on a
        // single line. For example "a,b" becomes "a,b,endpoint_status,endpoint_changed" before
        // encoding. getBytes uses the platform default charset.
        StringBuffer connPointProfile = new StringBuffer(profile.toCSVString());
        connPointProfile.append(",").append("endpoint_status");
        connPointProfile.append(",").append("endpoint_changed");
        String strConnPointProfile = Base64.encodeToString(connPointProfile.toString().getBytes(), Base64.NO_WRAP);
        OCEngine.reportZ7SystemLog(SystemFieldTypes.SystemReportType.CLIENT_PROFILE.getNumber(), strConnPointProfile, "", "");
    }

    public void sendProfileUpdate() {
        if (Logger.isDebug())
            logger.debug("sendProfileUpdate");

        sendProfileReport(OCProfile.getProfile());
    }

    private void onNativeEngineStarted() {
        if (Logger.isDebug())
            logger.debug("On nativeEngineStartComplete..");

        synchronized (startLock) {
            UPCReportService.triggerReport(this);

            // Root CA status is sent as false when the certificate is missing or invalid, and as
            // true otherwise.
            if (!CACertInstaller.getInstance().isCACertInstalled() || CACertInstaller.getInstance().isCACertInvalid()) {
                OCEngine.setOCRootCAStatus(false);
            } else {
                OCEngine.setOCRootCAStatus(true);
                if (Logger.isDebug())
                    logger.debug("SSL intercept ready.");
                AnalyticsLogger.logEngineInit(serviceName, "SSL intercept ready.");
            }

            foregroundAppMonitor = new ForegroundAppMonitor(this.getApplicationContext());
            foregroundAppMonitor.start();
            
            registerAllReceivers();
            
            if (Logger.isInfo())
                logger.info("Receivers registered");

            // The network receiver is called once directly with an empty Intent, so the engine
            // gets an initial network pass without waiting for the first connectivity broadcast.
            networkStateReceiver.onReceive(getApplicationContext(), new Intent());

            if (Logger.isInfo())
                logger.info("OCEngine initialized");

            OCEngine.onInit();
            AnalyticsLogger.logEngineInit(serviceName, "Engine java layer init completed.");


            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            // The current screen state is pushed once to both the engine and the monitor, because
            // the screen receiver only fires on later changes.
            OCEngine.screenStateChanged(pm.isScreenOn());
            screenStateChanged(pm.isScreenOn());

            // Set before the buffered boot event is replayed. Handler tasks that run after this
            // point handle package and boot events directly.
            ocEngineStarted = true;

            // A value of 0 means no boot event is pending. The time is reset after reporting so
            // the event is recorded only once.
            if (bootCompletedTime != 0) {
                UserEventManager.getInstance().addSystemEvent(bootCompletedTime,
                        ServiceMessageFieldTypes.Type.OS,
                        ServiceMessageFieldTypes.Action.BOOTED);
                bootCompletedTime = 0;
            }

            UserEventManager.getInstance().onOCEngineReady();

            DeviceReporter.forceCpuReport();

            String rootFlag = RootCheckUtils.isDeviceRooted()?"1":"0";
            OCEngine.reportZ7SystemLog(SystemFieldTypes.SystemReportType.DEVICE_INFO.getNumber(),
                    rootFlag, Build.MODEL, Build.VERSION.RELEASE);
        }

        // Runs after startLock is released, on its own single-thread executor that is shut down
        // right after the task is submitted, and only when the preference database reports its
        // apps as not yet loaded.
        if (!PreferenceDBHelper.getInstance().isAppsLoaded()) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new PackageScanTask());
            executor.shutdown();
        }
    }

    public void startCpuUsageObserver() {
        DeviceReporter.startDeviceReporting();
    }

    public void stopCpuUsageObserver() {
        // Stopping the CPU observer only pauses reporting. startCpuUsageObserver starts reporting
        // again through DeviceReporter.
        DeviceReporter.setReportingPaused(true);
    }

    public void setCpuUsagePollingInterval(int seconds) {
        DeviceReporter.setPollingInterval(seconds);
    }

    public void forceReportMemoryUsage() {
        DeviceReporter.forceMemoryReport();
    }

    @Deprecated
    public void notifySuspiciousCookie(int dispatcherId, int originatorId, int appId, String appName,
                                       String domainName, boolean isSuspicious) {
        if (Logger.isDebug())
            logger.debug("notificationPrivacy " + appName + " " + domainName);

        Bundle data = new Bundle();
        data.putInt("key_disp_id", dispatcherId);
        data.putInt("key_orig_id", originatorId);
        data.putInt("key_app_id", appId);
        data.putString("key_app_name", appName);
        data.putString("key_domain_name", domainName);
        data.putBoolean("key_suspicious", isSuspicious);

        // The bundle travels as message what 2 to the engine handler thread.
        Message msg = Message.obtain(handler.getHandler(), 2);
        msg.setData(data);
        msg.sendToTarget(); // worker thread processes it
    }

    @Deprecated
    public void notifySuspiciousCookieBlocked(int appId, String appName, String serviceTag, String host, String subCat, int dataCat) {
    }

    /**
     * @param blockType should match the types @see BlockType
     */
    public void notifydataBlocked(int appId, String appName, String hostname, int dataCat, int blockType) {
        // The block is recorded in both the block log table and the optimization report. blockType
        // is expected to be one of the BlockType values.
        if (Logger.isDebug())
            logger.debug("notifydataBlocked app:" + appName + " host:" + hostname + " datatype:" + dataCat);

        TableBlockLogs.getInstance().addBlockLog(appId, appName, hostname, dataCat , blockType);
        OptimizationReportProvider.getInstance().addDCBlocked(appId, appName, hostname, dataCat);
    }

    /**
     * Suppresses duplicate reports for the same host and app within 10 s. The stored time is
     * refreshed even when a report is suppressed, so a steady stream never reports again: at t=0 a
     * report is sent, and at t=8000 and t=16000 reports are suppressed because each gap is 8000 ms
     * or less. A null or empty hostname is always reported and never stored.
     */
    public void notifyBNDataBlocked(int appId, String appName, String hostname, int dataCat) {
        long curTimestamp = System.currentTimeMillis();
        boolean needReport = true;
        synchronized (this) {

            if (hostname != null && !hostname.isEmpty()) {
                String key = hostname + "-" + appId;
                Long value = blockDataTimeMap.get(key);
                if (value != null) {
                    if (curTimestamp - value <= 10000L) {//suppress reporting
                        needReport = false;
                    }
                }
                blockDataTimeMap.put(key, curTimestamp);
            }

            if (needReport) {
                notifydataBlocked(appId, appName, hostname, dataCat, BlockType.TYPE_TAG_BLOCKED.getValue());
            }

            //removed expired records
            Iterator<Map.Entry<String, Long>> iterator = blockDataTimeMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Long> entry = iterator.next();
                // The cut-off is 20 s. With curTimestamp 30000, entries at 10000 or earlier are
                // removed.
                if (entry.getValue() <= curTimestamp - 20000L) {
                    iterator.remove();
                }
            }

            if (Logger.isDebug())
                logger.debug("bnBlockDataTimeMap number:" + blockDataTimeMap.size());
        }
    }

    public void notifyOutConnection(int dispatcherId, int originatorId, int appId, String appName,
                                    String domainName, String strHostIP, short port, boolean isCLQ) {
        logger.info("notifyOutConnection " + appName + " " + domainName);

        Bundle data = new Bundle();
        data.putInt("key_disp_id", dispatcherId);
        data.putInt("key_orig_id", originatorId);
        data.putInt("key_app_id", appId);
        data.putString("key_app_name", appName);
        data.putString("key_domain_name", domainName);
        data.putString("key_ipaddress", strHostIP);
        data.putInt("key_port", port);
        data.putBoolean("key_clq", isCLQ);

        // The connection details travel as message what 3 to the engine handler thread.
        Message msg = Message.obtain(handler.getHandler(), 3);
        msg.setData(data);
        msg.sendToTarget(); // worker thread processes it
    }

    @Deprecated
    public void notifySuspiciousReq(int categoryId, String appName, String host, int level, String filter) {
        // not implemented
    }

    @Deprecated
    public void notifyAppTrafficProfile(int clientId, String clientName, String host, int recvBytes, short highPort, short lowPort, int sendBytes) {
        // not implemented
    }

    /**
     * Receives VPN status notifications from the proxy.
     */
    private final BroadcastReceiver vpnStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.pelvitec.proxy.NOTIFY_VPN_STATUS".equals(intent.getAction())) {
                int vpnStatus = intent.getIntExtra("com.pelvitec.proxy.VPN_STATUS_EXTRA", 0);
                int vpnDisableReason = intent.getIntExtra("com.pelvitec.proxy.VPN_REASON_EXTRA", 0);
                logger.debug("receive ACTION_NOTIFY_PROXY_STATUS, status:" + vpnStatus + ", reason:" + vpnDisableReason);
                setLatestVPNStatus(vpnStatus);
                if (vpnStatus == 1) {
                    long currentTime = System.currentTimeMillis();
                    // Store the VPN start time in the preferences
                    logger.debug("Setting VPN start time: " + currentTime);
                    EnginePreferenceProvider.getInstance().setVPNStartTime(currentTime);
                    UserEventManager.getInstance().addSystemEvent(System.currentTimeMillis(), ServiceMessageFieldTypes.Type.PROXY, ServiceMessageFieldTypes.Action.STARTED);
                } else if (vpnStatus == 2) {
                    setVPNDisableReason(vpnDisableReason);
                    UserEventManager.getInstance().addSystemEvent(System.currentTimeMillis(), ServiceMessageFieldTypes.Type.PROXY, ServiceMessageFieldTypes.Action.ENDED, "" + vpnDisableReason);
                }
            } else {
                logger.error("receive unknown intent:" + intent.toString());
            }
        }
    };

    public void clientUpdateUrlChanged(String url) {
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        logger.finetrace("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    public boolean isAdbEngineReady() {
        return adbEngineReady;
    }

    /**
     * The static flag is set before the EasyList and privacy list sync checks are triggered.
     */
    public void onAdbEngineReady() {
        adbEngineReady = true;
        EasyListSyncService.triggerSyncCheck(this);
        PrivacyListSyncService.triggerSyncCheck(this);
    }

    private void sendUpdateCheckPoll() {
        // A broadcast is sent with this action on each call, without naming a target component.
        Intent pollIntent = new Intent("com.pelvitec.update.ACTION_UPDATE_CHECK_POLL");
        sendBroadcast(pollIntent);
    }

    /**
     * Handles engine messages on the service's worker thread.
     */
    private final class EngineHandler extends HandlerWithLogging {
        public EngineHandler(Looper looper, Logger l) {
            super(looper, l);
        }

        @Override
        protected String whatToString(int what) {
            String ret;

            switch (what) {
                case 2:
                    ret = "Privacy Task";
                    break;

                case 3:
                    ret = "Profile Task";
                    break;

                case 4:
                    ret = "Toast Task";
                    break;

                case 0:
                    ret = "native engine start complete";
                    break;

                case 1:
                    ret = "client update URL changed";
                    break;

                default:
                    throw new IllegalArgumentException("Unknown what: " + what);
            }

            return ret;
        }

        @Override
        protected void doHandle(Message msg) {
            switch (msg.what) {
                case 2: // privacy task
                    if (Logger.isError())
                        logger.error("discarded message: WHAT_PRIVACY_TASK");
                    break;

                case 3: // profile task
                    if (Logger.isError())
                        logger.error("discarded message: WHAT_PROFILE_TASK");
                    break;

                case 4: // toast task
                    break;

                case 0: // native engine start complete
                    // Message 0 drives the Java-side engine setup on this handler's thread, one
                    // after another with the posted package and boot runnables.
                    onNativeEngineStarted();
                    break;

                default:
                    throw new IllegalArgumentException("[doHandle] Unknown message what: " + msg.what);
            }
        }
    }
}
