/*
 * Checks a server for a newer client package and starts its download. It posts a JSON description
 * of the device and client to an upgrade URL taken from resources, then parses the reply into an
 * APKUpdateInfo. Update info that matches neither the stored preferences nor the running client
 * version is saved, the download poll is restarted with the new version and URL, and an
 * availability broadcast is sent. Non-forced runs also show a notification saying whether
 * installation or download is pending. finishJob broadcasts forced outcomes and reschedules failed
 * periodic runs.
 */
package com.pelvitec.asimov.update.adclear;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evernote.android.job.Job;
import com.google.gson.Gson;
import com.pelvitec.asimov.update.R;
import com.pelvitec.asimov.update.adclear.update.APKUpdateInfo;
import com.pelvitec.util.Logger;
import com.pelvitec.util.NotificationHelper;
import com.pelvitec.util.prefs.SharedPrefs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class APKUpdateCheckJob extends Job {

    public static final String TAG_POLL = "apk_update_check_tag";
    public static final String TAG_NOW = "apk_update_check_tag_now";
    private static final Logger log = Logger.getLogger(APKUpdateCheckJob.class);
    private static final Gson gson = new Gson();
    /**
     * Static, so every job instance shares it and each check overwrites the last parsed reply.
     */
    private static APKUpdateInfo updateInfo;
    Context context;
    private boolean forced = false;

    /**
     * Builds the request fields from the profile. A fresh key comes from each new Profile, since
     * Profile generates its key in the constructor.
     */
    public static Map<String, String> constructParameterMap(Profile profile) {
        Map<String, String> args = new HashMap<>();

        args.put("imei", profile.getImei());
        args.put("signature", profile.getSignature());
        args.put("brand", profile.getBrand());
        args.put("vendor", profile.getDeviceVendor());
        args.put("model", profile.getModel());
        args.put("os", profile.getOs());
        args.put("osVersion", profile.getOsVersion());
        args.put("version", profile.getClientVersion());
        args.put("packageName", profile.getPackageName());
        args.put("key", profile.getKey());

        return args;
    }

    private Result checkForUpdate() throws IOException {

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // The client version reported to the server comes from a resource string, so it is the
        // version bundled with this build.
        Profile deviceProfile = new Profile(context, context.getString(R.string.installer_client_version));
        JSONObject jsonObject = new JSONObject(constructParameterMap(deviceProfile));
        String json = jsonObject.toString();

        // Only the length of the JSON is logged here. The interceptor may still log the full body.
        log.info("json: " + json.length() + " chars");

        Result result = null;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        if (forced) {
            builder.connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS);
        } else {
            builder.retryOnConnectionFailure(true);
        }

        UpdateLoggingInterceptor updateLoggingInterceptor = new UpdateLoggingInterceptor();
        builder.addInterceptor(updateLoggingInterceptor);
        OkHttpClient client = builder.build();

        RequestBody body = RequestBody.create(JSON, json);

        Request request = new Request.Builder()
                .url(context.getString(R.string.installer_upgrade_url))
                .post(body)
                .build();

        Response response = client.newCall(request).execute();
            // The whole body is read as a string before the status is checked. Any HTTP failure,
            // empty body or missing data section ends in a retry.
            String banner = response.body().string();

            if (!response.isSuccessful()) {
                result = finishJob(false, null, true);
            } else if (TextUtils.isEmpty(banner)) {
                result = finishJob(false, null, true);
            } else {
                updateInfo = gson.fromJson(banner, APKUpdateInfo.class);
                log.debug("APKUpdateInfo: " + "\n" +updateInfo.toString());


                if (updateInfo == null) {
                    result = finishJob(false, updateInfo, true);
                } else if (updateInfo.getData() == null) {
                    result = finishJob(false, updateInfo, true);
                } else {

                    // An offered version equal to the running client version means the client is
                    // already up to date, so no download is started.
                    boolean is_same_version = updateInfo.getData().getVersion().equals(deviceProfile.getClientVersion());
                    boolean is_same_update_info = isSameAsStored(updateInfo);

                    // Worked case: the stored info matches, the version differs, the package is
                    // not on disk and no poll job exists. The poll is then scheduled again, which
                    // resumes an interrupted download.
                    if (is_same_version || is_same_update_info) {
                        // Check if we need to restart download after being interrupted
                        if (is_same_update_info && !is_same_version
                                && !Utils.updateDownloaded(context, updateInfo.getData().getVersion())
                                && !UpdateJobHelper.isDownloadJobScheduled()) {
                            UpdateJobHelper.scheduleDownloadPoll(updateInfo.getData().getVersion(),
                                    updateInfo.getData().getDownloadURL());
                        }
                    } else {
                        // The info is saved first, so the next check sees it as stored. The old
                        // poll is cancelled because scheduleDownloadPoll keeps any existing poll
                        // job together with its old version and URL extras.
                        saveUpdateInfo(updateInfo);
                        UpdateJobHelper.cancelDownloadPoll();

                        UpdateJobHelper.scheduleDownloadPoll(updateInfo.getData().getVersion(),
                                updateInfo.getData().getDownloadURL());

                        Intent intent = new Intent("com.pelvitec.update.ACTION_UPDATE_AVAILABLE");
                        intent.putExtra("version", updateInfo.getData().getVersion());
                        intent.putExtra("download_url", updateInfo.getData().getDownloadURL());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.sendBroadcast(intent);
                    }

                    // Background checks notify on every run that finds a different version. The
                    // text depends on whether the package is already downloaded, and the boolean
                    // flag passed differs between the two notifications.
                    if (!forced && !is_same_version) {
                        if (Utils.updateDownloaded(context, updateInfo.getData().getVersion())) {
                            NotificationHelper.getInstance().showUpdateNotification(context,
                                    context.getString(R.string.update_notification_title),
                                    context.getString(R.string.install_pending_notification, updateInfo.getData().getVersion()),
                                    false,
                                    updateInfo.getData().getVersion(), updateInfo.getData().getDownloadURL());
                        } else {
                            NotificationHelper.getInstance().showUpdateNotification(context,
                                    context.getString(R.string.update_notification_title),
                                    context.getString(R.string.download_pending_notification, updateInfo.getData().getVersion()),
                                    true,
                                    updateInfo.getData().getVersion(), updateInfo.getData().getDownloadURL());
                        }
                    }

                    // retry is false, so this returns SUCCESS.
                    result = finishJob(true, updateInfo, false);
                }
            }

        return result;
    }


    /**
     * Parameter order differs from the download job's finishJob: success comes first and retry
     * comes last. For forced runs, a missing info or data section is sent as empty version and URL
     * strings.
     */
    private Result finishJob(boolean wasSuccess, @Nullable APKUpdateInfo apkInfo, boolean retry) {

        if (forced) {
            Intent intent = new Intent("com.pelvitec.update.ACTION_FORCED_CHECK_COMPLETE");
            intent.putExtra("updateCheckSuccess", wasSuccess);

            String version = "";
            try {
                 version = (apkInfo != null && apkInfo.getData() != null) ? apkInfo.getData().getVersion() : "";
            }catch(Exception e){}

            intent.putExtra("version", version);

            String downloadURL = "";

            try {
                downloadURL = (apkInfo != null && apkInfo.getData() != null) ? apkInfo.getData().getDownloadURL() : "";
            }catch(Exception e){}

            intent.putExtra("download_url", downloadURL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.sendBroadcast(intent);
        }

        log.debug("finishJob isForced: " + forced + ", wasSuccess: " + wasSuccess + ", retry: " +
                (retry && !forced));
        // For periodic runs, retry takes precedence over success. For example, retry=true and
        // forced=false give RESCHEDULE, while the same call when forced gives FAILURE.
        if (retry && !forced)
            return Result.RESCHEDULE;
        else if (wasSuccess)
            return Result.SUCCESS;
        else
            return Result.FAILURE;
    }

    /**
     * All four stored fields must match. A missing preference defaults to an empty string or
     * false, so the first real reply never matches unless its values are those defaults.
     */
    private boolean isSameAsStored(APKUpdateInfo updateInfo) {
        return (SharedPrefs.getStringPreference("download_url", "").equals(updateInfo.getData().getDownloadURL()) &&
                SharedPrefs.getStringPreference("release_notes", "").equals(updateInfo.getData().getReleaseNote()) &&
                SharedPrefs.getStringPreference("update_version", "").equals(updateInfo.getData().getVersion()) &&
                SharedPrefs.getBooleanPreference("forced_update", false) == updateInfo.getData().getForceUpdate());
    }

    private void saveUpdateInfo(APKUpdateInfo updateInfo) {
        SharedPrefs.putStringPreference("download_url", updateInfo.getData().getDownloadURL());
        SharedPrefs.putStringPreference("release_notes", updateInfo.getData().getReleaseNote());
        SharedPrefs.putStringPreference("update_version", updateInfo.getData().getVersion());
        SharedPrefs.putBooleanPreference("forced_update", updateInfo.getData().getForceUpdate());
        // Also records when this update was first seen.
        SharedPrefs.putLongPreference("update_found_time", System.currentTimeMillis());
    }


    @Override
    @NonNull
    protected Result onRunJob(Params params) {
        // The check time is written before any work, so failed runs also count as checks.
        SharedPrefs.putLongPreference("last_update_check_time", System.currentTimeMillis());
        forced = params.isExact();
        // The application context is kept, which outlives this job instance.
        context = getContext().getApplicationContext();

        log.debug("onRunJob job: " + params.getTag() + " isForced: " + forced);
        Result result = null;
        try {
            result = checkForUpdate();
        } catch (Exception e) {
            log.error(e);
            result = finishJob(false, null, true);
        }
        return result;
    }
}
