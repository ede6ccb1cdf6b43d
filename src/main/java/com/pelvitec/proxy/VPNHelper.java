/*
 * Builds and configures the VPN interface through VpnService.Builder and tracks why the last build
 * attempt failed. establishVpn is the main path. It picks local IPv4 and IPv6 addresses from the
 * device's network interfaces, then adds DNS servers (user-set or system), one tunnel address per
 * family, routes and a per-app allow list, and finally calls establish and records a numeric
 * result code. The code is kept in errorCode, alongside a per-code counter that turns repeated
 * IllegalStateException failures into a different code until a later establish call returns.
 * lastIpv4 and lastIpv6 hold the addresses seen at the last successful build, so
 * handleConnectivityChange can add or remove tunnel addresses through reflected VpnService methods
 * when networks change.
 */
package com.pelvitec.proxy;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.util.SparseIntArray;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Constants;
import com.pelvitec.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class VPNHelper {
    private static final Logger logger = Logger.getLogger(VPNHelper.class);
    private static final String TAG = VPNHelper.class.getSimpleName();
    /**
     * Guards errorCounts and the writes to errorCode in setErrorCode; clearErrorCount also takes
     * it before clearing.
     */
    private final Object lock = new Object();
    /**
     * Selects which address family findLocalAddress collects.
     */
    enum IpVersion {IPV4, IPV6}
    /**
     * Set by the last establish that returned a descriptor, or by the last
     * handleConnectivityChange, which compares against them to decide whether a tunnel address is
     * removed or added.
     */
    private volatile InetAddress lastIpv4;
    private volatile InetAddress lastIpv6;
    /**
     * Passed to builder.setSession on each establish; setVPNSessionName changes it for later
     * builds only.
     */
    private volatile String sessionName = "adclear";
    /**
     * Last result code stored by setErrorCode; 0 until a code is set, and also the code recorded
     * after a successful establish.
     */
    private volatile int errorCode = 0;
    /**
     * Per-code counts of incremented errors; stays null until the first counted error creates it
     * under lock.
     */
    private volatile SparseIntArray errorCounts = null;
    /**
     * Used for resources, system services and starting services, and also as the target of the
     * reflected VpnService calls, so those only succeed when it is a VpnService instance.
     */
    private Context context;

    VPNHelper(Context context) {
        this.context = context;
    }

    private static String chooseAddress(boolean isIpv4, String ip) {
        if (isIpv4) {
            // On 4.4 the given address is kept
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ip = "192.168.0.2";
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            ip = "2001:db8:3c4d:1:1::";
        else
            // no IPv6 address on 4.4
            ip = null;

        return ip;
    }

    /**
     * The preference is read twice, once for the log and once for the returned value.
     */
    private boolean isAdBlockEnabled() {
        logger.debug("Ad block feature status: " + ProxyPreferenceProvider.getInstance().isAdblockingEnabled());
        return ProxyPreferenceProvider.getInstance().isAdblockingEnabled();
    }

    /**
     * Host-length prefix, because the tunnel gets a single address: /32 for IPv4, /128 for IPv6.
     */
    private static int prefixLength(boolean isIpv4) {
        return (isIpv4 ? 32 : 128);
    }

    /**
     * Returns true for the first interface that is up, has at least one interface address and
     * whose name starts with "tun"; false when the enumeration is null, nothing matches, or a
     * SocketException is thrown.
     */
    public static boolean checkTunInterface() {
        boolean hasTunInterface = false;
        Enumeration<NetworkInterface> nis;
        try {
            nis = NetworkInterface.getNetworkInterfaces();
            if (nis == null) {
                return hasTunInterface;
            }
            Iterator<NetworkInterface> iterator = Collections.list(nis).iterator();
            while (iterator.hasNext()) {
                NetworkInterface ni = iterator.next();
                logger.finetrace("get interface name:" + ni.getName());
                if (ni.isUp() && ni.getInterfaceAddresses().size() != 0) {
                    if (ni.getName().startsWith("tun")) {
                        logger.debug("Find tun0 device");
                        return true;
                    }
                }
            }
        } catch (SocketException e) {
            logger.error(e);
        }
        return hasTunInterface;
    }

    /**
     * Rejects only null and empty strings; the text is not parsed as an address.
     */
    public static boolean isDnsAddrValid(String dnsAddr) {
        return dnsAddr != null && !dnsAddr.isEmpty();
    }

    /**
     * Configures the builder and calls establish, returning the tunnel descriptor or null. IPv6
     * counts as available only if an IPv6 address was found and ProxyEngine.has_ipv6 also reports
     * it. When neither family is available, establish is not attempted and code 6 is recorded.
     */
    ParcelFileDescriptor establishVpn(VpnService.Builder builder) {
        ParcelFileDescriptor pfd = null;
        logger.debug("start setup common VPN");
        builder.setSession(getSessionName());
        Intent notificationIntent = new Intent();
        notificationIntent.setAction("com.pelvitec.asimov.adclear.START_HOME");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        // Request code 0 and no flags; the pending intent becomes the builder's configure intent,
        // which carries the home action set above.
        PendingIntent intentBackToHome = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        builder.setConfigureIntent(intentBackToHome);
        InetAddress ipv4 = findLocalAddress(IpVersion.IPV4);
        InetAddress ipv6 = findLocalAddress(IpVersion.IPV6);
        boolean ipv4Available = ipv4 != null && ipv4.getHostAddress() != null;
        boolean ipv6Available = ipv6 != null && ipv6.getHostAddress() != null && hasIpv6();
        AnalyticsLogger.logConnectionType(ipv4Available, ipv6Available);
        // Request tun address and routes
        if (ProxyPreferenceProvider.getInstance().isDnsProxyEnabled()) {
            addDnsServers(builder);
        }

        if (ipv4Available) {
            // The hint is the device's own IPv4 address; chooseAddress keeps it only on API 19 and
            // 20.
            addLocalAddress(builder, true, ipv4.getHostAddress());
        }
        if (ipv6Available) {
            // No hint is needed for IPv6, since chooseAddress returns the fixed address or null.
            addLocalAddress(builder, false, null);
        }
        // Routes and allowed apps must be on the builder before establish, which reads its whole
        // configuration.
        addRoutes(builder, ipv4Available, ipv6Available);
        addAllowedApps(builder);
        if (ipv4Available || ipv6Available) {
            try {
                pfd = builder.establish();
                // clear error count
                clearErrorCount();
            } catch (IllegalArgumentException e) {
                logger.error("establish builder failed", e);
                reportError(10);
            } catch (IllegalStateException e) {
                logger.error("establish builder failed", e);
                // Only this failure is counted: the third IllegalStateException with no
                // non-throwing establish in between is stored as 15 instead of 11.
                setErrorCode(11, true);
            } catch (SecurityException e) {
                logger.error("establish builder failed", e);
                reportError(12);
            } catch (Throwable e) {
                logger.error("establish builder failed", e);
                reportError(13);
            }
            //for Android 5.1 revoke issue
            if (pfd == null) {
                if (isAndroid5RevokeIssue()) {
                    //Analytics log for issue
                    AnalyticsLogger.logLifeCycle(TAG, "VPN_Revoked_android5");
                    reportError(9);
                }
            } else {
                // Remembered only on success, so handleConnectivityChange compares against the
                // addresses the tunnel was built with.
                lastIpv4 = ipv4;
                lastIpv6 = ipv6;
                // 4.4 issue notification
                if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) && ipv6Available) {
                    logger.info("4.4.X issue detected, notify user");
                    notifyIpv6Enabled();
                }
                // Success overwrites any earlier code with 0; reportError leaves the counters
                // alone.
                reportError(0);
            }
        } else {
            // no usable local address
            reportError(6);
        }
        return pfd;
    }

    /**
     * The null check runs outside the lock; errorCounts is only assigned non-null inside
     * setErrorCode, so once set it never returns to null.
     */
    private void clearErrorCount() {
        logger.info("cleanErrorCount");
        if (null != errorCounts) {
            synchronized (lock) {
                errorCounts.clear();
            }
        }
    }

    /**
     * The parameter shadows the field; origin keeps the incoming code so the log can show both
     * when it is remapped. With isIncrement false the code is stored unchanged and nothing is
     * counted.
     */
    private void setErrorCode(int errorCode, boolean isIncrement) {
        int origin = errorCode;
        synchronized (lock) {
            int curCount;
            if (isIncrement) {
                if (errorCounts == null) {
                    errorCounts = new SparseIntArray();
                }
                // SparseIntArray.get returns 0 for a missing key, so the first occurrence stores
                // 1. Example: three IllegalStateException failures in a row give counts 1, 2, 3
                // and stored codes 11, 11, 15; further ones also give 15 until the counters are
                // cleared.
                curCount = errorCounts.get(errorCode) + 1;
                errorCounts.put(errorCode, curCount);
                // ISE over limit. Change reason.
                if ((11 == errorCode) && curCount >= 3) {
                    errorCode = 15;
                }
            }
            this.errorCode = errorCode;
        }
        // Logging happens after the lock is released; Constants turns each code into text using
        // context.
        if (errorCode != origin) {
            logger.info("setErrorCode:" + errorCode + ", " + Constants.getVpnDisabledReasonString(context, errorCode) + " original:" + origin + ", " + Constants.getVpnDisabledReasonString(context, origin));
        } else {
            logger.info("setErrorCode:" + errorCode + ", " + Constants.getVpnDisabledReasonString(context, errorCode));
        }
    }

    int getErrorCode() {
        return errorCode;
    }

    /**
     * Records a code without counting it; used for every outcome except IllegalStateException.
     */
    void reportError(int errorCode) {
        setErrorCode(errorCode, false);
    }

    /**
     * Adjusts the live tunnel's addresses when connectivity changes, without rebuilding it. Losing
     * IPv4 removes the tunnel IPv4 address, and gaining IPv6 adds the fixed IPv6 address; other
     * transitions change nothing. Both calls go through reflection on context, and their results
     * are ignored.
     */
    void handleConnectivityChange() {
        InetAddress ipv4 = findLocalAddress(IpVersion.IPV4);
        InetAddress ipv6 = findLocalAddress(IpVersion.IPV6);
        logger.info("handle connect event last_ipv4: " + lastIpv4 + " cur_ipv4:" + ipv4 + " last_ipv6:" + lastIpv6 + " cur_ipv6:" + ipv6);
        if (null != lastIpv4 && null == ipv4) {
            // chooseAddress maps the old host address to the address establishVpn assigned: the
            // fixed one on most levels, or the old host address itself on API 19 and 20.
            removeAddress(true, lastIpv4.getHostAddress());
        }
        if (null == lastIpv6 && null != ipv6) {
            // On API 19 and 20 chooseAddress returns null for IPv6, so nothing is added there.
            addAddress(false, null);
        }
        // Updated on every event, so each transition is acted on once.
        lastIpv4 = ipv4;
        lastIpv6 = ipv6;
    }

    private String getSessionName() {
        return sessionName;
    }

    public void setVPNSessionName(String sessionName) {
        logger.info("setVPNSessionName:" + sessionName);
        this.sessionName = sessionName;
    }

    /**
     * Returns the first non-loopback, non-link-local address of the requested family on an up
     * interface, in the platform's enumeration order. It returns null when none exist or the
     * enumeration is null. If a SocketException interrupts the scan, addresses collected before it
     * are still used. Every match is logged, but only the first is returned.
     */
    private InetAddress findLocalAddress(IpVersion ipFormat) {
        InetAddress inetAddress = null;

        List<InetAddress> interfaceAddress = new ArrayList<>();
        Enumeration<NetworkInterface> en = null;
        boolean hasIp = false;
        try {
            en = NetworkInterface.getNetworkInterfaces();
            if (en == null) {
                return inetAddress;
            }
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                if (!intf.isUp())
                    continue;
                Enumeration<InetAddress> addrs = intf.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && !addr.isLinkLocalAddress()) {
                        if (ipFormat == IpVersion.IPV4 && addr instanceof Inet4Address) {
                            logger.info("find ipv4 addr:" + addr.getHostAddress() + ";interface name:" + intf.getName());
                            interfaceAddress.add(addr);
                            hasIp = true;
                        } else if (ipFormat == IpVersion.IPV6 && addr instanceof Inet6Address) {
                            logger.info("find ipv6 addr:" + addr.getHostAddress() + ";interface name:" + intf.getName());
                            interfaceAddress.add(addr);
                            hasIp = true;
                        }
                    }
                }
            }

        } catch (SocketException e) {
            logger.error("getNetworkInterfaces failed = " + e.toString());
        }
        if (hasIp) {
            // Use the first address found
            inetAddress = interfaceAddress.get(0);
        }

        return inetAddress;
    }

    private String getDns1Property() {
        // Read through ProxyEngine; used only as the last fallback in getSystemDnsServers.
        return ProxyEngine.get_system_prop("net.dns1");
    }

    private String getDns2Property() {
        return ProxyEngine.get_system_prop("net.dns2");
    }

    boolean isDeviceIdleMode2() {
        // PowerManager.isDeviceIdleMode exists from API 23; earlier levels report not idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isIdleMode2 = powerManager.isDeviceIdleMode();
            return isIdleMode2;
        } else {
            return false;
        }
    }

    boolean isSamsungDevice() {
        // Compares the manufacturer case-insensitively and also requires API 19 or later.
        return Build.MANUFACTURER.equalsIgnoreCase("samsung") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * User servers replace the system ones entirely; with neither user nor system servers found,
     * no DNS server is added.
     */
    private void addDnsServers(VpnService.Builder builder) {
        List<String> dns = getUserDnsServers();
        // Fall back to the system DNS servers when the user set none
        if (dns.isEmpty()) {
            dns = getSystemDnsServers();
        }
        Iterator<String> ite = dns.iterator();
        while (ite.hasNext()) {
            String dnsServer = ite.next();
            // Each server is added on its own, so one rejected address only logs an error and the
            // rest are still added.
            addDnsServer(builder, dnsServer);
            if (isIpv4Dns(dnsServer)) {
                // Add a host route for the IPv4 DNS server
                addRoute(builder, dnsServer, 32);
            }
        }
    }

    /**
     * InetAddress.getByName parses a literal address without a lookup; returns false if resolution
     * or the reflected call fails.
     */
    private boolean addAddressByName(String ipAddress, int prefixLength) {
        boolean result = false;
        try {
            InetAddress ip = InetAddress.getByName(ipAddress);
            result = tryAddAddress(ip, prefixLength);
        } catch (UnknownHostException e) {
            logger.error("callAddAddress failed of UnknownHostException for address: " + ipAddress);
        }
        return result;
    }

    /**
     * Finds a VpnService method named callAddAddress by reflection, with parameter types
     * (InetAddress, int), and invokes it on the context. Any caught reflection failure is logged
     * and returns false.
     */
    private boolean tryAddAddress(InetAddress ip, int prefixLength) {
        // The result stays false on any caught reflection failure; callers here ignore it.
        boolean result = false;
        Class<?> classType;
        Method method;
        try {
            classType = InetAddress.class;
            // Looked up on VpnService; the name and parameter types must match exactly, or
            // NoSuchMethodException is logged.
            method = VpnService.class.getMethod("callAddAddress", new Class[]{classType, int.class});
            // invoke needs context to be a VpnService instance; otherwise IllegalArgumentException
            // is caught and false is returned.
            result = (Boolean) method.invoke(context, ip, prefixLength);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            logger.error("callAddInetAddress failed " + e.toString());
        } catch (InvocationTargetException e) {
            logger.error("callAddInetAddress failed " + e.toString());
        } catch (NoSuchMethodException e) {
            logger.error("callAddInetAddress failed " + e.toString());
        }
        return result;
    }

    private boolean removeAddressByName(String ipAddress, int prefixLength) {
        boolean result = false;
        try {
            InetAddress ip = InetAddress.getByName(ipAddress);
            result = tryRemoveAddress(ip, prefixLength);
        } catch (UnknownHostException e) {
            logger.error("callRemoveAddress failed of UnknownHostException for address: " + ipAddress);
        }
        return result;
    }

    /**
     * Mirror of tryAddAddress for callRemoveAddress, with the same lookup, target and failure
     * handling.
     */
    private boolean tryRemoveAddress(InetAddress ip, int prefixLength) {
        boolean result = false;
        Class<?> classType;
        Method method;
        try {
            classType = InetAddress.class;
            method = VpnService.class.getMethod("callRemoveAddress", new Class[]{classType, int.class});
            result = (Boolean) method.invoke(context, ip, prefixLength);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            logger.error("callRemoveInetAddress failed " + e.toString());
        } catch (InvocationTargetException e) {
            logger.error("callRemoveInetAddress failed " + e.toString());
        } catch (NoSuchMethodException e) {
            logger.error("callRemoveInetAddress failed " + e.toString());
        }
        return result;
    }

    /**
     * Runtime counterpart of addLocalAddress: same address choice and host prefix, but applied
     * through reflection instead of the builder.
     */
    private void addAddress(boolean isIpv4, String hintIp) {
        String ip = chooseAddress(isIpv4, hintIp);
        if (ip != null) {
            addAddressByName(ip, prefixLength(isIpv4));
        }
    }

    /**
     * Uses the same address choice as addAddress, so it removes what addAddress or establishVpn
     * assigned.
     */
    private void removeAddress(boolean isIpv4, String hintIp) {
        String ip = chooseAddress(isIpv4, hintIp);
        if (ip != null) {
            removeAddressByName(ip, prefixLength(isIpv4));
        }
    }

    /**
     * Used while building; a null choice (IPv6 on API 19 and 20) adds nothing.
     */
    private void addLocalAddress(VpnService.Builder builder, boolean isIpv4, String hintIp) {
        String ip = chooseAddress(isIpv4, hintIp);
        if (ip != null) {
            addAddress(builder, ip, prefixLength(isIpv4));
        }
    }

    private void addRoutes(VpnService.Builder builder, boolean hasIpv4, boolean hasIpv6) {
        if (hasIpv4) {
            String[] routes = context.getResources().getStringArray(R.array.bypass_private_route);
            for (String route : routes) {
                String[] parts = route.split("/");
                if (parts.length == 2) {
                    String address = parts[0];
                    int prefix = Integer.parseInt(parts[1].trim());
                    addRoute(builder, address, prefix);
                }
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                addRoute(builder, "0.0.0.0", 1);
                addRoute(builder, "128.0.0.0", 1);
            } else {
                addRoute(builder, "0.0.0.0", 0);
            }
            addRoute(builder, "192.168.42.0", 23);
            addRoute(builder, "192.168.49.0", 24);
        }
        // The API check matches chooseAddress, so an IPv6 default route is added only where an
        // IPv6 tunnel address was also added.
        if (hasIpv6 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            addRoute(builder, "::", 0);
        }
    }

    private void notifyIpv6Enabled() {
        // Starts a service by action, restricted to the package Z7Shared reports.
        Intent intent = new Intent("com.pelvitec.asimov.adclear.NOTIFY_IPV6");
        intent.setPackage(Z7Shared.getPackageName());
        context.startService(intent);
    }

    private boolean hasIpv6() {
        return ProxyEngine.has_ipv6();
    }

    private boolean isIpv4Dns(String dnsServer) {
        // Counts as IPv4 when non-empty and free of colons, since textual IPv6 always contains
        // one; no other validation is done.
        return (dnsServer != null && dnsServer.length() != 0 && !dnsServer.contains(":"));
    }

    /**
     * The builder rejects invalid addresses with IllegalArgumentException, which is logged so
     * later servers are still added; the analytics event is sent only for accepted servers.
     */
    private void addDnsServer(VpnService.Builder builder, String address) {
        logger.info("addDnsServer:" + address);
        try {
            builder.addDnsServer(address);
            AnalyticsLogger.reportUserEventCRCS("dns", address);
        } catch (IllegalArgumentException e) {
            logger.error("Builder addDnsServer failed", e);
        }
    }

    /**
     * Same catch-and-log handling as addDnsServer, so one bad address or prefix does not stop the
     * build.
     */
    private void addAddress(VpnService.Builder builder, String address, int prefix) {
        logger.info("callAddAddress " + address + " len:" + prefix);
        try {
            builder.addAddress(address, prefix);
        } catch (IllegalArgumentException e) {
            logger.error("Builder callAddAddress failed", e);
        }
    }

    /**
     * Same catch-and-log handling as addAddress, so one bad route is skipped and the rest are
     * still added.
     */
    private void addRoute(VpnService.Builder builder, String address, int prefix) {
        logger.finetrace("addRoute " + address + " len:" + prefix);
        try {
            builder.addRoute(address, prefix);
        } catch (IllegalArgumentException e) {
            logger.error("Builder addRoute failed", e);
        }
    }

    /**
     * Below API 21 there is no per-app builder API, so this only collects the distinct
     * top-activity packages of running tasks and passes them to notifyOcEngineClear. From API 21,
     * in idle mode only the doze list is allowed. Otherwise the placeholder entry, the ad-block
     * apps when enabled and the packet-blocked apps are allowed, and they are reported to
     * analytics at most once per 24 hours.
     */
    @SuppressLint("NewApi")
    private void addAllowedApps(VpnService.Builder builder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for all tasks; the package list is deduplicated before it is
            // sent.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
            ArrayList<String> pkgNames = new ArrayList<>();
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (!pkgNames.contains(task.topActivity.getPackageName())) {
                    pkgNames.add(task.topActivity.getPackageName());
                }
            }
            notifyOcEngineClear(pkgNames);
        } else {
            HashSet<String> allowedApps = new HashSet<>();
            if (isDeviceIdleMode2()) {
                // In doze mode, add the allowed apps in doze mode.
                List<String> dozeApps = Arrays.asList(AdsBlockApps.getInstance().getVpnAllowedAppInDoze());
                for (String app : dozeApps) {
                    logger.debug("Adding allowed app in doze mode:" + app);
                    try {
                        builder.addAllowedApplication(app);
                        allowedApps.add(app);
                        logger.debug("[VPN]addAllowedApplication:" + app);
                    } catch (Exception e) {
                        logger.error("Adding allowed app in doze mode failed!", e);
                    }
                }
            } else {
                try {
                    // Restrict the VPN to the listed apps only
                    builder.addAllowedApplication("this.is.fake.app");
                } catch (Exception e) {
                    logger.error("failed to get add fake app to vpn builder: " + e.toString());
                }
                if (isAdBlockEnabled()) {
                    logger.debug("Adding adblock apps to vpn");
                    // Failures are caught per package, so one missing package does not stop the
                    // rest.
                    List<String> adBlockApps = AdsBlockApps.getInstance().loadAllowedApps();
                    for (String pkg : adBlockApps) {
                        try {
                            builder.addAllowedApplication(pkg);
                            logger.finetrace("add allowed ads blocked app " + pkg);
                            allowedApps.add(pkg);
                            logger.debug("[VPN]addAllowedApplication:" + pkg);
                        } catch (PackageManager.NameNotFoundException e) {
                            logger.error("Add " + pkg + " into the allowed list failed!!");
                        }
                    }
                    // The cast requires loadAllowedApps to return an ArrayList; the full loaded
                    // list is sent, including packages the builder rejected.
                    notifyOcEngineClear((ArrayList<String>) adBlockApps);
                }
                // Packet-blocked apps join the reported set even when the builder rejected them.
                List<String> vpnBlockedApps = addPacketBlockedApps(builder);
                for (String app : vpnBlockedApps) {
                    allowedApps.add(app);
                }
                long lastTime = ProxyPreferenceProvider.getInstance().getVpnAppAllowedRecordedTime();
                // 86400000 ms is 24 hours, and the stored time moves only when a report is sent.
                // Example: with the last report at T, a build at T + 23 h skips reporting, and one
                // at T + 25 h reports and stores the new time.
                if (System.currentTimeMillis() - lastTime >= 86400000L) {
                    for (String app : allowedApps) {
                        AnalyticsLogger.reportUserEventCRCS("vpn_app_allowed", app);
                    }
                    ProxyPreferenceProvider.getInstance().setVpnAppAllowedRecordedTime(System.currentTimeMillis());
                    logger.debug("Report VPN_APP_ALLOWED logs, count: " + allowedApps.size());
                } else {
                    logger.trace("Only report VPN_APP_ALLOWED once one day");
                }
            }
        }
    }

    /**
     * The service class is loaded by name, so an absent class, like any other failure here, only
     * produces a logged exception. The extras carry a clear flag and the package list.
     */
    private void notifyOcEngineClear(ArrayList<String> AdBlockApps) {
        try {
            Class<?> ocEngineService = Class.forName("com.pelvitec.asimov.ocengine.OCEngineService");
            Intent intent = new Intent(context, ocEngineService);
            intent.putExtra("CLEAR_ADS", true);
            intent.putStringArrayListExtra("adBlockAppPackages", AdBlockApps);
            context.startService(intent);
        } catch (Exception e) {
            logger.error("Could not remove ads", e);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private List<String> addPacketBlockedApps(VpnService.Builder builder) {
        logger.info("start addPktBlockedApps");
        List<String> pktBlockedIns = PacketBlocker.getInstance().getBlockedApps();

        if (null != pktBlockedIns) {
            for (String pkg : pktBlockedIns) {
                try {
                    builder.addAllowedApplication(pkg);
                    logger.debug("[VPN]addAllowedApplication:" + pkg);
                } catch (PackageManager.NameNotFoundException e) {
                    logger.error("Failed to add app to VPNBuilder: " + pkg, e);
                }
            }
        } else {
            pktBlockedIns = new ArrayList<>();
        }

        logger.finetrace("List of apps to enable blocking: " + Arrays.toString(pktBlockedIns.toArray()));

        // Runs on each build from API 21 outside idle mode, but only while the screen is on.
        if (Utils.isDeviceScreenOn(context)) {
            PacketBlocker.getInstance();
            PacketBlocker.setSnoozeEndTime();
        }

        return pktBlockedIns;
    }

    /**
     * True only on API 21 and 22; consulted after establish produced no descriptor.
     */
    private boolean isAndroid5RevokeIssue() {
        boolean isAndroid5IssueDetected = false;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            isAndroid5IssueDetected = true;
            logger.error("establish return null because android5 issue");
        }
        return isAndroid5IssueDetected;
    }

    /**
     * Collects DNS servers of the current network. From API 21 it walks all networks and keeps
     * connected ones whose type equals the active network's type; below that it reads the active
     * link properties through reflection. Any exception is logged, and the servers gathered so far
     * are kept. Duplicates are not removed.
     */
    public List<String> getSystemDnsServers() {
        // retrieve DNS servers
        List<String> dns = new ArrayList<>();
        logger.debug("getSystemDnsServers");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                NetworkInfo activeNetwork = ((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network[] networks = cm.getAllNetworks();
                for (Network network : networks) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(network);
                    if (null == networkInfo) {
                        logger.warn("networkInfo == null ");
                    } else if (networkInfo.isConnected() && (activeNetwork.getType() == networkInfo.getType())) {
                        LinkProperties linkP = cm.getLinkProperties(network);
                        logger.debug("networkInfo:" + networkInfo);
                        logger.debug("linkProperties:" + linkP);
                        for (InetAddress d : linkP.getDnsServers()) {
                            String dnsAddr = d.getHostAddress();
                            if (isDnsAddrValid(dnsAddr)) {
                                dns.add(dnsAddr);
                            }
                        }
                    } else {
                        // Disconnected networks and connected networks of another type both land
                        // here.
                        logger.error("Unsupported network type:" + networkInfo.getType());
                    }
                }
            } catch (Exception e) {
                logger.error("get dns servers failed!", e);
            }
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            LinkProperties linkP = null;
            try {
                // getActiveLinkProperties and getDnses are both called by reflection; any failure
                // leaves the list empty.
                linkP = (LinkProperties) cm.getClass().getMethod("getActiveLinkProperties").invoke(cm);
            } catch (Exception e) {
                logger.error("getActiveLinkProperties failed", e);
            }
            if (null != linkP) {
                try {
                    Method getDns = linkP.getClass().getMethod("getDnses");
                    Collection<InetAddress> dnses = (Collection<InetAddress>) getDns.invoke(linkP);
                    logger.debug("get activeLink:" + linkP);
                    for (InetAddress dns_addr : dnses) {
                        String temp = dns_addr.getHostAddress();
                        logger.debug("get dns server list:" + temp);
                        if (isDnsAddrValid(temp)) {
                            dns.add(temp);
                        }
                    }
                } catch (Exception e) {
                    logger.error("get dns servers failed!", e);
                }
            }
        }

        // Falls back to the net.dns1 and net.dns2 system properties only when nothing was found,
        // adding each one that is non-empty.
        if (dns.isEmpty()) {
            String dns1 = getDns1Property();
            String dns2 = getDns2Property();
            if (isDnsAddrValid(dns1)) {
                dns.add(dns1);
            }
            if (isDnsAddrValid(dns2)) {
                dns.add(dns2);
            }
        }
        return dns;
    }

    /**
     * Reads up to two user-set servers from preferences, in order, skipping null or empty values;
     * an empty result makes addDnsServers use the system servers.
     */
    public List<String> getUserDnsServers() {
        List<String> dns = new ArrayList<>();
        logger.debug("getUserDnsServers");
        String d;
        d = ProxyPreferenceProvider.getInstance().getUserDnsServer1();
        if (isDnsAddrValid(d)) {
            dns.add(d);
        }
        d = ProxyPreferenceProvider.getInstance().getUserDnsServer2();
        if (isDnsAddrValid(d)) {
            dns.add(d);
        }
        return dns;
    }

}
