/*
 * Decides when to poll for an update package and starts the download service to fetch it, handling
 * each incoming intent on the IntentService worker thread under its base class's wake lock
 * handling. Boot, connectivity changes, timer alarms, download completion and URL changes all
 * arrive through handleIntent. Most of them go through triggerUpgradeCheck, which either starts a
 * check cycle at once or stores a pending flag in private preferences. A later connectivity
 * broadcast consumes that flag, and each cycle re-arms a one-shot alarm that sends
 * ACTION_TIMER_EXPIRED back to this service.
 */
package com.pelvitec.asimov.update.poll;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;

import com.pelvitec.asimov.update.R;
import com.pelvitec.asimov.update.configuration.UpdateConfigurationCreator;
import com.pelvitec.asimov.update.downloader.DownloaderService;
import com.pelvitec.asimov.update.downloader.roamingaware.PhoneRoamingState;
import com.pelvitec.asimov.update.logging.Logger;
import com.pelvitec.asimov.update.wakelock.WakeLockedIntentService;

public class PollingUpgradeCheckService extends WakeLockedIntentService {

    public static final String INSTALLER_UPDATE_PREFERENCES = "installer.upgrade_check";
    public static final String INSTALLER_UPDATE_URL = "installer_update_url";
    public static final String INSTALLER_LAST_NOTIFICATION_TIME = "installer_notification_time";
    public static final String KEY_APK_PATH = "key_apk_path";

    private static final Logger logger = Logger.getLogger(PollingUpgradeCheckService.class);

    public static final String ACTION_TIMER_EXPIRED = "com.pelvitec.asimov.installer.TIMER";

    public static final String ACTION_DOWNLOAD_FINISHED =
            "com.pelvitec.asimov.installer.DOWNLOAD_FINISHED";
    public static final String ACTION_OC_UPGRADE = "android.intent.action.OC_UPGRADE";
    public static final String ACTION_UPDATE_URL_CHANGED =
            "com.pelvitec.asimov.UPDATE_URL_CHANGED";
    public static final String ACTION_USER_FORCE_UPDATE =
            "com.pelvitec.asimov.USER_FORCE_UPDATE";


