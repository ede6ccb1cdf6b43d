/*
 * Bootstraps each process of a multi-process Android app. It works out which process it is running
 * in, then configures logging, crash and ANR reporting, background jobs and the in-app bug
 * reporter to suit that process. onCreate reads the process name, starts an ANR watchdog, sets the
 * shared context in Z7Shared and then hands off to initProcess, which picks the setup path:
 * "engine", "proxy", the main package process, "ocupd", any other name, or an unknown (null) name.
 * Later memory and configuration callbacks reuse the stored process name for logging and memory
 * reports. Every callback first returns early inside the LeakCanary heap-analysis process.
 */
package com.pelvitec.vpnui.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.evernote.android.job.JobManager;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.instabug.library.Feature;
import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;
import com.instabug.library.InstabugCustomTextPlaceHolder;
import com.instabug.library.OnSdkDismissedCallback;
import com.instabug.library.bugreporting.model.Bug;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.asimov.ocengine.PreferenceDBHelper;
import com.pelvitec.asimov.update.adclear.JobCreator;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.proxy.ProxyEngine;
import com.pelvitec.proxy.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.IOUtils;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;
import com.pelvitec.vpnui.activity.HomeScreenActivity;
import com.pelvitec.vpnui.activity.ReportIssueActivity;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.util.Z7Prefs;
import com.squareup.leakcanary.LeakCanary;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AsimovApplication extends MultiDexApplication implements
        Application.ActivityLifecycleCallbacks {
    /**
     * One logger shared by every method here, including the anonymous listeners; the two activity
     * callbacks that log per activity use their own local loggers instead.
     */
    private static final Logger logger  = Logger
            .getLogger(AsimovApplication.class);
    /* Constants. */
    private static final String DEBUG_LOG_ENABLED      = "DEBUG_LOG_ENABLED";
    /**
     * Attribute keys attached to each Instabug report by the pre-sending runnable in initInstabug.
     */
    private static final String VPN_ENABLED            = "VPN_ENABLED";
    private static final String ENGINE_ENABLED         = "ENGINE_ENABLED";
    private static final String CERT_INSTALLED         = "CERT_INSTALLED";
    /**
     * Crashlytics keys for the default engine and proxy log levels, which are set during
     * initProcess.
     */
    private static final String ENGINE_LOG_LEVEL       = "engine_log_level";
    private static final String PROXY_LOG_LEVEL        = "proxy_log_level";
    private static final String INSTABUG_APP_TOKEN     = "YOUR_INSTABUG_APP_TOKEN";
    /**
     * Language prefixes checked by applySystemLanguage; a system language matching none of them
     * makes the app fall back to English.
     */
    private static final String[] supportedLanguages = new String[] {
            "en",
            "zh"
    };

    /* Members. */
    // For the current process name
    private String processName;

    /**
     * Static so the ANR listener can call it without an instance. It returns 0 when
     * Z7Shared.context is not set yet (for example, an ANR caught before onCreate sets it) or when
     * the package lookup fails.
     */
    private static int getClientVersionCode() {
        int version = 0;

        if (Z7Shared.context != null) {
            try {
                PackageInfo pI = Z7Shared.context.getPackageManager().getPackageInfo(Z7Shared.context.getPackageName(), 0);
                version = pI.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                logger.error("get package info failed.", e);
            }
        }
        logger.debug("getClientVersionCode,version:" + version);
        return version;
    }

    /**
     * The order matters. The watchdog starts before Z7Shared.context is set, and initProcess reads
     * resources through Z7Shared.context, so setContextIfNull must run before initProcess.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }

        logger.debug("onCreate");

        // Registers the job creator with the job library once per process, before any
        // process-specific setup runs.
        JobManager.create(this).addJobCreator(new JobCreator());

        // The process name is the short suffix after the last ':', such as "engine" or "proxy".
        // For the main process it is the full package name. It may be null if both lookups fail.
        this.processName = readProcessName();

        if (Logger.isInfo())
            logger.info("Starting: " + this.processName);

        // Start ANR watchdog
        startAnrWatchDog(this.processName);

        // Initialize the shared Z7Shared.context for all processes
        Z7Shared.setContextIfNull(this);

        // The encoded device ID becomes the uuid used as the Crashlytics user identifier and the
        // Instabug "UUID" attribute.
        initProcess(Utils.getEncodeDeviceID(this), processName);
    }

    /**
     * Re-checks the app's default locale whenever the configuration changes, so an unsupported new
     * system language falls back to English again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }

        logger.debug("onConfigurationChanged,new language is:" + newConfig.locale.getLanguage());
        applySystemLanguage();
        // The locale fallback is applied before the superclass dispatches the new configuration.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Maps the trim level to a log entry. Only the background, moderate and complete levels, where
     * this process itself may be killed, trigger a forced memory report through the engine
     * service.
     */
    @Override
    public void onTrimMemory(int level) {

        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }

        logger.info("onTrimMemory: process: " + this.processName + ", level: "
                + level);

        // The levels are grouped. The three RUNNING_* levels only log, and UI_HIDDEN only logs.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                // CRITICAL logs a warning and breaks out, so only MODERATE and LOW reach the
                // "getting low" info message.
                if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
                    logger.warn("Android started killing background processes");
                    break;
                }
                logger.info("Memory starting to get low");
                break;
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                logger.info("User interface hidden");
                break;
            // For these three levels, COMPLETE is logged as an error and the other two as
            // warnings. All three then request a memory report.
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
                    logger.error(this.processName
                            + " is the next process to be killed");
                } else {
                    logger.warn(this.processName
                            + " is in danger of being killed for memory");
                }
                reportMemoryEvent();
                break;
            default:
                logger.info("Unknown level for onTrimMemory");
                break;
        }

        super.onTrimMemory(level);
    }

    /**
     * onTrimMemory was added in API 14, so on older devices this callback is the only chance to
     * request a memory report.
     */
    @Override
    public void onLowMemory() {
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }

        logger.error("onLowMemory");
        // Only report the memory event below Ice Cream Sandwich
        if (!Utils.isIceCreamSandwichAndAbove()) reportMemoryEvent();
        super.onLowMemory();
    }

    /**
     * Asks the engine service to report memory by starting it with FORCE_REPORT_MEMORY_EVENT set
     * to true. If any step fails, the error is logged and no service is started.
     */
    private void reportMemoryEvent() {
        try {
            // The service class is looked up by name at run time. If it is absent,
            // ClassNotFoundException is logged and nothing is started.
            Class<?> ocEngineClass = Class.forName("com.pelvitec.asimov.ocengine.OCEngineService");
            Intent checkMemIntent = new Intent(this, ocEngineClass);
            checkMemIntent.putExtra("FORCE_REPORT_MEMORY_EVENT", true);
            startService(checkMemIntent);
        } catch (ClassNotFoundException e) {
            logger.error("Could not find class to check memory", e);
        } catch (Exception e) {
            logger.error("Unexpected error occurred checking memory", e);
        }
    }

    /**
     * Sets up one process by its short name. Only the engine, proxy and null-name paths go through
     * applyLogLevel, which installs the uncaught-exception handler and creates the home path. The
     * main package process only sets the log level and starts Instabug.
     */
    private void initProcess(String uuid, String processName) {
        // AnalyticsLogger, and Crashlytics further down, are skipped only for "ocupd". Every other
        // name, including null, gets both.
        if (!"ocupd".equals(processName)) {
            AnalyticsLogger.init(this, uuid, "chinaBaidu", Z7Shared.context.getResources().getInteger(R.integer.engine_default_log_level),
                    Z7Shared.context.getResources().getInteger(R.integer.proxy_default_log_level));
        }
        if (processName != null) {
            if ("ocupd".equals(processName)) {
                if (Logger.isError())
                    logger.error("Update process should not exist");
            } else if ("engine"
                    .equals(processName)) {
                int engineLogLevel = Z7Shared.context.getResources().getInteger(R.integer.engine_default_log_level);
                if (Logger.isInfo())
                    logger.info("Set engine log level as "
                            + engineLogLevel);
                applyLogLevel(engineLogLevel);
                // The native library is loaded before PreferenceDBHelper.getInstance() runs, so
                // the database helper is created after the engine's native code is available.
                OCEngine.loadNativeLibrary();

                /* Load the db first */
                PreferenceDBHelper.getInstance();

            } else if ("proxy".equals(processName)) {
                int proxyLogLevel = Z7Shared.context.getResources().getInteger(R.integer.proxy_default_log_level);
                if (Logger.isInfo())
                    logger.info("Set proxy log level as " + proxyLogLevel);
                applyLogLevel(proxyLogLevel);
                ProxyEngine.getInstance().init(this);
            } else if (processName.equals(getPackageName())) {
                // The UI log level comes from a resource in a different R class than the engine
                // and proxy levels.
                int uiLogLevel = Z7Shared.context.getResources().getInteger(com.pelvitec.adclear.R.integer.ui_default_log_level);
                if (Logger.isInfo())
                    logger.info("Set ui log level as " + uiLogLevel);
                Logger.setLogLevel(uiLogLevel);
                initInstabug(uuid);
            } else {
                if (Logger.isInfo())
                    logger.info("Not AdClear process:"
                            + processName);
            }
        } else {
            if (Logger.isWarn())
                logger.warn("Process name is null");
            // With no process name, the engine default log level is used, and Instabug is still
            // started, just as in the main process.
            int defaultLogLevel = Z7Shared.context.getResources().getInteger(R.integer.engine_default_log_level);
            if (Logger.isInfo())
                logger.info("Set default log level as " + defaultLogLevel);
            applyLogLevel(defaultLogLevel);
            initInstabug(uuid);
        }

        // Crashlytics records both default log levels rather than the level chosen for this
        // process, so every process reports the same two values.
        if (!"ocupd".equals(processName)) {
            Crashlytics crashlyticsKit = new Crashlytics.Builder()
                    .core(new CrashlyticsCore.Builder().disabled(false).build())
                    .build();

            // Initialize Fabric with Crashlytics.
            Fabric.with(Z7Shared.context, crashlyticsKit, new CrashlyticsNdk());
            Crashlytics.setUserIdentifier(uuid);
            Crashlytics.setInt(ENGINE_LOG_LEVEL, Z7Shared.context.getResources().getInteger(R.integer.engine_default_log_level));
            Crashlytics.setInt(PROXY_LOG_LEVEL, Z7Shared.context.getResources().getInteger(R.integer.proxy_default_log_level));
            Crashlytics.setString("build_flavor", "chinaBaidu");
            // Build.SUPPORTED_ABIS exists from API 21. Older releases expose only the CPU_ABI and
            // CPU_ABI2 pair, which are joined with ", ".
            if (Build.VERSION.SDK_INT >= 21) {
                Crashlytics.setString("cpu_architecture", Arrays.toString(Build.SUPPORTED_ABIS));
            } else {
                Crashlytics.setString("cpu_architecture", Build.CPU_ABI + ", " + Build.CPU_ABI2);
            }
        }

        // Runs for every process name, including "ocupd" and null.
        applySystemLanguage();
    }

    /**
     * Starts an ANR watchdog whose timeout depends on the process. Example: "engine" gets 10000
     * ms, while the main UI process gets 5000 ms.
     */
    private void startAnrWatchDog(final String processType) {
        // Create ANR trace for 5 seconds in default
        int timeOutMillis = 5000;
        if ("engine".equals(processType)
                || "proxy".equals(processType)) {
            // Increase ANR timeout for engine and proxy process
            timeOutMillis = 10000;
        }

        final int ANR_WATCHDOG_TIMEOUT = timeOutMillis;
        logger.finetrace("Init ANR WatchDog for: " + this.processName + " with timeout of: " + ANR_WATCHDOG_TIMEOUT);
        // The listener sends each detected ANR to AnalyticsLogger and logs it, tagged with the
        // process type and the installed version code.
        ANRWatchDog watchDog = new ANRWatchDog(ANR_WATCHDOG_TIMEOUT);
        watchDog.setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                AnalyticsLogger.logANRFound(error, processType);
                logger.error("ANR found in: " + processType +",version number:"+getClientVersionCode(), error);
            }
        })
                .setIgnoreDebugger(false)
                .start();
    }

    /**
     * Lists the non-system apps as "label - package" entries. Example: one user app "Foo"
     * (com.foo) and a blocked list containing "DNS service" gives "User apps: [Foo - com.foo, DNS
     * service]". With no DNS entry it gives "User apps: [Foo - com.foo, ]".
     */
    private String getUserAppsSummary() {
        StringBuilder listApps = new StringBuilder();
        PackageManager packageManager = getPackageManager();
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        listApps.append("User apps: ").append("[");
        List<String> blockedApps = new ArrayList<String>();
        // If fetching the blocked apps throws, the empty list created above is kept, so the DNS
        // entry is left out.
        try {
            blockedApps = ServiceAPIManager.getInstance().getAdBlockedApps();
        } catch (Exception e) {
            logger.error(e);
        }
        // Each listed app is followed by ", ", so the text keeps a trailing separator before the
        // closing bracket.
        for (ApplicationInfo appInfo : apps) {
            if (!Utils.isSystemApp(packageManager, appInfo.packageName)) {
                listApps.append(packageManager.getApplicationLabel(appInfo)).append(" - ").append(appInfo.packageName).append(", ");
            }
        }

        if (blockedApps.contains("DNS service")) {
            listApps.append("DNS service");
        }

        String ret = listApps.append("]").toString();
        return ret;
    }

    /**
     * Runs only in the main package process or when the process name is null. It starts the
     * service API manager, configures Instabug for manual invocation, and installs two callbacks.
     * The first refreshes device and feature state before each report is sent. The second routes
     * the user afterwards, depending on report tags and a stored battery-drain flag.
     */
    private void initInstabug(final String uuid) {
        // Start the service API manager
        ServiceAPIManager serviceAPIManager = ServiceAPIManager.getInstance(getApplicationContext());
        serviceAPIManager.startService(getApplicationContext());
        // The connection check is started asynchronously, so the Instabug setup below does not
        // wait for it.
        serviceAPIManager.checkConnectionAsync(100L);

        // Initialize Instabug with application context and the app token
        new Instabug.Builder(this, INSTABUG_APP_TOKEN)
                .setInvocationEvent(InstabugInvocationEvent.NONE) // Start Instabug Manually
                .setCrashReportingState(Feature.State.DISABLED) // Disable Crash Logging
                .build();

        Instabug.setEmailFieldRequired(false);
        Instabug.setFloatingButtonOffsetFromTop(400);
        Instabug.setTheme(InstabugColorTheme.InstabugColorThemeLight);
        Instabug.setIntroMessageEnabled(false);
        Instabug.setWillSkipScreenshotAnnotation(true);
        Instabug.setPromptOptionsEnabled(true, true, true);
        // The positional booleans switch individual attachment types on or off in the order
        // defined by the Instabug API.
        Instabug.setAttachmentTypesEnabled(false, true, true, true, false);
        Instabug.setCommentFieldRequired(true);
        Instabug.setNotificationIcon(R.drawable.seven_logo_white);
        Instabug.setUserAttribute("UUID", uuid);

        InstabugCustomTextPlaceHolder placeHolder = new InstabugCustomTextPlaceHolder();
        placeHolder.set(InstabugCustomTextPlaceHolder.Key.START_CHATS, getString(com.pelvitec.adclear.R.string.instabug_chat_title));
        Instabug.setCustomTextPlaceHolders(placeHolder);

        // Interaction APIs
        Instabug.setPreSendingRunnable(new Runnable() {
            @Override
            public void run() {
                // Runs just before each report is sent, so the attributes and user data show the
                // state at sending time rather than at startup.
                logger.debug("Instabug setPreSendingRunnable");
                Instabug.setUserAttribute("UUID", uuid);

                Instabug.setUserAttribute(CERT_INSTALLED, String.valueOf(com.pelvitec.vpnui.util.Utils.isCertInstalled()));
                Instabug.setUserAttribute(DEBUG_LOG_ENABLED, String.valueOf(com.pelvitec.vpnui.util.Utils.isDebugLogEnabled()));
                Instabug.setUserAttribute(VPN_ENABLED, String.valueOf(com.pelvitec.vpnui.util.Utils.isVPNEnabled()));
                Instabug.setUserAttribute(ENGINE_ENABLED, String.valueOf(com.pelvitec.vpnui.util.Utils.isOCEngineServiceRunning(Z7Shared.context)));

                Instabug.setUserData("Ad block enabled: " + com.pelvitec.vpnui.util.Utils.isAdBlockingEnabled()  + "\n" +
                        "Snooze enabled: " + com.pelvitec.vpnui.util.Utils.isDozeEnabled()  + "\n" +
                        "Firewall enabled: " + com.pelvitec.vpnui.util.Utils.isFirewallEnabled() + "\n" +
                        "DNS proxy enabled: " + com.pelvitec.vpnui.util.Utils.isDNSProxyEnabled() + "\n" +
                        "Primary DNS server: " + com.pelvitec.vpnui.util.Utils.getPrimaryDNSServer() + "\n" +
                        "Secondary DNS server: " + com.pelvitec.vpnui.util.Utils.getSecondaryDNSServer() + "\n" +
                        "DNS blocking enabled: " + com.pelvitec.vpnui.util.Utils.isDNSBlockingEnabled() + "\n" +
                        "HTTPS intercept enabled: " + com.pelvitec.vpnui.util.Utils.isSSLEnabled() + "\n" +
                        "Easylist filter count: " + com.pelvitec.vpnui.util.Utils.getEasylistFilterCount() + "\n" +
                        "User installed apps: " + getUserAppsSummary());
            }
        });

        // Invoked when the SDK is dismissed
        Instabug.setOnSdkDismissedCallback(new OnSdkDismissedCallback() {
            @Override
            public void onSdkDismissed(DismissType dismissType, Bug.Type reportType) {
                logger.debug("Instabug setOnSdkDismissedCallback");
                // A submitted report tagged "battery_drain" opens the issue screen with the
                // battery dialog flag set. Any other dismissal falls through to the stored
                // battery-drain check.
                if (Instabug.getTags().contains("battery_drain") && dismissType == DismissType.SUBMIT) {
                    final Intent intent = new Intent(getApplicationContext(), ReportIssueActivity.class);
                    intent.putExtra("SHOW_BATTERY_DIALOG", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The activity is started from the application context, which Android allows
                    // only with FLAG_ACTIVITY_NEW_TASK set. The flags also reuse and surface an
                    // existing instance instead of creating a new one.
                    startActivity(intent);
                } else if (Z7Prefs.isReportingBatteryDrain(Z7Shared.context)) {
                    // A battery drain report is pending: reset it and go back to the home screen
                    Z7Prefs.setReportingBatteryDrain(Z7Shared.context, false);
                    Intent intent = new Intent(Z7Shared.context, HomeScreenActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                // Tags are cleared after every dismissal, so the "battery_drain" check only sees
                // tags from the report just closed.
                Instabug.resetTags();
            }
        });

        // The default night mode is set from the UI preferences only in processes that start
        // Instabug.
        AppCompatDelegate.setDefaultNightMode(UIPreferenceProvider.getInstance().getNightMode());
    }

    /**
     * Used only by the engine, proxy and null-name setup paths. It sets the log level, installs
     * the crash handler and creates the home path through Z7Shared.context.
     */
    private void applyLogLevel(int logLevel) {
        Logger.setLogLevel(logLevel);
        installUncaughtExceptionHandler();
        com.pelvitec.asimov.install.Configuration.createOCHomePath(Z7Shared.context);
    }

    /**
     * Wraps the current default handler. An uncaught exception is logged by its message, then
     * passed to the previous handler. If there was none, the process exits with status 2.
     */
    private void installUncaughtExceptionHandler() {
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // set up uncaught exception handler
        Thread.setDefaultUncaughtExceptionHandler(new
                                                          Thread.UncaughtExceptionHandler() {
                                                              @Override
                                                              public void uncaughtException(Thread paramThread, Throwable paramThrowable) {
                                                                  if (Logger.isError()) {
                                                                      logger.error("Observed uncaughtException :" + (paramThrowable != null ? paramThrowable.getMessage() : ""));
                                                                  }
                                                                  if (defaultHandler != null) {
                                                                      defaultHandler.uncaughtException(paramThread, paramThrowable);
                                                                  } else {
                                                                      System.exit(2);
                                                                  }
                                                              }
                                                          }
        );
    }

    /**
     * Fallback lookup of the full process name. It matches this process's pid against the
     * running-process list and returns null if the list is null or has no match.
     */
    private String findProcessNameFromActivityManager() {
        ActivityManager activityManager = (ActivityManager) getSystemService(
                Context.ACTIVITY_SERVICE);

        int myPid = android.os.Process.myPid();

        List<ActivityManager.RunningAppProcessInfo> runningAppProesses = activityManager
                .getRunningAppProcesses();

        if (Logger.isInfo())
            logger.info("myPid: " + myPid);
        if (runningAppProesses != null) {
            logRunningProcesses(runningAppProesses);
            for (ActivityManager.RunningAppProcessInfo procInfo : runningAppProesses) {
                // Returns the first entry whose pid equals this process's pid.
                if (procInfo.pid == myPid) {
                    return procInfo.processName;
                }
            }
        } else {
            if (Logger.isInfo())
                logger.info("runningAppProesses list is null");
        }

        return null;
    }

    /**
     * Returns the short process name: the text after the last ':' of the full name. Example:
     * "com.app:proxy" becomes "proxy". A name without ':' is kept whole, so the main process
     * yields its package name.
     */
    private String readProcessName() {

        // Read the process name from the proc system if possible
        BufferedReader cmdlineReader = null;
        String result = null;

        // /proc/<pid>/cmdline holds the command line with NUL-separated arguments. It is read as
        // ISO-8859-1 so that each byte maps to one char.
        try {
            // Read the application id from cmdline
            cmdlineReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));

            int c;
            StringBuilder processName = new StringBuilder();

            // The loop stops at the first NUL (read returns 0) or at end of file (-1), so only the
            // first argument, the process name, is kept.
            while ((c = cmdlineReader.read()) > 0) {
                processName.append((char) c);
            }
            result = processName.toString();
        } catch (Exception exc) {
            logger.warn("Can't get process name by proc", exc);
        } finally {
            if (cmdlineReader != null)
                IOUtils.safeClose(cmdlineReader);
        }

        // try ActivityManager
        if (result == null) {
            // The ActivityManager lookup is used only when reading /proc threw before a result was
            // stored.
            result = findProcessNameFromActivityManager();
        }

        // Keep only the part after the last ':' of the process name
        if (result != null) {
            // Splitting on ':' and taking the last piece leaves a name with no ':' unchanged.
            String splitName[] = result.split("[:]");
            result = splitName[splitName.length - 1];
        }
        return result;
    }

    /**
     * Logs each running process's pid and name at info level, checking the level again for each
     * entry.
     */
    private void logRunningProcesses(
            List<ActivityManager.RunningAppProcessInfo> runningAppProcess) {
        for (ActivityManager.RunningAppProcessInfo next : runningAppProcess) {
            if (Logger.isInfo())
                logger.info("pid: " + next.pid + ", processName: "
                        + next.processName);

        }
    }

    /**
     * Keep the system language if it is supported, otherwise default to English
     */
    private void applySystemLanguage() {
        // The language is matched by prefix against supportedLanguages. Example: "zh" returns at
        // once and keeps the system locale, while "fr" matches neither entry and sets the JVM
        // default locale to English.
        final Locale systemLocale = Locale.getDefault();
        final Locale supportedAppLocal = new Locale("en");
        logger.debug("system language:" + systemLocale.getLanguage());
        for (String language : supportedLanguages) {
            if (systemLocale.getLanguage().startsWith(language)) {
                return;
            }
        }

        Locale.setDefault(supportedAppLocal);
    }

    /**
     * The seven activity lifecycle callbacks only log, and all skip the LeakCanary analyzer
     * process. Created, started, stopped, save-state and destroyed log at finetrace level through
     * this class's logger.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            logger.finetrace("onActivityCreated: " + savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            logger.finetrace("onActivityStarted");
        }
    }

    /**
     * Resumed and paused use a logger named after the activity's own class, so those entries are
     * filed under that activity rather than under this class.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            Logger logger = Logger.getLogger(activity.getClass());
            logger.debug("onActivityResumed");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            Logger logger = Logger.getLogger(activity.getClass());
            logger.debug("onActivityPaused");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            logger.finetrace("onActivityStopped");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            logger.finetrace("onActivitySaveInstanceState: " + outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            logger.finetrace("onActivityDestroyed");
        }
    }
}
