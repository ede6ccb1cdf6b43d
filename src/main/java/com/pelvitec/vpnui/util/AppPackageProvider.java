/*
 * Reads and writes per-app packet-blocking flags and block-history counts through the engine's
 * content provider, using the ContentResolver of the shared Z7Shared.context. A numeric block type
 * is turned into a flag column name by getBlockColumn; the setters update the pktblock URI, and
 * the readers query the pktblock, app and block_history URIs. Block history is keyed by UID, so
 * the history readers convert between package names and UIDs through the app URI. Every query
 * closes its cursor in finally. Failures are logged and not rethrown, so callers get a default
 * value (0, false, -1, "" or an empty or partial list).
 */
package com.pelvitec.vpnui.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvitec.asimov.ocengine.EngineContentProvider;
import com.pelvitec.asimov.ocengine.common.BlockedApp;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.conf.AppPackageBase;
import com.pelvitec.conf.BlockHistoryBase;
import com.pelvitec.conf.PacketBlockConstants;
import com.pelvitec.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class AppPackageProvider extends AppPackageBase implements PacketBlockConstants {
    /**
     * volatile is what makes the double-checked locking in getInstance work: a thread that sees a
     * non-null reference also sees a fully constructed object.
     */
    private static volatile AppPackageProvider instance = null;
    private static final Logger log = Logger.getLogger(com.pelvitec.proxy.AppPackageProvider.class);


    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private AppPackageProvider() {

    }

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that both passed the first check from each creating an instance.
     */
    public static AppPackageProvider getInstance(){
        if(instance == null) {
            synchronized (AppPackageProvider.class) {
                if(instance == null) {
                    instance = new AppPackageProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Rows here hold the per-app block flags, matched by the name column. The setters, status
     * readers and getBlockedApps(int) use this URI.
     */
    public static final Uri CONTENT_APP_PKTBLOCK = Uri
            .parse("content://com.pelvitec.asimov.ocengine.engineContentProvider/pktblock");

    public static final Uri CONTENT_APP_BLOCK_HISTORY = Uri
            .parse("content://com.pelvitec.asimov.ocengine.engineContentProvider/block_history");

    /**
     * Per-app daily block counts with app_name, block_type, count and a day-based timestamp.
     * getBlockCount and the ranged getBlockedApps query it.
     */
    public static final Uri CONTENT_URI_BLOCK_HISTORY_DAILY_PER_APP = Uri
            .parse("content://com.pelvitec.asimov.ocengine.engineContentProvider/block_history/daily_per_app");

    public static final Uri CONTENT_APP_PACKAGE = Uri
            .parse("content://com.pelvitec.asimov.ocengine.engineContentProvider/app");



    /**
     * Maps block type to flag column: 0 is wifi firewall, 1 is mobile firewall, 2 snooze, 4 ipv6
     * and 5 notify. Any other value, such as 3, returns "unknown", and callers use that text
     * verbatim as a column name in selections and ContentValues.
     */
    private String getBlockColumn(int type) {

        String column = "unknown";
        switch (type) {
            case 1:
                column = "pkt_block_firewall_mobile";
                break;

            case 0:
                column = "pkt_block_firewall_wifi";
                break;

            case 2:
                column = "pkt_block_snooze";
                break;

            case 5:
                column = "pkt_block_notify";
                break;

            case 4:
                column = "pkt_block_ipv6";
                break;
        }
        return column;
    }

    /**
     * Sets one flag column to 1 or 0 for every listed package in a single update. Rows whose name
     * is not in the list are left untouched.
     */
    public void setBlockedApps(final List<String> packages, int type, boolean block) {
        StringBuffer point_where;

        int count = packages.size();
        log.info("setBlockedApps count: " + count);

        ContentValues values = new ContentValues();
        values.put(getBlockColumn(type), (block) ? 1 : 0);

        point_where = new StringBuffer();
        point_where.append("name");
        point_where.append(" in (");
        // Builds one placeholder per package. For 3 packages the loop appends "?," twice, then
        // "?)" closes the clause as "name in (?,?,?)". With an empty list the clause still ends up
        // with one placeholder while no argument is bound.
        for (int i = 0; i < count - 1; i++) {
            point_where.append("?,");
        }
        point_where.append("?)");

        try {

            // Exceptions are only logged, so the caller cannot tell a failed update from one that
            // matched zero rows.
            int rows = Z7Shared.context
                    .getContentResolver()
                    .update(CONTENT_APP_PKTBLOCK, values, point_where.toString(),
                            packages.toArray(new String[0]));

            log.debug("Rows affected: " + rows);
        } catch (Exception ex) {
            log.error("setBlockedApps update failed", ex);
        }
    }

    /**
     * Clears the type's flag only on rows where it is currently 1, so the logged row count equals
     * the number of apps actually unblocked.
     */
    public void cleanBlockedApps(int type){
        
        log.debug("cleanBlockedApps block_type: " + type);

        ContentValues values = new ContentValues();
        values.put(getBlockColumn(type), 0);

        String selection = getBlockColumn(type) + "=1";
        try {
            int rows = Z7Shared.context
                    .getContentResolver()
                    .update(CONTENT_APP_PKTBLOCK, values, selection,null);
            log.info("Rows affected: " + rows);

        } catch (Exception ex) {
            log.error("setBlockedApps update failed", ex);
        }
    }

    /**
     * Single-package form of setBlockedApps. A package name with no pktblock row updates nothing
     * and gives no error.
     */
    public void setAppBlocked(String packageName, int type, boolean enable) {

        log.info("setAppBlocked packageName: " + packageName + ", type: " + type + " enable: "
                + enable);

        ContentValues values = new ContentValues();
        values.put(getBlockColumn(type), (enable) ? 1 : 0);


        String[] whereArgs = new String[] { packageName };
        try {
            int rows = Z7Shared.context.getContentResolver()
                    .update(CONTENT_APP_PKTBLOCK, values, "name=?", whereArgs);

            log.debug("Rows affected: " + rows);
        } catch (Exception ex) {
            log.error("update failed, exception: " + ex);
        }
    }

    /**
     * Returns true only when the first matching row holds a nonzero value in the type's column. A
     * missing row or a query exception leaves value at 0, which gives false.
     */
    public boolean getBlockedStatus(String packageName, int type) {

        log.debug("getBlockedStatus appName: " + packageName + " type:" + type);
        String[] projection = { getBlockColumn(type) };
        String[] whereArgs = { packageName };

        int value = 0;
        Cursor c = null;

        try {
            c = Z7Shared.context.getContentResolver().query(CONTENT_APP_PKTBLOCK, projection,
                    "name=?", whereArgs, null);
            if (c.moveToNext()) {
                value = c.getInt(0);
            }

        } catch (Exception ex) {
            log.error("query with exception: " + ex);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        // Any nonzero value counts as blocked, not just 1.
        return (value == 0) ? false : true;
    }

    /**
     * Block history stores UIDs, so the package name is resolved to a UID first. A package with no
     * app row yields -1 and returns 0 without querying history.
     */
    public int getBlockCount(String packageName, int type, long start, long end) {

        log.debug("getBlockCount appName: " + packageName + " type:" + type + " startTime " + start
                + " end time: " + end);
        int uid = getUidFromPackageName(packageName);
        // Both bounds are converted to days because the timestamp column is compared against day
        // counts, not milliseconds.
        long startDays = BlockHistoryBase.daysFromEpoch(start);
        long endDays = BlockHistoryBase.daysFromEpoch(end);

        log.finetrace("Package name: " + packageName + " has UID: " + uid + ", startDays: "
                + startDays + ", endDays: " + endDays);

        if (uid < 0) {
            return 0;
        }

        String[] projection = { "count" };
        // Argument order must match the placeholders: uid, type, then endDays for "timestamp <="
        // and startDays for "timestamp >=". Both ends of the day range are therefore inclusive.
        String[] whereArgs = { Integer.toString(uid), Integer.toString(type),
                Long.toString(endDays), Long.toString(startDays) };

        Cursor c = null;
        int value = 0;

        try {
            c = Z7Shared.context.getContentResolver().query(CONTENT_URI_BLOCK_HISTORY_DAILY_PER_APP,
                    projection,
                    "app_name=?  AND block_type=? AND timestamp <=?  AND timestamp >=?", whereArgs, null);

            while (c.moveToNext()) {
                value = c.getInt(1);

                log.trace("getColumnIntValue: " + value);
            }
        } catch (Exception ex) {
            log.error("getColumnIntValue failed", ex);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return value;
    }

    /**
     * Lists apps with at least one block of this type in the inclusive day range, ordered by count
     * descending. Each UID is mapped back to a package name and label. An exception part way
     * through returns the apps gathered so far.
     */
    public List<BlockedApp> getBlockedApps(int type, long start, long end) {
        String[] projection;
        String[] whereArgs;
        Cursor c = null;

        long startDays = BlockHistoryBase.daysFromEpoch(start);
        long endDays = BlockHistoryBase.daysFromEpoch(end);

        log.debug("getBlockCount for type:" + type + " startDays: " + startDays
                + " end endDays: " + endDays);

        projection = new String[] { "app_name", "count" };

        // The literal 0 binds to "count >?", which drops rows with no blocks.
        whereArgs = new String[] { Integer.toString(type), Integer.toString(0),
                Long.toString(endDays), Long.toString(startDays) };

        List<BlockedApp> apps = new ArrayList<BlockedApp>();

        try {
            c = Z7Shared.context.getContentResolver().query(CONTENT_URI_BLOCK_HISTORY_DAILY_PER_APP,
                    projection, "block_type=? AND count >? AND timestamp <=?  AND timestamp >=?",
                    whereArgs, "count DESC");

            while (c.moveToNext()) {
                // The app_name column holds the app's UID
                int uid = c.getInt(0);
                int blockCount = c.getInt(1);
                // Each row costs two more provider queries: this UID lookup, and getAppLabel for
                // the title.
                String packageName = getPackageNameFromUID(uid);

                log.finetrace("UID: " + uid + " equals to " + packageName + ", blockCount: "
                        + blockCount);

                // getPackageNameFromUID returns "" for a UID with no app row. Such rows are
                // skipped, so the list can hold fewer entries than the rows returned.
                if (!TextUtils.isEmpty(packageName)) {
                    BlockedApp ba = new BlockedApp(packageName, getAppLabel(packageName),
                            blockCount, type);

                    apps.add(ba);
                    log.finetrace("App added: " + ba.getAppTitle() + " block count: "
                            + ba.getBlockCount());
                }

                // The limit of 100 counts apps added, not rows scanned. Skipped rows do not count
                // toward it, and since rows arrive by count descending, the 100 kept are the
                // most-blocked ones.
                if (apps.size() >= 100) {
                    break;
                }
            }
        } catch (Exception ex) {
            log.error("getColumnValue failed", ex);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return apps;
    }

    /**
     * Same pattern as getBlockedStatus, but reads the fixed pkt_block_snooze_bypass column. A
     * missing row or a failed query gives false.
     */
    public boolean isSnoozeForbidden(String packageName) {

        log.debug("isSnoozeForbidden appName: " + packageName);
        String[] projection = { "pkt_block_snooze_bypass" };
        String[] whereArgs = { packageName };

        int value = 0;
        Cursor c = null;

        try {
            c = Z7Shared.context.getContentResolver().query(CONTENT_APP_PKTBLOCK, projection,
                    "name=?", whereArgs, null);
            if (c.moveToNext()) {
                value = c.getInt(0);
            }

        } catch (Exception ex) {
            log.error("query with exception: " + ex);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return (value == 0) ? false : true;
    }

    /**
     * Reads pkt_block_firewall_bypass. Any nonzero value means true, and a missing row or a failed
     * query gives false.
     */
    public boolean isFirewallForbidden(String packageName) {

        log.debug("isFirewallForbidden appName: " + packageName);
        String[] projection = { "pkt_block_firewall_bypass" };
        String[] whereArgs = { packageName };

        int value = 0;
        Cursor c = null;

        try {
            c = Z7Shared.context.getContentResolver().query(CONTENT_APP_PKTBLOCK, projection,
                    "name=?", whereArgs, null);
            if (c.moveToNext()) {
                value = c.getInt(0);
            }

        } catch (Exception ex) {
            log.error("query with exception: " + ex);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return (value == 0) ? false : true;
    }

    /**
     * Builds one view model per installed app, sorted by label. The three booleans follow
     * projection order: firewall bypass, mobile block, then wifi block. Unlike the other readers,
     * a null cursor just ends the loop and returns an empty list.
     */
    public List<FirewallAppViewModel> getAllFirewallApps() {
        log.debug("getAllFirewallApps");

        List<FirewallAppViewModel> apps = new ArrayList<FirewallAppViewModel>();

        Cursor c = null;
        try {
            String[] projection = new String[] { "name", "label",
                    "pkt_block_firewall_bypass", "pkt_block_firewall_mobile", "pkt_block_firewall_wifi" };

            // This reads EngineContentProvider.CONTENT_APP_URI rather than this class's own
            // CONTENT_APP_PACKAGE constant, and filters on installed=1.
            c = Z7Shared.context.getContentResolver().query(EngineContentProvider.CONTENT_APP_URI,
                    projection, "installed=1", null, "label ASC");

            while (c != null && c.moveToNext()) {
                String pkg = c.getString(0);
                String title = c.getString(1);
                boolean enabled1 = com.pelvitec.util.Utils.convertIntToBoolean(c.getInt(2));
                boolean enabled2 = com.pelvitec.util.Utils.convertIntToBoolean(c.getInt(3));
                boolean enabled3 = com.pelvitec.util.Utils.convertIntToBoolean(c.getInt(4));

                // Skip DNS service
                if (pkg.equals("DNS service")) {
                    log.finetrace("Skip DNS dummy app");
                } else {
                    log.finetrace("Add installed app: " + pkg);
                    apps.add(new FirewallAppViewModel(pkg, title, enabled1,enabled2,enabled3));
                }
            }

        } catch (Exception ex) {
            log.error("Error getting app", ex);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return apps;
    }


    /**
     * Snooze form of getAllFirewallApps. The two booleans are snooze bypass, then snooze block, in
     * projection order.
     */
    public List<AppViewModel> getAllSnoozeApps() {
        log.debug("getAllSnoozeApps");

        List<AppViewModel> apps = new ArrayList<AppViewModel>();

        Cursor c = null;
        try {
            String[] projection = new String[] { "name", "label",
                    "pkt_block_snooze_bypass", "pkt_block_snooze" };

            c = Z7Shared.context.getContentResolver().query(EngineContentProvider.CONTENT_APP_URI,
                    projection, "installed=1", null, "label ASC");

            while (c != null && c.moveToNext()) {
                String pkg = c.getString(0);
                String title = c.getString(1);
                boolean enabled1 = com.pelvitec.util.Utils.convertIntToBoolean(c.getInt(2));
                boolean enabled2 = com.pelvitec.util.Utils.convertIntToBoolean(c.getInt(3));

                // Skip DNS service
                if (pkg.equals("DNS service")) {
                    log.finetrace("Skip DNS dummy app");
                } else {
                    log.finetrace("Add installed app: " + pkg);
                    apps.add(new AppViewModel(pkg, title, enabled1,enabled2));
                }
            }

        } catch (Exception ex) {
            log.error("Error getting app", ex);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return apps;
    }

    /**
     * Returns -1 when no row matches or the query fails. getBlockCount relies on this negative
     * value to skip its history query. If several rows share the name, the loop leaves the last
     * row's UID.
     */
    public int getUidFromPackageName(String packageName) {
        Cursor c = null;

        String[] projection = new String[] { "uid" };
        String where = "name=? ";
        String[] whereArgs = new String[] { packageName };
        int value = -1;

        try {
            c = Z7Shared.context.getContentResolver().query(CONTENT_APP_PACKAGE, projection, where,
                    whereArgs, null);
            while (c.moveToNext()) {
                value = c.getInt(0);
                log.trace("getColumnIntValue: " + value);
            }
        } catch (Exception ex) {
            log.error("getColumnIntValue failed", ex);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return value;
    }

    /**
     * Returns "" when no row matches or the query fails, and the ranged getBlockedApps tests for
     * this to skip the row. If several rows share the UID, the last row's name wins.
     */
    public String getPackageNameFromUID(int uid) {
        Cursor c = null;
        String[] projection = new String[] { "name" };
        String where = "uid=? ";
        String[] whereArgs = new String[] { Integer.toString(uid) };
        String value = "";

        try {
            c = Z7Shared.context.getContentResolver().query(CONTENT_APP_PACKAGE, projection, where,
                    whereArgs, null);
            while (c.moveToNext()) {

                value = c.getString(0);
                log.trace("getColumnStringValue: " + value);

            }
        } catch (Exception ex) {
            log.error("getColumnStringValue failed", ex);
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return value;
    }

    public String getAppLabel(String packageName) {
        String[] projection = new String[] { "label" };
        String where = "name=?";

        // Calls the getColumnStringValue helper, which is not defined in this class.
        String label = getColumnStringValue(CONTENT_APP_PACKAGE, projection, where, packageName);

        // An empty label falls back to the package name, so the UI always has a non-empty title
        // for a non-empty package.
        return label.isEmpty() ? packageName : label;

    }

    /**
     * Returns names of installed apps whose flag for this type is 1. A block type that
     * getBlockColumn does not know gives a selection on the column "unknown".
     */
    public List<String> getBlockedApps(int type) {
        String selection;
        String[] projection;
        List<String> packages_list = new ArrayList<String>();
        Cursor c = null;

        log.debug("getBlockedApps type: " + type);

        projection = new String[] { "name" };

        selection = getBlockColumn(type) + "=1 AND installed=1";

        try {
            c = Z7Shared.context.getContentResolver().query(CONTENT_APP_PKTBLOCK, projection, selection,
                    null,
                    null);

            while (c.moveToNext()) {
                packages_list.add(c.getString(0));
            }
        } catch (Exception ex) {
            log.error("query with exception: " + ex);
        } finally {
            if (null != c) {
                c.close();
            }
        }

        log.debug("getBlockedApps count: " + packages_list.size());

        return packages_list;
    }

    /**
     * Totals blocks of one type over the inclusive day range with a SQL sum in the projection, so
     * the provider returns a single aggregate row. This reads the block_history URI rather than
     * the per-app daily view, and it has no app or count filter.
     */
    public int getTotalBlocked(int type, long start, long end) {

        long startDays = BlockHistoryBase.daysFromEpoch(start);
        long endDays = BlockHistoryBase.daysFromEpoch(end);

        log.debug("getTotalBlocked type: " + type + ", startDays: " + startDays + ", endDays: "
                + endDays);

        String[] projection = { "sum (count)" };

        // Order is type, endDays for "<=", then startDays for ">=", matching the placeholders
        // below.
        String[] whereArgs = { Integer.toString(type), Long.toString(endDays),
                Long.toString(startDays) };

        Cursor c = null;

        int value = 0;
        try {
            c = Z7Shared.context.getContentResolver().query(CONTENT_APP_BLOCK_HISTORY, projection,
                    "block_type =? AND timestamp <=?  AND timestamp >=?", whereArgs, null);

            if (c.moveToNext()) {
                value = c.getInt(0);
            }

        } catch (Exception ex)
        {
            log.error("Cannot get total blocked count", ex);

        } finally {
            if (null != c) {
                c.close();
            }
        }
        return value;
    }

    /**
     * Reads the adnetworkssl flag through the getColumnIntValue helper. Any nonzero value counts
     * as required.
     */
    public boolean isHTTPSFilteringRequired(String packageName) {
        log.finetrace("isHTTPSFilteringRequired for: " + packageName);
        String[] projection = new String[] { "adnetworkssl" };
        String where = "name=?";
        int value = getColumnIntValue(CONTENT_APP_PACKAGE, projection, where, packageName);

        return value != 0;
    }

    /**
     * Reads user_cert_trusted for the package. Any nonzero value means the user certificate is
     * trusted.
     */
    public boolean isUserCertTrusted(String packageName) {
        log.finetrace("isUserCertTrusted for: " + packageName);
        String[] projection = new String[] { "user_cert_trusted" };
        String where = "name=?";
        int value = getColumnIntValue(CONTENT_APP_PACKAGE, projection, where, packageName);

        return value != 0;
    }

    /**
     * Reads adnetworkfound for the package. Any nonzero value means an ad network was found.
     */
    public boolean isAdNetworkFound(String packageName) {
        log.finetrace("isAdNetworkDetected for: " + packageName);
        String[] projection = new String[] { "adnetworkfound" };
        String where = "name=?";

        int value = getColumnIntValue(CONTENT_APP_PACKAGE, projection, where, packageName);

        return value != 0;
    }

    /**
     * Lists every app row with adnetworkfound=1. There is no installed filter, so apps that are no
     * longer installed can be included.
     */
    public List<String> getAppsWithAdNetworks() {
        String selection;
        String[] projection;
        List<String> packages_list = new ArrayList<String>();
        Cursor c = null;

        log.debug("getAppsWithAdNetworks");

        projection = new String[] { "name" };

        selection = "adnetworkfound=1";

        try {
            c = Z7Shared.context.getContentResolver().query(CONTENT_APP_PACKAGE, projection, selection, null,
                    null);

            while (c.moveToNext()) {
                packages_list.add(c.getString(0));
            }
        } catch (Exception ex) {
            log.error("query with exception: " + ex);
        } finally {
            if (null != c) {
                c.close();
            }
        }

        log.debug("getAppsWithAdNetworks count: " + packages_list.size());

        return packages_list;
    }
}
