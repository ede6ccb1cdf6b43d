/*
 * Feeds two sources of data activity to one observer: the platform's data-activity callback
 * registered on the TelephonyManager, and the tracker, which the constructor points back at this
 * same onDataActivity. Start and stop switch both sources together.
 */
package com.pelvitec.asimov.update.downloader.radioaware;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelvitec.asimov.update.logging.Logger;

public class RadioDataActivityListener extends PhoneStateListener implements DataActivityListener {
    private final static Logger LOG = Logger.getLogger(RadioDataActivityListener.class);

    private TelephonyManager telephonyManager;

    private DataActivityObserver dataActivityObserver;

    private DataActivityTracker tracker;
    
    public RadioDataActivityListener(TelephonyManager telephonyManager, DataActivityTracker tracker) {
        this.telephonyManager = telephonyManager;
        this.tracker = tracker;
        tracker.setListener(this);
    }

    @Override
    public void startListening() {
        telephonyManager.listen(this, PhoneStateListener.LISTEN_DATA_ACTIVITY);
        tracker.startTracker();
    }

    @Override
    public void stopListening() {
        telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
        tracker.stopTracker();
    }

    @Override
    public void onDataActivity(int direction) {
        if (Logger.isDebug()) {
            LOG.debug("Data is " + (direction != TelephonyManager.DATA_ACTIVITY_NONE ? "active" : "not active"));
        }
        // Any direction other than none notifies the observer. With no observer set, events are
        // only logged.
        if (direction != TelephonyManager.DATA_ACTIVITY_NONE && dataActivityObserver != null) {
            dataActivityObserver.dataActivated();
        }
    }

    @Override
    public void setDataActivityObserver(DataActivityObserver dataActivityObserver) {
        this.dataActivityObserver = dataActivityObserver;
    }
}
