package com.pelvitec.asimov.update.downloader;

import android.net.Uri;

/**
 * Interface for download listeners
 *
 */
public interface DownloadListener {
	/**
	 * Called after download request is completed
	 * 
	 */
	void  requestCompleted();
	/**
	 * Called after package is downloaded successfully
	 * 
	 */
	void downloadCompleted(Uri localFile);
	/**
	 * Called if package download is failed
	 * 
	 */
	void downloadFailed();
}
