package com.pelvitec.asimov.update.downloader.radioaware;

import android.telephony.PhoneStateListener;

/**
 * Detects packet activity itself and reports it through a PhoneStateListener.
 */
public interface DataActivityTracker {

    void startTracker();

    void stopTracker();

    /** Sets PhoneStateListener to DataActivityTracker. Listener is called when Tracker detects data packets */
    void setListener(PhoneStateListener listener);

}
