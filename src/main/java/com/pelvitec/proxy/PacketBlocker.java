/*
 * Decides which app UIDs the native proxy engine must drop packets for, and pushes those sets to
 * it whenever an input changes. It builds three sets: firewall rules for the current network (wifi
 * or mobile), snooze rules while doze is enabled and the screen is off, and IPv6 rules.
 * notifyNativePktBlockChanged sends all three to ProxyEngine, then starts or stops
 * PacketBlockReporter polling. Screen, foreground-app and temporary-bypass broadcasts arrive in
 * onReceive, network changes arrive through connectionStateChanged, and provider changes arrive
 * through the content observer. Temporarily bypassed apps sit in a list that a 30-second handler
 * loop re-blocks once their minute has passed. createInstance must run before getInstance returns
 * anything but null.
 */
package com.pelvitec.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;

import com.pelvitec.asimov.ocengine.util.ApplicationWarningHelper;
import com.pelvitec.conf.PacketBlockConstants;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.util.NotificationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDate;

/**
 * Packet Blocker
 *
 * <p/>Handles things related to packet blocker
 */

public class PacketBlocker extends BroadcastReceiver implements PacketBlockConstants {

    /**
     * Set once by createInstance; the service passed on that first call is the one every later
     * call uses.
     */
    private static PacketBlocker instance;

    /** logging instance */
    private static final Logger logger = Logger.getLogger(PacketBlocker.class);

    /**
     * One thread shared by all instances; the one-minute doze timer task runs on it.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /** logging tag */
    private static final String tag = PacketBlocker.class.getSimpleName();

    /** app content provider observer */
    private AppContentObserver contentObserver;

    /** VPN proxy service instance */
    private VPNProxyService vpnService = null;

    /** temporary unblock foreground app information */
    private String pendingTempApp = "";
    /**
     * Set when a bypass is requested while that same app is on screen, meaning its countdown waits
     * until another app comes forward.
     */
    private boolean tempAppInForeground = false;
    /**
     * Package from the last foreground-change broadcast, compared with pendingTempApp when a
     * bypass starts.
     */
    private String foregroundApp = "";

    /**
     * Pending or completed one-minute doze timer. On screen-on, isDone tells whether the timer has
     * already run its task.
     */
    ScheduledFuture<?> dozeTimer = null;

    /** Start time of the current snooze, 0 if not snoozing */
    public static long snoozeStartTime = 0;

    /** current block network type, -1 if none */
    private volatile int networkType = -1;

    /** temporary unblock timer */
    private List<String> tempUnblockList = null;

    /** currently polling foreground app */
    private boolean foregroundPolling = false;

    /** foreground app poller handler */
    final Handler foregroundHandler = new Handler();

