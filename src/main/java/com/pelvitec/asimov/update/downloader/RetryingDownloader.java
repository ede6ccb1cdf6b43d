/*
 * Wraps another downloader and retries failed downloads on alarms with growing delays. It
 * registers itself once as the delegate's listener, remembers the last URI and file name for the
 * alarm callback, and passes successes and request-completed events unchanged to its own
 * listeners. In foreground mode, or once retries run out, a failure is passed on instead of
 * retried.
 */
package com.pelvitec.asimov.update.downloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvitec.asimov.update.downloader.util.AlarmCallback;
import com.pelvitec.asimov.update.downloader.util.AlarmService;
import com.pelvitec.asimov.update.logging.Logger;

public class RetryingDownloader extends ListenableDownloader implements DownloadListener {

    private static final Logger logger = Logger.getLogger(RetryingDownloader.class);

    private Downloader delegate;
    private AlarmService alarmService;
    private Uri lastUri;
    private String lastFileName;

    //track failures, and retry after some minutes which grows with failure count
    protected int mRetryCount = 0;
    private Context context;
    private boolean foreground = false;

    public RetryingDownloader(Downloader delegate, AlarmService alarmService, Context context) {
        this.delegate = delegate;
        this.alarmService = alarmService;
        this.context = context;
        foreground = false;
    }

    public void setForeground(boolean bForeground) {
        this.foreground = bForeground;
    }

    public void setDownloadListener(DownloadListener listener) {
        // Registers on the delegate only for the first listener, so each delegate event reaches
        // this wrapper once.
        if (mListeners.isEmpty()) {
            delegate.setDownloadListener(this);
        }
        super.setDownloadListener(listener);
    }

    public void downloadCompleted(Uri location) {
        notifyDownloadCompleted(location);
    }

    public void downloadFailed() {
        // Example: failures 1 to 5 each schedule a retry, and the sixth failure gives count 6,
        // which fails retriesLeft and reaches the listeners.
        mRetryCount++;

        if (retriesLeft(mRetryCount) && foreground == false) {
            long timeout = getTimeout(mRetryCount);
            scheduleRetry(timeout);
            // While retrying, only a DOWNLOAD_FAILED broadcast is sent; listeners learn of failure
            // only when retries end.
            if (context != null) {
                Intent failedIntent = new Intent(DownloaderService.ACTION_DOWNLOAD_FAILED);
                context.getApplicationContext().sendBroadcast(failedIntent);
            }
        } else {
            notifyDownloadFailed();
        }
    }

    private void scheduleRetry(long timeout) {
        if (Logger.isDebug()) logger.debug("Scheduling next retry after " + timeout + "ms with retry count " + mRetryCount);
        // The callback repeats download with the remembered URI and file name.
        alarmService.set(timeout, new AlarmCallback() {

            public void alarmTriggered() {
                download(lastUri, lastFileName);
            }
        });
    }

    protected long getTimeout(int retryCount) {
        // Example: count 1 gives 1 ms, count 2 gives 120001 ms, count 5 gives 480001 ms.
        return ((retryCount-1) * 2 * 60 * 1000) + 1; //grows by 2 minutes per failed attempt
    }

    protected boolean retriesLeft(int retryCount) {
        //at most 5 attempts
        return retryCount <= 5;
    }

    public void download(Uri fromWhere, String saveAs) {
        // Remembered before delegating, so a later retry repeats this call.
        lastUri = fromWhere;
        lastFileName = saveAs;
        delegate.download(fromWhere, saveAs);
    }

    public void requestCompleted() {
        notifyRequestCompleted();
    }

}
