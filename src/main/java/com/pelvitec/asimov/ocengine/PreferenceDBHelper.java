/*
 * Keeps one SQLite database of engine preferences and per-app network records, built and migrated
 * through the SQLiteOpenHelper callbacks. getInstance builds the helper from the shared context
 * and opens the writable handle, which other code reaches through getWritableDatabaseEx. A fresh
 * database copies a few values from shared preferences, creates its tables and inserts a row for
 * each installed package with INTERNET permission. Upgrades fall through version cases, so every
 * later step also runs. After app rows are inserted, a single-thread background task scans each
 * app's activities for ad networks, writes the results and notifies the app content URI;
 * isOnDelayLoading reports whether that task is still pending or running.
 */
package com.pelvitec.asimov.ocengine;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.pelvitec.asimov.ocengine.util.ConfigReader;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.conf.ContentProviderConstants;
import com.pelvitec.util.AdNetworkAnalyzer;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreferenceDBHelper extends SQLiteOpenHelper implements ContentProviderConstants {

	private static final Logger logger = Logger.getLogger(PreferenceDBHelper.class);

	/**
	 * Passed to the superclass; a higher value makes SQLiteOpenHelper call onUpgrade with the
	 * stored version, and onUpgrade has cases for old versions 1 through 17.
	 */
	public static final int DATABASE_VERSION = 18;
	/**
	 * volatile so the unlocked fast path in getInstance sees a fully built helper.
	 */
	private static volatile PreferenceDBHelper instance = null;
	/**
	 * Opened once in getInstance and shared by every caller, including the background ad-network
	 * task.
	 */
	private static SQLiteDatabase writableDb = null;
	/**
	 * Replaced on each loadInstalledApps call; isOnDelayLoading reads whichever executor was
	 * created last.
	 */
	private static ExecutorService loaderExecutor = null;
	/**
	 * Set at the start of loadInstalledApps and never cleared here, so it is true even if that
	 * load later throws.
	 */
	private static boolean appsLoaded = false;

	public static final String DATABASE_NAME = "EnginePreference.db";

	/**
	 * Private so instances come only from getInstance.
	 */
	private PreferenceDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	/**
	 * Double-checked locking: the first check skips the lock once built, the second stops two
	 * threads from both constructing. If Z7Shared.context is still null, nothing is built, null is
	 * returned and the next call tries again.
	 */
	public static PreferenceDBHelper getInstance() {
		if (PreferenceDBHelper.instance != null) {
			return PreferenceDBHelper.instance;
		}

		synchronized (PreferenceDBHelper.class) {
			if (PreferenceDBHelper.instance == null) {
				if (Z7Shared.context != null) {
					PreferenceDBHelper.instance = new PreferenceDBHelper(Z7Shared.context);
					// Opening the database is what runs onCreate or onUpgrade, so those callbacks
					// run on this thread while the class lock is held.
					writableDb = instance.getWritableDatabase();
				}

				logger.debug("PreferenceDBHelper is " + instance + ", context is: " + Z7Shared.context);
			}
		}

		return PreferenceDBHelper.instance;
	}

	/**
	 * Only logs when the handle is missing; callers still get null back and must handle it.
	 */
	public SQLiteDatabase getWritableDatabaseEx() {
		synchronized (PreferenceDBHelper.class) {
	    	if (writableDb == null) {
	    		logger.error("PreferenceDBHelper is not initialized.");
	    	}
		}

    	return writableDb;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The preference table must exist before seedPreferences inserts into it.
		db.execSQL(EnginePreferenceProvider.createTable());

           // after Create engine preference table, populate the preferences set by user
           // on previous installation of app.
           seedPreferences(db);
 
		// The app table must exist before loadInstalledApps inserts rows.
		db.execSQL(TableAppPackage.createTable());

		// add all apps installed on the phone into this fresh DB.
		loadInstalledApps(db);

		db.execSQL(TableBlockHistory.createTable());

        db.execSQL(TableBlockLogs.createTable());
    }

    /**
     * Copies four values from the "vpn_prefs" shared preferences as strings: booleans become
     * "true" or "false", and missing keys use the defaults 0, false, false and true.
     */
    private void seedPreferences(SQLiteDatabase db) {

        SharedPreferences preferences = Z7Shared.context.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE);

        insertPreference(db, "VERSION_CODE", String.valueOf(preferences.getInt("VERSION_CODE", 0)));
        insertPreference(db, "KEY_YOUTUBE_EXPLAINATION_SHOWN", String.valueOf(preferences.getBoolean("KEY_YOUTUBE_EXPLAINATION_SHOWN", false)));
        insertPreference(db, "KEY_YOUTUBE_REBOOT_EXPLAINATION_SHOWN", String.valueOf(preferences.getBoolean("KEY_YOUTUBE_REBOOT_EXPLAINATION_SHOWN", false)));
        insertPreference(db, "set_list", String.valueOf(preferences.getBoolean("set_list", true)));
    }

    /**
     * Plain insert of one key/value row; the insert result is not checked.
     */
    private void insertPreference(SQLiteDatabase db, String key, String value) {

        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        db.insert("engine_preference", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		logger.debug( "OnUpgrade oldVersion:" + oldVersion + " newVersion " + newVersion);

		// Only case 1 ends with break; from case 2 onward each case falls through to every later
		// one. Example: oldVersion 14 clears the block tables, adds the adnetworkfound column,
		// then adds and fills the bypass columns.
		switch (oldVersion) {
		case 1:
			// add table for installed apps
			db.execSQL(TableAppPackage.createTable());
			// add all apps installed on the phone into DB.
			loadInstalledApps(db);

			// add table for blocking reason
			db.execSQL(TableBlockHistory.createTable());

            db.execSQL(TableBlockLogs.createTable());
            break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			// Versions 2 to 8 drop the app table and rebuild it with the full column list, so any
			// stored per-app settings are replaced by fresh rows from installed packages.
			db.execSQL(TableAppPackage.dropTable());

			db.execSQL("CREATE TABLE IF NOT EXISTS app_package_info (name TEXT PRIMARY KEY ,label TEXT,installed INTEGER,uid INTEGER,shared_user_id INTEGER,version_code INTEGER,version_name TEXT,last_updated_time INTEGER,user_cert_trusted INTEGER,adnetworkssl INTEGER,adnetworks TEXT,ad_clear_time TEXT,firewall_init_m_block INTEGER,firewall_init_w_block INTEGER,firewall_disable_time TEXT,https_notify_time TEXT,pkt_block_firewall_bypass INTEGER,pkt_block_firewall_wifi INTEGER,pkt_block_firewall_mobile INTEGER,pkt_block_snooze INTEGER,pkt_block_snooze_bypass INTEGER,pkt_block_ipv6 INTEGER,pkt_block_notify INTEGER )");

			// re-populate data
			loadInstalledApps(db);
		// Reached by versions 2 to 9.
		case 9: // fall through from previous one
			convertForceDisablePreference(db);
		case 10:
			db.execSQL(TableBlockHistory.createTable());
		case 11:
        	// fall through from previous one
		case 12:
			//fall through from previous one
			db.execSQL(TableBlockLogs.createTable());
		case 13:
			//fall through from previous one
			if(oldVersion > 8){
				upgradeFirewallRecords(db);
			}
			// Runs for every version from 2 to 13.
			migrateDozePreferences(db);
		case 14:
			clearBlockTables(db);
		case 15:
			// The column is added without a type; rows with a non-empty adnetworks string are then
			// flagged as having ad networks.
			db.execSQL("ALTER TABLE app_package_info ADD COLUMN adnetworkfound");
			db.execSQL("UPDATE app_package_info SET adnetworkfound=1 WHERE LENGTH(adnetworks)>0");
		case 16:
		case 17:
			// addBypassColumns checks each column before adding it, so it also works on tables
			// that were just rebuilt with those columns.
			addBypassColumns(db);
		break;
		// Any oldVersion outside 1 to 17 leaves the schema unchanged.
		default:
			logger.warn("unsupported old db version");
			break;
		}
	}

	/**
	 * Adds the two bypass columns if missing, then recomputes both bypass flags for every app row
	 * from the config lists and Utils.getSnoozeBypassDefault. Bypassed apps also get their
	 * matching block flags set to 0; other rows keep their block values because only the bypass
	 * column is written for them.
	 */
	private void addBypassColumns(SQLiteDatabase db) {

		String snoozeBypassColumn = "pkt_block_snooze_bypass";
		if(!hasColumn(db,"app_package_info",snoozeBypassColumn)) {
			db.execSQL("ALTER TABLE app_package_info ADD COLUMN " + snoozeBypassColumn + " INTEGER DEFAULT 0");
		}
		if(!hasColumn(db,"app_package_info","pkt_block_firewall_bypass")) {
			db.execSQL("ALTER TABLE app_package_info ADD COLUMN pkt_block_firewall_bypass INTEGER DEFAULT 0");
		}

		PowerManager powerManager = (PowerManager)Z7Shared.context.getSystemService(Context.POWER_SERVICE);
		PackageManager pm = Z7Shared.context.getPackageManager();
		// Reused for each row and cleared after each update, so block-flag keys from one bypassed
		// app do not carry into the next row.
		ContentValues values = new ContentValues();
		List<String> firewallBypassedApp = ConfigReader.getAppsList("firewall_predefined_bypass_app.cfg", Z7Shared.context);
		List<String> snoozeBypassedApp = ConfigReader.getAppsList("snooze_predefined_bypass_app.cfg", Z7Shared.context);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT name,pkt_block_firewall_bypass,pkt_block_firewall_mobile,pkt_block_firewall_wifi,pkt_block_snooze,pkt_block_snooze_bypass FROM app_package_info",null);

			while(cursor.moveToNext()) {
				String app_name = cursor.getString(0);

				// Example: an app listed in the snooze config gets pkt_block_snooze_bypass 1 and
				// pkt_block_snooze 0 even if the default check says otherwise.
				boolean snoozeBypass = snoozeBypassedApp.contains(app_name) ||
								Utils.getSnoozeBypassDefault(app_name, powerManager, pm);
				values.put(snoozeBypassColumn, snoozeBypass?1:0);
				if (snoozeBypass) {
					logger.debug("Disable snooze for " + app_name);
					values.put("pkt_block_snooze", 0);
				}

				boolean firewallBypass = firewallBypassedApp.contains(app_name);
				values.put("pkt_block_firewall_bypass", firewallBypass?1:0);
				if (firewallBypass) {
					logger.debug("Disable firewall for " + app_name);
					values.put("pkt_block_firewall_mobile", 0);
					values.put("pkt_block_firewall_wifi", 0);
				}
				db.update("app_package_info", values, "name=?", new String[]{app_name});
				values.clear();
			}
		} catch (Exception e) {
			logger.error("query with exception: "+e);
		}finally {
			if(cursor!=null) {
				cursor.close();
			}
		}
	}

	/**
	 * A LIMIT 0 query returns no rows, but the cursor still lists the table's columns. The table
	 * name is joined into the SQL as is. Returns false if the query fails.
	 */
	private boolean hasColumn(SQLiteDatabase db, String table, String column) {
		Cursor c = null;
		boolean has = false;
		try {
			c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
			has = (c.getColumnIndex(column) != -1);
		}catch (Exception e){
			logger.error("Cannot get column to check",e);
		}finally {
			if(c!=null) {
				c.close();
			}
		}
			return has;
	}
	/**
	 * Renames the mobile doze key to SNOOZE_DEFAULT and deletes the wifi one; if neither key
	 * exists, nothing changes.
	 */
	private void migrateDozePreferences(SQLiteDatabase db) {
		db.execSQL("UPDATE engine_preference SET key='SNOOZE_DEFAULT' WHERE key='DOZE_MOBILE_DEFAULT'");
		db.execSQL("DELETE FROM engine_preference WHERE key='DOZE_WIFI_DEFAULT'");
	}

	/**
	 * Moves app rows into the new schema by renaming, recreating and copying with INSERT ...
	 * SELECT. The old screen columns map to new ones: pkt_block_w_scr_on to firewall_wifi,
	 * pkt_block_m_scr_on to firewall_mobile, pkt_block_m_scr_off to snooze. The bypass columns
	 * stay null here and are filled later by addBypassColumns.
	 */
	private void upgradeFirewallRecords(SQLiteDatabase db) {
		logger.debug("execute upgradeFirewallRecords");
		db.beginTransaction();
		try {
			db.execSQL("ALTER TABLE app_package_info RENAME TO tempTable");
			db.execSQL("CREATE TABLE IF NOT EXISTS app_package_info (name TEXT PRIMARY KEY ,label TEXT,installed INTEGER,uid INTEGER,shared_user_id INTEGER,version_code INTEGER,version_name TEXT,last_updated_time INTEGER,user_cert_trusted INTEGER,adnetworkssl INTEGER,adnetworks TEXT,ad_clear_time TEXT,firewall_init_m_block INTEGER,firewall_init_w_block INTEGER,firewall_disable_time TEXT,https_notify_time TEXT,pkt_block_firewall_bypass INTEGER,pkt_block_firewall_wifi INTEGER,pkt_block_firewall_mobile INTEGER,pkt_block_snooze INTEGER,pkt_block_snooze_bypass INTEGER,pkt_block_ipv6 INTEGER,pkt_block_notify INTEGER )");
			db.execSQL("INSERT INTO app_package_info( name,label,installed,uid,shared_user_id,version_code,version_name,last_updated_time,user_cert_trusted,adnetworkssl,adnetworks,ad_clear_time,firewall_init_m_block,firewall_init_w_block,firewall_disable_time,https_notify_time,pkt_block_firewall_wifi,pkt_block_firewall_mobile,pkt_block_snooze,pkt_block_ipv6,pkt_block_notify )  SELECT name,label,installed,uid,shared_user_id,version_code,version_name,last_updated_time,user_cert_trusted,adnetworkssl,adnetworks,ad_clear_time,firewall_init_m_block,firewall_init_w_block,firewall_disable_time,https_notify_time,pkt_block_w_scr_on,pkt_block_m_scr_on,pkt_block_m_scr_off,pkt_block_ipv6,pkt_block_notify FROM tempTable");
			db.execSQL("DROP TABLE tempTable");
			db.setTransactionSuccessful();
			// Runs after setTransactionSuccessful but before endTransaction, so the DNS row is
			// committed with the copied rows.
			ensureDnsServiceApp(db);
		} catch (Exception e) {
			// Fallback rebuild: the app table is dropped and refilled from installed packages,
			// which loses the old per-app settings. The transaction is still marked successful so
			// the rebuild is committed.
			logger.error("Cannot upgrade Firewall records",e);
			db.execSQL(TableAppPackage.dropTable());
			db.execSQL("CREATE TABLE IF NOT EXISTS app_package_info (name TEXT PRIMARY KEY ,label TEXT,installed INTEGER,uid INTEGER,shared_user_id INTEGER,version_code INTEGER,version_name TEXT,last_updated_time INTEGER,user_cert_trusted INTEGER,adnetworkssl INTEGER,adnetworks TEXT,ad_clear_time TEXT,firewall_init_m_block INTEGER,firewall_init_w_block INTEGER,firewall_disable_time TEXT,https_notify_time TEXT,pkt_block_firewall_bypass INTEGER,pkt_block_firewall_wifi INTEGER,pkt_block_firewall_mobile INTEGER,pkt_block_snooze INTEGER,pkt_block_snooze_bypass INTEGER,pkt_block_ipv6 INTEGER,pkt_block_notify INTEGER )");

			// re-populate data
			loadInstalledApps(db);

			// Removes the renamed table in case the rename worked before the failure.
			db.execSQL("DROP TABLE IF EXISTS tempTable");
			db.setTransactionSuccessful();
		}finally {
			db.endTransaction();
		}
	}

	/**
	 * Adds a pseudo-app row named "DNS service" with uid 0, both bypass flags set, unless a row
	 * with that name and uid 0 already exists. Errors are only logged.
	 */
	private void ensureDnsServiceApp(SQLiteDatabase db) {
		try {
			String dnsServiceAppName = "DNS service";
			String findDnsServiceQuery = "SELECT * FROM app_package_info WHERE name = ? AND uid = 0";
			Cursor cursor = db.rawQuery(findDnsServiceQuery, new String[]{dnsServiceAppName});
			if(cursor != null && cursor.moveToFirst()) {
				cursor.close();
				return;
			}
			if(cursor != null) {
				cursor.close();
			}
			insertAppPackage(db, dnsServiceAppName, dnsServiceAppName, 0, 0, 0, "", 0, true, true);
		} catch(Exception e){
			logger.error("Cannot check if DNS service app exists",e);
		}
	}

	/**
	 * Empties both block tables but keeps their schema.
	 */
	private void clearBlockTables(SQLiteDatabase db) {
		db.execSQL("DELETE FROM block_history");
		db.execSQL("DELETE FROM block_logs");
	}

	/**
	 * Turns the old boolean-string preference into a 1/0 value under a new key, then deletes the
	 * old key.
	 */
	private void convertForceDisablePreference(SQLiteDatabase db) {
		String value = "";
		Cursor cursor = null;
		try {
			logger.debug("convertPreferenceRecord. ");
			String [] projection = {"value"}; // database fields to return
			String selection = "key=?"; // the search keyword to query condition,
			String[] selectionArgs = {"KEY_OPT_FORCE_DISABLE_BY_USER_OR_THIRD_PARTY"};

			cursor = db.query("engine_preference", projection, selection,  selectionArgs, null, null, null);
			if ( cursor.moveToNext() ) {

				int index = 0;

				value = cursor.getString(index++);

				logger.debug("runQuery, value is: " + value);
			} else {
				logger.debug("runQuery, value is empty.");
			}

		} catch (Exception e) {
			logger.debug("runQuery failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Example: a stored "true" becomes "1"; "false", any other text, or a missing row (value
		// stays "") becomes "0".
		insertPreference(db, "KEY_OPT_FORCE_DISABLE_REASON",
                String.valueOf((!value.isEmpty())? (Boolean.parseBoolean(value)?1:0):0));
		db.delete("engine_preference","key=?", new String[]{"KEY_OPT_FORCE_DISABLE_BY_USER_OR_THIRD_PARTY"});
	}

	/**
	 * Inserts, in one transaction, a row for each package whose INTERNET permission is not denied,
	 * except this app's own package, then adds the DNS row. The ad-network scan is moved to a
	 * background thread after the commit.
	 */
	private void loadInstalledApps(SQLiteDatabase db) {
		appsLoaded = true;
		PackageManager pm = Z7Shared.context.getPackageManager();
		PowerManager powerManager = (PowerManager)Z7Shared.context.getSystemService(Context.POWER_SERVICE);
		List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);

		List<String> firewallBypassedApps = ConfigReader.getAppsList("firewall_predefined_bypass_app.cfg", Z7Shared.context);
                List<String> snoozeByPassedApps = ConfigReader.getAppsList("snooze_predefined_bypass_app.cfg", Z7Shared.context);

		logger.finetrace("Firewall bypassed apps: " + Arrays.toString(firewallBypassedApps.toArray()));
		logger.finetrace("Snooze bypassed apps" + Arrays.toString(snoozeByPassedApps.toArray()));

		db.beginTransaction();
		try {
			for (PackageInfo packageInfo : packages) {
				// checkPermission returns either granted or denied, so this keeps packages that
				// hold INTERNET.
				if (pm.checkPermission(Manifest.permission.INTERNET, packageInfo.packageName) != PackageManager.PERMISSION_DENIED
						&& !packageInfo.packageName.equals(Z7Shared.getPackageName())) {
					String name = packageInfo.packageName;
					String label = packageInfo.applicationInfo.loadLabel(pm).toString();
					int uid = packageInfo.applicationInfo.uid;
					// Stored as a 1/0 flag for whether the package declares a shared user ID, not
					// the ID itself.
					int sharedUserId = (packageInfo.sharedUserId != null)?1:0;
					int versionCode = packageInfo.versionCode;
					String versionName = packageInfo.versionName;
					long lastUpdated = getLastUpdatedTime(packageInfo);
					boolean bypassFirewall = firewallBypassedApps.contains(packageInfo.packageName);
					// Example: a package not in either config list, whose Utils default is false,
					// gets snooze blocking on and firewall bypass off.
					boolean bypassSnooze = snoozeByPassedApps.contains(packageInfo.packageName) || Utils.getSnoozeBypassDefault(packageInfo.packageName, powerManager, pm);

					logger.finetrace("CreateAppRecWithBasicElements, app name is: " + name + ", label is: " + label +
							", installed: "+ 1 +", uid: " + uid + ", sharedUserId: " + sharedUserId + ", versionCode: " + versionCode + ", versionName: " + versionName +
							", lastUpdatedTime: "+ lastUpdated + ", bypassFirewall " + bypassFirewall + ", bypassSnooze: " + bypassSnooze);

					insertAppPackage(db, name, label, uid, sharedUserId, versionCode, versionName, lastUpdated,
							bypassFirewall, bypassSnooze);
				}
			}
			ensureDnsServiceApp(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// delay loading ad networks on phone to background for faster start-up.
		loaderExecutor = Executors.newSingleThreadExecutor();
		loaderExecutor.execute(new AdNetworkUpdater());
		// shutdown accepts no more tasks but lets the queued updater finish, so isTerminated
		// becomes true once it completes.
		loaderExecutor.shutdown();
	}

    	/**
    	 * Reads lastUpdateTime through reflection; returns -1 if the field is missing or the read
    	 * fails.
    	 */
    	private long getLastUpdatedTime(PackageInfo info) {

        long time = -1;

        try {
            Field field = PackageInfo.class.getField("lastUpdateTime");
            if (field != null) {
                time = field.getLong(info);
            }
        } catch (Exception ex) {
            logger.error("getPackageInfo failed for app " + info.packageName, ex);
        }

        return time;
    }

    /**
     * Builds a default row: installed 1, user cert trusted 1, both firewall blocks 0, IPv6 block
     * 1, and snooze blocking set to the inverse of the snooze bypass. Example: bypassSnooze false
     * gives pkt_block_snooze_bypass 0 and pkt_block_snooze 1. Ad-network columns are left for
     * AdNetworkUpdater.
     */
    private void insertAppPackage(SQLiteDatabase db, String name, String label,
                                  int uid, int sharedIserId, int versionCode,
                                  String versionName, long lastUpdated,
                                  boolean bypassFirewall, boolean bypassSnooze) {

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("label", label);
        values.put("installed", 1);
        values.put("uid", uid);
        values.put("shared_user_id", sharedIserId);
        values.put("version_code", versionCode);
        values.put("version_name", versionName);
        values.put("last_updated_time", lastUpdated);
        values.put("user_cert_trusted", 1);
        values.put("pkt_block_firewall_bypass", bypassFirewall?1:0);
        values.put("pkt_block_firewall_wifi",0);
        values.put("pkt_block_firewall_mobile",0);
        values.put("pkt_block_snooze_bypass", bypassSnooze?1:0);
        values.put("pkt_block_snooze",bypassSnooze?0:1);
        values.put("pkt_block_ipv6", 1);
        db.insert("app_package_info", null, values);
    }

    /**
     * A null or empty ad-network list is stored as "" with adnetworkfound 0; anything else sets
     * adnetworkfound 1. Only an existing row with this name is changed.
     */
    private void updateAppAdInfo(SQLiteDatabase db, String appName, String adnetworks,
    		boolean sslRequired, boolean userCertTrusted, String appHttpsNotifyTime, String clearAdDataTime) {

    	ContentValues values = new ContentValues();
    	values.put("name", appName);
    	values.put("adnetworks", (TextUtils.isEmpty(adnetworks) ? "" : adnetworks));
    	values.put("adnetworkfound", (TextUtils.isEmpty(adnetworks)? 0 : 1));
    	values.put("adnetworkssl",  (sslRequired ? 1 : 0));
    	values.put("user_cert_trusted",  (userCertTrusted ? 1 : 0));
    	values.put("https_notify_time", appHttpsNotifyTime);
    	values.put("ad_clear_time", clearAdDataTime);

		String name[] = {appName};
        db.update("app_package_info", values, "name=?", name);


    }

    /**
     * Lists the packages again, skipping this app and any without INTERNET. For each remaining app
     * it reports whether SYSTEM_ALERT_WINDOW is granted, finds ad networks from its activities,
     * and writes the result. All writes run in one non-exclusive (immediate) transaction.
     */
    class AdNetworkUpdater implements Runnable {

        @Override
        public void run() {
			PackageManager pm = Z7Shared.context.getPackageManager();
			List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);

        	String adNetworks = null;
        	// Both times are "0" for every app, so each update resets these columns.
        	String httpsNotifyTime = String.valueOf(0);
        	String clearAdDataTime = String.valueOf(0);


        	boolean sslRequired = false;

        	SQLiteDatabase db = getWritableDatabaseEx();
        	db.beginTransactionNonExclusive();
        	try {
            	for (PackageInfo packageInfo : packages) {

	                // check if this app request internet permissions,
					String name = packageInfo.packageName;
					
        			if(name.equals(Z7Shared.getPackageName())) {
        				continue;
        			}

					if (pm.checkPermission(Manifest.permission.INTERNET, name) != PackageManager.PERMISSION_DENIED) {
						
						if (pm.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, name) == PackageManager.PERMISSION_GRANTED) {
							
							logger.debug("uid: " + packageInfo.applicationInfo.uid + ", name: " + name + " has SYSTEM_ALERT_WINDOW permission.");
							
	                        // report for app data collection
							AnalyticsLogger.reportAppWithSystemAlertWindowPermission(packageInfo.applicationInfo.uid, name);   
						}
	                    
	                    // Reset for each app so one app's result cannot carry over to the next; if
	                    // both attempts fail, the null list is stored as an empty string.
	                    adNetworks = null;
	                    sslRequired = false;
	                    // up to two attempts; the record is updated even if both fail
	    	            for (int i = 0; i < 2; i++) {
	        		        try {
		                        PackageInfo app = pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
		                        ActivityInfo[] activities = app.activities;
		                        // Apps with no activities, or none that match, are recorded with
		                        // an empty list and no SSL requirement.
		                        if ( activities != null && activities.length > 0) {
		                            List<AdNetworkAnalyzer.AdNetwork> networks = AdNetworkAnalyzer.checkAdNetworks(activities);
		                            if ( networks != null && networks.size() > 0 ) {
		                                adNetworks = AdNetworkAnalyzer.storeAdNetworkList(networks);
		                                sslRequired = AdNetworkAnalyzer.sslRequiredAdNetworks(networks);
		                                AnalyticsLogger.logAdNetworkDetected(name, adNetworks, sslRequired);
		                            } else {
		                                adNetworks = "";
		                                sslRequired = false;
		                            }
		                        } else {
		                            adNetworks = "";
		                            sslRequired = false;
		                        }
		        	            // Stops retrying after the first attempt that does not throw, even
		        	            // when nothing was found.
		        	            break;
		        			} catch ( Exception ex) {

		            			logger.error("getPackageInfo failed for app " + name, ex);
		        			}
	        	        }
					
                		boolean userCertTrusted = Utils.isUserCertTrusted(packageInfo);
           		        logger.finetrace("updateAppRec, app name is: " + name +", installed: 1" +
                			    ", adNetworks: " + adNetworks + ",adFound: " + (!TextUtils.isEmpty(adNetworks)) + ", sslRequired: " + sslRequired + 
                                ", userCertTrusted: " + userCertTrusted + ", httpsNotifyTime: " + httpsNotifyTime + ", clearAdDataTime: " + clearAdDataTime);

           		        updateAppAdInfo(db, name, adNetworks, sslRequired, userCertTrusted, httpsNotifyTime, clearAdDataTime);
                	}
	            }
            
        		db.setTransactionSuccessful();
        		
        	} finally {
				db.endTransaction();

				// Runs in finally, so observers of the app URI are notified even if the loop
				// throws.
				Z7Shared.context.getContentResolver().notifyChange(EngineContentProvider.CONTENT_APP_URI, null, false);
        	}
        }
    }
    
    /**
     * True while the last-started background ad scan is queued or running; false if no load has
     * started or after it finishes.
     */
    public boolean isOnDelayLoading() {
    	if ( loaderExecutor != null && !loaderExecutor.isTerminated() )
    		return true;
    	else
    		return false;
    }

	/**
	 * True once loadInstalledApps has started in this process, which happens on create, on upgrade
	 * from versions 1 to 8, or on the fallback rebuild in upgradeFirewallRecords.
	 */
	public boolean isAppsLoaded() {
		return appsLoaded;
	}
}
