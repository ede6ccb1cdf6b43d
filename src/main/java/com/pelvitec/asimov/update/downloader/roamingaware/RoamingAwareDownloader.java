/*
 * Wraps another downloader and refuses to start downloads while roaming, reporting them as failed
 * instead. It subscribes itself to the wrapped downloader and relays each of that downloader's
 * events to its own listeners.
 */
package com.pelvitec.asimov.update.downloader.roamingaware;

import android.net.Uri;

import com.pelvitec.asimov.update.downloader.DownloadListener;
import com.pelvitec.asimov.update.downloader.Downloader;
import com.pelvitec.asimov.update.downloader.ListenableDownloader;
import com.pelvitec.asimov.update.logging.Logger;

public class RoamingAwareDownloader extends ListenableDownloader implements DownloadListener {

	private static final Logger logger = Logger.getLogger(RoamingAwareDownloader.class); 
	private final Downloader downloader;
	private final RoamingState roamingState;
	
	
	public RoamingAwareDownloader(Downloader downloader,RoamingState roamingState) {
		this.downloader=downloader;
		this.roamingState=roamingState;
	}
	
	@Override
	public void setDownloadListener(DownloadListener listener) {
		// The wrapper hooks itself onto the inner downloader only when the first listener is
		// added, so adding more listeners does not register it again.
		if (mListeners.isEmpty()) downloader.setDownloadListener(this);
		super.setDownloadListener(listener);
	};
	
	@Override
	public void download(Uri fromWhere, String fileName) {
		// Roaming is checked at each call, so a download refused now can start later once roaming
		// ends. While roaming, listeners get a failure and the inner downloader is never called.
		if (!roamingState.isRoaming()){
			downloader.download(fromWhere, fileName);
		}else{
			if(Logger.isDebug()){
				logger.debug("Download failed due to roaming");
			}
			notifyDownloadFailed();
		}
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
