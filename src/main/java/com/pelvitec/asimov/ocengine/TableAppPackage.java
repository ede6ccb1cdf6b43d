/*
 * Keeps the per-package rows of the app_package_info table, reading and writing them through the
 * engine content provider at appUri rather than through a database handle. updateRec builds a full
 * row from PackageManager data, ad-network analysis, config bypass lists and engine preferences,
 * and writes it by update-then-insert. The other methods read or set single columns keyed by the
 * package name in the name column. The HTTPS-notify and ads-cleared times are stored as text and
 * parsed back to longs. One shared instance comes from getInstance, and createTable and dropTable
 * supply the table's DDL.
 */
package com.pelvitec.asimov.ocengine;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;

import com.pelvitec.asimov.ocengine.common.SSLAppInfo;
import com.pelvitec.asimov.ocengine.util.ConfigReader;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.conf.AppPackageBase;
import com.pelvitec.conf.ContentProviderConstants;
import com.pelvitec.util.AdNetworkAnalyzer;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the app_package_info data (metadata about applications on the device, like app name,
 * last updated time, etc).
 *
 */
public class TableAppPackage extends AppPackageBase implements ContentProviderConstants {

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private TableAppPackage() { }     //prevent class to be initialized outside this class

    /**
     * volatile so that a thread seeing a non-null reference in the unsynchronized check also sees
     * the fully constructed object.
     */
    private volatile static TableAppPackage instance = null;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two racing threads from each creating one.
     */
    public static TableAppPackage getInstance() {
        if (instance == null) {
            synchronized (TableAppPackage.class) {
                if (instance == null)
                    instance = new TableAppPackage();
            }
        }
        return instance;
    }

    /**
     * Column list with numbered positions; it matches createTable except that it has no
     * adnetworkfound column, which updateRec writes and isAdNetworkFound reads.
     */
    public final static  String SQL_CREATE_HISTORY_V15= "CREATE TABLE IF NOT EXISTS app_package_info (" +
            /*0*/        "name TEXT PRIMARY KEY ,"+
            /*1*/        "label TEXT," +
            /*2*/        "installed INTEGER," +
            /*3*/        "uid INTEGER,"+
            /*4*/        "shared_user_id INTEGER,"+
            /*5*/        "version_code INTEGER,"+
            /*6*/        "version_name TEXT,"+
            /*7*/        "last_updated_time INTEGER,"+
            /*8*/        "user_cert_trusted INTEGER,"+
            /*9*/         "adnetworkssl INTEGER,"+
            /*10*/        "adnetworks TEXT,"+
            /*11*/        "ad_clear_time TEXT,"+
            /*12*/        "firewall_init_m_block INTEGER,"+
            /*13*/        "firewall_init_w_block INTEGER,"+
            /*14*/        "firewall_disable_time TEXT,"+//TODO do we need this column now
            /*15*/        "https_notify_time TEXT,"+
            /*16*/        "pkt_block_firewall_bypass INTEGER,"+
            /*17*/        "pkt_block_firewall_wifi INTEGER,"+
            /*18*/        "pkt_block_firewall_mobile INTEGER,"+
            /*19*/        "pkt_block_snooze INTEGER,"+
            /*20*/        "pkt_block_snooze_bypass INTEGER,"+
            /*21*/        "pkt_block_ipv6 INTEGER,"+
            /*22*/        "pkt_block_notify INTEGER"+
            " )";

    /**
     * name is the primary key, so each package has at most one row; updateRec relies on this by
     * updating with name=? before inserting. IF NOT EXISTS makes repeated calls harmless.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS app_package_info (" +
                "name TEXT PRIMARY KEY ,"+
                "label TEXT," +
                "installed INTEGER," +
                "uid INTEGER,"+
                "shared_user_id INTEGER,"+
                "version_code INTEGER,"+
                "version_name TEXT,"+
                "last_updated_time INTEGER,"+
                "user_cert_trusted INTEGER,"+
                "adnetworkfound INTEGER,"+
                "adnetworkssl INTEGER,"+
                "adnetworks TEXT,"+
                "ad_clear_time TEXT,"+
                "firewall_init_m_block INTEGER,"+
                "firewall_init_w_block INTEGER,"+
                "firewall_disable_time TEXT,"+//TODO do we need this column now
                "https_notify_time TEXT,"+
                "pkt_block_firewall_bypass INTEGER,"+
                "pkt_block_firewall_wifi INTEGER,"+
                "pkt_block_firewall_mobile INTEGER,"+
                "pkt_block_snooze INTEGER,"+
                "pkt_block_snooze_bypass INTEGER,"+
                "pkt_block_ipv6 INTEGER,"+
                "pkt_block_notify INTEGER"+
                " )";
    }

    public static String dropTable() {
        return "DROP TABLE IF EXISTS app_package_info";
    }

    private static final Logger logger2 = Logger.getLogger(TableAppPackage.class);

    /**
     * Every read and write in this class goes through this provider URI.
     */
    private static final Uri appUri = Uri.parse("content://com.pelvitec.asimov.ocengine.engineContentProvider/app");

