package com.pelvitec.util;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.LocaleList;
import android.os.PowerManager;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.pelvitec.client.core.Z7Shared;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Static helpers shared by the engine, the proxy and the UI: handler threads, SDK checks, device
 * identity, locale, package queries.
 */
public class Utils {

    private static final Logger logger = Logger.getLogger(Utils.class);

    private static final Map<String, HandlerThread> sharedThreads = new HashMap<String, HandlerThread>();
    private static HandlerThread sharedNonBlockThread;
    private static HandlerThread sharedBlockThread;
    private static String vpnAppDetected;

    /**
     * Returns a started HandlerThread of that name. With shared set, a later call with the same
     * name gets the same thread.
     */
    public static synchronized HandlerThread getHandlerThread(String name, boolean shared) {
        HandlerThread thread = shared ? sharedThreads.get(name) : null;
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread(name);
            thread.start();
            if (shared) {
                sharedThreads.put(name, thread);
            }
        }
        return thread;
    }

    /** The shared thread for short tasks that never block. */
    public static synchronized HandlerThread getSharedNonBlockHandlerThread() {
        if (sharedNonBlockThread == null || !sharedNonBlockThread.isAlive()) {
            sharedNonBlockThread = getHandlerThread("SharedNonBlockHandler", false);
        }
        return sharedNonBlockThread;
    }

    /** The shared thread for tasks that may block (disk, network, shell). */
    public static synchronized HandlerThread getSharedBlockHandlerThread() {
        if (sharedBlockThread == null || !sharedBlockThread.isAlive()) {
            sharedBlockThread = getHandlerThread("SharedBlockHandler", false);
        }
        return sharedBlockThread;
    }

    /** A one-line description of an intent for the logs; "null" for none. */
    public static String getIntentInfo(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("action: ").append(intent.getAction());
        if (intent.getData() != null) {
            sb.append(", data: ").append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            sb.append(", extras: {");
            for (String key : extras.keySet()) {
                sb.append(key).append('=').append(extras.get(key)).append(';');
            }
            sb.append('}');
        }
        return sb.toString();
    }

    /**
     * The stored language index to its locale: 0 English, 1 Russian, 2 Spanish, 3 Arabic,
     * 4 French, 5 Simplified Chinese; anything else (-1 is unsupported) gives English.
     */
    public static Locale localeFromInt(int language) {
        switch (language) {
            case 1: return new Locale("ru");
            case 2: return new Locale("es");
            case 3: return new Locale("ar");
            case 4: return Locale.FRENCH;
            case 5: return Locale.SIMPLIFIED_CHINESE;
            default: return Locale.ENGLISH;
        }
    }

    public static boolean isIceCreamSandwichAndAbove() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH; }
    public static boolean isJellyBeanAndAbove() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN; }
    public static boolean isJellyBeanMR1AndAbove() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1; }
    public static boolean isLollipopAndAbove() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP; }
    public static boolean isMarshmallowAndAbove() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M; }
    public static boolean isNougatAndAbove() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N; }
    public static boolean isOreoAndAbove() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O; }

    public static boolean isScreenOn(Context context) {
        return com.pelvitec.proxy.Utils.isDeviceScreenOn(context);
    }

    /** True when the accessibility service (a class name of this package) is switched on. */
    public static boolean isAccessibilitySettingsEnabled(Context context, String service) {
        int accessibilityEnabled = 0;
        final String serviceName = Z7Shared.getPackageName() + "/" + service;

        // A missing setting leaves accessibilityEnabled at 0, so the service is reported as
        // disabled.
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            logger.finetrace("accessibilityEnabled: " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            logger.error("Error finding setting, default accessibility to not found", e);
        }

        if (accessibilityEnabled == 1) {
            logger.debug("AccessibilityService enabled");
            String enabledServices = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            if (enabledServices == null) {
                return false;
            }

            // The secure setting lists "package/service" entries separated by colons. Each entry
            // is compared, ignoring case, against this app's package plus the given service name.
            TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
            colonSplitter.setString(enabledServices);

            while (colonSplitter.hasNext()) {
                String accessibilityService = colonSplitter.next();
                logger.finetrace("accessibilityService: " + accessibilityService + ", service: " + serviceName);

                if (accessibilityService.equalsIgnoreCase(serviceName)) {
                    logger.debug("AccessibilityService found for: " + serviceName);
                    return true;
                }
            }
        }
        else {
            logger.debug("AccessibilityService disabled");
        }

        return false;
    }

    /** The device id: the secure ANDROID_ID, or "" when there is none. */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The device id, Base64-encoded without line breaks. */
    public static String getEncodeDeviceID(Context context) {
        return Base64.encodeToString(getDeviceID(context).getBytes(), Base64.NO_WRAP);
    }

    /** A stable numeric host id derived from the encoded device id (its CRC32). */
    public static Long getHostId(String encodedDeviceId) {
        CRC32 crc = new CRC32();
        crc.update(encodedDeviceId == null ? new byte[0] : encodedDeviceId.getBytes());
        return crc.getValue();
    }

    public static String getMSISDN(TelephonyManager telephonyManager) {
        try {
            String number = telephonyManager == null ? null : telephonyManager.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String formatLocale(Locale locale) {
        return locale.toString();
    }

    /** The first non-loopback IPv4 address of the device, or "" when it has none. */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            logger.warn("getLocalIpAddress", e);
        }
        return "";
    }

    /** The current time-zone offset from UTC, in minutes. */
    public static int getOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    /** True when the app may read usage statistics (the PACKAGE_USAGE_STATS app-op). */
    public static boolean checkUsagePermissions() {
        if (!isLollipopAndAbove()) {
            return true;
        }
        Context context = Z7Shared.context;
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Checks a certificate chain from the native engine (DER certificates one after another)
     * against the device's trusted CAs: 1 when trusted, 0 when not or unreadable.
     */
    public static byte checkCertChainNew(byte[] rawData) {
        try {
            Collection<? extends java.security.cert.Certificate> certs =
                    CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(rawData));
            X509Certificate[] chain = certs.toArray(new X509Certificate[0]);
            if (chain.length == 0) {
                return 0;
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    ((X509TrustManager) tm).checkServerTrusted(chain, chain[0].getPublicKey().getAlgorithm());
                    return 1;
                }
            }
        } catch (Exception e) {
            logger.debug("certificate chain not trusted: " + e);
        }
        return 0;
    }

    /** Free bytes on the data partition. */
    public static long getAvailableSpaceDevice() {
        StatFs stat = new StatFs(Z7Shared.context.getFilesDir().getAbsolutePath());
        return stat.getAvailableBytes();
    }

    /**
     * True when the app trusts user-installed CAs: apps targeting below N do by default; later
     * ones only through their network security config.
     */
    public static boolean isUserCertTrusted(PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return false;
        }
        if (packageInfo.applicationInfo.targetSdkVersion < Build.VERSION_CODES.N) {
            return true;
        }
        int configId = ManifestAnalyzer.getNetSecConFileID(packageInfo.packageName);
        return configId != 0 && ManifestAnalyzer.checkUserTrust(packageInfo.packageName, configId);
    }

    /**
     * By default snooze leaves alone the apps the system keeps out of battery optimisation and the
     * system apps.
     */
    public static boolean getSnoozeBypassDefault(String packageName, PowerManager powerManager, PackageManager packageManager) {
        if (isMarshmallowAndAbove() && powerManager != null && powerManager.isIgnoringBatteryOptimizations(packageName)) {
            return true;
        }
        return isSystemApp(packageManager, packageName);
    }

    public static String bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (Exception e) {
                    logger.warn("bundleToJson " + key, e);
                }
            }
        }
        return json.toString();
    }

    public static void close(Closeable closeable) {
        IOUtils.safeClose(closeable);
    }

    public static boolean convertIntToBoolean(int value) {
        return value != 0;
    }

    /**
     * The package of another app whose VPN service is running, found among the installed apps that
     * declare a VpnService; null when none. The answer is kept until resetVPNAppDetected.
     */
    public static synchronized String getVPNAppRunning() {
        if (vpnAppDetected != null) {
            return vpnAppDetected;
        }
        Context context = Z7Shared.context;
        List<String> vpnServices = new ArrayList<String>();
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(new Intent("android.net.VpnService"), 0)) {
            if (!context.getPackageName().equals(info.serviceInfo.packageName)) {
                vpnServices.add(info.serviceInfo.name);
            }
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> running = am.getRunningServices(Integer.MAX_VALUE);
        if (running != null) {
            for (ActivityManager.RunningServiceInfo service : running) {
                if (vpnServices.contains(service.service.getClassName())) {
                    vpnAppDetected = service.service.getPackageName();
                    break;
                }
            }
        }
        return vpnAppDetected;
    }

    public static synchronized void resetVPNAppDetected() {
        vpnAppDetected = null;
    }

    /** The app's label, or null when the package is unknown. */
    public static String getAppLabel(String packageName) {
        if (packageName == null) {
            return null;
        }
        PackageManager pm = Z7Shared.context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The user's languages as BCP 47 tags, most preferred first. */
    public static List<String> getPreferredLanguageTags() {
        List<String> tags = new ArrayList<String>();
        if (isNougatAndAbove()) {
            LocaleList locales = LocaleList.getDefault();
            for (int i = 0; i < locales.size(); i++) {
                tags.add(locales.get(i).toLanguageTag());
            }
        } else {
            tags.add(Locale.getDefault().toLanguageTag());
        }
        return tags;
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            Z7Shared.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSystemApp(PackageManager packageManager, String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
