/*
 * Installs or upgrades the engine's on-device configuration files and migrates legacy block
 * statistics. doInstall chooses a path from the stored and current version numbers. A first
 * install or a forced reinstall runs doReinstall, an older stored version runs doUpgrade, and an
 * equal or newer one does nothing. Both paths call the inherited install* helpers in a fixed order
 * and stop at the first one that fails. doUpgrade also runs version-gated steps, including
 * migrateOldBlockData, which copies per-day counts from an old SQLite database into
 * TableBlockHistory and then deletes that database.
 */
package com.pelvitec.asimov.install;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvitec.asimov.ocengine.TableBlockHistory;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.conf.BlockType;
import com.pelvitec.util.FileSystemUtils;
import com.pelvitec.util.Logger;

import java.io.File;

public class VPNInstaller extends OCInstaller {

    /** Logger instance. */
    private static final Logger logger = Logger.getLogger(VPNInstaller.class);

    /**
     * Constructor.
     * @param configuration
     */
    public VPNInstaller(Configuration configuration) {
        super(configuration);
    }

    @Override
    public int doInstall(Context context, int currentVersion, int storedVersion) {
        // The exit code stays 0 unless an install step fails: 11 means the reinstall path failed
        // and 10 means the upgrade path failed.
        int exitCode = 0;
        logger.debug(String.format(
                "Install configuration files, currentVersion %d, storedVersion %d",
                currentVersion, storedVersion));
        // A stored version of 0 means no version has been recorded yet, so a full reinstall runs
        // even when the configuration does not ask for one.
        if (storedVersion == 0 || mConfiguration.isNeedReinstall(context)) {
            if (!doReinstall(context)) {
                if (Logger.isError()) {
                    logger.error("Installation failed. Stopping self...");
                }
                exitCode = 11;
            }
        } else if (storedVersion < currentVersion) {
            if (!doUpgrade(context, storedVersion)) {
                if (Logger.isError()) {
                    logger.error("Installation failed. Stopping self...");
                }
                exitCode = 10;
            }
        } else {
            if (Logger.isInfo()) {
                logger.info("Not need to upgrade configuration files");
            }
        }
        return exitCode;
    }

    @Override
    protected boolean doReinstall(Context context) {
        boolean result = true;
        long startTime = System.currentTimeMillis();
        // Each step returns false on failure and the method returns at once, so later files are
        // not installed; the finally block still logs the elapsed time on those early returns.
        try {
            // The home directory is created first because the install steps that follow write into
            // it.
            if (!createOCDir())
                return false;

            if (!installConfiguration(context))
                return false;

            if (!installAdsPreferAppList(context))
                return false;

            if (!installAdsForbidAppList(context))
                return false;

            if (!installSslAdvprtRecommendAppList(context)) {
                return false;
            }

            if (!installSslForbidAppList(context))
                return false;

            if (!installSslBypassDomainList(context))
                return false;

            if (!installAprAppList(context))
                return false;

            if (!installDispatchersCfg(context))
                return false;

            if (!installTCPubKey(context))
                return false;

            if (!installAdsEasylist(context))
                return false;

            if (!installeAdEasylistCfg(context))
                return false;
        } catch (Exception e) {
            if (Logger.isError()) {
                logger.error("Error installing OC. ", e);
            }
            result = false;
        } finally {
            long stopTime = System.currentTimeMillis();
            if (Logger.isDebug()) {
                logger.debug(String.format("OC install took %d ms", (stopTime - startTime)));
            }
        }

        return result;
    }

    /*
     * It's better to call doInstall() for upgrade. It will call doReinstall when storedVersion = 0
     */
    @Override
    public boolean doUpgrade(Context context, int storedVersion) {
        boolean allCfgsInstalled = false;

        // The && chain short-circuits, so the first failing step skips all the remaining ones and
        // leaves commonInstall false. Unlike doReinstall, this path does not create the home
        // directory, and it installs the dispatcher and easylist configs only when the version
        // checks below ask for them.
        boolean commonInstall =
                installConfiguration(context)
                        && installAdsPreferAppList(context)
                        && installAdsForbidAppList(context)
                        && installSslAdvprtRecommendAppList(context)
                        && installSslForbidAppList(context)
                        && installSslBypassDomainList(context)
                        && installAprAppList(context)
                        && installTCPubKey(context) 
                        && installAdsEasylist(context);

        if (commonInstall) {
            allCfgsInstalled = true;

            // Only the first matching branch runs. For example, storedVersion 700503600 fails the
            // first test, passes the second and lies within 700503528..700503642, so the easylist
            // config is reinstalled. 700503700 passes the second test but falls outside that
            // range, so nothing is reinstalled here.
            if (storedVersion <= 700503351) {
                logger.info("Reinstall all configuration files except easylist cfg for old client <= 700503351");
                allCfgsInstalled = installDispatchersCfg(context);
            } else if (storedVersion <= 700503800) {
                logger.info("installSslForbidAppList for old client <= 700503800");

                if (allCfgsInstalled) {
                    if (storedVersion >= 700503528) {
                        if (storedVersion <= 700503642) {
                            logger.info("Reinstalling the default configure to fix the issue in old version");
                            allCfgsInstalled = installeAdEasylistCfg(context);
                        }
                    }
                }
            }

            // These migration steps run whenever commonInstall succeeded, but their outcome does
            // not change the returned value.
            if (storedVersion <= 700505793) {
                addDNSToAdsApplist(storedVersion);
            }

            // Versions up to 700505508 have their old block data copied before the database is
            // removed; versions from 700505509 to 800505810 have it deleted without copying; newer
            // versions leave it alone.
            if (storedVersion <= 700505508) {
                migrateOldBlockData(false);
            } else if (storedVersion <= 800505810) {
                migrateOldBlockData(true);
            }            
        }

        return allCfgsInstalled;
    }

