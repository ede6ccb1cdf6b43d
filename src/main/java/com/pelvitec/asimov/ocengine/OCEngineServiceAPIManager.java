/*
 * Keeps one process-wide binding to OCEngineService and forwards app calls to the IOCEngine
 * interface that the bound binder exposes. The ServiceConnection callbacks set the volatile engine
 * and connected fields. Message 1 on a background Handler rebinds and then checks again every 5 s
 * until a connection arrives. Every public forwarding method first calls ensureConnected, which
 * schedules a check and throws when not bound. Many also call ensureEngineReady, which throws
 * unless the engine reports it has started. The constructor does not bind, so binding starts only
 * after checkConnectionAsync or a failed ensureConnected posts message 1.
 */
package com.pelvitec.asimov.ocengine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.crashlytics.android.core.CrashlyticsCore;
import com.pelvitec.asimov.ocengine.ad.AdditionalFilter;
import com.pelvitec.asimov.ocengine.common.DomainSSLInfo;
import com.pelvitec.asimov.ocengine.common.EasyListInfo;
import com.pelvitec.asimov.ocengine.common.SSLAppInfo;
import com.pelvitec.util.Exceptions;
import com.pelvitec.util.Logger;
import com.pelvitec.util.OCServiceConnectionListener;
import com.pelvitec.util.Utils;

import java.util.List;
import java.util.Map;

public class OCEngineServiceAPIManager {

    /**
     * These texts become the messages of the exceptions thrown by ensureEngineReady and
     * ensureConnected, so callers can tell the two failures apart.
     */
    public static final String ERR_ENGINE_NOT_READY = "Engine is not ready. Please retry it later.";
    public static final String ERR_NO_SVC_CONNECTION = "Service not connected. Please retry in a few seconds.";

    private static final Logger logger = Logger.getLogger(OCEngineServiceAPIManager.class);

    /**
     * The volatile field and instanceLock together give double-checked locking in
     * getInstance(Context): later calls read the field without taking the lock.
     */
    private static volatile OCEngineServiceAPIManager instance = null;
    private static Object instanceLock = new Object();


    private Context context = null;

    private ServiceConnection serviceConnection = null;
    /**
     * connected and engine are written by the ServiceConnection callbacks and read on caller
     * threads, so volatile makes each write visible to those threads.
     */
    private volatile boolean connected = false;

    private volatile IOCEngine engine = null;

    private Handler handler = null;
    
