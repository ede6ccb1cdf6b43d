/*
 * Base for downloaders that fan out completion, failure and request-completed events to each
 * registered listener in registration order.
 */
package com.pelvitec.asimov.update.downloader;

import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ListenableDownloader implements Downloader {

    /**
     * Copy-on-write so listeners can be added while a notification loop runs, which sees the list
     * as it was when it started. Adding the same listener twice makes it notified twice.
     */
    protected List<DownloadListener> mListeners = new CopyOnWriteArrayList<DownloadListener>();

    /* (non-Javadoc)
     * @see com.pelvitec.asimov.update.downloader.Downloader#setDownloadListener(com.pelvitec.asimov.update.downloader.DownloadListener)
     */
    public void setDownloadListener(DownloadListener listener) {
        mListeners.add(listener);
    }

    protected void notifyDownloadCompleted(Uri location) {
        for (DownloadListener listener : mListeners) {
        	listener.downloadCompleted(location);
        }
    }

    protected void notifyDownloadFailed() {
        for (DownloadListener listener : mListeners) {
        	listener.downloadFailed();
        }
    }

    protected void notifyRequestCompleted() {
        for (DownloadListener listener : mListeners) {
        	listener.requestCompleted();
        }
    }



}
