/*
 * Keeps one process-wide client that binds to VPNProxyService and forwards VPN, DNS, IPv6 and
 * element-hiding calls to the bound IProxy binder. The service connection callbacks are the only
 * writers of the connected flag and the proxy reference. Every binder-backed method first calls
 * ensureConnected, which throws at once when unbound and queues a connection check. That check is
 * message 1 on a handler on the shared background looper. While the service stays unbound it
 * rebinds and queues itself again every 5 seconds. The deprecated block-list methods skip that
 * path and go straight to AppPackageProvider.
 */
package com.pelvitec.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.crashlytics.android.core.CrashlyticsCore;
import com.pelvitec.util.Logger;

import java.util.List;

public class VPNProxyServiceAPIManager
{
    private final static Logger logger = Logger.getLogger(VPNProxyServiceAPIManager.class);
    /**
     * This text is the message of the exception that ensureConnected throws, so callers of every
     * guarded method receive this exact string when the service is unbound.
     */
    public static final String ERR_NO_SVC_CONNECTION = "Service not connected. Please retry in a few seconds.";
    
    /**
     * The field is volatile so that the unlocked first check in getInstance cannot return a partly
     * constructed object.
     */
    private static volatile VPNProxyServiceAPIManager instance = null;
    private static Object instanceLock = new Object();
    
    private Context context = null;
    private ServiceConnection serviceConnection = null;
    /**
     * connected and proxy are written by the ServiceConnection callbacks and read from caller
     * threads, so both are volatile.
     */
    private volatile boolean connected = false;
    private volatile IProxy proxy = null;
    
    private Handler handler = null;
    
    private VPNProxyServiceAPIManager(Context ctx)
    {
        context = ctx;
        // Connection checks run on the shared background looper, not on the caller's thread, and
        // any exception from dispatchMessage is logged here instead of escaping into that shared
        // looper.
        handler = new Handler(com.pelvitec.util.Utils.getSharedNonBlockHandlerThread().getLooper()) {
            public void handleMessage(Message message)
            {
                try
                {
                    VPNProxyServiceAPIManager.this.dispatchMessage(message);
                }
                catch (Exception e)
                {
                    logger.error(e);
                }
            }
        };
    }
    
    /**
     * This uses double-checked locking, so only the context passed on the first call is kept;
     * contexts passed on later calls are ignored.
     */
    public static VPNProxyServiceAPIManager getInstance(Context appCtx)
    {
        if (instance != null)
        {
            return instance;
        }
        
        synchronized (instanceLock)
        {
            if (instance == null)
            {
                instance = new VPNProxyServiceAPIManager(appCtx);
            }
        }
        
        return instance;
    }
    
    /**
     * This returns null until the Context overload has run at least once.
     */
    public static VPNProxyServiceAPIManager getInstance()
    {
        return instance;
    }
    
    private void dispatchMessage(Message message)
    {
        switch (message.what)
        {
            case 1 :
                // Removing the queued copies first folds repeated triggers into one pending check.
                // For example, ensureConnected at 0 s queues a check for 2 s; if the service is
                // still unbound then, it rebinds and queues the next check for 7 s, and so on
                // until onServiceConnected sets connected.
                handler.removeMessages(1);
                if (!isConnected())
                {
                    logger.info("Checking connection.");
                    bindService();
                    
                    checkConnectionAsync(5000);
                }
                else
                {
                    logger.info("ProxyService Connection established.");
                }
                break;
                
            default :
                logger.error("Error message:" + message.what);
        }
    }
    
    private void bindService()
    {
        // Binding is skipped once connected. One ServiceConnection is created lazily and reused,
        // so every bind attempt reports to the same callbacks.
        if (!connected)
        {
            if (serviceConnection == null)
            {
                serviceConnection = createServiceConnection();
            }
            
            Intent intent = new Intent("com.pelvitec.proxy.service.BIND", null, context, VPNProxyService.class);
            try
            {
                // BIND_AUTO_CREATE creates the service if it is not running. A false result or an
                // exception is only logged, and the re-queued check tries again later.
                boolean result = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                logger.info("Bind Service Result: " + result);
            }
            catch (Exception e)
            {
                logger.error("Error in bindService ", e);
            }
        }
        
    }
    
    private ServiceConnection createServiceConnection()
    {
        return new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName paramComponentName)
            {
                // Clearing the state makes guarded calls fail fast. The delayed message 1 then
                // restarts the rebind chain 5 seconds later.
                CrashlyticsCore.getInstance().setBool("proxy_connected", false);
                
                connected = false;
                proxy = null;
                
                handler.sendEmptyMessageDelayed(1, 5000);
                logger.info("Disconnected from Proxy Service.");
            }
            
