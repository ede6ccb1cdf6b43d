/*
 * Read/write flag for whether a download is currently in progress.
 */
package com.pelvitec.asimov.update.downloader;

public interface DownloadStatus
{
    void setDownloadInProgress(boolean isDownloading);

    boolean isDownloadInProgress();
}