    private OCEngineServiceAPIManager(Context ctx) {
        
        context = ctx;

        // The Handler runs on the looper of the shared non-blocking handler thread, so connection
        // checks never run on the caller's thread. Any exception from a check is logged here
        // instead of leaving handleMessage.
        handler = new Handler(Utils.getSharedNonBlockHandlerThread().getLooper()) {

            @Override
            public void handleMessage(Message msg) {

                try {
                    handleServiceMessage(msg);
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        };
    }

    /**
     * Once an instance exists, the fast path returns it without locking. Only the first Context
     * passed is kept: if a second call passes another Context, it is ignored and the existing
     * instance comes back.
     */
    public static OCEngineServiceAPIManager getInstance(Context appCtx) {


        if (instance != null) {
            return instance;
        }

        synchronized (instanceLock) {
            if (instance == null) {
                instance = new OCEngineServiceAPIManager(appCtx);
            }
            return instance;
        }

    }

    /**
     * Returns null until getInstance(Context) has run once, so callers of this overload depend on
     * an earlier initialisation.
     */
    public static OCEngineServiceAPIManager getInstance() {
        return instance;
    }

    private void handleServiceMessage(Message message) {

        switch (message.what) {

            // connection check
            case 1: {

                // Dropping every other queued message 1 first folds repeated requests (from
                // ensureConnected, a disconnect, or checkConnectionAsync) into one polling chain.
                // Without this, each request would start its own 5 s loop.
                handler.removeMessages(1);
                 if (!isConnected()) {
                logger.info("Checking connection.");
                    // Binds and then re-posts itself 5000 ms later, so while disconnected the bind
                    // is retried every 5 s. The chain ends on the first run that finds connected
                    // set by onServiceConnected.
                    bindEngineService();
                    checkConnectionAsync(5000);
                } else {
                logger.info("EngineService Connection established.");
                }
                break;
            }
            default: {
            logger.error("Error message:" + message.what);
                break;
            }
        }
    }

    private void bindEngineService() {

        // The bind is skipped when already connected. One ServiceConnection object is created
        // lazily and reused, so every bind attempt passes the same callbacks.
        if (!connected) {
            if (serviceConnection == null) {
                serviceConnection = createServiceConnection();
            }

            Intent intent = new Intent("com.pelvitec.asimov.ocengine.service.BIND", null, context, OCEngineService.class);
            boolean ret = false;

            try {

                // BIND_AUTO_CREATE creates the service if it is not running. A false result or an
                // exception is only logged, and the retry comes from the message 1 loop.
                ret = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                logger.info("Bind Service Result: " + ret);
            } catch (Exception e) {
                logger.error("Error in bindService ", e);
            }
        }
    }

    private ServiceConnection createServiceConnection() {

        return new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName paramComponentName) {

                CrashlyticsCore.getInstance().setBool("engine_connected", false);
                // The flag and the proxy are cleared, and message 1 is scheduled in 5 s, so the
                // loop in handleServiceMessage rebinds after the service goes away.
                connected = false;
                engine = null;
                handler.sendEmptyMessageDelayed(1, 5000);
                logger.info("Disconnected from Engine Service.");
            }

            @Override
            public void onServiceConnected(ComponentName paramComponentName, IBinder binder) {
                // engine is assigned before connected. Both fields are volatile, so a thread that
                // reads connected as true then also sees the new engine.
                engine = IOCEngine.Stub.asInterface(binder);
                CrashlyticsCore.getInstance().setBool("engine_connected", true);
                connected = true;
                logger.info("Connected to Engine Service.");
            }
        };
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Blocks the calling thread with no time limit, polling every 2 s. It does not bind by itself,
     * so a check must already be scheduled. The counter reaches 11 after 11 sleeps of 2 s; at that
     * point a warning is logged and the counter restarts at 0.
     */
    public void waitUntilConnected() {
        int count = 0;
        while (!isConnected()) {
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                logger.error(e);
            }
            count++;
            if (count > 10) {
                logger.warn("ServiceAPIManager is not connected for 20s");
                count = 0;
            }
        }
    }

    /**
     * Posts message 1 after delayMillis. Extra calls are harmless, because the handler removes
     * pending copies when one runs.
     */
    public void checkConnectionAsync(long delayMillis) {
        handler.sendEmptyMessageDelayed(1, delayMillis);
    }


    private void ensureConnected() throws Exception {
        // Scheduling a check 2 s out before throwing means a failed call also starts a reconnect,
        // so retrying after a few seconds can succeed.
        if (!isConnected()) {
            checkConnectionAsync(2000);
            throw new Exception(ERR_NO_SVC_CONNECTION);
        }
    }

    private void ensureEngineReady() throws Exception {
        // Reading the field once into a local keeps the null test and the call on the same
        // reference, even if onServiceDisconnected clears engine meanwhile. isOCEngineStarted is
        // itself a call to the engine, and anything it throws passes to the caller.
        IOCEngine currentEngine = engine;
        if (currentEngine == null || !currentEngine.isOCEngineStarted()) {
            throw new Exceptions.EngineNotReady(ERR_ENGINE_NOT_READY);
        }
    }

    public void startService(Context context) {
        // Starting the service, not only binding to it, lets the service run independently of this
        // binding.
        context.startService(new Intent(context, OCEngineService.class));
    }

    public String getDeviceId() throws Exception {
        ensureConnected();
        return engine.getDeviceId();
    }

    public long getAdModeStartTime() throws Exception {
        ensureConnected();
        return engine.getAdModeStartTime();
    }

    public Intent installCA() throws Exception {
        ensureConnected();
        return engine.installCA();
    }

    public boolean getNewSafeBrowserFlag() throws Exception {
        ensureConnected();
        return engine.getNewSafeBrowserFlag();
    }
    public void setNewSafeBrowserFlag(boolean enable) throws Exception{
        ensureConnected();
        engine.setNewSafeBrowserFlag(enable);
    }



    public void changeADBlockMode(int mode) throws Exception{
        ensureConnected();
        engine.changeADBlockMode(mode);
    }