    /** foreground app poller */
    Runnable foregroundAppRunnable = new Runnable() {

        @Override
        public void run() {
            // Set only when the list is found empty, so the finally block does not repost the
            // poller.
            boolean stopFgA = false;
            try {
                logger.info("Checking temporary bypassed firewall apps");
                // Marks the loop as live, so temporaryDisableApp does not post a second chain
                // while this one runs.
                foregroundPolling = true;
                Iterator<String> iterator = tempUnblockList.iterator();
                while (iterator.hasNext()) {
                    String app = iterator.next();
                    long firewallDisableTime = AppPackageProvider.getInstance().getFirewallDisableTime(app);
                    // Elapsed time since the countdown began. For example, 75 seconds gives
                    // toMinutes 1 and the app is re-blocked, while 59 seconds gives 0 and the app
                    // waits for a later pass.
                    long diff = System.currentTimeMillis() - firewallDisableTime;
                    // A disable time of 0 means the app was bypassed while on screen and its
                    // countdown has not started yet, so it is skipped.
                    if (firewallDisableTime != 0
                            && TimeUnit.MILLISECONDS.toMinutes(diff) >= 1) {
                        logger.debug("Reenable firewall blocking for " + app);
                        AnalyticsLogger.logLifeCycle(tag, "restart_firewall_block " + app);
                        // Clearing the time and restoring the wifi (0) and mobile (1) states saved
                        // by temporaryDisableApp ends the bypass. The user's own rules come back
                        // rather than a forced block.
                        AppPackageProvider.getInstance().setFirewallDisableTime(app, 0);
                        //restart blocking (0 = wifi, 1 = mobile)
                        setApp(app, 0, AppPackageProvider.getInstance().getFirewallInitWifiStatus(app));
                        setApp(app, 1, AppPackageProvider.getInstance().getFirewallInitMobileStatus(app));
                        //remove from unblock list
                        iterator.remove();
                    }
                }
                // Once every app has been re-blocked the chain ends here; a later bypass starts it
                // again through temporaryDisableApp.
                if (tempUnblockList == null || tempUnblockList.isEmpty()) {
                    //no apps, stop the poller, tempUnblockList is always monitored by this timer
                    foregroundHandler.removeCallbacks(foregroundAppRunnable);
                    foregroundPolling = false;
                    logger.debug("No apps in tempUnblockList, stopping foregroundAppHandler");
                    stopFgA = true;
                }
            } catch (Exception e) {
                // The poller is marked idle, but the finally block still reposts it, so the next
                // pass runs 30 seconds later.
                logger.error("Error occurred in firewall foregroundAppRunnable: ", e);
                foregroundPolling = false;
            } finally {
                if (!stopFgA) {
                    logger.info("Restart foregroundAppHandler");
                    // Passes run 30 seconds apart, so a bypass ends between about one minute and
                    // one and a half minutes after its countdown starts.
                    foregroundHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(30));
                } else {
                    logger.error("Stop foregroundAppHandler");
                }
            }
        }
    };

    /**
     * Private constructor
     * @param vpnProxyService Context activity
     */
    private PacketBlocker(VPNProxyService vpnProxyService) {
        super();
        this.vpnService = vpnProxyService;
        // new Handler() binds to the looper of the thread that constructs this object, so onChange
        // is delivered on that thread.
        this.contentObserver = new AppContentObserver(new Handler());
    }


    /**
     * Create instance of PacketBlocker
     * @param vpnProxyService
     * @return PacketBlocker instance
     */
    public static PacketBlocker createInstance(VPNProxyService vpnProxyService) {
        // Double-checked creation: only the first call's service is kept, and the arguments of
        // later calls are ignored.
        if (instance == null) {
            synchronized (PacketBlocker.class) {
                if (instance == null) {
                    instance = new PacketBlocker(vpnProxyService);
                }
            }
        }
        return instance;
    }

    /**
     * Get the PacketBlocker instance
     * @return PacketBlocker instance
     */
    public static PacketBlocker getInstance() {
        // Returns null until createInstance has run.
        synchronized (PacketBlocker.class) {
            return instance;
        }
    }

    /**
     * Initialize PacketBlocker
     */
    public void init() {
        logger.info("init PacketBlocker");
        AnalyticsLogger.logLifeCycle(tag, "init_packet_blocker");
        fetchCurrentNetwork();
    }

    /**
     * Enable IPv6 traffic blocking.
     *
     * @param enabled
     */
    public void enableIPv6Blocking(boolean enabled) {
        // If the stored flag already matches, nothing is written and the engine is not notified
        // again.
        if (ProxyPreferenceProvider.getInstance().isIPV6BlockingEnabled() == enabled) {
            return;
        }

        ProxyPreferenceProvider.getInstance().enableIPV6Blocking(enabled);
        notifyNativePktBlockChanged();
    }

    /**
     * Transforms connectivity manager constants to block network type
     *
     * @param connectivityType
     * @return block network type (0 = wifi, 1 = mobile, -1 = none)
     */
    private static int toBlockNetworkType(int connectivityType) {
        // Any type other than wifi or mobile maps to -1, which setNetworkType ignores.
        int blockNetType = -1;

        switch (connectivityType) {
            case ConnectivityManager.TYPE_WIFI:
                blockNetType = 0;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                blockNetType = 1;
                break;
            default:
                logger.debug("Unsupported network type: " + connectivityType);
        }

        return blockNetType;
    }

    /**
     * Get the current network being used.
     */
    public void fetchCurrentNetwork() {
        ConnectivityManager cm = (ConnectivityManager) vpnService
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no connected network, the previous networkType is kept rather than reset to -1.
        if (ni != null && ni.isConnected()) {
            this.networkType = toBlockNetworkType(ni.getType());
        }

        logger.info("current network: " + networkType);
        return;
    }

    /**
     * Inform native engine that the packet blocking changed
     */
    public void notifyNativePktBlockChanged() {
        // All three sets are rebuilt from the providers on every call, so any trigger resends the
        // full state to the engine.
        int[] firewallBlockedUids;
        int[] snoozeBlockedUids;
        int[] ipv6Uids;
        /* Prepare UIDs based on  the status*/
        firewallBlockedUids = getFirewallBlockedUids();
        snoozeBlockedUids = getSnoozeBlockedUids();
        ipv6Uids = getIpv6BlockedUids();
        logger.debug("update native UIDs fw:" + firewallBlockedUids.length +
                " sn:" + snoozeBlockedUids.length + " v6:" +
                ipv6Uids.length + " net: " + networkType);
        ProxyEngine.getInstance().set_pktblock_apps(firewallBlockedUids, snoozeBlockedUids, ipv6Uids);

        // Block-count polling only matters while some UID is blocked. The reporter is stopped when
        // all three arrays are empty and started otherwise, and it ignores duplicate starts.
        if (firewallBlockedUids.length == 0 && snoozeBlockedUids.length == 0 && ipv6Uids.length == 0) {
            PacketBlockReporter.getInstance().delayStop();
        } else {
            PacketBlockReporter.getInstance().delayStart();
        }
    }

    public int getCurrentNetwork() {
        return networkType;
    }

    /**
     * Prepare the Uids to be blocked.
     *
     * @return list of uids to block
     */
    public int[] getFirewallBlockedUids() {
        // Firewall rules apply only on a known network. With networkType -1 or the firewall off
        // this returns an empty array; otherwise the network type (0 wifi, 1 mobile) selects the
        // rule set.
        return (networkType != -1
                && ProxyPreferenceProvider.getInstance().isFirewallEnabled()) ?
                Utils.convertListToIntArray(AppPackageProvider.getInstance().getBlockedUids(networkType)) : new int[0];
    }

    /**
     * Snooze rules use provider key 2 and apply only while doze is enabled and the screen is off.
     * They do not depend on the network type.
     */
    public int[] getSnoozeBlockedUids() {
        return (ProxyPreferenceProvider.getInstance().isDozeEnabled() && !Utils.isDeviceScreenOn(vpnService))
                ? Utils.convertListToIntArray(AppPackageProvider.getInstance().getBlockedUids(2)) : new int[0];

    }

    /**
     * IPv6 rules use provider key 4 and depend on neither the network type nor the screen state.
     */
    public int[] getIpv6BlockedUids() {
        return ProxyPreferenceProvider.getInstance().isIPV6BlockingEnabled()
                ? Utils.convertListToIntArray(AppPackageProvider.getInstance().getBlockedUids(4)) : new int[0];
    }


    /**
     * The receiver must be registered with this filter for onReceive to see these actions. The two
     * custom actions carry a package name as an extra.
     */
    public IntentFilter getRegisterIntents() {
        IntentFilter intentFilter = new IntentFilter();

        // Screen on off broadcast
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);

        intentFilter.addAction("com.pelvitec.proxy.NOTIFY_FOREGROUND_APP_CHANGE");
        intentFilter.addAction("com.pelvitec.proxy.ACTION_TEMP_DISABLE_FIREWALL_APP");

        return intentFilter;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        AnalyticsLogger.logLifeCycle(tag, "onReceive intent: " + com.pelvitec.util.Utils.getIntentInfo(intent));
        if (intent == null || intent.getAction() == null) {
            logger.debug("Received intent with empty action");
            return;
        }

        // status 2: VPN disabled
        if (vpnService.getVPNStatus() == 2) {
            logger.debug("VPN service is disabled, ignoring action " + intent.getAction());
            return;
        }

        // Each action matches at most one branch. Screen actions are ignored unless doze is
        // enabled, and foreground changes are ignored unless the firewall is enabled.
        String action = intent.getAction();

        /** Screen OFF, might enter DOZE */
        if (Intent.ACTION_SCREEN_OFF.equals(action)
                && ProxyPreferenceProvider.getInstance().isDozeEnabled()) {

            logger.debug("ACTION_SCREEN_OFF");
            handleDozeMode(false);

        } else if (Intent.ACTION_SCREEN_ON.equals(action)
                && ProxyPreferenceProvider.getInstance().isDozeEnabled()) {

            if (Utils.isScreenLocked(vpnService)) {
                // Use ACTION_USER_PRESENT to make sure user swipe to past
                // security screen.
                // Do nothing, wait for ACTION_USER_PRESENT
            } else {
                logger.debug("ACTION_SCREEN_ON");
                handleDozeMode(true);
            }

        } else if (Intent.ACTION_USER_PRESENT.equals(action)
                && ProxyPreferenceProvider.getInstance().isDozeEnabled()) {

            // Acts only while the screen still reports locked. It passes the real screen state, so
            // a screen-off result restarts the doze timer instead of leaving doze.
            if (Utils.isScreenLocked(vpnService)) {
                // If ACTION_USER_PRESENT launched, we should first ensure
                // screen on
                boolean result = Utils.isDeviceScreenOn(vpnService);

                logger.debug("ACTION_USER_PRESENT");

                handleDozeMode(result);
            }

        } else if ("com.pelvitec.proxy.NOTIFY_FOREGROUND_APP_CHANGE".equals(action)
                && ProxyPreferenceProvider.getInstance().isFirewallEnabled()) {
            String appName = intent
                    .getStringExtra("com.pelvitec.proxy.FOREGROUND_APP_PACKAGE");
            logger.debug("Foreground app changed event");
            handleForegroundAppChange(appName);
            // Stored after the check so that temporaryDisableApp can tell whether the bypassed app
            // is the one currently on screen.
            foregroundApp = appName;

        } else if ("com.pelvitec.proxy.ACTION_TEMP_DISABLE_FIREWALL_APP".equals(action)) {
            String appName = intent.getStringExtra("APP");
            logger.debug("Temporary bypass app from firewall event, app: " + appName);
            ApplicationWarningHelper.handleFirewallNotification(context, appName);
            // Must be set before temporaryDisableApp, which compares it with foregroundApp to
            // decide whether the countdown starts now.
            pendingTempApp = appName;
            temporaryDisableApp(appName);
        }
    }


    /**
     * Temporary unblock firewall rules for one minute for {@code appName} app
     *
     * @param appName
     */
    private void temporaryDisableApp(String appName) {

        // The current mobile (1) and wifi (0) blocked states are saved before unblocking, so the
        // poller can restore exactly those states afterwards.
        logger.debug("execute temporaryDisableApp");
        AnalyticsLogger.logLifeCycle(tag, "temporaryDisableApp pkg: " + appName);
        long time = System.currentTimeMillis();
        /* Store init block states (1 = mobile, 0 = wifi) */
        AppPackageProvider.getInstance().setFirewallInitMobileStatus(appName, AppPackageProvider.getInstance().getBlockedStatus(appName, 1));
        AppPackageProvider.getInstance().setFirewallInitWifiStatus(appName, AppPackageProvider.getInstance().getBlockedStatus(appName, 0));

        logger.debug("App name: " + appName + ", init mobile status " +
                AppPackageProvider.getInstance().getFirewallInitMobileStatus(appName) + ", init wifi status " +
                AppPackageProvider.getInstance().getFirewallInitWifiStatus(appName) + " time: " +
                AppPackageProvider.getInstance().getFirewallDisableTime(appName));

        /* Temporary unblock app */
        setApp(appName, 0, false);
        setApp(appName, 1, false);

        // Created on the first bypass. A second bypass of the same app adds another entry, and
        // both entries expire in the same poller pass since they share one disable time.
        if (tempUnblockList == null) {
            tempUnblockList = new ArrayList<String>();
        }
        // If the bypassed app is on screen, a disable time of 0 keeps the poller from expiring it,
        // and handleForegroundAppChange starts the countdown once another app comes forward.
        // Otherwise the countdown starts now and pendingTempApp is cleared.
        if (foregroundApp.equals(pendingTempApp)) {
            tempAppInForeground = true;
            //temp app is in foreground, do not set firewall start time, else do it
            AppPackageProvider.getInstance().setFirewallDisableTime(appName, 0);
        } else {
            AppPackageProvider.getInstance().setFirewallDisableTime(appName, time);
            pendingTempApp = "";
        }
        tempUnblockList.add(appName);
        //start foreground poller
        if (!foregroundPolling) {
            foregroundHandler.post(foregroundAppRunnable);
        }
    }


    /**
     * Reset counters for temporary bypassed app
     *
     * @param appName
     */
    private void resetTempUnblockAppCounter(String appName) {
        logger.debug("execute resetTempUnblockAppCounter for app: " + appName);
        // Restarting the countdown at the current time gives the app a fresh minute before the
        // poller re-blocks it.
        AppPackageProvider.getInstance().setFirewallDisableTime(appName, System.currentTimeMillis());
    }


    /**
     * Foreground app has changed, do check
     *
     * @param appName
     */
    private void handleForegroundAppChange(String appName) {

        // Cases are checked in order. First, the pending bypassed app has left the foreground, so
        // its countdown starts. Next, an app already in the bypass list returns, so its minute
        // restarts. Otherwise, a blocked app coming forward may raise a notification.
        if (!pendingTempApp.isEmpty() && !appName.equals(pendingTempApp) && tempAppInForeground) {
            //Temporary unblock application is in background now, set end counter time.
            logger.debug("Temporary unblocked app is in background, setting time, app: " + appName);
            resetTempUnblockAppCounter(pendingTempApp);
            pendingTempApp = "";
        } else if (tempUnblockList != null && !tempUnblockList.isEmpty()
                && tempUnblockList.contains(appName)) {
            //Temporary unblocked app is now in foreground again, reset counter time
            logger.debug("Temporary unblocked app is in foreground, app: " + appName);
            resetTempUnblockAppCounter(appName);
        } else {
            // getBlockedApps merges the firewall, snooze and IPv6 lists, so the notification
            // covers any of the three rule kinds.
            if (getBlockedApps().contains(appName)) {
                logger.debug("Foreground app is blocked, app: " + appName);
                if (ProxyPreferenceProvider.getInstance().getFirewallNotificationsEnabled()) {
                    NotificationHelper.getInstance().showFirewallNotification(vpnService, appName, AppPackageProvider
                            .getInstance().getAppLabel(appName));
                }
            }
        }
    }


    /**
     * Block sepecific app and type of connection
     *
     * @param app      app package name
     * @param connType net blocking type
     * @param block    true if app should be blocked
     */
    public void setApp(String app, int connType, boolean block) {
        // Only writes to the provider; nothing in this method calls notifyNativePktBlockChanged.
        AppPackageProvider.getInstance().setAppBlocked(app, connType, block);
    }


    /**
     * Get the list of blocked apps
     *
     * @return apps
     */
    List<String> getBlockedApps() {
        // Returns an empty list whenever networkType is -1, even if snooze or IPv6 rules exist.
        // The set keeps an app listed under several rules only once.
        List<String> apps = new ArrayList<String>();
        if (networkType != -1) {
            //get firewall apps
            Set<String> firewallApps = new HashSet<String>();
            if (ProxyPreferenceProvider.getInstance().isFirewallEnabled()) {
                firewallApps.addAll(AppPackageProvider.getInstance().getBlockedAppNames(networkType));
                logger.finetrace("Firewall package names network: " + networkType + " " + Arrays.toString(firewallApps.toArray()));
            }
            if (ProxyPreferenceProvider.getInstance().isDozeEnabled() && !Utils.isDeviceScreenOn(vpnService)) {
                List<String> snoozeApps = new ArrayList<String>();
                snoozeApps.addAll(AppPackageProvider.getInstance().getBlockedAppNames(2));
                logger.debug("Adding snooze apps: " + Arrays.toString(snoozeApps.toArray()));
                firewallApps.addAll(snoozeApps);
            }
            if (ProxyPreferenceProvider.getInstance().isIPV6BlockingEnabled()) {
                logger.debug("Adding ipv6 apps to VPN");
                firewallApps.addAll(AppPackageProvider.getInstance().getBlockedAppNames(4));
            }
            apps.addAll(firewallApps);
            logger.finetrace("packet blocked apps package names: " + Arrays.toString(apps.toArray()));
        }
        return apps;
    }


    /**
     * Called on connection is changed
     *
     * @param newType
     */
    public void connectionStateChanged(int newType) {
        logger.debug("connection state changed to iftype: " + newType);
        setNetworkType(toBlockNetworkType(newType));
    }

    /**
     * Handle of network type change
     *
     * @param newType new network type
     */
    private void setNetworkType(int newType) {
        logger.debug("PktBlock type is changed from: " + networkType + " to: " + newType);
        // A change to an unsupported type (-1) leaves the last wifi or mobile rules in force. An
        // unchanged type is skipped, so the engine is not updated needlessly.
        if (this.networkType != newType && newType != -1) {
            /* Set the new type and re-evaluate */
            this.networkType = newType;
            notifyNativePktBlockChanged();
        }
    }


    /**
     * Handle DOZE
     *
     * @param screenOn True for Screen on, false for screen off
     */
    private void handleDozeMode(boolean screenOn) {
        logger.debug("handleDozeMode screenOn: " + screenOn);
        AnalyticsLogger.logLifeCycle(tag, "handleDozeMode screen_on: " + screenOn);
        if (!screenOn) {
            /* Screen just gets off, start DOZE timer */
            if (dozeTimer != null) {
                // Cancelling the old timer first means repeated screen-off events leave only one
                // pending timer, counted from the latest event.
                dozeTimer.cancel(true);
            }
            // After one minute the snooze start is recorded, the engine is re-notified so that
            // snooze UIDs are included while the screen stays off, and the VPN restarts.
            dozeTimer = scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    setSnoozeStartTime(System.currentTimeMillis(), vpnService);
                    notifyNativePktBlockChanged();
                    restartVpnByDoze();
                    logger.debug("Entering doze mode after dozeTimer");
                }
            }, 1, TimeUnit.MINUTES);
        } else {
            /* Screen on, update DOZE timer and exit DOZE mode */
            if (dozeTimer != null) {
                // A completed timer means doze was entered. The engine is re-notified while the
                // screen is on, so snooze UIDs drop out, the snooze duration is added, and the VPN
                // restarts. A timer still pending is simply cancelled; a null timer means there is
                // nothing to undo.
                if (dozeTimer.isDone()) {
                    logger.debug("Exiting doze mode");
                    notifyNativePktBlockChanged();
                    setSnoozeEndTime();
                    restartVpnByDoze();
                } else {
                    logger.debug("cancel scheduler");
                    dozeTimer.cancel(true);
                }
            }
        }
    }

    /**
     * Set Snooze end time
     */
    public static void setSnoozeEndTime() {
        logger.debug("setSnoozeEndTime, snoozeStartTime: " + snoozeStartTime);
        // Zero means no snooze is running, so a second end call adds nothing.
        if (snoozeStartTime > 0) {
            long currentDayStartTimeMillis = LocalDate.now().toDateTimeAtStartOfDay().getMillis();
            // Only the part after midnight counts for today. For example, a snooze from 22:00 to
            // 01:00 gives timeYesterday 2 h and timeToday 3 h − 2 h = 1 h.
            if (snoozeStartTime < currentDayStartTimeMillis) {
                long timeYesterday = currentDayStartTimeMillis - snoozeStartTime;
                long timeToday = System.currentTimeMillis() - snoozeStartTime - timeYesterday;
                logger.debug("Add snooze time: " + timeToday + " timeYesterday: " + timeYesterday);
                ProxyPreferenceProvider.getInstance().addSnoozeActiveTimeToday(timeToday);
            } else {
                long time = (System.currentTimeMillis() - snoozeStartTime);
                logger.debug("Add snooze time: " + time);
                ProxyPreferenceProvider.getInstance().addSnoozeActiveTimeToday(time);
            }
            snoozeStartTime = 0;
        } else {
            logger.debug("Snooze end time is already set, skipping");
        }
    }

    /**
     * Set snooze start time
     *
     * @param time
     */
    public static void setSnoozeStartTime(long time, Context context) {
        logger.debug("setSnoozeStartTime time: " + time);
        // The start is recorded only if doze is still enabled and the screen still off when the
        // timer fires. Otherwise setSnoozeEndTime later finds 0 and adds nothing.
        if (ProxyPreferenceProvider.getInstance().isDozeEnabled() && !Utils.isDeviceScreenOn(context)) {
            snoozeStartTime = time;
        } else {
            logger.debug("Device not in doze mode, return");
        }
    }


    /**
     * Restart vpn after a doze mode change
     */
    public void restartVpnByDoze() {
        logger.debug("Restart VPN caused by doze mode change");
        vpnService.restartVPNAfterAllowedAppChanged();
    }

    /**
     * Register content observer for APPS table
     */
    public void registerContentObserver() {
        // The false argument means descendant URIs are not watched. Any change notified on this
        // exact URI triggers a full engine update through AppContentObserver.
        vpnService.getContentResolver().registerContentObserver(Uri.parse("content://com.pelvitec.asimov.ocengine.engineContentProvider/pktblock/uids"),
                false, contentObserver);
    }

    /**
     * Unregister content observer for APPS table
     */
    public void unregisterContentObserver() {
        vpnService.getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Observer class for APPS tables in provider
     */
    class AppContentObserver extends ContentObserver {
        public AppContentObserver(Handler handler) {
            super(handler);
        }

        /**
         * Runs on the handler passed in at construction.
         */
        @Override
        public void onChange(boolean selfChange) {
		 /* Here notify that something has changed in APPS tables */
            logger.debug("app content observer get notified");
            notifyNativePktBlockChanged();
        }
    }

}
