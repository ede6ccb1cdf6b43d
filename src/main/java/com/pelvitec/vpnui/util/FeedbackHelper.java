/*
 * Assembles files for bug reports inside the app's private files directory: a zipped crcs folder,
 * a zipped connection diagnostics text, a text list of app manifests and a zipped engine database.
 * Each public add method first deletes its previous output so a report never carries a stale copy,
 * then returns the File it built. The dumpsys path creates a fresh directory and writes
 * conn_issue.txt through writeDumpsysReport. That method calls writeBasicInfo and then
 * writeSection once per shell command, and the directory is then zipped. Write errors are logged
 * and swallowed, so callers get the File even when its content is partial or missing.
 */
package com.pelvitec.vpnui.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Constants;
import com.pelvitec.util.Logger;
import com.pelvitec.util.ManifestAnalyzer;
import com.pelvitec.util.R;
import com.pelvitec.util.Shell;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Builds bug report attachments: connection issue data, app list,
 * database and crcs archives.
 */
public class FeedbackHelper {
    private static final Logger logger = Logger.getLogger(FeedbackHelper.class);
    public final static String ATTACHMENT_DATABASE_FOLDER = "databases";
    public final static String ATTACHMENT_ZIP_FILE_BUGREPORT = "bugreport.zip";
    public final static String ATTACHMENT_USER_DATABASE = "user_db.zip";

    /**
     * Zips openchannel/crcs under the files directory into crcs.zip there; the old zip is removed
     * first so zipFile writes to a fresh target.
     */
    public static File addCRCSAttachment(Context context) {
        String sourceFile = context.getFilesDir() + File.separator + "openchannel/crcs";
        File targetZip = new File(context.getFilesDir() + File.separator + "crcs.zip");
        if (targetZip.exists()) {
            targetZip.delete();
        }
        ZipFileHelper.zipFile(sourceFile, targetZip.getAbsolutePath(), false);
        return targetZip;

    }
    /**
     * Rebuilds the dumpsys working directory from scratch so files from an earlier report are not
     * zipped again, writes the connection report into it, then zips the whole directory into
     * dumpsys.zip.
     */
    public static File addDumpsysAttachment(Context context) {
        File dumpsys = new File(context.getFilesDir() + File.separator + "dumpsys");
        // deleteRecursively removes the directory and everything in it; mkdir then recreates it
        // empty for this report.
        deleteRecursively(dumpsys);
        dumpsys.mkdir();
        File conn_issue_file = new File(dumpsys, "conn_issue.txt");
       writeDumpsysReport(conn_issue_file, context, Z7Shared.getVersionName());
        File targetZip = new File(context.getFilesDir(), "dumpsys.zip");
        if (targetZip.exists()) {
            targetZip.delete();
        }
        ZipFileHelper.zipFile(dumpsys.getAbsolutePath(), targetZip.getAbsolutePath(), false);
        return targetZip;
    }