    public int getADMode() throws Exception{
        ensureConnected();
        return engine.getADMode();
    }



    /**
     * Methods like this one need the engine to be started as well as bound. Methods that call only
     * ensureConnected reach the engine as soon as the bind completes.
     */
    public List<String> getAdBlockedApps() throws Exception{
        ensureConnected();
        ensureEngineReady();

        return engine.getAdBlockedApps();
    }

    public List<String> getAdBlockForbiddenApps() throws Exception{
        ensureConnected();
        ensureEngineReady();

        return engine.getAdBlockForbiddenApps();
    }

    public List<String> getAdBlockPreferredApps() throws Exception{
        ensureConnected();
        ensureEngineReady();

        return engine.getAdBlockPreferredApps();
    }

    public int getAdBlockForbiddenReason(String packageName) throws Exception{
        ensureConnected();
        ensureEngineReady();

        return engine.getAdBlockForbiddenReason(packageName);
    }

    public void resetAdBlockApps(List<String> listApps) throws Exception {
        ensureConnected();
        ensureEngineReady();

        engine.resetAdBlockApps(listApps);
    }

    public int setAppAdBlocked(String packageName, boolean blocked) throws Exception{
        ensureConnected();
        ensureEngineReady();

        return engine.setAppAdBlocked(packageName, blocked);
    }


    public DomainSSLInfo[] getDomainSSLInfo() throws Exception{
        ensureConnected();
        ensureEngineReady();

        logger.debug("getDomainSSLInfo() called to Core");
        return engine.getDomainSSLInfo();
    }

    public void setDomainSSLInfo(String domain, int ssl) throws Exception{
        ensureConnected();
        ensureEngineReady();

        logger.debug("getDomainSSLInfo() called to Core");
        engine.setDomainSSLInfo(domain, ssl);
    }

    public Map getProfile() throws Exception{
        ensureConnected();
        return engine.getProfile();
    }

    public void setOCRootCAStatus(boolean isInstalled) throws Exception{
        ensureConnected();
        ensureEngineReady();

        engine.setOCRootCAStatus(isInstalled);
    }

    public List<EasyListInfo> getEasyListInfo() throws Exception {
        ensureConnected();
        return engine.getEasyListInfo();
    }

    public List<EasyListInfo> getEasyListInfoForLanguageTags(List<String> tagList) throws Exception {
        ensureConnected();
        return engine.getEasyListInfoForLanguageTags(tagList);
    }

    public void setEasyListActive(List<String> activeList, List<String> deactiveList) throws Exception {
        ensureConnected();
        ensureEngineReady();

        engine.setEasyListActive(activeList, deactiveList);
    }

    public void updateEasyListActive(List<EasyListInfo> infoList) throws Exception {
        ensureConnected();
        ensureEngineReady();

        engine.updateEasyListActive(infoList);
    }

    public void setSslIntercept (boolean enable) throws Exception {
        ensureConnected();
        engine.setSslIntercept(enable);
    }

    public boolean sslInterceptEnabled() throws Exception {
        ensureConnected();
        return engine.sslInterceptEnabled();
    }

    public void notifyAdditionalEasylistUpdate() throws Exception {
        ensureConnected();
        ensureEngineReady();

        engine.notifyAdditionalEasylistUpdate();
    }

    public List<AdditionalFilter> loadAdditionalFilters() throws Exception {
        ensureConnected();
        return engine.loadAdditionalFilters();
    }
    public List<AdditionalFilter> loadWhiteListFilters() throws Exception {
        ensureConnected();
        return engine.loadWhiteListFilters();
    }

    public void saveAdditionalFilters(List<AdditionalFilter> filterList) throws Exception {
        ensureConnected();

        engine.saveAdditionalFilters(filterList);
    }
    public void saveWhiteListFilters(List<AdditionalFilter> filterList) throws Exception {
        ensureConnected();

        engine.saveWhiteListFilters(filterList);
    }


    public void resetSslEnabledApps(List<String> listApps) throws Exception {
        ensureConnected();
        ensureEngineReady();

        engine.resetSslEnabledApps(listApps);
    }

    public int setSslEnabledApp(String packageName, boolean enabled) throws Exception{
        ensureConnected();
        ensureEngineReady();

        return engine.setSslEnabledApp(packageName, enabled);
    }

