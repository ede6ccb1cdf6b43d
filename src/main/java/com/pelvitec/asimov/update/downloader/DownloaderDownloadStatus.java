/*
 * Keeps the in-progress flag in a single plain field, false until set and lost with the instance.
 */
package com.pelvitec.asimov.update.downloader;

public class DownloaderDownloadStatus implements DownloadStatus
{
    private boolean downloadInProgress;

    @Override
    public void setDownloadInProgress(boolean downloadInProgress)
    {
        this.downloadInProgress = downloadInProgress;
    }

    @Override
    public boolean isDownloadInProgress()
    {
        return downloadInProgress;
    }
}
