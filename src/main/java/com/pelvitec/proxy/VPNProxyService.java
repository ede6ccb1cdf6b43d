/*
 * Runs as the platform VPN service and acts as the ProxyEngine client: the engine calls back into
 * it to open and close tunnel descriptors, protect sockets, report status changes and start the
 * engine service. Enable, disable, network-switch, status-check and reconnect requests are posted
 * as messages to ProxyHandler on a dedicated looper thread, so they run one at a time in the order
 * posted. The engine state lives in proxyStatus, and the error code is held in vpnHelper. Stable
 * states are broadcast as NOTIFY_VPN_STATUS with status 1 for running or 2 otherwise, and the
 * service's own receiver turns that broadcast into polling and notification updates. onCreate
 * registers the battery, connectivity, doze, packet blocker and CPU report receivers, onDestroy
 * unregisters them and ends the process, and each onStartCommand acts on its intent extras and
 * then makes sure the engine service is bound.
 */
package com.pelvitec.proxy;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.util.SparseArray;

import com.pelvitec.asimov.ocengine.OCEngineService;
import com.pelvitec.client.core.alarm.Z7Alarm;
import com.pelvitec.client.core.alarm.Z7AlarmImpl;
import com.pelvitec.client.core.alarm.Z7AlarmManagerImpl;
import com.pelvitec.client.core.alarm.Z7AlarmType;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.AsimovBatteryReceiver;
import com.pelvitec.util.CPUReportHelper;
import com.pelvitec.util.Constants;
import com.pelvitec.util.HandlerWithLogging;
import com.pelvitec.util.Logger;
import com.pelvitec.util.NetworkInterfaceUtils;
import com.pelvitec.util.Utils;

import java.io.IOException;

/**
 * Dispatcher service between Android API and proxy engine.
 */