    public PollingUpgradeCheckService() {
        super("UpgradeCheckService");
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (Logger.isDebug()) {
            logger.debug("[handleIntent] intent: " + intent);
            logger.debug("[handleIntent]  isPollingEnabled = " + isPollingEnabled2()
                            + ", isCheckPending = " + isCheckPending()
                            + ", hasNetworkConnectivity = " + hasWifiConnectivity()
                            + ", shouldWaitRoamingStop = " + shouldWaitRoamingStop()
            );
        }
        String action = intent.getAction();
        // A user-forced update bypasses the polling switch and the Wi-Fi and roaming checks, and
        // asks the downloader for a foreground download without a URL in the intent.
        if (ACTION_USER_FORCE_UPDATE.equals(action)) {
            Intent i = new Intent(
                    "com.pelvitec.asimov.DOWNLOAD_PACKAGE"
            );
            i.setClass(this, DownloaderService.class);
            i.putExtra("foreground_download", true);
            startService(i);
        } else if (ACTION_UPDATE_URL_CHANGED.equals(action)) {
            saveUpdateUrl(intent.getStringExtra(INSTALLER_UPDATE_URL));
            if (isPollingEnabled2()) {
                triggerUpgradeCheck();
            }
        } else if (isPollingEnabled2()) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                onBootCompleted(intent);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                handleConnectivityChange(intent);
            } else if (ACTION_TIMER_EXPIRED.equals(action)) {
                onTimerExpired(intent);
            } else if (ACTION_DOWNLOAD_FINISHED.equals(action)) {
                onDownloadFinished(intent);
            }
        }
    }

    private boolean isPollingEnabled2() {
        return UpdateConfigurationCreator.getUpdateConfiguration(getApplicationContext()).isPollingEnabled();
    }

    private boolean isUpgradeAllowedInRoaming() {
        return UpdateConfigurationCreator.getUpdateConfiguration(getApplicationContext()).isUpgradeInRoaming();
    }

    private void handleConnectivityChange(Intent intent) {
        // Only a check that triggerUpgradeCheck deferred is resumed here; connectivity changes
        // with no pending check do nothing, so a Wi-Fi reconnect does not start extra downloads.
        if (isCheckPending() && hasWifiConnectivity() && !shouldWaitRoamingStop()) {
            startCheckCycle();
        }
    }

    private boolean hasWifiConnectivity() {
        ConnectivityManager cmGr =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cmGr.getActiveNetworkInfo();
        // Only a connected Wi-Fi network counts; mobile data or no active network gives false.
        final boolean hasNetworkConnectivity = networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        if (hasNetworkConnectivity) {
            logger.debug("hasNetworkConnectivity wifi connected");
        }
        return hasNetworkConnectivity;
    }

    private boolean shouldWaitRoamingStop() {
        // Wait while roaming unless upgrading in roaming is allowed by the configuration
        return !isUpgradeAllowedInRoaming() && PhoneRoamingState.isRoaming(this);
    }

    private void onBootCompleted(Intent intent) {
        triggerUpgradeCheck();
    }

    private void onTimerExpired(Intent intent) {
        logger.debug("onTimerExpired");
        triggerUpgradeCheck();
    }

    private void onDownloadFinished(Intent intent) {
        logger.debug("onDownloadFinished");
        // Re-arms the alarm for a full interval from now; the PendingIntent matches the one set in
        // startCheckCycle, so this replaces that alarm instead of adding a second one.
        scheduleTimer(getUpgradeIntervalMillis());
        DownloaderService.stopDonwloadService();
    }

    private void saveUpdateUrl(String newUrl) {
        if (Logger.isDebug()) {
            logger.debug("onUpdateUrlChanged");
        }
        UpdateConfigurationCreator.getUpdateConfiguration(getApplicationContext())
                .edit()
                .setUpdateUri(newUrl)
                .commit();
    }

    private void triggerUpgradeCheck() {
        logger.debug("onCheckForUpgradeTriggered");
        // On the deferred path no timer is scheduled, so the retry waits for a connectivity
        // broadcast or another trigger such as boot.
        if (hasWifiConnectivity() && !shouldWaitRoamingStop()) {
            startCheckCycle();
        } else {
            setCheckPending();
            DownloaderService.stopDonwloadService();
        }
    }

    private long getUpgradeIntervalMillis() {
        // The resource is in minutes; for example 60 gives 60 * 60 * 1000 = 3,600,000 ms, computed
        // in int before widening to long.
        return getResources().getInteger(R.integer.installer_upgrade_interval_min) * 60 * 1000;
    }

    private void scheduleTimer(long intervalFromNowMillis) {
        // A non-positive interval schedules nothing, so a resource value of 0 turns off periodic
        // polling.
        if (intervalFromNowMillis > 0) {
            Intent intent = new Intent(ACTION_TIMER_EXPIRED, null,
                                       this, PollingUpgradeCheckService.class);
            scheduleAlarm(intent, intervalFromNowMillis);
        }
    }

    private void scheduleAlarm(Intent broadcast, long intervalFromNowMillis) {
        if (Logger.isDebug()) {
            logger.debug("schedule " + broadcast.getAction() + " after " + intervalFromNowMillis);
        }
        // Time since boot, including sleep, is unaffected by wall-clock changes; ELAPSED_REALTIME
        // does not wake the device, so a due alarm fires once it is next awake.
        long timeAfterNowMillis = SystemClock.elapsedRealtime() + intervalFromNowMillis;
        // The fixed request code 1 and FLAG_UPDATE_CURRENT make every call reuse one
        // PendingIntent, so at most one timer alarm is outstanding.
        PendingIntent pi = PendingIntent.getService(this, 1, broadcast,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.ELAPSED_REALTIME, timeAfterNowMillis, pi);
    }

    private boolean isCheckPending() {
        return getPreferences().getBoolean("upgrade_check_pending", false);
    }

    private void setCheckPending() {
        getPreferences()
                .edit()
                .putBoolean("upgrade_check_pending", true)
                .commit();
    }

    private void clearCheckPending() {
        getPreferences()
                .edit()
                .putBoolean("upgrade_check_pending", false).commit();
    }

    private void startCheckCycle() {
        // The flag is cleared before the download starts so a connectivity intent handled next
        // does not start a second cycle.
        clearCheckPending();
        startPollingDownload();
        scheduleTimer(getUpgradeIntervalMillis());
    }

    private void startPollingDownload() {
        Uri updateUrl = getUpdateUrl();
        if (Logger.isDebug()) {
            logger.debug("polling for updates from " + updateUrl);
        }

        // The wake-lock aware starter holds a wake lock only if DownloaderService extends
        // WakeLockedIntentService and otherwise falls back to startService; the polled URI travels
        // as the intent data.
        startWakeLockedService(
                new Intent(
                        "com.pelvitec.asimov.DOWNLOAD_PACKAGE",
                        updateUrl, this, DownloaderService.class
                )
        );
    }

    private Uri getUpdateUrl() {
        return Uri.parse(UpdateConfigurationCreator.getUpdateConfiguration(getApplicationContext()).getPolledUpdateURI());
    }

    private SharedPreferences getPreferences() {
        return getSharedPreferences(INSTALLER_UPDATE_PREFERENCES, MODE_PRIVATE);
    }
}
