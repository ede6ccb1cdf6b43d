/*
 * Central point for in-app APK updates. A lazily created singleton keeps two static listener lists
 * and sends each update broadcast to them according to its action. Static helpers compare dotted
 * version strings, read the stored update version, URL and timestamps from SharedPrefs, and turn
 * those timestamps into relative-time strings. getUpdateIntent builds the install intent for the
 * downloaded APK, while forceUpdateCheck and forceDownload hand the work to UpdateJobHelper.
 */
package com.pelvitec.vpnui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.evernote.android.job.JobManager;
import com.pelvitec.adclear.R;
import com.pelvitec.asimov.update.adclear.UpdateJobHelper;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;
import com.pelvitec.util.prefs.SharedPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class APKUpdateHelper {
    private static final Logger logger = Logger.getLogger(APKUpdateHelper.class);
    private static APKUpdateHelper instance;
    /**
     * Static lists shared by all callers. A listener stays registered until removeListener, and
     * one added twice is notified twice.
     */
    private static List<APKUpdateListener> apkUpdateListeners = new ArrayList<>();
    private static List<ForceAPKUpdateListener> forceUpdateListeners = new ArrayList<>();
    /**
     * Must match the authority of this app's FileProvider, or getUriForFile throws.
     */
    public final static String FILE_PROVIDER = "com.pelvitec.adclear.fileProvider";
    public static final String ACTION_START_DOWNLOAD = "ACTION_START_DOWNLOAD";
    private APKUpdateHelper() {

    }

    public static APKUpdateHelper getInstance() {
        // Created on first use, with no locking.
        if (instance == null) instance = new APKUpdateHelper();
        return instance;
    }

    /**
     * The intent must carry an action, because switching on a null string throws
     * NullPointerException. Unrecognised actions are ignored.
     */
    public void notifyListeners(Intent data) {
        final String intentAction = data.getAction();
        switch (intentAction) {
            case "com.pelvitec.update.ACTION_UPDATE_DOWNLOADED":
                for (APKUpdateListener listener : apkUpdateListeners) {
                    listener.onAPKDownloaded();
                }
                break;
            case "com.pelvitec.update.ACTION_UPDATE_AVAILABLE":
                // Missing extras reach the listeners as null.
                final String version = data.getStringExtra("version");
                final String url = data.getStringExtra("download_url");
                for (APKUpdateListener listener : apkUpdateListeners) {
                    listener.onAPKAvailableForDownload(version, url);
                }
                break;
            case "com.pelvitec.update.ACTION_FORCED_CHECK_COMPLETE":
                // A missing flag counts as failure, so every force listener gets onAPKCheckFail.
                boolean success = data.getBooleanExtra("updateCheckSuccess", false);
                String newVersion = data.getStringExtra("version");
                String newURL = data.getStringExtra("download_url");
                for (ForceAPKUpdateListener listener : forceUpdateListeners) {
                    if (success) listener.onAPKCheckSuccess(newVersion, newURL);
                    else listener.onAPKCheckFail();
                }
                break;
            case "com.pelvitec.update.ACTION_FORCED_DOWNLOAD_COMPLETE":
                boolean result = data.getBooleanExtra("downloadSuccess", false);
                for (ForceAPKUpdateListener listener : forceUpdateListeners) {
                    if (result) listener.onAPKDownloadSuccess();
                    else listener.onAPKDownloadFail();
                }
                break;
        }
    }

    /**
     * Returns -1, 0 or 1. Segments are compared as integers at the first difference, so "1.10"
     * against "1.9" stops at index 1 and gives 1, not the lexical -1. A non-numeric segment at
     * that index throws NumberFormatException.
     */
    public static int versionCompare(final String str1, final String str2) {
        final String[] vals1 = str1.split("\\.");
        final String[] vals2 = str2.split("\\.");
        int i = 0;
        // set index to first non-equal ordinal or length of shortest version string
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }
        // compare first non-equal ordinal number
        if (i < vals1.length && i < vals2.length) {
            final int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);
        } else {
            // the strings are equal or one string is a substring of the other
            // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
            return Integer.signum(vals1.length - vals2.length);
        }
    }

    public static String getStoredVersion() {
        // When nothing is stored, "0" compares below a version such as "2.3", so isAPKAvailable
        // reports false.
        return SharedPrefs.getStringPreference("update_version", "0");
    }

    public Intent getUpdateIntent(Context context) {
        // The APK is looked up under this fixed name in the app's private files directory.
        File file = context.getFileStreamPath("asimov_upgrade.apk");
        Intent launchIntent = new Intent(Intent.ACTION_VIEW);

        //Android Nougat requires a content uri instead of a file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Give other apps temporary access to the file.
            launchIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //Setup intent to fire APK install
            Uri contentUri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
            launchIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Before N a plain file URI is accepted, and NEW_TASK lets a non-activity context
            // start the installer.
            launchIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return launchIntent;
    }



    /**
     * An object implementing both interfaces is added to both lists. Any other type is only
     * logged. A null listener throws NullPointerException from getClass in the log line.
     */
    public void addListener(Object listener) {
        logger.finetrace("addListener for: " + listener.getClass().getSimpleName());
        if (listener instanceof APKUpdateListener) {
            logger.debug("Add apkUpdateListener");
            apkUpdateListeners.add((APKUpdateListener) listener);
        }

        if (listener instanceof ForceAPKUpdateListener) {
            logger.debug("Add forceUpdateListener");
            forceUpdateListeners.add((ForceAPKUpdateListener) listener);
        }
    }

    /**
     * Removes the first matching entry from each list the object belongs to; an unregistered
     * object changes nothing.
     */
    public void removeListener(Object listener) {
        logger.finetrace("removeListener for: " + listener.getClass().getSimpleName());

        if (listener instanceof ForceAPKUpdateListener) {
            logger.debug("remove forceUpdateListener");
            forceUpdateListeners.remove(listener);
        }

        if (listener instanceof APKUpdateListener) {
            logger.debug("remove apkUpdateListener");
            apkUpdateListeners.remove(listener);
        }
    }

    public void forceUpdateCheck() {
        // Only schedules the job. Forced-check results reach listeners when notifyListeners
        // receives the forced-check-complete action.
        int jobid = UpdateJobHelper.scheduleUpdateCheckNow();
        logger.info("Scheduled job id: "+jobid);
        logger.info("Jobs pending: "+ JobManager.instance().getAllJobRequestsForTag("apk_update_check_tag_now"));
    }

    public void forceDownload(String version, String url) {
        logger.info("Try to start APKAutoDownloadJob");
        UpdateJobHelper.scheduleDownloadNow(version, url);
    }

    public boolean isAPKAvailable() {
        final String storedVersion = getStoredVersion();
        final String currentVersion = Z7Shared.getVersionName();
        logger.info("Compare storedVersion: " + storedVersion + " to currentVersion: " + currentVersion);
        // Example: stored "3.2" against current "3.1.5" differs at index 1, where 2 against 1
        // gives 1, so an update is reported as available.
        return versionCompare(getStoredVersion(), Z7Shared.getVersionName()) > 0;
    }

    public static boolean isAPKDownloaded(final Context context) {
        final String url = getStoredVersion();
        return com.pelvitec.asimov.update.adclear.Utils.updateDownloaded(context, url);
    }

    public static String getStoredURL() {
        // Null when no URL has been stored.
        return SharedPrefs.getStringPreference("download_url", null);
    }

    public static String getTimeSinceUpdateFound(final Context context) {
        // -1 means no time was stored and is reported as the now string.
        Long timeFound = SharedPrefs.getLongPreference("update_found_time", -1L);

        if (timeFound == -1) {
            return context.getString(R.string.now);
        }
        String result;
        final long diff = System.currentTimeMillis() - timeFound;
        final long days = TimeUnit.MILLISECONDS.toDays(diff);
        final long hours = TimeUnit.MILLISECONDS.toHours(diff);
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);

        // Days must exceed one, so 36 hours elapsed gives days 1, falls through, and shows as 36
        // hours, while 50 hours shows as 2 days. Under one minute, or a stored time in the future,
        // gives the now string.
        if (days > 1) {
            result = context.getString(R.string.time_days_ago, days);
        } else if (hours >= 1) {
            result = context.getString(R.string.time_hours_ago, hours);
        } else if (minutes >= 1) {
            result = context.getString(R.string.time_mins_ago, minutes);
        } else {
            result = context.getString(R.string.now);
        }

        return result;
    }

    public static String getTimeSinceLastUpdateCheck(final Context context) {
        // Same bucketing as getTimeSinceUpdateFound, applied to the time of the last update check.
        Long timeFound = SharedPrefs.getLongPreference("last_update_check_time", -1L);

        if (timeFound == -1) {
            return context.getString(R.string.now);
        }
        String result;
        final long diff = System.currentTimeMillis() - timeFound;
        final long days = TimeUnit.MILLISECONDS.toDays(diff);
        final long hours = TimeUnit.MILLISECONDS.toHours(diff);
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);

        if (days > 1) {
            result = context.getString(R.string.time_days_ago, days);
        } else if (hours >= 1) {
            result = context.getString(R.string.time_hours_ago, hours);
        } else if (minutes >= 1) {
            result = context.getString(R.string.time_mins_ago, minutes);
        } else {
            result = context.getString(R.string.now);
        }

        return result;
    }

    /**
     * Called from notifyListeners for the update-available and update-downloaded actions.
     */
    public interface APKUpdateListener {
        void onAPKAvailableForDownload(final String version, final String apkURL);

        void onAPKDownloaded();
    }

    /**
     * Called for the forced check and forced download actions. Each broadcast calls one success or
     * one fail method on every listener.
     */
    public interface ForceAPKUpdateListener {
        void onAPKCheckSuccess(String version, String downloadUrl);

        void onAPKCheckFail();

        void onAPKDownloadSuccess();

        void onAPKDownloadFail();
    }
}