public class VPNProxyService
        extends VpnService
        implements ProxyEngine.Client {

    /**
     * onBind returns a ProxyAdapter only for intents whose action equals this string; any other
     * non-null intent gets the default VpnService binder.
     */
    public static final String ACTION_SERVICE_BIND = "com.pelvitec.proxy.service.BIND";

    private static final  Logger logger = Logger.getLogger(VPNProxyService.class);
    private static final  String tag = VPNProxyService.class.getSimpleName();
    /**
     * Delay in milliseconds before NOTIFY_PREPARE_ON_REBOOT is handled after a start with
     * ON_REBOOT_ACTION, so 10000 gives the user prompt 10 seconds later.
     */
    private static long notifyDelay = 10000;
    /**
     * Created in onCreate; stopped whenever a status of 1 (running) is seen, and started by
     * vpnStatusCheckTask when the status alarm fires.
     */
    private VPNStatusPolling statusPolling;
    private VPNStatusNotification statusNotification;

    /**
     * OC_RESTART_REASON_UNEXPECTED: Service restarts unexpectedly.
     */
    public static final int OC_RESTART_REASON_UNEXPECTED = 0;

    /**
     * OC_RESTART_REASON_DEADLOCK: Service restarts due to proxy status reset.
     */
    public static final int OC_RESTART_REASON_DEADLOCK = 1;

    /**
     * OC_RESTART_REASON_UPGRADE: Service restarts due to upgrade.
     */
    public static final int OC_RESTART_REASON_UPGRADE = 2;

    /**
     * OC_RESTART_REASON_RECONFIGURE: Service restarts on reconfiguration.
     */
    public static final int OC_RESTART_REASON_RECONFIGURE = 3;

    /**
     * OC_RESTART_REASON_SIGNAL: Service restarts on a signal.
     */
    public static final int OC_RESTART_REASON_SIGNAL = 4;

    /**
     * OC_RESTART_REASON_STOPPED: Service was stopped.
     */
    public static final int OC_RESTART_REASON_STOPPED = 5;

    /**
     * OC_RESTART_REASON_UNKNOWN: Service restarts with unknown reason.
     */
    public static final int OC_RESTART_REASON_UNKNOWN = 6;

    /**
     * OC_RESTART_REASON_FIRSTBOOT: Service starts first time after installation
     */
    public static final int OC_RESTART_REASON_FIRSTBOOT= 7;

    /**
     * OC_RESTART_REASON_PURGECACHE: Service restarts due to purge cache
     */
    public static final int OC_RESTART_REASON_PURGECACHE = 8;
    /**
     * restart vpn proxy service by engine service
     */
    public static final int OC_RESTART_REASON_BY_ENGINESERVICE = 9;

    public static final long VPN_EVENT_DELAY_TIME = 1000;

    /**
     * The PROXY_STATE_* values are reported by the engine through statusChange. UNINTED, STOPPED,
     * RUNNING and FAILED count as stable; the others are transitions that notifyProxyStatus never
     * broadcasts.
     */
    public static final int PROXY_STATE_UNINTED = 0;
    /** Initializing */
    public static final int PROXY_STATE_INITING = 1;
    public static final int PROXY_STATE_STOPPED = 2;
    public static final int PROXY_STATE_STARTING = 3;
    public static final int PROXY_STATE_RUNNING = 4;
    /** Engine is stopping */
    public static final int PROXY_STATE_STOPPING = 5;

    /**
     * Together with STOPPED, this is the only state from which doEnableOptimization2 will start
     * the engine.
     */
    public static final int PROXY_STATE_FAILED = 6;
    /** Engine is reworking */
    public static final int PROXY_STATE_REWORKING = 7;

    /**
     * Written only in setStatus while holding statusLock, but read without the lock in many
     * places; volatile makes those reads see the latest write.
     */
    private volatile int proxyStatus = PROXY_STATE_UNINTED;
    /**
     * Guards the compare-and-set in setStatus so the changed flag matches the transition that was
     * actually stored.
     */
    private final Object statusLock = new Object();

    /**
     * Holds the current error code: setDisableReason writes it through reportError and
     * currentErrorCode reads it back for every status broadcast.
     */
    private VPNHelper vpnHelper = new VPNHelper(this);

    /**
     * The VPN Tunnel File Descriptors, keyed by fd
     */
    private SparseArray<ParcelFileDescriptor> vpnInterfaces = new SparseArray<>(2);
    /**
     * Held by both openVPNTun and closeVPNTun, so adding and removing descriptors in vpnInterfaces
     * cannot interleave.
     */
    private final Object vpnInterfacesLock = new Object();
    
    private boolean initialized = true;
    /***
     * Indicate data connectivity state, true if data is connected, otherwise false.
     */
    private boolean previousConnected = false;

    /**
     * Together with previousConnected, the last connectivity state seen by
     * handleConnectivityChange; both are updated at the end of each broadcast that is not ignored.
     */
    private NetworkInterfaceUtils.NetworkInterface previousInterface = NetworkInterfaceUtils.NetworkInterface.IF_UNKNOWN;
    
    private ProxyHandler handler;
    private AsimovBatteryReceiver batteryReceiver;
    private BroadcastReceiver vpnStatusReceiver;
    private BroadcastReceiver connectivityReceiver;
    private BroadcastReceiver deviceIdleReceiver;
    /**
     * Replaced each time scheduleStatusAlarm runs.
     */
    private volatile Z7Alarm vpnStatusAlarm;

    /** Number of vpn reconnect attempts */
    private int reconnectCount = 0;

    /**
     * Binding state of the engine service.
     */
    public enum EngineBindStatus {
        Unbound,
        Binding,
        Bound

    }

    /**
     * Binding is set before bindService is called, so repeated onStartCommand calls do not bind
     * twice while the first bind is still pending.
     */
    private EngineBindStatus engineBindStatus = EngineBindStatus.Unbound;

    /**
     * The order matters: the singletons OptimizationConditionControl and PacketBlocker are created
     * before registerReceivers, which passes their getInstance() results to registerReceiver and
     * to the battery receiver.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        logger.info("onCreate");
        AnalyticsLogger.logLifeCycle(tag, "onCreate");

        ProxyEngine engine = ProxyEngine.getInstance();
        engine.setClient(this);

        // All ProxyHandler messages run one after another on this helper thread, away from the
        // main thread.
        Looper looper = Utils.getHandlerThread("ProxyService", false).getLooper();
        handler = new ProxyHandler(looper, logger);
        // INIT_SERVICE is queued first, so initEngine runs before any enable or disable message
        // later posted to the same queue.
        handler.sendEmptyMessage(ProxyHandler.INIT_SERVICE);

        // init optimization conditions manager
        OptimizationConditionControl.createInstance(this).run();

        PacketBlocker.createInstance(this).init();

        registerReceivers();
        PacketBlocker.getInstance().registerContentObserver();

        // These are created after the receivers are registered; vpnStatusReceiver checks both for
        // null, so a status broadcast that arrives earlier only updates the widget.
        statusPolling = new VPNStatusPolling(this);
        statusNotification = new VPNStatusNotification(this);

        ProxyEngine.getInstance();
        ProxyEngine.save_pid();
        // A fresh service starts with the full budget of three reconnect attempts.
        reconnectCount = 0;

        logger.info("Service created");
    }

    /**
     * Builds one filter that holds every given action; with no actions the filter matches nothing.
     */
    private void registerActionReceiver(BroadcastReceiver broadcastReceiver, String ... actions) {
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * The doze receiver exists only on API 23 and above; below that the field stays null and
     * unregisterReceivers skips it.
     */
    private void registerDeviceIdleReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deviceIdleReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    handleDeviceIdleChange(context, intent);
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            registerReceiver(deviceIdleReceiver, filter);
        }
    }

    private void registerReceivers() {
        batteryReceiver = new AsimovBatteryReceiver(OptimizationConditionControl.getInstance());
        // On API 23 and above the battery receiver also gets power-save mode changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerActionReceiver(batteryReceiver, Intent.ACTION_BATTERY_CHANGED, PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        } else {
            registerActionReceiver(batteryReceiver, Intent.ACTION_BATTERY_CHANGED);
        }

        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleConnectivityChange(context, intent);
            }
        };

        IntentFilter intentConnectionFilter = new IntentFilter();
        intentConnectionFilter.addAction( ConnectivityManager.CONNECTIVITY_ACTION );
        registerReceiver(connectivityReceiver, intentConnectionFilter);

        // Receive notify vpn status
        vpnStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent is logged and ignored.
                if (intent == null) {
                    if (Logger.isError()) {
                        logger.error("intent is null in BroadcastReceiver");
                    }
                    return;
                }

                String action = intent.getAction();
                // The service receives its own broadcasts from notifyProxyStatus. A missing status
                // extra reads as 0, which is neither 1 nor 2, so in that case only the widget
                // update below is sent.
                if ("com.pelvitec.proxy.NOTIFY_VPN_STATUS".equals(action)) {
                    int vpnStatus = intent.getIntExtra("com.pelvitec.proxy.VPN_STATUS_EXTRA", 0);
                    int vpnReason = intent.getIntExtra("com.pelvitec.proxy.VPN_REASON_EXTRA", 0);
                    logger.debug("receive ACTION_NOTIFY_PROXY_STATUS, status:" + vpnStatus + ", reason:" + vpnReason);

                    try {
                        // The widget update is sent for every status broadcast. Failures are only
                        // logged, so the status handling below still runs.
                        Intent broadintent = new Intent("android.appwidget.action.WIDGET_VPN_UPDATE");
                        broadintent.setAction("android.appwidget.action.WIDGET_VPN_UPDATE");
                        sendBroadcast(broadintent);
                    } catch (Exception e) {
                        logger.error(e.toString());
                    }

                    // Status 1 means the engine is RUNNING, so polling is no longer needed and the
                    // notification shows the VPN as enabled. Status 2 shows it as disabled, with
                    // the reason code carried in the broadcast.
                    if (vpnStatus == 1) {
                        if (statusPolling != null) {
                            statusPolling.stopPolling();
                        }

                        if (statusNotification != null) {
                            statusNotification.onVPNEnabled();
                        }
                    } else if (vpnStatus == 2) {
                        if (statusNotification != null) {
                            statusNotification.onVPNDisabled(vpnReason);
                        }
                    }
                }
            }
        };

        IntentFilter vpnStatusFilter = new IntentFilter();
        vpnStatusFilter.addAction("com.pelvitec.proxy.NOTIFY_VPN_STATUS");
        registerReceiver(vpnStatusReceiver, vpnStatusFilter);

        // The packet blocker and CPU report singletons are registered with filters they supply
        // themselves.
        registerDeviceIdleReceiver();

        // Packet blocker
        registerReceiver(PacketBlocker.getInstance(), PacketBlocker.getInstance().getRegisterIntents());

        // CPU report helper
        registerReceiver(CPUReportHelper.getInstance(), CPUReportHelper.getInstance().getRegisterIntents(false));
    }

    /**
     * The four receivers created here are unregistered only if they were created; the
     * PacketBlocker and CPUReportHelper singletons are unregistered without a check.
     */
    private void unregisterReceivers() {
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }

        if (vpnStatusReceiver != null) {
            unregisterReceiver(vpnStatusReceiver);
        }

        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

        if (deviceIdleReceiver != null) {
            unregisterReceiver(deviceIdleReceiver);
        }

        // Packet blocker
        unregisterReceiver(PacketBlocker.getInstance());

        // CPU report helper
        unregisterReceiver(CPUReportHelper.getInstance());
    }

    /**
     * Stops polling, tears down the notification and unregisters everything before the pid is
     * removed and the process is killed. Nothing placed after killProcess would run.
     */
    @Override
    public void onDestroy() {
        logger.info("onDestroy");
        // Stop polling when service destroyed
        if (statusPolling != null) {
            statusPolling.stopPolling();
        }

        if (statusNotification != null) {
            statusNotification.destroy();
        }

        unregisterReceivers();

        PacketBlocker.getInstance().unregisterContentObserver();

        // Remove pid of proxy service before the process is killed.
        ProxyEngine.getInstance();
        // The argument 5 equals OC_RESTART_REASON_STOPPED.
        ProxyEngine.remove_pid(5);

        // Ends the whole process, so the handler thread and every static singleton go with it; the
        // next start of the service creates them again in onCreate.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * A null intent yields a null binder. Every other bind first rebroadcasts the current status,
     * which only goes out if that status is stable.
     */
    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        if (intent == null) {
            if (Logger.isError()) {
                logger.error("intent is null when onBind");
            }
        } else {
            String action = intent.getAction();
            AnalyticsLogger.logLifeCycle(tag, "onBind, intent action:" + action);
            logger.info("onBind, intent action:" + action);
            // triggerStatusNotify
            notifyProxyStatus(getProxyStatus(), currentErrorCode());
            if (action != null && action.equals(ACTION_SERVICE_BIND)) {
                ret = new ProxyAdapter(this);
            } else {
                ret = super.onBind(intent);
            }
        }

        return ret;
    }

    /**
     * True when OptimizationConditionControl reports disable reason 2, the same value that
     * onStartCommand passes to forceDisableOptimization when started with ON_REBOOT_ACTION.
     */
    private boolean isForceDisabledOnReboot() {

        return OptimizationConditionControl.getInstance().getOptimizationDisableReason() == 2;
    }

    private void handleDeviceIdleChange(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (intent.getAction().equals(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)) {
                PowerManager powerManager =
                        (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                boolean idleModeOn = powerManager.isDeviceIdleMode();
                logger.debug("Device idle mode changed:" + idleModeOn);
                AnalyticsLogger.reportUserEventCRCS("doze", idleModeOn ? "Enabled" : "Disabled");

                OptimizationConditionControl.getInstance().onDeviceIdleChanged(idleModeOn, powerManager);

                // On leaving doze while force-disabled with that reason, reconnect attempts begin:
                // up to three timers 5 seconds apart, each rescheduled by handleReconnectTimer
                // while the VPN is still down.
                if (isForceDisabledOnReboot() && !idleModeOn) {
                    startReconnectTimer();
                    AnalyticsLogger.reportUserEventCRCS("doze","vpn reconnecting");
                }
            }
        }
    }

    /**
     * Tracks connect and disconnect events and interface changes across broadcasts, and rebuilds
     * the VPN when the active interface changes while connected.
     */
    private void handleConnectivityChange(Context context, Intent intent) {
        if (intent == null) {
            logger.error("VPNProxyService null intent received");
            return;
        }

        ConnectivityManager mConnMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = mConnMgr.getActiveNetworkInfo();
        NetworkInfo mNetInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        NetworkInfo otherNetInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

        logger.debug("VPNProxyService getActiveNetworkInfo: " + activeNetInfo + " EXTRA_NETWORK_INFO: " + mNetInfo + " OTHER_NETWORK_INFO: " + otherNetInfo);

        AnalyticsLogger.logConnectivityChangeInfo(context, intent, previousConnected, previousInterface.getNetwork(), vpnHelper.isDeviceIdleMode2(), vpnHelper.isSamsungDevice());

        // A missing type extra reads as TYPE_DUMMY and is logged, but processing continues. A
        // VPN-type event schedules a status check and then also continues. Any type other than
        // Wi-Fi, mobile or Ethernet returns early without updating the previous state.
        int networkType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_DUMMY);
        if (networkType == ConnectivityManager.TYPE_DUMMY) {
            logger.error("VPNProxyService fail to get ConnectivityManager.EXTRA_NETWORK_TYPE");
        } else if (networkType == ConnectivityManager.TYPE_VPN) {
            logger.debug("process network change for type vpn");
            handleVpnEventsChange(mNetInfo);
        } else if (networkType != ConnectivityManager.TYPE_WIFI &&
                   networkType != ConnectivityManager.TYPE_MOBILE &&
                   networkType != ConnectivityManager.TYPE_ETHERNET) {
            logger.debug("VPNProxyService ignore the network change for type:" + networkType);
            return;
        }
        
        // Prefers the active network if it is connected or connecting, then the network named in
        // the broadcast, and otherwise falls back to the active network, which may be null or
        // disconnected.
        NetworkInfo info = null;
        if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
            info = activeNetInfo;
        } else if (mNetInfo != null && mNetInfo.isConnectedOrConnecting()) {
            info = mNetInfo;
        } else {
            info = activeNetInfo;
        }

        // A network that is only connecting counts as not connected here.
        boolean curConnectStatus = (info != null && info.isConnected()) ? true : false;

        // The interface stays IF_UNKNOWN while disconnected, so a reconnect on any network differs
        // from the stored value.
        NetworkInterfaceUtils.NetworkInterface currentInterface = NetworkInterfaceUtils.NetworkInterface.IF_UNKNOWN;
        if (curConnectStatus) {
            currentInterface = NetworkInterfaceUtils.getActiveNetworkInterfaceType(context, info.getType(), info.getSubtype());
        }

        logger.info("VPNProxyService mPreviousConnectStatus: " + previousConnected + ", curConnectStatus: " + curConnectStatus +
                    ", mPreviousInterface: " + previousInterface + ", curInterface: " + currentInterface);

        // Handle connection state change
        if (curConnectStatus != previousConnected) {
            if (curConnectStatus && info != null) {
                PacketBlocker.getInstance().connectionStateChanged(info.getType());
            }
            OptimizationConditionControl.getInstance().connectionStateChanged(curConnectStatus, null == info ? ConnectivityManager.TYPE_DUMMY : info.getType());
        } else if (curConnectStatus && previousInterface != currentInterface) {
            // A change from one mobile network to another needs no engine restart.
            if (previousInterface.isMobile() && currentInterface.isMobile()) {
                logger.debug("Ignore mobile net: " + currentInterface.getNetwork() + " after " + previousInterface.getNetwork());
            } else {
                // info is non-null here, because curConnectStatus can only be true when info is
                // non-null.
                PacketBlocker.getInstance().connectionStateChanged(info.getType());

                // Force a restart when switching from a non-mobile to a mobile network.
                if (!previousInterface.isMobile() && currentInterface.isMobile()) {
                    rebuildVPNConnection(true);
                } else {
                    rebuildVPNConnection(false);
                }
            }
        }

        // The early returns above skip this update, so ignored network types do not change the
        // stored state.
        previousInterface = currentInterface;
        previousConnected = curConnectStatus;
    }

    /**
     * An allowed-app change takes the same path as a non-forced interface change.
     */
    public void restartVPNAfterAllowedAppChanged() {
        rebuildVPNConnection(false);
    }

    /**
     * On API 21 and above and not in doze, the interface change is passed to
     * OptimizationConditionControl whatever the value of forceRestart. Otherwise, doze, or a
     * device that fails the vendor check without a forced restart, goes to
     * vpnHelper.handleConnectivityChange. For example, on API 19 with forceRestart true and no
     * doze, optimization is restarted with TYPE_DUMMY.
     */
    public void rebuildVPNConnection(boolean forceRestart) {
        boolean deviceIdleMode = vpnHelper.isDeviceIdleMode2();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !deviceIdleMode) { // Lollipop
            OptimizationConditionControl.getInstance().connectedInterfaceChanged();
        } else if (!vpnHelper.isSamsungDevice() && !forceRestart || deviceIdleMode) {
            vpnHelper.handleConnectivityChange();
        } else {
            OptimizationConditionControl.getInstance().restartOptimization(ConnectivityManager.TYPE_DUMMY);
        }
    }

    /**
     * Set element hide for ad blocker.
     *
     * @param isEnabled
     *            is element hide enabled,
     *            true : enabled false : disabled
     * @see com.pelvitec.proxy.ProxyEngine
     */
    public void enableElemHide(boolean isEnabled) {
        // The flag is saved first, so the next engine start in doEnableOptimization2 picks it up,
        // and it is then pushed to the running engine.
        ProxyPreferenceProvider.getInstance().enableElemHide(isEnabled);
        ProxyEngine.getInstance();
        ProxyEngine.enable_elem_hide(isEnabled);
    }
    
    private void handleVpnEventsChange(NetworkInfo networkInfo) {
        // Only a disconnected VPN network schedules the delayed status check.
        logger.debug("handleVpnEventsChange,network info:" + networkInfo);
        if (!networkInfo.isConnected()) {
            scheduleVpnStatusCheck();
        }
    }

    /**
     * Acts on the first matching extra, in the order START_BY_ENGINE, ON_REBOOT_ACTION,
     * CONNECTIVITY_ACTION, RESTART_AS_FOREGROUND, RESTART_AS_BACKGROUND. A null intent, which a
     * sticky restart can deliver, only binds the engine service.
     */
    @Override
    public int  onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            intent.getExtras();
            if (Logger.isDebug()) {
                logger.debug("[onStartCommand] Intent: " + Utils.getIntentInfo(intent));
            }

            // The restart alarm is set before the pid is removed and the process is killed,
            // because nothing runs after killProcess. The work runs on the AsyncTask executor, off
            // the main thread. The argument 9 equals OC_RESTART_REASON_BY_ENGINESERVICE.
            if (intent.hasExtra("START_BY_ENGINE")) {
                // Service being restarted by engine, restart Proxy process
                Runnable restart = new Runnable() {
                    @Override
                    public void run() {
                        logger.debug("start by engine");
                        restartServiceDelayed();
                        ProxyEngine.getInstance();
                        ProxyEngine.remove_pid(9);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                };

                AsyncTask.execute(restart);
            } else if (intent.hasExtra("ON_REBOOT_ACTION")) {
                logger.debug("start on boot complete");
                // Skipped only when optimization is already force-disabled with reason 1.
                // Otherwise it is force-disabled with reason 2, and the delayed handler prompts
                // only if that flag and reason are still set 10 seconds later, so an
                // enableOptimization in between suppresses the prompt.
                if (!ProxyPreferenceProvider.getInstance().getOptimizationForceDisable() ||
                    ProxyPreferenceProvider.getInstance().getOptimizationForceDisableReason() != 1) {
                    forceDisableOptimization(2);

                    // Post a delayed message to notify user to prepare
                    handler.sendEmptyMessageDelayed(ProxyHandler.NOTIFY_PREPARE_ON_REBOOT, notifyDelay);
                }
            } else if (intent.hasExtra("CONNECTIVITY_ACTION")) {
                // Does the same status handling as vpnStatusReceiver, but from the state read
                // directly instead of from a broadcast; a transient state maps to 2 here.
                logger.debug("receive CONNECTIVITY_ACTION broadcast");
                int vpnStatus = this.getVPNStatus();
                int vpnReason = getProxyErrorCode();
                logger.debug("receive ACTION_NOTIFY_PROXY_STATUS on CONNECTIVITY_ACTION, status:" + vpnStatus +
                             ", reason:" + vpnReason);

                if (vpnStatus == 1) {
                    if (statusPolling != null) {
                        statusPolling.stopPolling();
                    }

                    if (statusNotification != null) {
                        statusNotification.onVPNEnabled();
                    }
                } else if (vpnStatus == 2) {
                    if (statusNotification != null) {
                        statusNotification.onVPNDisabled(vpnReason);
                    }
                }
            } else if (intent.hasExtra("RESTART_AS_FOREGROUND")) {
                logger.debug("Set vpnservice as foreground");
                int vpnStatus = this.getVPNStatus();
                int vpnReason = getProxyErrorCode();

                // statusNotification is set in onCreate, which the platform runs before any
                // onStartCommand.
                Notification notification =
                        statusNotification.createPersistForegoundNotification(
                                vpnStatus, vpnReason);
                startForeground(
                        VPNStatusNotification.Global_Notificatoin_Id, notification);
            } else if (intent.hasExtra("RESTART_AS_BACKGROUND")) {
                logger.debug("Set vpnservice as background");
                // stopForeground(true) removes the foreground notification, and updateNotification
                // then posts the current state again.
                stopForeground(true);

                int vpnStatus = this.getVPNStatus();
                int vpnReason = getProxyErrorCode();
                statusNotification.updateNotification(vpnStatus, vpnReason);
            }
        } else {
            if (Logger.isWarn()) {
                logger.warn("Intent is null");
            }
        }

        // Runs on every start command; binds only when the state is Unbound.
        bindEngineService();

        // Service should run until explicitly stopped
        return START_STICKY;
        }

    /**
     * Synchronized so that only one caller can move the state from Unbound to Binding and issue
     * the bind.
     */
    private synchronized void bindEngineService() {
        if (engineBindStatus == EngineBindStatus.Unbound) {
            AnalyticsLogger.logLifeCycle(tag, "bindEngineService binding");

            engineBindStatus = EngineBindStatus.Binding;

            Intent intent = new Intent("com.pelvitec.asimov.ocengine.service.BIND", null, getApplicationContext(),
                                       OCEngineService.class);
            // BIND_AUTO_CREATE creates the engine service if it is not already running.
            bindService(intent, engineConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * A disconnect resets the state to Unbound and binds again at once, so the link to the engine
     * service is restored for as long as this service lives.
     */
    private ServiceConnection engineConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            engineBindStatus = EngineBindStatus.Bound;
            AnalyticsLogger.logLifeCycle(tag, "Binds engine service successfully.");
            logger.info("Binds engine service successfully.");
        }

        public void onServiceDisconnected(ComponentName className) {
            engineBindStatus = EngineBindStatus.Unbound;
            AnalyticsLogger.logLifeCycle(tag, "Engine service disconnected.");
            logger.info("Engine service disconnected.");
            bindEngineService();
        }
    };

    /**
     * Run by the status alarm 10 seconds after a revoke; polling is started with whether a tun
     * interface currently exists.
     */
    private final Runnable vpnStatusCheckTask = new Runnable() {
        @Override
        public void run() {
            if (Logger.isDebug()) {
                logger.debug("to check vpn status");
            }

            boolean vpnTunInterfaceExist = VPNHelper.checkTunInterface();

            // Poll the vpn status until the vpn is ready
            if (statusPolling != null) {
                statusPolling.startPolling(vpnTunInterfaceExist);
            }
        }
    };

    /**
     * Device has revoked VPN privileges. Disable optimization.
     */
    @Override
    public void onRevoke() {
        // Force-disable reason 0 maps to disableOptimization(19) and is saved as a force-disable,
        // so isDisabledByUser returns true afterwards.
        AnalyticsLogger.logLifeCycle(tag, "onRevoke()");
        logger.warn("onRevoke");
        forceDisableOptimization(0);
        scheduleStatusAlarm();
    }

    /**
     * Schedule a vpn status check after the VPN permission was revoked.
     */
    private void scheduleStatusAlarm() {
        // The trigger time is wall-clock time plus 10000 ms.
        vpnStatusAlarm = new Z7AlarmImpl.Builder(Z7AlarmType.VPN_STATUS_CHECK, vpnStatusCheckTask)
                .triggerTime(System.currentTimeMillis() + 10000)
                .build();
        Z7AlarmManagerImpl.getInstance().schedule(vpnStatusAlarm, ProxyAlarmManagerReceiver.class);
    }

    /**
     * Sets a one-shot RTC alarm, which does not wake the device, to start this service 1000 ms
     * later. The intent carries none of the extras that onStartCommand checks, so that start only
     * binds the engine service.
     */
    private void restartServiceDelayed() {
        long delay = 1000;

        AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent restart = new Intent("scheduled_service_restart", null, this, VPNProxyService.class);

        PendingIntent launchIntent = PendingIntent.getService(this, 2, restart, PendingIntent.FLAG_ONE_SHOT);

        alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay, launchIntent);

        if (Logger.isInfo()) {
            logger.info( "Restarting service in " + delay + "ms");
        }
    }

    /**
     * True for any force-disable reason, not only a user action.
     */
    public boolean isDisabledByUser() {
        return ProxyPreferenceProvider.getInstance().getOptimizationForceDisable();
    }

    public int getProxyStatus() {
        return currentProxyStatus();
    }

    public int getProxyErrorCode() {
        return currentErrorCode();
    }

    /**
     * Enable optimization. It will be handled in
     * {@link #doEnableOptimization2()}.
     */
    public void enableOptimization() {
        // The force-disable flag is cleared before the message is posted. Removing any pending
        // ENABLE_OPTIMIZATION first means calls within 50 ms of each other collapse into one
        // engine start.
        logger.debug("enableOptimization");
        AnalyticsLogger.logLifeCycle(tag, "enableOptimization");

        ProxyPreferenceProvider.getInstance().saveOptimizationForceDisable(false);

        // Here we remove undo pending message for no-block action.
        handler.removeMessages(ProxyHandler.ENABLE_OPTIMIZATION);
        handler.sendEmptyMessageDelayed(ProxyHandler.ENABLE_OPTIMIZATION, 50);
    }

    /**
     * Change optimization network. It will be handled in
     * {@link #doSwitchOptimizationNetwork()} immediately.
     */
    public void switchOptimizationNetwork() {
        logger.debug("switchOptimizationNetwork");
        // A pending switch is dropped, so only one switch is queued at a time.
        handler.removeMessages(ProxyHandler.SWITCH_OPTIMIZATION_NETWORK);
        handler.sendEmptyMessage(ProxyHandler.SWITCH_OPTIMIZATION_NETWORK);
    }

    /**
     * Disable optimization forcibly. It will call
     * {@link #disableOptimization(int)} in sequence.
     */
    public void forceDisableOptimization(int forceDisableReason) {
        // Reason 0 disables with code 19, reason 1 also leaves the foreground and disables with
        // code 1, and reason 2 disables with code 0. Any other value returns without saving
        // anything; the flag and reason are saved only after the disable is posted.
        logger.debug("forceDisableOptimization reason: " + forceDisableReason);

        switch (forceDisableReason) {
            case 0:
                disableOptimization(19);
                break;
            case 1:
                stopForeground(true);
                disableOptimization(1);
                break;
            case 2:
                disableOptimization(0);
                break;
            default:
                return;
        }

        ProxyPreferenceProvider.getInstance().saveOptimizationForceDisable(true);
        ProxyPreferenceProvider.getInstance().setOptimizationForceDisableReason(forceDisableReason);
    }

    /**
     * Disable optimization. It will be handled in
     * {@link #doDisableOptimization2(int)}.
     */
    public void disableOptimization(int reason) {
        // Pending enable and disable messages are removed, so the last request wins; the reason
        // travels in arg1 to doDisableOptimization2.
        logger.info("disableOptimization for reason:" + reason);

        PacketBlocker.setSnoozeEndTime();

        // Here we remove undo pending message for no-block action.
        handler.removeMessages(ProxyHandler.ENABLE_OPTIMIZATION);
        handler.removeMessages(ProxyHandler.DISABLE_OPTIMIZATION);
        Message msg = handler.obtainMessage(ProxyHandler.DISABLE_OPTIMIZATION, reason, 0);
        msg.sendToTarget();
    }

    /**
     * Schedule a vpn status check.
     */
    private void scheduleVpnStatusCheck() {
        logger.debug("checkVpnStatus");
        // Here we remove undo pending message for no-block action.
        handler.removeMessages(ProxyHandler.VPN_STATUS_CHECK);
        handler.sendEmptyMessageDelayed(ProxyHandler.VPN_STATUS_CHECK, 10000);
    }

    /**
     * Start vpn reconnect timer, or reset reconnectCount to 0 once the attempt limit is reached.
     */
    private void startReconnectTimer() {
        // Calls one to three post a 5000 ms timer and raise the count to 1, 2 and 3. A fourth call
        // finds 3, resets the count to 0 and posts nothing, so the next call starts a new round. A
        // successful openVPNTun also resets the count.
        logger.debug("startVpnReconnectTimer");
        if (reconnectCount >= 3) {
            reconnectCount = 0;
        } else {
            handler.removeMessages(ProxyHandler.VPN_RECONNECT_TIMER);
            handler.sendEmptyMessageDelayed(ProxyHandler.VPN_RECONNECT_TIMER, 5000);
            reconnectCount++;
        }
    }

    /**
     * Cancel Vpn reconnect timer.
     */
    private void cancelReconnectTimer() {
        logger.debug("startVpnReconnectTimer");
        // Only the pending timer is removed; reconnectCount keeps its value.
        handler.removeMessages(ProxyHandler.VPN_RECONNECT_TIMER);
    }

    /**
     * check if proxy status is stable, which is one of PROXY_STATE_UNINTED, PROXY_STATE_STOPPED,
     * PROXY_STATE_RUNNING, PROXY_STATE_FAILED.
     */
    private boolean isStableStatus(int status) {
        // INITING, STARTING, STOPPING, REWORKING and any unknown value give false.
        boolean ret = false;
        switch (status) {
        case PROXY_STATE_UNINTED:
        case PROXY_STATE_STOPPED:
        case PROXY_STATE_RUNNING:
        case PROXY_STATE_FAILED:
            ret = true;
            break;
        default:
            break;
        }

        return ret;
    }

    /**
     * Get VPN status.
     *
     * @return status
     * @see com.pelvitec.proxy.ProxyEngine
     */
    public int getVPNStatus() {
        return getVPNStatus(getProxyStatus());
    }

    public int getVPNStatus(int proxyStatus) {
        // RUNNING gives 1. UNINTED, STOPPED and FAILED give 2, and a transient state also returns
        // 2 after logging an error.
        int vpnStatus = 2;
        switch (proxyStatus) {
        case PROXY_STATE_RUNNING:
            vpnStatus = 1;
            break;
        case PROXY_STATE_UNINTED:
        case PROXY_STATE_STOPPED:
        case PROXY_STATE_FAILED:
            vpnStatus = 2;
            break;
        default:
            logger.error("intermidiate status");
            break;
        }

        return vpnStatus;
    }

    /**
     * Transient states are dropped, so listeners only ever see status 1 or 2. The broadcast is
     * sent through the application context.
     */
    private void notifyProxyStatus(int proxyStatus, int errorCode) {
        if (isStableStatus(proxyStatus)) {
            int status = getVPNStatus(proxyStatus);
            
            AnalyticsLogger.logVPNDisengage(status, errorCode, proxyStatus);

            Intent intent = new Intent("com.pelvitec.proxy.NOTIFY_VPN_STATUS");
            intent.putExtra("com.pelvitec.proxy.VPN_STATUS_EXTRA", status);
            intent.putExtra("com.pelvitec.proxy.VPN_REASON_EXTRA", errorCode);
            getApplicationContext().sendBroadcast(intent);

            if (Logger.isDebug()) {
                logger.debug("notifyProxyStatus, status: " + status + ", reason: " + errorCode + ", proxyStatus: " + proxyStatus);
            }
        }
    }

    ///////////////////////////////////////
    // Proxy engine client implementation
    /////////////////////////////////////
    
    /**
     * Create the vpn tunnel that redirects the traffic.
     *
     * @return fd of the VPN tunnel, or -1 on failure
     */
    @Override
    public int openVPNTun() {
        // Runs under the interface lock. Any pending reconnect timer is cancelled first so it
        // cannot fire while a tunnel is being set up. If the VPN permission is missing, error 4 is
        // recorded and -1 returned without scheduling a reconnect; a failed establish returns -1
        // and starts the reconnect timer.
        int fd = -1;
        synchronized (vpnInterfacesLock) {
            AnalyticsLogger.logItemViewed(tag, "VPN_Request");
            logger.debug("openVPNTun mVPNInterfaces has " + vpnInterfaces.size() + " items");

            cancelReconnectTimer();

            if (isVpnPrepared()) {
                Builder vpnBuilder = new Builder();
                ParcelFileDescriptor tun = vpnHelper.establishVpn(vpnBuilder);

                logger.info("setupVPNTun " + (tun == null ? "failed" : "succeed, fd:"+ tun.getFd()) +
                            " , reason:" + Constants.getVpnDisabledReasonString(this, currentErrorCode()));

                if (tun != null) {
                    AnalyticsLogger.logItemViewed(tag, "VPN_Setup");
                    fd = tun.getFd();
                    // The descriptor object is kept under its fd, so closeVPNTun can find and
                    // close it later.
                    vpnInterfaces.put(fd, tun);
                    reconnectCount = 0;
                } else {
                    logger.error("fail to set up vpn tunnel");
                    startReconnectTimer();
                }
            } else {
                logger.error("vpn service not prepared.");
                setDisableReason(4);
            }
            return fd;
        }
    }

    /**
     * close an existing vpn tun opened by {@link #openVPNTun()}
     * 
     * @param fd fd of the vpn tunnel
     */
    @Override
    public void closeVPNTun(int fd) {
        // An unknown fd is only logged. A known one is removed from the map even if close throws
        // IOException.
        logger.debug("closeVPNTun, fd:" + fd);
        synchronized (vpnInterfacesLock) {
            if (vpnInterfaces.size() == 0) {
                logger.warn("mVPNInterfaces is null when to closeVPNTun");
            } else {
                ParcelFileDescriptor vpnInterface = vpnInterfaces.get(fd);
                if (vpnInterface != null) {
                    logger.debug("close vpn tun with fd:" + fd);
                    try {
                        vpnInterface.close();
                    } catch (IOException e) {
                        logger.error("failed to close vpn", e);
                    }
                    vpnInterfaces.remove(fd);
                } else {
                    logger.warn("mVPNInterfaces has " + vpnInterfaces.size() +
                                " items but fd is " + fd);
                }
            }
        }
    }

    /**
     * Protect a socket from being routed through the vpn.
     * @param fd socket fd
     *
     * @see com.pelvitec.proxy.ProxyEngine
     */
    @Override
    public boolean protectSocket(int fd) {
        // VpnService.protect keeps traffic on this socket out of the tunnel; the result goes back
        // to the engine unchanged.
        boolean prot = protect(fd);
        if (!prot) {
            logger.warn("Could not protect VPN socket, fd:" + fd);
        } else {
            logger.trace("protect socket, fd:" + fd);
        }
        return prot;
    }

    /**
     * OnStatusChanged for the proxy engine status {@link ProxyEngine}
     *
     * @param status
     * @param code
     * @see com.pelvitec.proxy.ProxyEngine
     */
    @Override
    public void statusChange(int status, int code) {
        // A broadcast follows only if the status actually changed.
        setStatus(status, code);
    }

    /**
     * Start OCEngine
     * 
     * @param force_restart
     */
    @Override
    public void  startOCEngine(boolean force_restart) {
        // The engine service class is looked up by name at runtime, and a ClassNotFoundException
        // is only logged. START_BY_PROXY is always set, and FORCE_RESTART only when requested.
        try {
            Intent intent = new Intent(this, Class.forName("com.pelvitec.asimov.ocengine.OCEngineService"));
            intent.putExtra("START_BY_PROXY", true);
            if (force_restart) {
                intent.putExtra("FORCE_RESTART", true);
            }
            startService(intent);
        } catch (ClassNotFoundException e) {
            logger.error(e);
        }
    }

    /**
     * trigger status notify
     */
    @Override
    public void triggerStatusNotify() {
        // Rebroadcasts even without a change, but still only for stable states.
        notifyProxyStatus(currentProxyStatus(), currentErrorCode());
    }

    /**
     * Handles the service's queued work on the looper thread from onCreate; an unknown message
     * code throws IllegalArgumentException in both methods.
     */
    private final class ProxyHandler extends HandlerWithLogging {
        /** initialize engine */
        public static final int INIT_SERVICE = 0;

        /** enable the proxy service */
        public static final int ENABLE_OPTIMIZATION = 1;
        /** disable the proxy service */
        public static final int DISABLE_OPTIMIZATION = 2;
        /** notify user to enable optimization on reboot */
        public static final int NOTIFY_PREPARE_ON_REBOOT = 3;
        /** check vpn status message */
        public static final int VPN_STATUS_CHECK = 4;
        /** switch optimization network to sync with network change */
        public static final int SWITCH_OPTIMIZATION_NETWORK = 5;
        /** vpn reconnect timer to re-established the VPN tunnel */
        public static final int VPN_RECONNECT_TIMER = 6;

        public ProxyHandler(Looper looper, Logger logger) {
            super(looper, logger);
        }

        /**
         * Gives message names for HandlerWithLogging's log output.
         */
        @Override
        protected String whatToString(int what) {
            String ret;
            switch (what) {
            case INIT_SERVICE:
                ret = "INIT_SERVICE";
                break;
            case ENABLE_OPTIMIZATION:
                ret = "ENABLE_OPTIMIZATION";
                break;
            case DISABLE_OPTIMIZATION:
                ret = "DISABLE_OPTIMIZATION";
                break;
            case NOTIFY_PREPARE_ON_REBOOT:
                ret = "NOTIFY_PREPARE_ON_REBOOT";
                break;
            case VPN_STATUS_CHECK:
                ret = "VPN_STATUS_CHECK";
                break;
            case SWITCH_OPTIMIZATION_NETWORK:
                ret = "SWITCH_OPTIMIZATION_NETWORK";
                break;
            case VPN_RECONNECT_TIMER:
                ret = "VPN_RECONNECT_TIMER";
                break;
            default:
                throw new IllegalArgumentException("Unknown what: " + what);
            }

            return ret;
        }

        @Override
        protected void doHandle(Message msg) {
            switch (msg.what) {
            case INIT_SERVICE:
                initEngine();
                break;
            case ENABLE_OPTIMIZATION:
                doEnableOptimization2();
                break;
            case DISABLE_OPTIMIZATION:
                doDisableOptimization2(msg.arg1);
                break;
            case NOTIFY_PREPARE_ON_REBOOT:
                // Broadcasts STOPPED with code 14, so listeners get status 2 with reason 14, but
                // only while the reboot force-disable is still in effect.
                logger.debug("notify user to prepare");
                // Notify only while optimization is still force disabled at boot

                if (ProxyPreferenceProvider.getInstance().getOptimizationForceDisable() &&
                    ProxyPreferenceProvider.getInstance().getOptimizationForceDisableReason() == 2) {

                    notifyProxyStatus(PROXY_STATE_STOPPED, 14);
                }
                break;

            case VPN_STATUS_CHECK:
                int vpnStatus = getVPNStatus();
                boolean vpnTunInterfaceExist = VPNHelper.checkTunInterface();
                logger.debug("vpnStatus:" + vpnStatus + ", vpnConnected:" + vpnTunInterfaceExist);

                // An engine that reports RUNNING while no tun interface exists is passed to
                // OptimizationConditionControl as an invalid state; every other combination is
                // left alone.
                if (vpnStatus == 1 && !vpnTunInterfaceExist) {
                    OptimizationConditionControl.getInstance().onVpnInvalidStateDetected();
                }
                break;

            case SWITCH_OPTIMIZATION_NETWORK:
                doSwitchOptimizationNetwork();
                break;

            case VPN_RECONNECT_TIMER:
                handleReconnectTimer();
                break;

            default:
                throw new IllegalArgumentException("Unknown what: " + msg.what);
            }
        }
    }

    ////////////////
    // privates
    ///////////////
    /* Handle status set requests
     * params: a PROXY_STATE_* value
     */
    private void setStatus(int status, int errorCode) {
        // changed is decided under the lock, and the broadcast is sent outside it so receivers do
        // not run while the lock is held.
        logger.info("setStatus:" + status);
        boolean changed = false;
        synchronized (statusLock) {
            if (proxyStatus != status) {
                changed = true;
            }
            proxyStatus = status;
        }

        logger.info("mStatus:" + proxyStatus);
        if (changed) {
            notifyProxyStatus(currentProxyStatus(), currentErrorCode());
        }
    }

    private int currentProxyStatus() {
        return proxyStatus;
    }

    /**
     * check VPN permission
     *
     * @return true if the VPN permission is granted
     */
    private boolean isVpnPrepared() {
        // VpnService.prepare returns null once the VPN permission is granted. A RuntimeException
        // is logged and counted as not prepared.
        boolean ret = false;
        try {
            Intent intent = VpnService.prepare(this);
            logger.debug("vpnPrepared, intent is " + intent);
            if (intent == null) {
                ret = true;
            }
        } catch (RuntimeException e) {
            logger.error("OpenVPNTun prepare failed", e);
        }
        return ret;
    }

    /**
     * The engine is started with the current logger level.
     */
    private void initEngine() {
        ProxyEngine.getInstance();
        ProxyEngine.init(Logger.getLogLevel());
    }

    /**
     * Start optimization
     */
    private void doEnableOptimization2() {
        // Only STOPPED or FAILED can start the engine. A failed condition check or a missing
        // permission records an error code and rebroadcasts. In any other state, such as RUNNING,
        // only the current status is rebroadcast; the state change after a start arrives later
        // through statusChange.
        AnalyticsLogger.logLifeCycle(tag, "doEnableOptimization(), mStatus: " + proxyStatus);
        logger.debug("doEnableOptimization in mStatus:"  + proxyStatus);

        if (proxyStatus == PROXY_STATE_STOPPED || proxyStatus == PROXY_STATE_FAILED) {
            // check optimization condition
            if (!OptimizationConditionControl.getInstance().canEnableOptimization()) {
                setDisableReason(OptimizationConditionControl.getInstance().getOptimizationDisableReason());
                logger.debug("canot enable optimization for " +
                    Constants.getVpnDisabledReasonString(this, currentErrorCode()));
                notifyProxyStatus(currentProxyStatus(), currentErrorCode());
            } else if (!isVpnPrepared()) {
                logger.warn("doEnableOptimization when vpn not prepared");
                setDisableReason(4);
                notifyProxyStatus(currentProxyStatus(), currentErrorCode());
            } else {
                // The firewall, snooze and IPv6 blocked uid lists and the elem-hide flag are read
                // at this moment and passed to the engine as its start parameters.
                ProxyEngine.getInstance();
                // Pass the blocked uids as initial parameters to the engine.
                ProxyEngine.start(PacketBlocker.getInstance().getFirewallBlockedUids(),
                                  PacketBlocker.getInstance().getSnoozeBlockedUids(),
                                  PacketBlocker.getInstance().getIpv6BlockedUids(),
                                  ProxyPreferenceProvider.getInstance().isElemHideEnabled());

                Utils.resetVPNAppDetected();
            }
        } else {
            logger.warn("doEnableOptimization in status: " + proxyStatus + ", reason:" +
                        currentErrorCode());
            notifyProxyStatus(currentProxyStatus(), currentErrorCode());
        }
    }

    /**
     * Switch optimized network
     */
    private void doSwitchOptimizationNetwork() {
        logger.info("doSwitchOptimizationNetwork in mStatus:" + proxyStatus);
        ProxyEngine.getInstance();
        // Asks the engine to rework whatever the current status is.
        ProxyEngine.rework();
    }

    /**
     * Disable optimization
     */
    private void doDisableOptimization2(int reason) {
        AnalyticsLogger.logLifeCycle(tag, "doDisableOptimization(), reason: " + reason + ", mStatus: " + proxyStatus);
        logger.info("doDisableOptimization in mStatus:" + proxyStatus);
        // Only a RUNNING engine is stopped, with the reason recorded first. In other states the
        // given reason is broadcast with the current status, which is dropped if that status is
        // transient.
        if (proxyStatus == PROXY_STATE_RUNNING) {
            setDisableReason(reason);
            ProxyEngine.getInstance();
            ProxyEngine.stop();
        } else {
            logger.warn("doDisableOptimization in status: " + proxyStatus);
            notifyProxyStatus(proxyStatus, reason);
        }
    }

    private void handleReconnectTimer() {
        // If the VPN is not running, a reconnect is requested. Under the reboot force-disable the
        // timer is posted again, so with the counter there are at most three attempts 5 seconds
        // apart before the round ends.
        if (getVPNStatus() == 1) {
            logger.debug("handleVpnReconnectTimer, the vpn already started");
        } else {
            logger.debug("handleVpnReconnectTimer, restart vpn.");
            OptimizationConditionControl.getInstance().tryReconectVpn();

            if (isForceDisabledOnReboot()) {
                startReconnectTimer();
            }
        }
    }

    public void setVPNSessionName(String sessionName) {
    	this.vpnHelper.setVPNSessionName(sessionName);
    }

    /**
     * The code stored here is what currentErrorCode returns and what later status broadcasts carry
     * as the reason.
     */
    private void setDisableReason(int reason) {
        vpnHelper.reportError(reason);
    }
    
    private int currentErrorCode() {
        return vpnHelper.getErrorCode();
    }
}