    public boolean isAdvancedProtectionRequired() throws Exception{
        ensureConnected();
        ensureEngineReady();

        return engine.isAdvancedProtectionRequired();
    }

    public List<String> getSslEnabledApps() throws Exception{
        ensureConnected();
        ensureEngineReady();

        return engine.getSslEnabledApps();
    }

    public List<SSLAppInfo> getAllSslApps() throws Exception{
        ensureConnected();

        return engine.getAllSslApps();
    }

    public boolean isCACertInstalled() throws Exception{
        ensureConnected();

        return engine.isCACertInstalled();
    }

    public boolean isCACertInvalid() throws Exception{
        ensureConnected();
        return engine.isCACertInvalid();
    }

    public int getOldVersionCode() throws Exception{
        ensureConnected();

        return engine.getOldVersionCode();
    }

    public String getSystemProp(String key) throws Exception{
        ensureConnected();
        ensureEngineReady();

        return engine.getSystemProp(key);
    }

    public void reportAppUninstallPredicting(String packageName) throws Exception {
        ensureConnected();
        ensureEngineReady();

        engine.reportAppUninstallPredicting(packageName);
    }

    public void reloadAcceptedIssuers() throws Exception{
        ensureConnected();

        engine.reloadAcceptedIssuers();
    }

    public String startCAInstallerServer() throws Exception {
        ensureConnected();

        return engine.startCAInstallerServer();
    }

    public void restartService(final OCServiceConnectionListener listener) throws Exception {
        // Only a bound connection is required here, not a started engine, so a restart can be
        // requested while the engine is not running.
        ensureConnected();

        engine.restartService();

        // The wait runs on an AsyncTask background thread, so restartService returns at once. The
        // listener is notified later from that thread.
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // The 1 s pause gives the disconnect callback time to clear connected. Without
                    // it, connected could still be true from before the restart, and
                    // waitUntilConnected would return at once.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    logger.error(e);
                }
                waitUntilConnected();
                // listener may be null, in which case the restart only waits and logs nothing
                // further.
                if (listener != null) {
                    logger.debug("Call onconnected.");
                    listener.onConnected();
                }
            }
        });
    }


    public void forceDebugLog(boolean enable) throws Exception{
        ensureConnected();

        engine.forceDebugLog(enable);
    }

    public String getAppLabel(String packageName) throws Exception {
        ensureConnected();
        return engine.getAppLabel(packageName);
    }

    public void forceUploadDebugLog(boolean appLog, boolean systemLog) throws Exception {
        ensureConnected();
        engine.forceUploadDebugLog(appLog, systemLog);
    }

    public int getAppFeatureSupported(String packageName) throws Exception {
        ensureConnected();
        return engine.getAppFeatureSupported(packageName);
    }

    @Deprecated
    public String getAdNetworks(String packageName) throws Exception {
        ensureConnected();
        return engine.getAdNetworks(packageName);
    }

    public boolean isAdNetworkFound(String packageName) throws Exception {
        ensureConnected();
        return engine.isAdNetworkFound(packageName);
    }

    public boolean isAdNetworkSslRequired(String packageName) throws Exception {
        ensureConnected();
        return engine.isAdNetworkSslRequired(packageName);
    }

    public boolean getLegacyUser() throws Exception{
        ensureConnected();

        return engine.getLegacyUser();
    }

    public void setAdsClearedTime(String packageName, long ts) throws Exception {
        ensureConnected();
        engine.setAdsClearedTime(packageName, ts);
    }

    public long getAdsClearedTime(String packageName) throws Exception{
        ensureConnected();
        return engine.getAdsClearedTime(packageName);
    }

    public long getVPNStartTime() throws Exception{
        ensureConnected();
        return engine.getVPNStartTime();
    }

    public int getActiveFiltersCount() throws Exception {
        ensureConnected();
        return engine.getActiveFiltersCount();
    }

    public void enableDnsBlock(boolean enabled) throws Exception {
        ensureConnected();
        engine.enableDnsBlock(enabled);
    }

    public boolean isDnsBlockEnabled() throws Exception {
        ensureConnected();
        return engine.isDnsBlockEnabled();
    }
}