            @Override
            public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
            {
                // The binder is published before connected becomes true, so a thread that reads
                // connected as true also sees the non-null proxy.
                proxy = IProxy.Stub.asInterface(paramIBinder);
                
                CrashlyticsCore.getInstance().setBool("proxy_connected", true);
                
                connected = true;
                logger.info("Connected to Proxy Service.");
            }
        };
    }
    
    public boolean isConnected()
    {
        return connected;
    }
    
    public void startService(Context ctx)
    {
        ctx.startService(new Intent(ctx, VPNProxyService.class));
    }
    
    /**
     * This blocks the calling thread, checking every 2 seconds with no upper bound, and returns
     * only once connected. Do not call it on the main thread, where the connection callbacks that
     * set connected are delivered.
     */
    public void waitUntilConnected()
    {
        int loopCnt = 0;
        while (!isConnected())
        {
            try
            {
                Thread.sleep(2000);
            }
            catch (InterruptedException e)
            {
                logger.error(e);
            }
            loopCnt++;
            // After eleven 2-second sleeps (about 22 s) the counter resets, so the warning repeats
            // for as long as the wait lasts.
            if (loopCnt > 10)
            {
                loopCnt = 0;
                logger.warn("ServiceAPIManager is not connected for 20s");
            }
        }
    }
    
    public void checkConnectionAsync(long delayMillis)
    {
        handler.sendEmptyMessageDelayed(1, delayMillis);
    }
    
    /**
     * Callers get an immediate failure instead of a wait. The check queued for 2 seconds later
     * means a retry shortly afterwards may succeed.
     */
    private void ensureConnected() throws Exception
    {
        if (!isConnected())
        {
            checkConnectionAsync(2000);
            throw new Exception(ERR_NO_SVC_CONNECTION);
        }
    }
    
    public int getLatestVPNStatus() throws Exception
    {
        ensureConnected();
        return proxy.getLatestVPNStatus();
    }
    
    /**
     * 
     * @return the reason why VPN is disabled.
     * @throws Exception
     */
    public int getVPNDisabledReason() throws Exception
    {
        ensureConnected();
        return proxy.getVPNDisabledReason();
    }
    
    /**
     * 
     * @return 0 on success
     * @throws Exception
     */
    public int enableOptimization() throws Exception
    {
        ensureConnected();
        proxy.enableOptimization();
        // 0 is returned whenever the remote call returns normally; a failure only shows up as an
        // exception.
        return 0;
    }
    
    public void disableOptimization() throws Exception
    {
        ensureConnected();
        proxy.disableOptimization();
    }

    public boolean isDisabledByUser() throws Exception
    {
        ensureConnected();
        return proxy.isDisabledByUser();
    }

    public void setDisabledFromAdclearOrNotificationBarWarningShow(boolean isDisabledByUser) throws Exception
    {
        ensureConnected();
        proxy.setDisabledFromAdclearOrNotificationBarWarningShow(isDisabledByUser);
    }
    
    public String detectConnection(String hostNameOrIp) throws Exception
    {
        ensureConnected();
        return proxy.detectConnection(hostNameOrIp);
    }
    
    /**
     * The deprecated block-list methods go straight to AppPackageProvider and work even when the
     * service is not bound.
     */
    @Deprecated
    public void setTrafficBlockedApps(List<String> appsToBlock, int blockType) throws Exception
    {
        AppPackageProvider.getInstance().setBlockedApps(appsToBlock, blockType, true);
    }

    @Deprecated
    public void resetTrafficBlockedApps(int blockType) throws Exception
    {
        AppPackageProvider.getInstance().cleanBlockedApps(blockType);
    }
    
    @Deprecated
    public void changeTrafficBlockedApp(String p_pkgName, int blockType, boolean block) throws Exception
    {
        AppPackageProvider.getInstance().setAppBlocked(p_pkgName, blockType, block);
    }
    
    @Deprecated
    public List<String> getTrafficBlockedApps(int blockType) throws Exception
    {
        return AppPackageProvider.getInstance().getBlockedAppNames(blockType);
    }
    
    public void enableIPV6Blocking(boolean p_enable) throws Exception
    {
        ensureConnected();
        proxy.enableIPV6Blocking(p_enable);
    }
    
    public boolean isIPV6BlockingEnabled() throws Exception
    {
        ensureConnected();
        return proxy.isIPV6BlockingEnabled();
    }
    
    public void resetTrafficBlockingConfig() throws Exception
    {
        ensureConnected();
        proxy.resetTrafficBlockingConfig();
    }
    
    public void restartVPN() throws Exception
    {
        ensureConnected();
        proxy.restartVPN();
    }
    
    public void restartVPNAfterDnsChanged() throws Exception 
    {
        ensureConnected();
        proxy.restartVPNAfterDnsChanged();
    }
    
    public void enableElemHide(boolean enable) throws Exception
    {
        ensureConnected();
        proxy.enableElemHide(enable);
    }
    
    public boolean isElemHideEnabled() throws Exception
    {
        ensureConnected();
        return proxy.isElemHideEnabled();
    }
    
    @Deprecated
    public boolean getFirewallNotificationStatus(String pkgName) throws Exception
    {
        // All three firewall-notification methods use block type 5 with the same provider, so they
        // read and write one shared list.
        return AppPackageProvider.getInstance().getBlockedStatus(pkgName, 5);
    }
    
    @Deprecated 
    public void setFirewallNotificationApp(String pkgName) throws Exception
    {
        AppPackageProvider.getInstance().setAppBlocked(pkgName, 5, true);
    }
    
    @Deprecated
    public void removeFirewallNotificationApp(String pkgName) throws Exception
    {
        AppPackageProvider.getInstance().setAppBlocked(pkgName, 5, false);
    }
    
    public void enableDnsProxy(boolean enable) throws Exception
    {
        ensureConnected();
        proxy.enableDnsProxy(enable);
    }
    
    public boolean isDnsProxyEnabled() throws Exception
    {
        ensureConnected();
        return proxy.isDnsProxyEnabled();
    }
    
    public void setUserDnsServer1(String ipAddr) throws Exception
    {
        ensureConnected();
        proxy.setUserDnsServer1(ipAddr);
    }
    
    public String getUserDnsServer1() throws Exception
    {
        ensureConnected();
        return proxy.getUserDnsServer1();
    }
    
    public void setUserDnsServer2(String ipAddr) throws Exception
    {
        ensureConnected();
        proxy.setUserDnsServer2(ipAddr);
    }
    
    public String getUserDnsServer2() throws Exception
    {
        ensureConnected();
        return proxy.getUserDnsServer2();
    }
}
