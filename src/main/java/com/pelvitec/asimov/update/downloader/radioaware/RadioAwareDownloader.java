/*
 * Wraps another Downloader so that a download can be held until mobile data activity is seen or a
 * timeout alarm fires, then passed to the delegate with the saved uri and file name.
 * shouldWaitForData returns false, so download always goes straight to the delegate. On the
 * waiting path this object becomes the observer, arms the alarm and starts the listener. Both
 * dataActivated and alarmTriggered stop the listener, cancel the alarm and start the delegate
 * download.
 */
package com.pelvitec.asimov.update.downloader.radioaware;

import android.net.Uri;

import com.pelvitec.asimov.update.configuration.UpdateConfiguration;
import com.pelvitec.asimov.update.downloader.DownloadListener;
import com.pelvitec.asimov.update.downloader.Downloader;
import com.pelvitec.asimov.update.downloader.util.AlarmCallback;
import com.pelvitec.asimov.update.downloader.util.AlarmService;
import com.pelvitec.asimov.update.logging.Logger;

public class RadioAwareDownloader implements Downloader, DataActivityObserver, AlarmCallback {
    private final static Logger LOG = Logger.getLogger(RadioAwareDownloader.class);

    private Downloader delegate;
    private DataActivityListener dataActivityListener;
    private Uri uri;
    private String fileName;
    private UpdateConfiguration configuration;

    private RadioState radioState;
    private AlarmService alarmService;

    public RadioAwareDownloader(Downloader delegate, AlarmService alarmService, RadioState radioState,
            DataActivityListener dataActivityListener, UpdateConfiguration configuration) {
        super();
        this.delegate = delegate;
        this.radioState = radioState;
        this.dataActivityListener = dataActivityListener;
        this.alarmService = alarmService;
        this.configuration = configuration;
    }

    @Override
    public void download(Uri uri, String fileName) {
        if (shouldWaitForData()) {
            if (Logger.isInfo()) {
                LOG.info("Started waiting data events.");
            }
            // Kept so that dataActivated can start the download later.
            this.uri = uri;
            this.fileName = fileName;
            startListeningDataEvents();
        } else {
            if (Logger.isInfo()) {
                LOG.info("Sending request.");
            }
            delegate.download(uri, fileName);
        }
    }

    private void startDataTimeoutAlarm() {
        // The timeout is configured in minutes and converted to milliseconds, so 5 becomes 5 × 60
        // × 1000 = 300000. The long literals keep the product in long arithmetic.
        alarmService.set(configuration.getDataActivityTimeout() * 60l * 1000l, this);
    }

    private boolean shouldWaitForData() {
        return false;
    }

    /**
     * The observer is set before listening starts, so the first event already has somewhere to go.
     */
    private void startListeningDataEvents() {
        LOG.debug("startListeningDataEvents");
        dataActivityListener.setDataActivityObserver(this);
        startDataTimeoutAlarm();
        dataActivityListener.startListening();
    }

    /**
     * Stops the listener and cancels the alarm before delegating, so neither source stays armed
     * after the download is handed off.
     */
    @Override
    public void dataActivated() {
        stopListeningDataEvents();
        delegate.download(uri, fileName);
    }

    private void stopListeningDataEvents() {
        dataActivityListener.stopListening();
        alarmService.cancel();
    }

    @Override
    public void setDownloadListener(DownloadListener downloadListener) {
        delegate.setDownloadListener(downloadListener);
    }

    @Override
    public void alarmTriggered() {
        LOG.info("Data event not received in time");
        dataActivated();
    }
}
