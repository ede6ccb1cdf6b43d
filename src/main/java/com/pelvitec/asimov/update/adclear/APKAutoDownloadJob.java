/*
 * Downloads an update package for the version and URL carried in the job extras, stores it in the
 * app's files directory and reports the outcome through broadcasts. onRunJob checks the extras,
 * downloadUpdate does the HTTP fetch and the file write, and finishJob turns each outcome into a
 * job Result. Exact runs are treated as forced: they use short timeouts, broadcast their
 * completion status and never reschedule. Periodic runs let the client retry connections and
 * reschedule when a download fails. A successful run cancels the periodic download poll, so the
 * download stops repeating.
 */
package com.pelvitec.asimov.update.adclear;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evernote.android.job.Job;
import com.pelvitec.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class APKAutoDownloadJob extends Job {

    public static final String TAG_POLL = "apk_download_tag";
    public static final String TAG_NOW = "apk_download_tag_now";
    private static final Logger log = Logger.getLogger(APKAutoDownloadJob.class);
    /**
     * Per-run state set by onRunJob and read by downloadUpdate and finishJob, so onRunJob must
     * assign it before either is called.
     */
    private Context context;
    private boolean forced = false;
    private String version ;

    @Override
    @NonNull
    protected Result onRunJob(Params params) {

        context = getContext();
        // Exact requests, such as the immediate ones built with startNow, count as forced. This
        // changes the timeouts, the broadcasts and the retry policy used later in the run.
        forced = params.isExact();
        log.info("onStartJob: " + params.getTag() + ", isForced: " + forced);

        version = params.getExtras().getString("version", "");
        Result result = null;

        // A missing version or URL can't be corrected by running again, so both cases end with
        // retry false and return FAILURE.
        if (TextUtils.isEmpty(version)) {
            result = finishJob(false, false);
        } else {

            String downloadURL = params.getExtras().getString("download_url", "");
            if (TextUtils.isEmpty(downloadURL)) {
                result = finishJob(false, false);
            } else {

                try {
                    result = downloadUpdate(downloadURL);
                } catch (Exception e) {
                    log.error(e);
                    result = finishJob(true, false);
                }
            }
        }
        return result;
    }

    /**
     * Forced runs always broadcast their success flag first. Trace of the result: retry=true and
     * wasSuccess=false give RESCHEDULE when not forced and FAILURE when forced. Any success
     * cancels the download poll and returns SUCCESS.
     */
    private Result finishJob(boolean retry, boolean wasSuccess) {
        if (forced) {
            Intent intent = new Intent("com.pelvitec.update.ACTION_FORCED_DOWNLOAD_COMPLETE");
            intent.putExtra("downloadSuccess", wasSuccess);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.sendBroadcast(intent);
        }

        log.info("finishJob retry: " + retry + ", wasSuccess: " + wasSuccess);

        if (!wasSuccess && retry && !forced) {
            return Result.RESCHEDULE;
        } else if (wasSuccess) {
            UpdateJobHelper.cancelDownloadPoll();
            return Result.SUCCESS;
        } else
            return Result.FAILURE;
    }

    private Result downloadUpdate(String downloadURL) throws IOException {

        // If the helper reports this version as already present, the network is skipped and the
        // run is reported as a success with the usual downloaded broadcast.
        if (Utils.updateDownloaded(context, version)) {
            log.warn("Package previously downloaded");

            Intent intent = new Intent("com.pelvitec.update.ACTION_UPDATE_DOWNLOADED");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.sendBroadcast(intent);

            return finishJob(false, true);
        }


        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Forced runs get 10 s connect and write limits and a 30 s read limit, so a waiting caller
        // gets an answer. Background runs instead allow the client to retry failed connections.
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

        Request request = new Request.Builder()
                .url(downloadURL)
                .build();

        Response response = client.newCall(request).execute();
        BufferedSource source = response.body().source();

        // A non-2xx status or a missing body source closes the response and asks for a retry.
        if (!response.isSuccessful()) {
            response.close();
            return finishJob(true, false);
        } else if (source == null) {
            response.close();
            return finishJob(true, false);
        }

        // The file name is fixed, so each download overwrites the previous package.
        File downloadedUpdate = new File(context.getFilesDir(), "asimov_upgrade.apk");

        BufferedSink sink = Okio.buffer(Okio.sink(downloadedUpdate));
        // If a write fails, the partial file is deleted and the exception is rethrown to onRunJob,
        // which turns it into a retry.
        try {
            sink.writeAll(source);

            sink.close();
        } catch (IOException e) {
            sink.close();
            downloadedUpdate.delete();
            throw e;
        } finally {
            response.close();
            sink.close();
        }

        // Before Nougat the file is made readable by all users, not only its owner. The log
        // records whether the change took effect.
        if (!com.pelvitec.util.Utils.isNougatAndAbove()) {
            boolean readable = downloadedUpdate.setReadable(true, false);
            log.finetrace("Set update readable: " + readable);
        }

        Intent intent = new Intent("com.pelvitec.update.ACTION_UPDATE_DOWNLOADED");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);

        return finishJob(false, true);

    }
}
