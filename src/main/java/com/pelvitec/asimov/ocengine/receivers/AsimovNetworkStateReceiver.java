/*
 * Turns connectivity broadcasts into calls on OCEngine. onReceive takes the network info from the
 * intent, or the active network when the intent has none, and drops types TelephonyStateMonitor
 * does not support. resolveInterfaceType then maps type and subtype to a NetworkInterfaceType and,
 * on the way, refreshes per-radio details: updateMobileState reports operator codes and the up
 * interface list, updateWifiState reports SSID and authentication, and the WiMAX branch reports
 * the stored WiMAX name. The last reported values sit in static fields shared by every instance,
 * so each report goes out only when something differs from them. newInterfaceResolved is per
 * instance and is reset and possibly set inside resolveInterfaceType before onReceive reads it.
 */
package com.pelvitec.asimov.ocengine.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.asimov.ocengine.TelephonyStateMonitor;
import com.pelvitec.util.Logger;
import com.pelvitec.util.NetworkInterfaceUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

/**
 * Receives Android connectivity state changes and reports them to OCEngine
 *
 */
public class AsimovNetworkStateReceiver extends BroadcastReceiver {
    private static final Logger LOG = Logger.getLogger(AsimovNetworkStateReceiver.class);

    /**
     * Last connection flag, roaming flag and interface type sent to
     * OCEngine.connectionStateChanged; onReceive compares new values against these to decide
     * whether to report.
     */
    private static boolean connected = false;
    private static boolean roaming = false;
    private static AsimovNetworkStateReceiver.NetworkInterfaceType ifType = AsimovNetworkStateReceiver.NetworkInterfaceType.IF_UNKNOWN;
    /**
     * Up interface names last sent through connectionStateMobile; null until a mobile resolution
     * has produced a list.
     */
    private static LinkedList<String> upInterfaces = null;
    private static String wimaxInterface = null;
    /**
     * OS name of the WiFi interface, set once by resolveWifiInterface; while it stays null
     * onReceive retries the lookup on each broadcast.
     */
    private static String wifiInterface = null;
    /**
     * -1 marks an unknown value; mcc and mnc are parsed from the operator string in
     * updateMobileState.
     */
    private static int mcc = -1;
    private static int mnc = -1;
    private static int cid = -1;
    /**
     * These defaults equal what updateWifiState uses when it finds no current configuration, so no
     * WiFi report is sent until a different SSID or auth type appears.
     */
    private static String ssid = "unknown";
    private static String authType = "OPEN";
    /**
     * Last of type 0 or 1 seen with a reportable change; -1 before the first one.
     */
    private int lastNetworkType = -1;
    /**
     * True when the mobile up interface list changed during the current resolveInterfaceType call;
     * it is forwarded to OCEngine so a new interface is reported even if type and roaming did not
     * change.
     */
    private boolean newInterfaceResolved = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // elapsedRealtime is milliseconds since boot; it is split into whole seconds plus the
        // remainder in nanoseconds, e.g. 12345 ms gives seconds 12 and nanos 345000000.
        long timeInMillis = SystemClock.elapsedRealtime();
        int seconds = (int) (timeInMillis / 1000);
        int nanos = (((int) (timeInMillis % 1000))) * 1000 * 1000;

        NetworkInfo networkInfo = null;
        if (intent != null) {
            // This is the network the broadcast is about, which need not be the active network
            // read below.
            networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        }

        // The active network is used as a fallback when the broadcast carries no NetworkInfo
        NetworkInfo activeNetworkInfo;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetworkInfo = cm.getActiveNetworkInfo();

        if (Logger.isDebug()) {
            Bundle extras = null;
            String extraInfo = null;
            String reason = null;
            NetworkInfo otherNetworkInfo = null;
            if (intent != null) {
                extras = intent.getExtras();
                reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
                otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
                extraInfo = intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
            }
            LOG.debug("Network State Changed: " + intent + ", extras: " +
                    (extras == null ? "" : extras.keySet()) +
                    ", reason=" + reason + ", extraInfo=" + extraInfo +
                    ", networkInfo={" + networkInfo + "}" +
                    ", otherNetwork={" + otherNetworkInfo + "}" + ", activeNetwork={" + activeNetworkInfo + "}");
        }

        // Resolution only succeeds while WiFi is connected with an address, so a failed lookup is
        // simply retried on a later broadcast.
        if (wifiInterface == null) {
            resolveWifiInterface(context);
        }

        // Any exception in the processing below is logged and the broadcast is dropped; a null
        // intent, for instance, fails at getBooleanExtra and ends here.
        try {
            // On Lollipop a missing EXTRA_NO_CONNECTIVITY is treated as "no connectivity"
            boolean extraNoConnectivity = intent
                    .getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP);

