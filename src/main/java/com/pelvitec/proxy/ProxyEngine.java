/*
 * Bridges the Java side of the VPN proxy to a native engine. A single lazily built instance loads
 * the native libraries in init, then hands the native side its home path and the app's version
 * code. After that, the static native methods drive the engine. In the other direction, the static
 * methods ending in ForNative forward to the Client registered with setClient. That Client must be
 * set before any of them runs, because they call it without a null check.
 */
package com.pelvitec.proxy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.getkeepsafe.relinker.ReLinker;
import com.pelvitec.asimov.install.Configuration;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;

public class ProxyEngine {
    private static final Logger LOGGER = Logger.getLogger(ProxyEngine.class);
    /**
     * Routes ReLinker's library-loading messages to this class's logger at debug level.
     */
    private static final ReLinker.Logger RELINKER_LOGGER = new ReLinker.Logger() {
        @Override
        public void log( final String msg ) {
            LOGGER.debug( msg );
        }
    };
    /**
     * Callbacks the engine needs from its host: starting the engine, opening and closing the tun
     * file descriptor, protecting a socket from the VPN, and reporting state changes.
     */
    public static interface Client {
        public void     startOCEngine(boolean forcedStart);
        public int      openVPNTun();
        public void     closeVPNTun(int fd);
        public boolean  protectSocket(int fd);
        public void     statusChange(int state, int reason);
        public void     triggerStatusNotify();
    }
    
    private Client client;
    /**
     * Set only after both libraries load, so a failed load leaves it false and a later init call
     * tries again.
     */
    private volatile boolean initialized;
    private Context context;
    
    /**
     * Engine state codes. The PE_ERR_ codes below are a separate set that also starts at 0, so a
     * bare 0 means uninitialized as a state but no error as an error code.
     */
    public static final int PE_STATE_UNINTED      = 0;
    public static final int PE_STATE_INITING      = 1;
    public static final int PE_STATE_STOPPED      = 2;
    public static final int PE_STATE_STARTING     = 3;
    public static final int PE_STATE_RUNNING      = 4;
    public static final int PE_STATE_STOPPING     = 5;
    public static final int PE_STATE_FAILED       = 6;
    public static final int PE_STATE_REWORKING    = 7;
    
    public static final int PE_ERR_NONE           = 0;
    public static final int PE_ERR_LWIP_INIT      = 1;
    public static final int PE_ERR_DISPATER_INIT  = 2;
    public static final int PE_ERR_OPEN_TUN       = 3;
    public static final int PE_ERR_ADD_LWIP_IF    = 4;

    /**
     * The JVM initializes this holder once, on the first getInstance call, and that is when the
     * single instance is built.
     */
    private static class InstanceHolder {
        private static final ProxyEngine INSTANCE = new ProxyEngine();
    }
    
    public static final ProxyEngine getInstance() {
        return InstanceHolder.INSTANCE;
    }
    
    public void setClient(Client client) {
        this.client = client;
    }

    public Client getClient() {
        return client;
    }

    private ProxyEngine() {
    }
    
    /**
     * Does nothing after a successful call. On UnsatisfiedLinkError it logs and returns early,
     * leaving context unset.
     */
    public void init(Context context) {
        if( !initialized ) {
            try {
                LOGGER.info("Trying to load proxy library");
                ReLinker.log( RELINKER_LOGGER ).loadLibrary(context, "gnustl_shared");
                ReLinker.log( RELINKER_LOGGER ).loadLibrary(context, "proxy");
                LOGGER.info("Succeed to load proxy library");
                // The context is stored before the native setup below because
                // getClientVersionForNative reads it back through getInstance; without it, the
                // version sent would be 0.
                this.context = context;
            } catch (UnsatisfiedLinkError e) {
                LOGGER.error("Failed to load oc_engine library", e);
                return;
            }

            synchronized( ProxyEngine.class ) {
                initialized = true;
            }

            // Both calls are native, so they can only run after the libraries above have loaded.
            set_oc_home(Configuration.getOCHomePath());
            set_client_version(getClientVersionForNative());
        }
    }

    public Context getContext() {
        return context;
    }
    
    /**
     * Implemented in the loaded proxy library. Calling any of these before init has loaded it
     * throws UnsatisfiedLinkError.
     */
    public static native void  init(int version);
    public static native void  start(int[] filtered_uids, 
                                     int[] dns_server_uids, 
                                     int[] white_list_uids, 
                                     boolean has_ipv6);
    public static native void  stop();
    public static native int   save_pid();
    public static native int   remove_pid(int tun_fd);
    public static native void  rework();
    public static native void  set_oc_home(String home_path);
    public static native boolean has_ipv6();
    public static native boolean has_ipv4();
    public static native void  enable_elem_hide(boolean val);
    public static native Object[]   get_pktblock_info();
    public static native void  set_pktblock_apps(int[] bm1,int[] bm2,int[] bm3);
    public static native void  set_client_version(int clientVersion);

    public static native String get_system_prop(String key);
    /**
     * Returns null until setClient is called, so each forwarding method below would throw
     * NullPointerException before then.
     */
    public static Client getInstanceClient() {
        return getInstance().getClient();
    }

    public static int openVPNTunForNative(){
        return getInstanceClient().openVPNTun();
    }

    public static void closeVPNTunForNative(int fd) {
        getInstanceClient().closeVPNTun(fd);
    }

    public static boolean protectSocketForNative(int fd) {
        return getInstanceClient().protectSocket(fd);
    }

    public static void statusNotifyForNative(int state, int reason) {
        getInstanceClient().statusChange(state, reason);
    }

    public static void startOCEngineForNative(boolean forceRestart) {
        getInstanceClient().startOCEngine(forceRestart);
    }

    public static void triggerStatusNotifyForNative() {
        getInstanceClient().triggerStatusNotify();
    }

    /**
     * From API 17, this uses the boot-based clock, which keeps counting through deep sleep. Older
     * devices fall back to System.nanoTime, whose origin is arbitrary, so values from the two
     * branches are not comparable.
     */
    public static long getElapsedRealtimeNanos() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                SystemClock.elapsedRealtimeNanos() : System.nanoTime());
    }


    /**
     * Passes the key_values array unchanged to AnalyticsLogger.logNative.
     */
    public static void firebaseReport(String[] key_values){
        AnalyticsLogger.logNative(key_values);
    }


    /**
     * Yields 0 when init has not stored a context yet or the package lookup fails; otherwise it
     * yields the package manager's versionCode. For example, a call before init returns 0.
     */
    public static int getClientVersionForNative() {
        int clientVersion=0;
        final Context context = ProxyEngine.getInstance().getContext();
        if(context != null) {
            try {
                final PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                clientVersion = pi.versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                LOGGER.error("get package info failed.", e);
            }
        }
        LOGGER.debug("getClientVersionForNative,version:"+clientVersion);

        return clientVersion;
    }

}
