package com.pelvitec.asimov.update.downloader;

/**
 * Interface for classes, responsible for data, required to download update package
 *
 */
public interface DownloaderDataProvider extends DownloadListener{
	/**
	 * Gets the data for the download request
	 * 
	 */
	String getData();
}