    @Override
    protected boolean createOCDir() {
        boolean result = false;
        // An existing directory counts as success, so repeated reinstalls do not try to create it
        // again.
        if (new File(Configuration.getOCHomePath()).exists()) {
            return true;
        } else {
            result = readConfigDataName(Configuration.getOCHomePath());
        }
        return result;
    }

    /**
     * Creates the directory at the given path with FileSystemUtils.mkdir and returns whether that
     * succeeded, logging the path when it did not.
     */
    private boolean readConfigDataName(final String direction) {
        boolean result = false;
        if (!FileSystemUtils.mkdir(direction, false)) {
            result = false;
            if (Logger.isError()) {
                logger.error("failed to create dir"+direction);
            }            
        }else{
            result = true;
        }
        return result;
    }
    

    /**
     * With reset true, the old statisticManager database is deleted without migrating anything.
     * Otherwise the rows of its dcBlocked table are grouped by day and app, and each group's count
     * is added to TableBlockHistory as an easylist-blocked ad. The table and the database are then
     * removed. A missing database makes the call a no-op.
     */
    private void migrateOldBlockData(boolean reset) {
        logger.debug("migrateOldBlockData, ignoreOldData " + reset);
        File oldDB = Z7Shared.context.getDatabasePath("statisticManager");
        if (!oldDB.exists()) {
            logger.info("Not found the old block database " + oldDB.getAbsolutePath());
            return;
        }

        if (reset) {
            SQLiteDatabase.deleteDatabase(oldDB);
            return;
        }
        
        String tableDcBlocked = "dcBlocked";

        SQLiteDatabase sqlDb = null;
        Cursor cursor = null;
        try {
            sqlDb = SQLiteDatabase.openDatabase(oldDB.getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READWRITE);
            // Integer division by 86400000, the number of milliseconds in a day, turns a
            // millisecond timestamp into whole days since the epoch; for example, time_stamp
            // 172800000 and 172900000 both fall in day 2 and are counted together for the same
            // app_id.
            String sql = "SELECT COUNT(app_id), time_stamp/86400000 as days, app_id FROM dcBlocked GROUP BY days,app_id";
            cursor = sqlDb.rawQuery(sql, null);
            // A null cursor ends the migration by deleting the old database without copying
            // anything.
            if (cursor == null) {
                SQLiteDatabase.deleteDatabase(oldDB);
                return;
            }
            int count, daysFromEpoch, app_id;
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
                daysFromEpoch = cursor.getInt(1);
                app_id = cursor.getInt(2);
                logger.debug("InscreaseBlockCount, count: " + count + ", daysFromEpoch: "
                        + daysFromEpoch + ", appId: " + app_id);
                TableBlockHistory.getInstance().increaseBlockCount(app_id,
                        BlockType.TYPE_EASYLIST_BLOCKED_AD.getValue(), count, daysFromEpoch);
            }

            // delete old tables
            sql = "DROP TABLE IF EXISTS " + tableDcBlocked;
            sqlDb.execSQL(sql);
            // The cursor and database are closed and set to null before the file is deleted, so
            // the finally block does not close them a second time.
            cursor.close();
            cursor = null;
            sqlDb.close();
            sqlDb = null;
            // the old database is removed only after a successful migration
            SQLiteDatabase.deleteDatabase(oldDB);
        } catch (Exception e) {
            // On an exception the old database file is not deleted and the error is only logged;
            // callers see no failure.
            logger.error("migrateOldBlockData failed with error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqlDb != null) {
                sqlDb.close();
            }
        }
        logger.info("migrateOldBlockData done");
    }
}