            // A non-connected network with extraNoConnectivity false means some other network is
            // still up; that case is only logged here, and the second test in the event condition
            // below filters it out.
            if (networkInfo == null || (!networkInfo.isConnectedOrConnecting() && !extraNoConnectivity)) {
                if (Logger.isDebug()) {
                    LOG.debug("networkInfo is NULL(" + (networkInfo == null) + ") or other connection is available on network disconnect, extraNoConnectivity=" + extraNoConnectivity);
                }
                // fall back to the active network when the intent has no network info
                if (networkInfo == null) {
                    networkInfo = activeNetworkInfo;
                }
            }

            if (networkInfo != null) {
                int type = networkInfo.getType();
                // Unsupported types return before any stored state is touched.
                if (!TelephonyStateMonitor.isNetworkTypeSupported(type)) {
                    if (Logger.isDebug()) {
                        LOG.debug("Unsupported network type " + type + ":" + networkInfo.getTypeName());
                    }
                    return;
                }
                int subtype = networkInfo.getSubtype();
                boolean isConnected = networkInfo.isConnected();
                boolean isRoaming = networkInfo.isRoaming();
                // Besides mapping the type, this resets newInterfaceResolved and may send the
                // mobile, WiFi or WiMAX detail report before the connection report below.
                NetworkInterfaceType ifType = resolveInterfaceType(context, isConnected, type, subtype);

                // Trigger event only if network info are valid or connection is gone
                if (networkInfo.isConnected() && ifType != NetworkInterfaceType.IF_UNKNOWN
                        || !networkInfo.isConnected() && extraNoConnectivity) {
                    // Report only when connection, type or roaming differs from the last report,
                    // or the mobile interface list changed; staying on LTE with the same
                    // interfaces sends nothing.
                    if (isConnected != connected || this.ifType != ifType || roaming != isRoaming || newInterfaceResolved) {
                        boolean isStateChanged = !(isConnected == connected && this.ifType == ifType && roaming == isRoaming);

                        if (type == 0 || type == 1) {
                            if (lastNetworkType != -1 && lastNetworkType != type) {
                                // Interface change
                            }
                            // Types 0 and 1 are TYPE_MOBILE and TYPE_WIFI; other types do not
                            // update lastNetworkType.
                            lastNetworkType = type;
                        }

                        // Stored before reporting so the next broadcast is compared against what
                        // is being sent now.
                        this.ifType = ifType;
                        roaming = isRoaming;
                        connected = isConnected;

                        if (Logger.isInfo()) {
                            LOG.info("Connectivity state = '" + isConnected + "', if_type = '" + ifType.getState() + "', roaming = '" + isRoaming + "', isNewIfcResolved = '" + newInterfaceResolved + "' at " + seconds + "." + nanos);
                        }

                        // The ordinal is sent, not getNumber(); each number in the enum equals its
                        // position, so reordering the constants changes the codes OCEngine
                        // receives.
                        OCEngine.connectionStateChanged(seconds, nanos,
                                isConnected, ifType.ordinal(), isRoaming, newInterfaceResolved);
                    }

                    if (!isConnected && Logger.isDebug()) {
                        LOG.debug("No connectivity!");
                    }
                } else {
                    // Reached for a connected network whose type resolved to IF_UNKNOWN, or a
                    // disconnect while another network remains.
                    if (Logger.isDebug()) {
                        LOG.debug("Ignored disconnection intent or unknown interface type ("+type+", "+subtype+"):" + ifType);
                    }
                }

            } else {
                if (Logger.isDebug()) {
                    LOG.debug("NetworkInfo is null, ignoring..");
                }
            }
        } catch (Exception e) {
            if (Logger.isWarn()) {
                LOG.warn("Failed to process connectivity action", e);
            }
        }
    }

    /**
     * Resolve WiFi physical interface
     */
    private void resolveWifiInterface(Context context) {
        // Finds the WiFi interface name by turning WifiInfo's IPv4 address into an InetAddress and
        // asking NetworkInterface which interface owns it; failures are only logged and leave
        // wifiInterface unchanged.
        try {
            // Resolve wifi network interface type and name
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // make sure we actually have a wifi network up
            if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                // When the active network is not WiFi, any connected WiFi entry among all networks
                // is used instead.
                for (NetworkInfo netInfo : cm.getAllNetworkInfo()) {
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnected()) {
                        networkInfo = netInfo;
                        break;
                    }
                }
            }
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wManager =
                        (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                WifiInfo wInfo = wManager.getConnectionInfo();
                // An address of 0 means WiFi has no IP yet, so there is nothing to match.
                if (wInfo != null && wInfo.getIpAddress() != 0) {
                    int ipAddress = wInfo.getIpAddress();
                    byte[] addr = new byte[4];
                    addr[3] = (byte) ((ipAddress >> 24) & 0xFF);
                    addr[2] = (byte) ((ipAddress >> 16) & 0xFF);
                    addr[1] = (byte) ((ipAddress >> 8) & 0xFF);
                    addr[0] = (byte) (ipAddress & 0xFF);
                    InetAddress inetAddress = InetAddress.getByAddress(addr);
                    NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
                    if (networkInterface != null) {
                        wifiInterface = networkInterface.getName();
                        if (Logger.isDebug()) {
                            LOG.debug("Resolved WiFi physical network interface to " + wifiInterface);
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (Logger.isWarn()) {
                LOG.warn("Failed to resolve WiFi physical network interface", e);
            }
        }
    }


    /**
     * Returns every up, non-loopback interface, not only the mobile one, when the active network
     * is mobile; returns null when it is not mobile or no interfaces can be enumerated, and after
     * an exception it returns whatever was collected so far.
     */
    private LinkedList<String> resolveMobileInterfaces(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        LinkedList<String> interfaceNames = null;
        try {
            // Resolve mobile network interface type and name
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                if (networkInterfaces != null) {
                    interfaceNames = new LinkedList<String>();
                    while (networkInterfaces.hasMoreElements()) {
                        NetworkInterface networkInterface = networkInterfaces.nextElement();
                        // Above SDK 8 the NetworkInterface methods are used; older releases check
                        // by name through NetworkInterfaceUtils.
                        if ((Build.VERSION.SDK_INT > 8 ? (!networkInterface.isLoopback() && networkInterface.isUp()) :
                                (!NetworkInterfaceUtils.isLoopback(networkInterface.getName()) && NetworkInterfaceUtils.isUp(networkInterface.getName())))) {
                            // push adds at the head, so the list is in reverse enumeration order
                            // and getFirst is the name just added.
                            interfaceNames.push(networkInterface.getName());

                            if (Logger.isDebug()) {
                                LOG.debug("Resolved mobile physical network interface to " + interfaceNames.getFirst());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (Logger.isWarn()) {
                LOG.warn("Failed to resolve mobile physical network interface", e);
            }
        }

        return interfaceNames;
    }

    /**
     * Maps a ConnectivityManager type to a NetworkInterfaceType; any type not handled below yields
     * IF_UNKNOWN, which onReceive ignores while connected.
     */
    private NetworkInterfaceType resolveInterfaceType(Context context, boolean connected,
                                                      int type, int subtype) {
        NetworkInterfaceType ifc = NetworkInterfaceType.IF_UNKNOWN;
        // Cleared first so only a mobile update during this call can set it.
        newInterfaceResolved = false;

        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
                ifc = getMobileInterfaceType(context, subtype);
                if (Logger.isDebug()) {
                    LOG.debug("Mobile network " + (connected ? "is available" : "disconnected"));
                }
                updateMobileState(context);
                break;
            case ConnectivityManager.TYPE_WIFI:
                ifc = NetworkInterfaceType.IF_WIFI;
                if (Logger.isDebug()) {
                    LOG.debug("WiFi network " + (connected ? "is available" : "disconnected"));
                }
                updateWifiState(context);
                break;
            // Ethernet sends no detail report, only the connection report from onReceive.
            case ConnectivityManager.TYPE_ETHERNET:
                ifc = NetworkInterfaceType.IF_ETHERNET;
                if (Logger.isDebug()) {
                    LOG.debug("ETHERNET network " + (connected ? "is available" : "disconnected"));
                }
                break;
            case ConnectivityManager.TYPE_WIMAX:
                ifc = NetworkInterfaceType.IF_WIMAX;
                if (Logger.isDebug()) {
                    LOG.debug("WIMAX network " + (connected ? "is available" : "disconnected"));
                }

                OCEngine.connectionStateWimax(wimaxInterface);
                break;
            default:
                if (Logger.isDebug()) {
                    LOG.debug("Unknown data connection type ("+type+", "+subtype+")");
                }
                break;
        }
        return ifc;
    }

    /**
     * A subtype of 0 means the NetworkInfo gave no radio type, so TelephonyManager is asked; if
     * that is also 0 the result is MOBILE_NETWORK_UNKNOWN, and codes not listed here stay
     * IF_MOBILE.
     */
    private NetworkInterfaceType getMobileInterfaceType(Context context, int type) {
        NetworkInterfaceType ifc = NetworkInterfaceType.IF_MOBILE;
        switch (type == 0 ? ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType() : type) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                ifc = NetworkInterfaceType.MOBILE_NETWORK_1xRTT;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                ifc = NetworkInterfaceType.MOBILE_NETWORK_CDMA;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                ifc = AsimovNetworkStateReceiver.NetworkInterfaceType.MOBILE_NETWORK_EDGE;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                ifc = AsimovNetworkStateReceiver.NetworkInterfaceType.MOBILE_NETWORK_EVDO_0;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                ifc = AsimovNetworkStateReceiver.NetworkInterfaceType.MOBILE_NETWORK_EVDO_A;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                ifc = AsimovNetworkStateReceiver.NetworkInterfaceType.MOBILE_NETWORK_GPRS;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                ifc = AsimovNetworkStateReceiver.NetworkInterfaceType.MOBILE_NETWORK_HSDPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                ifc = AsimovNetworkStateReceiver.NetworkInterfaceType.MOBILE_NETWORK_HSPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                ifc = AsimovNetworkStateReceiver.NetworkInterfaceType.MOBILE_NETWORK_HSUPA;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                ifc = AsimovNetworkStateReceiver.NetworkInterfaceType.MOBILE_NETWORK_UMTS;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                ifc = AsimovNetworkStateReceiver.NetworkInterfaceType.MOBILE_NETWORK_LTE;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                ifc = AsimovNetworkStateReceiver.NetworkInterfaceType.MOBILE_NETWORK_EHRPD;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                ifc = AsimovNetworkStateReceiver.NetworkInterfaceType.MOBILE_NETWORK_EVDO_B;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                ifc = AsimovNetworkStateReceiver.NetworkInterfaceType.MOBILE_NETWORK_HSPAP;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                ifc = AsimovNetworkStateReceiver.NetworkInterfaceType.MOBILE_NETWORK_IDEN;
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                ifc = NetworkInterfaceType.MOBILE_NETWORK_UNKNOWN;
                break;
        }
        return ifc;
    }

    /**
     * Takes SSID and auth type from the first configured network whose status is 0
     * (WifiConfiguration.Status.CURRENT), falls back to "unknown"/"OPEN", and reports only on
     * change; wifiInterface is sent as it stands and may still be null.
     */
    private void updateWifiState(Context context) {
        WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        String newSsid;
        String newAuthType;

        List<WifiConfiguration> configuredNetworks = wManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            WifiConfiguration wConfiguration = null;
            for (WifiConfiguration wc : configuredNetworks) {
                // the first configuration with status 0 is taken as the current network
                if (wc.status == 0) {
                    wConfiguration = wc;
                    break;
                }
            }

            if (wConfiguration != null) {
                newSsid = wConfiguration.SSID;
                newAuthType = getAuthType(wConfiguration);
            } else {
                newSsid = "unknown";
                newAuthType = "OPEN";
            }
        } else {
            newSsid = "unknown";
            newAuthType = "OPEN";
        }

        if (!ssid.equals(newSsid) || !authType.equals(newAuthType)) {
            ssid = newSsid;
            authType = newAuthType;
            if (Logger.isDebug()) {
                LOG.debug("Ssid = " + newSsid + ", auth = '" + newAuthType + "'");
            }

            OCEngine.connectionStateWifi(wifiInterface, newSsid, newAuthType);
        }
    }


    /**
     * Checks run in order, so a configuration that allows WPA_PSK is "WPA" even if EAP is also
     * allowed; with neither, a first WEP key makes it "WEP", otherwise "OPEN".
     */
    private static String getAuthType(WifiConfiguration wInfo) {
        String authType;
        if (wInfo.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            authType = "WPA";
        } else if (wInfo.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || wInfo.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            authType = "EAP";
        } else {
            authType = wInfo.wepKeys[0] != null ? "WEP" : "OPEN";
        }
        return authType;
    }

    private void updateMobileState(Context context) {
        TelephonyManager manager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        //parse mobile network's mcc and mnc
        String networkOperator = manager.getNetworkOperator();
        int newMcc = -1;
        int newMnc = -1;
        int newLac = -1;
        // The operator string is a 3-digit MCC followed by the MNC, e.g. "310260" gives mcc 310
        // and mnc 260; a non-numeric string throws NumberFormatException, which onReceive catches,
        // dropping the whole broadcast.
        if (networkOperator != null && networkOperator.length() >= 5) {
            String sMcc = networkOperator.substring(0, 3);
            String sMnc = networkOperator.substring(3);
            newMcc = Integer.parseInt(sMcc);
            newMnc = Integer.parseInt(sMnc);
        }

        LinkedList<String> newInterfaces = resolveMobileInterfaces(context);

        // Catches a list appearing, disappearing or differing; LinkedList.equals compares elements
        // in order, so [rmnet0] against [rmnet0] counts as unchanged.
        if (upInterfaces == null && newInterfaces != null || upInterfaces != null && !upInterfaces.equals(newInterfaces)) {
            // new interface(s)
            newInterfaceResolved = true;
            upInterfaces = newInterfaces;
            if (Logger.isDebug()) {
                LOG.debug(String.format("New up-interface list resolved (size=%s)", (upInterfaces != null ? upInterfaces.size() : "empty")));
            }
        }
        // Sends the mobile report when the interface list or any of the codes changed since the
        // last report.
        if (newInterfaceResolved || newMcc != mcc || newMnc != mnc || newLac != cid) {
            mcc = newMcc;
            mnc = newMnc;
            cid = newLac;
            if (Logger.isDebug()) {
                LOG.debug("Mcc = " + mcc + ", mnc = " + mnc + ", cid = " + cid);
            }

            // OCEngine takes an array plus its length; with no list it gets null and 0.
            String[] interfaceNames = null;
            int interfaceNamesLen = 0;
            if(upInterfaces != null) {
                interfaceNamesLen = upInterfaces.size();
                interfaceNames = new String[interfaceNamesLen];
                int i=0;
                for(String ifName: upInterfaces) {
                    interfaceNames[i++] = ifName;
                }
            }
            OCEngine.connectionStateMobile(interfaceNames, interfaceNamesLen, mcc, mnc, cid);
        }
    }

    /**
     * Each constant carries a byte equal to its own position and a lowercase label used in logging
     * here.
     */
    static public enum NetworkInterfaceType {
        IF_UNKNOWN(Byte.valueOf("0"), "unknown"),
        IF_MOBILE(Byte.valueOf("1"), "mobile"),
        IF_WIFI(Byte.valueOf("2"), "wifi"),
        IF_SMS(Byte.valueOf("3"), "sms"),
        MOBILE_NETWORK_UNKNOWN(Byte.valueOf("4"), "mobile_unknown"),
        MOBILE_NETWORK_GPRS(Byte.valueOf("5"), "gprs"),
        MOBILE_NETWORK_EDGE(Byte.valueOf("6"), "edge"),
        MOBILE_NETWORK_UMTS(Byte.valueOf("7"), "umts"),
        MOBILE_NETWORK_HSDPA(Byte.valueOf("8"), "hsdpa"),
        MOBILE_NETWORK_HSUPA(Byte.valueOf("9"), "hsupa"),
        MOBILE_NETWORK_HSPA(Byte.valueOf("10"), "hspa"),
        MOBILE_NETWORK_CDMA(Byte.valueOf("11"), "cdma"),
        MOBILE_NETWORK_EVDO_0(Byte.valueOf("12"), "evdo_0"),
        MOBILE_NETWORK_EVDO_A(Byte.valueOf("13"), "evdo_a"),
        MOBILE_NETWORK_EVDO_B(Byte.valueOf("14"), "evdo_b"),
        MOBILE_NETWORK_1xRTT(Byte.valueOf("15"), "1xrtt"),
        IF_WIMAX(Byte.valueOf("16"), "wimax"),
        MOBILE_NETWORK_LTE(Byte.valueOf("17"), "lte"),
        MOBILE_NETWORK_EHRPD(Byte.valueOf("18"), "ehrpd"),
        MOBILE_NETWORK_HSPAP(Byte.valueOf("19"), "hspap"),
        MOBILE_NETWORK_IDEN(Byte.valueOf("20"), "iden"),
        IF_BLUETOOTH(Byte.valueOf("21"), "bluetooth"),
        IF_DUMMY(Byte.valueOf("22"), "dummy"),
        IF_ETHERNET(Byte.valueOf("23"), "ethernet"),
        IF_MOBILE_DUN(Byte.valueOf("24"), "mobile_dun"),
        IF_MOBILE_HIPRI(Byte.valueOf("25"), "mobile_hirpi"),
        IF_MOBILE_MMS(Byte.valueOf("26"), "mobile_mms"),
        IF_MOBILE_SUPL(Byte.valueOf("27"), "mobile_supl");

        private final byte number;
        private final String state;

        private NetworkInterfaceType(byte number, String state) {
            this.number = number;
            this.state = state;

        }

        public byte getNumber() {
            return this.number;
        }

        public String getState() {
            return this.state;
        }
    }
}