    /**
     * Writes one manifest text block per app, in list order, to app_list.txt; an empty list yields
     * an empty file. The writer opens with append false, so old content would be replaced even
     * without the delete step.
     */
    public static File addAppListAttachment(Context context, List<AppViewModel> adBlockedAppList) {
        File targetFile = new File(context.getFilesDir(), "app_list.txt");
        if (targetFile.exists()) {
            targetFile.delete();
        }
        targetFile = new File(context.getFilesDir(), "app_list.txt");
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(targetFile, false));
            for (AppViewModel app : adBlockedAppList) {
                writer.println(ManifestAnalyzer.getManifestText(app.getPackageName()));
            }
            writer.flush();
        } catch (IOException e) {
            if(Logger.isError()) logger.error("Can't create connection state data", e);
        } catch (Exception e) {
            logger.error("Cant add adblocked apps", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
        return targetFile;
    }


    /**
     * Depth-first: children are deleted before their directory, because File.delete only removes
     * empty directories. On a plain file it just deletes that file.
     */
    private static void deleteRecursively(File curr) {
        if (curr.isDirectory()) {
            for (File c : curr.listFiles()) {
                deleteRecursively(c);
            }
        }
        curr.delete();
    }

    /**
     * Writes the basic info block, then the output of each diagnostic command in a fixed order,
     * each under a bracketed title. A command whose result is null still leaves its title, because
     * writeSection skips only the data.
     */
    private static void writeDumpsysReport(File toFile, Context context,  String appVersion) {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(toFile));
            writeBasicInfo(context, writer, appVersion);
            // Routing tables for all tables, addresses, IPv6 routes and policy rules come first,
            // then interface, socket, property and system service dumps, ending with the raw
            // kernel TCP socket tables.
            writeSection("[ip route info]", Shell.execWithCompleteResult(Arrays.asList("ip", "route", "list", "table", "all")), writer);
            writeSection("[ip addr info]", Shell.execWithCompleteResult(Arrays.asList("ip", "addr")), writer);
            writeSection("[ipv6 route info]", Shell.execWithCompleteResult(Arrays.asList("ip", "-6", "route", "list", "table", "all")), writer);
            writeSection("[ipv4 rule info]", Shell.execWithCompleteResult(Arrays.asList("ip", "rule")), writer);
            writeSection("[ipv6 rule info]", Shell.execWithCompleteResult(Arrays.asList("ip", "-6", "rule")), writer);
            writeSection("[netcfg info]", Shell.execWithCompleteResult(Arrays.asList("netcfg")), writer);
            writeSection("[netstat info]", Shell.execWithCompleteResult(Arrays.asList("netstat")), writer);
            writeSection("[ip route cache info]", Shell.execWithCompleteResult(Arrays.asList("ip", "route", "show", "cache")), writer);
            writeSection("[getprop info]", Shell.execWithCompleteResult(Arrays.asList("getprop")), writer);
            writeSection("[dumpsys connectivity info]", Shell.execWithCompleteResult(Arrays.asList("dumpsys", "connectivity")), writer);
            writeSection("[dumpsys network_management info]", Shell.execWithCompleteResult(Arrays.asList("dumpsys", "network_management")), writer);
            writeSection("[tcp info]", Shell.execWithCompleteResult(Arrays.asList("cat", "/proc/net/tcp")), writer);
            writeSection("[tcp6 info]", Shell.execWithCompleteResult(Arrays.asList("cat", "/proc/net/tcp6")), writer);
        } catch (IOException e) {
            if (Logger.isError())
                logger.error("Can't create connection state data", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    private static void writeBasicInfo(Context context, PrintWriter printWriter, String appVersion) {
        printWriter.println("[Basic info]");

        // The same formatter prints the current time twice: first in the device's default zone,
        // then after switching it to GMT, so the lines show local and UTC time. Setting the zone
        // before the first format would print UTC twice.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        printWriter.println("Date time (local): " + sdf.format(new Date()));
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        printWriter.println("Date time (utc): " + sdf.format(new Date()));

        printWriter.println("Issue id: " + com.pelvitec.util.Utils.getEncodeDeviceID(context));
        printWriter.println("App version: " + appVersion);
        printWriter.println("Android OS: " + Build.VERSION.RELEASE);
        printWriter.println("Android SDK NUMBER: " + Build.VERSION.SDK_INT);
        printWriter.println("VPN enabled: " + Utils.isVPNEnabled());
        // When VPN is enabled the reason is fixed to none; otherwise the stored reason code is
        // turned into text by Constants.
        if (Utils.isVPNEnabled())
            printWriter.println("VPN disabled reason: none");
        else
            printWriter.println("VPN disabled reason: " + Constants.getVpnDisabledReasonString(context, Utils.getVPNDisabledReason()));

        // Both DNS lines share one try, so a failure reading net.dns1 also skips net.dns2; the
        // blank line after always prints.
        try {
            printWriter.println("DNS1: " + ServiceAPIManager.getInstance().getSystemProp("net.dns1"));
            printWriter.println("DNS2: " + ServiceAPIManager.getInstance().getSystemProp("net.dns2"));
        } catch (Exception e) {
            if(Logger.isError()) logger.error("Can't getSystemProp", e);
        }
        printWriter.println();

        // Wi-Fi DHCP info and the active network are printed through their toString, so a missing
        // active network prints as null. A failure here is logged and the report goes on.
        try {
            WifiManager wifiManager = (WifiManager) Z7Shared.context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

            ConnectivityManager connectivityManager = (ConnectivityManager) Z7Shared.context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            printWriter.println("DHCP INFO:" + dhcpInfo);
            printWriter.println("Activity network info:" + activeNetwork);
        } catch (Exception e) {
            logger.error("Can't get connectivity info", e);
        }

        // getAllNetworks needs API 21. For each network its info and link properties are printed;
        // link properties may be null, in which case the header shows null as the interface name.
        if (Build.VERSION.SDK_INT >= 21) {
            ConnectivityManager connectivityManager = (ConnectivityManager) Z7Shared.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                printWriter.println("Network info:" + networkInfo);
                printWriter
                        .println(String.format("LinkProperties for network(%s):%s", linkProperties != null ? linkProperties.getInterfaceName() : null, linkProperties));
                printWriter.println();
            }
        }

        // The test host comes from a string resource; the detectConnection result is printed as
        // is, and if it fails only the header lines remain.
        String testHost = context.getString(R.string.conn_issue_test_host);
        printWriter.println("[Active Detect info]");
        printWriter.println("Test host: " + testHost);

        try {
            printWriter.println(ServiceAPIManager.getInstance().detectConnection(testHost));
        } catch (Exception e) {
            if(Logger.isError()) logger.error("Can't detectConnection", e);
        }

        printWriter.println();
    }

    /**
     * Prints the title always and the data only when non-null, so every command leaves its header
     * in the report.
     */
    private static void writeSection(String title, String data, PrintWriter printWriter) {
        printWriter.println(title);
        if (data != null) {
            printWriter.println(data);
        }
    }


    /*
        Adds the engine database as a zip to bug reports.
     */
    public static File addDatabaseAttachment(Context context) {
        // Zips the EnginePreference.db file from the app's database path into user_db.zip,
        // replacing any earlier archive.
        File targetZip = new File(context.getFilesDir(), ATTACHMENT_USER_DATABASE);
        if (targetZip.exists()) {
            targetZip.delete();
        }
        ZipFileHelper.zipFile(context.getDatabasePath("EnginePreference.db").getAbsolutePath(), targetZip.getAbsolutePath(), true);
        logger.debug("Adding database instabug attachment");
        return targetZip;
    }

}
