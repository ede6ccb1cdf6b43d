/*
 * Base downloader that picks a scheme-specific downloader for each request and relays its
 * completion, success and failure callbacks to its own listeners.
 */
package com.pelvitec.asimov.update.downloader;

import android.content.Context;
import android.net.Uri;

public class BasicDownloader extends ListenableDownloader implements DownloadListener {
    protected Context mContext;
    private DownloaderDataProvider dataProvider;
    private ResourceDownloaderCreator resourceDownloaderCreator;

    /**
     * @param context Context object
     * @param dataProvider Provides the request data and handles the result of the request
     */
    public BasicDownloader(Context context, DownloaderDataProvider dataProvider) {
        mContext = context;
        this.dataProvider = dataProvider;

        resourceDownloaderCreator = createResourceDownloaderCreator();
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * initialized.
     */
    protected ResourceDownloaderCreator createResourceDownloaderCreator() {
        return new ResourceDownloaderCreator(mContext);
    }

    @Override
    public void download(Uri fromWhere, String fileName)
    {
        // A fresh resource downloader is made on each call from the URI scheme. Registering this
        // object as its listener comes before download so that no callback is missed.
        Downloader resourceDownloader = resourceDownloaderCreator.createResourceDownloader(fromWhere.getScheme(), dataProvider);
        resourceDownloader.setDownloadListener(this);
        resourceDownloader.download(fromWhere, fileName);
    }
    
	@Override
	public void requestCompleted() {
		notifyRequestCompleted();
	}

	@Override
	public void downloadCompleted(Uri location) {
		notifyDownloadCompleted(location);
	}

	@Override
	public void downloadFailed() {
		notifyDownloadFailed();
	}
	
}