    /**
     * Get all installed applications.
     *
     */
    public List<SSLAppInfo> getInstalledApps(){
        // Returns packages whose row has installed=1, ordered by label. Any exception, including a
        // null cursor, is logged and the items collected so far are returned, so callers get an
        // empty or partial list rather than an error.
        List<SSLAppInfo> appList = new ArrayList<SSLAppInfo>();
        String[] projection = { "name", "label" };
        Cursor cursor = null;
        try{
            cursor = Z7Shared.context.getContentResolver().query(appUri, projection, "installed=1", null, "label ASC");
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: 0 is name and 1 is label.
                appList.add(new SSLAppInfo(cursor.getString(0),cursor.getString(1)));
                logger2.trace("runQuery, value is: "+cursor.getString(0)+", "+cursor.getString(1));
            }
        } catch (Exception e) {
            logger2.debug("runQuery, exception: "+e);
        } finally{
            if (cursor != null)
                cursor.close();
        }
        return appList;
    }

    /**
     * Same query and error handling as getInstalledApps, but keeps only the package names, still
     * in label order.
     */
    public List<String> getInstalledPackageNames() {
        List<String> nameList = new ArrayList<String>();
        String[] projection = { "name" };
        Cursor cursor = null;
        try{
            cursor = Z7Shared.context.getContentResolver().query(appUri, projection, "installed=1", null, "label ASC");
            while (cursor.moveToNext()) {
                nameList.add(cursor.getString(0));
                logger2.trace("runQuery, value is: " + cursor.getString(0));
            }
        } catch (Exception e) {
            logger2.debug("runQuery, exception: "+e);
        } finally{
            if (cursor != null)
                cursor.close();
        }
        return nameList;
    }

    /**
     * Update the application's ad network list and whether or not it uses SSL. It also automatically
     * sets the pkt_block values
     *
     * @param value the application's package name
     */
    public void updateRec(String value, boolean installed) {
        // With installed true, gathers package data and writes a complete row, inserting it if
        // none exists. With installed false, only the installed column is set to 0 on an existing
        // row and no row is created. The own package, and installed packages for which
        // checkPermission returns -1 (the denied value) for INTERNET, are skipped before any
        // write.
        PackageManager pm = Z7Shared.context.getPackageManager();

        // Do not check ourselves, and only check apps that have internet perm.
        if (value.equals(Z7Shared.getPackageName())) {
            return;
        } else if (installed && (pm.checkPermission(android.Manifest.permission.INTERNET, value)== -1)) {
            return;
        }

        // Defaults used when the package lookup below fails: the row is still written with
        // installed=1, label equal to the package name, uid -1, no ad networks and
        // user_cert_trusted true.
        String adNetworks = null;
        boolean sslRequired = false;
        boolean isCertMgmtApp = true;
        PackageInfo pi;
        // falls back to the package name when the label cannot be loaded
        String label=value;
        long lastUpdate = -1;
        int uid = -1; //app uid
        int sharedUserId =-1;
        int versionCode = -1;
        String versionName = "";
        long lastUpdatedTime = -1;
        List<AdNetworkAnalyzer.AdNetwork> adNetworkList = null;

        ContentValues values = new ContentValues();
        if (installed) {
            try {
                // GET_ACTIVITIES is requested because the ad-network check inspects the declared
                // activities; a package with no activities is stored with an empty adnetworks
                // string.
                pi = pm.getPackageInfo(value, PackageManager.GET_ACTIVITIES);
                ActivityInfo[] ai = pi.activities;
                if (ai != null && ai.length > 0) {
                    logger2.debug("Request analysis of: "+ value);
                    adNetworkList = AdNetworkAnalyzer.checkAdNetworks(ai);
                    logger2.debug("Finished analysis of: "+ value+", returned: " +adNetworkList.toString());
                    if (adNetworkList.size() > 0) {
                        adNetworks = AdNetworkAnalyzer.storeAdNetworkList(adNetworkList);
                        sslRequired = AdNetworkAnalyzer.sslRequiredAdNetworks(adNetworkList);
                        AnalyticsLogger.logAdNetworkDetected(pi.packageName, adNetworks, sslRequired);
                    } else {
                        adNetworks = "";
                    }
                } else {
                    adNetworks = "";
                }

                // get the last app update time
                try {
                    // lastUpdateTime is read reflectively; if the lookup or read throws, the error
                    // is logged, lastUpdate stays -1 and the rest of the row is still collected.
                    Field field = PackageInfo.class.getField("lastUpdateTime");
                    if (field != null)
                        lastUpdate = field.getLong(pi);
                } catch (Exception e) {
                    logger2.error("getPackageInfo failed for app " + value, e);
                }
                lastUpdatedTime = lastUpdate;

                ApplicationInfo info = pm.getApplicationInfo(value, PackageManager.GET_META_DATA);
                label = info.loadLabel(pm).toString();
                uid = pi.applicationInfo.uid;
                // Stored as a flag, 1 when the package declares a shared user id and 0 otherwise,
                // not the id itself.
                sharedUserId = (pi.sharedUserId != null) ? 1 : 0;
                versionCode = pi.versionCode;
                versionName = pi.versionName;
                isCertMgmtApp = Utils.isUserCertTrusted(pi);
            } catch (Exception e) {
                logger2.debug(e.toString());
            }
            // Used only for the snooze bypass default below.
            PowerManager pow = (PowerManager)Z7Shared.context.getSystemService(Context.POWER_SERVICE);
            values.put("name", value);
            values.put("label", label);
            values.put("last_updated_time", lastUpdate);
            // A null adNetworks, left when the lookup failed, is stored as an empty string, and
            // adnetworkfound is derived from the same emptiness test, so the two columns agree: ""
            // gives 0 and any non-empty list gives 1.
            values.put("adnetworks", TextUtils.isEmpty(adNetworks) ? "" : adNetworks);
            values.put("adnetworkssl", sslRequired ? 1 : 0);
            values.put("adnetworkfound", TextUtils.isEmpty(adNetworks) ? 0 : 1);
            // Both times are read back from the existing row and written again unchanged, because
            // the update below replaces every column put in values. For a package with no row, or
            // an unparsable value, they are written as "0".
            values.put("https_notify_time", String.valueOf(getHTTPSNotifyTime(value)));
            values.put("ad_clear_time", String.valueOf(getAdsClearedTime(value)));
            values.put("uid", uid);
            values.put("shared_user_id", sharedUserId);
            values.put("version_code", (int) versionCode);
            values.put("version_name", versionName);
            values.put("last_updated_time", lastUpdatedTime);
            values.put("user_cert_trusted", isCertMgmtApp);
            // Example: a package listed in the firewall bypass file gets bypass 1 and both wifi
            // and mobile block 0, whatever the preference defaults say; an unlisted package gets
            // bypass 0 and each block flag from its preference default.
            boolean app_bypass = ConfigReader.isAppInList("firewall_predefined_bypass_app.cfg", Z7Shared.context, value);
            values.put("pkt_block_firewall_bypass", app_bypass ? 1 : 0);
            values.put("pkt_block_firewall_wifi", !app_bypass && EnginePreferenceProvider.getInstance().getFirewallWifiDefault() ? 1 : 0);
            values.put("pkt_block_firewall_mobile", !app_bypass && EnginePreferenceProvider.getInstance().getFirewallMobileDefault() ? 1 : 0);
            // Snooze bypass holds if the package is in the snooze bypass file or the Utils default
            // says so; pkt_block_snooze is its inverse, so exactly one of the two is 1.
            boolean value_snooze_bypass = ConfigReader.isAppInList("snooze_predefined_bypass_app.cfg", Z7Shared.context, value) ||
                    Utils.getSnoozeBypassDefault(value, pow, pm);
            values.put("pkt_block_snooze_bypass", value_snooze_bypass ? 1 : 0);
            values.put("pkt_block_snooze", !value_snooze_bypass ? 1 : 0);

            values.put("pkt_block_notify", EnginePreferenceProvider.getInstance().getFirewallNotifDefault());

            // Check for SYSTEM_ALERT_WINDOW permission, and if granted, report it
            if (pm.checkPermission(android.Manifest.permission.SYSTEM_ALERT_WINDOW, value) == PackageManager.PERMISSION_GRANTED) {
                // The permission is only reported; it does not change any value in the row.
                logger2.debug("new app installed, uid: "+uid + ", name: "+value+ " has SYSTEM_ALERT_WINDOW permission.");
                AnalyticsLogger.reportAppWithSystemAlertWindowPermission(uid,value);
            }

            logger2.debug("updateValue, app name is: "+value + ", label is: "+label + ", installed: "+installed+
                    ", adNetworks: "+adNetworks + ", sslRequired: "+sslRequired);
        }
        // Set in both branches, so for an uninstalled package values holds only this column and
        // the update leaves the rest of its row as it was.
        values.put("installed", installed ? 1 : 0);

        try {
            // Update first and, for an installed package, insert only when no row matched. The two calls are not atomic.
            if (Z7Shared.context.getContentResolver().update(appUri, values, "name=?", new String[]{value}) == 0 && installed)
                Z7Shared.context.getContentResolver().insert(appUri, values);
        } catch (Exception e) {
            logger2.error("updateValue, exception: "+e);
        }
    }

    /**
     * Falls back to the package name when the stored label is empty.
     */
    public String getAppLabel(String value) {
        String[] projection = { "label" };
        String label = getColumnStringValue(appUri, projection, "name=?", value);
        return label.isEmpty() ? value : label;
    }

    /**
     * Deprecated. Use isAdNetworkSslRequired or isAdNetworkFound.
     *
     * @param value the application's package name
     * @return String a list of applicable ad networks, or an empty string.
     */
    @Deprecated
    public String getAdNetworks(String value) {
        logger2.finetrace("Start getAdNetworks for: "+value);
        String[] projection = { "adnetworks" };
        String adNetworks = getColumnStringValue(appUri, projection, "name=?", value);
        logger2.finetrace("Finished getAdNetworks for: "+value+", value: "+adNetworks);
        return adNetworks;
    }

    /**
     * Was an ad network found in the app?
     *
     * @param value the package name
     * @return true or false
     */
    public boolean isAdNetworkFound(String value) {
        logger2.finetrace("isAdNetworkDetected for: "+value);
        String[] projection = { "adnetworkfound" };
        // Any nonzero stored value counts as true.
        int isDetected = getColumnIntValue(appUri, projection, "name=?", value);
        return isDetected == 0 ? false : true;
    }

    /**
     * Does the app need SSL for ads clearing?
     *
     * @param value the package name
     * @return true or false
     */
    public boolean isAdNetworkSslRequired(String value) {
        logger2.finetrace("isAdNetworkSslRequired for: "+value);
        String[] projection = { "adnetworkssl" };
        int sslRequired = getColumnIntValue(appUri, projection, "name=?", value);
        return sslRequired == 0 ? false : true;
    }

    /**
     * The column is TEXT, so the value is parsed: "1500" gives 1500, while null or empty text
     * gives 0, and non-numeric text gives 0 after logging the parse error.
     */
    public long getHTTPSNotifyTime(String packageName){
        logger2.info("getHTTPSNotifyTime packageName: "+packageName);
        long time = 0;
        String[] projection = { "https_notify_time" };
        String httpsNotifyTime = getColumnStringValue(appUri, projection, "name=?", packageName);
        if(httpsNotifyTime!=null && !httpsNotifyTime.isEmpty()){
            try {
                time = Long.valueOf(httpsNotifyTime);
            } catch (NumberFormatException e){
                logger2.error(e);
            }
        }
        logger2.debug("Finished getHTTPSNotifyTime for: "+ packageName +", value: " + time);
        return time;
    }

    /**
     * Only updates an existing row; for a package with no row, zero rows are affected and nothing
     * is inserted. updateRec later carries this value forward when it rewrites the row.
     */
    public void setHTTPSNotifyTime(String packageName, long time){
        logger2.info("setHTTPSNotifyTime packageName: "+packageName + ", time: " + time);
        String clearTime = String.valueOf(time);
        ContentValues values = new ContentValues();
        values.put("https_notify_time",clearTime);
        String where = "name=?";
        String[] whereArgs = new String[] {packageName};
        int affected =  Z7Shared.context.getContentResolver().update(appUri, values, where, whereArgs);
        logger2.info("Rows affected: "+affected);
    }

    /**
     * Same parsing rules as getHTTPSNotifyTime, applied to ad_clear_time.
     */
    public long getAdsClearedTime(String packageName){
        logger2.info("getAdsClearedTime packageName: "+packageName);
        long time = 0;
        String[] projection = { "ad_clear_time" };
        String clearedTime = getColumnStringValue(appUri, projection, "name=?", packageName);
        if(clearedTime!=null && !clearedTime.isEmpty()){
            try {
                time = Long.valueOf(clearedTime);
            } catch (NumberFormatException e){
                logger2.error(e);
            }
        }
        logger2.debug("Finished getAdsClearedTime for: "+ packageName +", value: " + time);
        return time;
    }

    /**
     * Same update-only behaviour as setHTTPSNotifyTime, applied to ad_clear_time.
     */
    public void setAdsClearedTime(String packageName, long time){
        logger2.info("setAdsClearedTime packageName: "+packageName + ", time: " + time);
        String clearTime = String.valueOf(time);
        ContentValues values = new ContentValues();
        values.put("ad_clear_time",clearTime);
        String where = "name=?";
        String[] whereArgs = new String[] {packageName};
        int affected =  Z7Shared.context.getContentResolver().update(appUri, values, where, whereArgs);
        logger2.info("Rows affected: "+affected);
    }
}
