/*
 * Detects mobile data activity by polling packet counters while the screen is off and a mobile
 * data connection is up, and reports changes in direction to a PhoneStateListener. startTracker
 * arms only on GSM or CDMA phones. It registers a screen on/off receiver and a data-connection
 * listener whose callbacks start or stop the poll loop. The loop runs on this Handler and
 * reschedules itself every pollIntervalMs. stopTracker clears the flag and counters, unregisters
 * both sources and removes pending polls.
 */
package com.pelvitec.asimov.update.downloader.radioaware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelvitec.asimov.update.downloader.util.TrafficStats;

public class DataActivityTrackerImpl extends Handler implements DataActivityTracker {

    private static final String TAG = DataActivityTrackerImpl.class.getSimpleName();
    private Context context;
    private TelephonyManager telephonyManager;
    private ScreenStateReceiver screenReceiver;
    private final PhoneStateListener phoneListener;
    boolean tracking;
    long lastOutPackets;
    long lastInPackets;
    int lastDataActivity;
    int dataState;
    boolean screenOn;
    Object lock = new Object();
    boolean receiverRegistered;
    PhoneStateListener listener;
    /**
     * Delay between polls, in milliseconds.
     */
    static int pollIntervalMs = 1000;

    /**
     * Each run reads the mobile packet counters and compares them with the previous reading. It
     * reports a direction only when that direction differs from the last one reported.
     */
    private Runnable pollRunnable = new Runnable() {

        private byte[] buffer = new byte[20];

        @Override
        public void run() {
            int dataActivity = 0;
            long oldOutPackets = lastOutPackets;
            long oldInPackets = lastInPackets;
            lastOutPackets = TrafficStats.getMobileOutPackets(buffer);
            lastInPackets = TrafficStats.getMobileInPackets(buffer);

            // After resetCounters both old readings are zero, so the first run only records a
            // baseline and computes no deltas.
            if (!screenOn && (oldOutPackets > 0 || oldInPackets > 0)) {
                long newOutPackets = lastOutPackets - oldOutPackets;
                long newInPackets = lastInPackets - oldInPackets;
                // Example: previous out 100 and in 50, current out 103 and in 50, gives deltas of
                // 3 and 0, so the result is DATA_ACTIVITY_OUT.
                if (newOutPackets > 0 && newInPackets > 0) {
                    dataActivity = TelephonyManager.DATA_ACTIVITY_INOUT;
                } else if (newOutPackets > 0 && newInPackets == 0) {
                    dataActivity = TelephonyManager.DATA_ACTIVITY_OUT;
                } else if (newOutPackets == 0 && newInPackets > 0) {
                    dataActivity = TelephonyManager.DATA_ACTIVITY_IN;
                } else {
                    dataActivity = TelephonyManager.DATA_ACTIVITY_NONE;
                }

                // lastDataActivity starts at 0, the value of DATA_ACTIVITY_NONE, so an initial
                // "none" is not reported.
                if (lastDataActivity != dataActivity && !screenOn) {
                    lastDataActivity = dataActivity;
                    if (listener != null) {
                        listener.onDataActivity(lastDataActivity);
                    }
                }
            }

            // Rescheduling stops once the screen turns on or tracking ends, which ends the loop.
            if (!screenOn && tracking) {
                handler.postDelayed(this, pollIntervalMs);
            }
        }
    };

    /**
     * The runnable posts through this reference, so polls run on the Looper this Handler was bound
     * to when it was constructed.
     */
    DataActivityTrackerImpl handler = this;

    public DataActivityTrackerImpl(Context context) {
    	this.context = context;
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        screenReceiver = new ScreenStateReceiver();
        phoneListener = new RadioStateListener();
    }

    @Override
    public void startTracker() {
        // Other phone types register nothing, and tracking stays false, so later callbacks cannot
        // start polling.
        if (TelephonyManager.PHONE_TYPE_GSM == telephonyManager.getPhoneType() ||
                TelephonyManager.PHONE_TYPE_CDMA == telephonyManager.getPhoneType()) {
            tracking = true;
            resetCounters();
            registerScreenReceiver();
            listenForDataActivity();
            // The data state and screen state are read now so that startPolling has values to
            // check before any callback updates them.
            dataState = telephonyManager.getDataState();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            screenOn = powerManager.isScreenOn();
        }
    }

    private void resetCounters() {
        lastOutPackets = 0;
        lastInPackets = 0;
    }

    private void listenForDataActivity() {
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    private void stopListeningForDataActivity() {
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // The flag is guarded so that only one unregister happens. Unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        synchronized (lock) {
            context.registerReceiver(screenReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterScreenReceiver() {
        synchronized (lock) {
            if (receiverRegistered) {
                context.unregisterReceiver(screenReceiver);
                receiverRegistered = false;
            }
        }
    }

    /**
     * Because of the receiver flag, a repeated call skips unregistering the receiver.
     */
    @Override
    public void stopTracker() {
        tracking = false;
        resetCounters();
        stopListeningForDataActivity();
        unregisterScreenReceiver();
        handler.removeCallbacks(pollRunnable);
    }
    
    /**
     * Needs a connected data state, the screen off and tracking on. Pending runs are removed first
     * so only one loop exists, and the counters are reset so the first run sets a new baseline.
     */
    private void startPolling() {
        if (dataState == TelephonyManager.DATA_CONNECTED &&
                !screenOn && tracking) {
            handler.removeCallbacks(pollRunnable);
            resetCounters();
            handler.post(pollRunnable);
        }
    }

    /**
     * Removes pending polls only when the connection is not up or the screen is on.
     */
    private void stopPolling() {
        if (dataState != TelephonyManager.DATA_CONNECTED ||
                screenOn) {
            handler.removeCallbacks(pollRunnable);
        }
    }

    private class RadioStateListener extends PhoneStateListener {

        @Override
        public void onDataConnectionStateChanged(int state) {
            dataState = state;
            // Connected starts polling. Disconnected, connecting and suspended stop it. Any other
            // state only updates dataState.
            switch (state) {
                case TelephonyManager.DATA_CONNECTED: {
                        startPolling();
                    }
                    break;
                case TelephonyManager.DATA_DISCONNECTED:
                case TelephonyManager.DATA_CONNECTING:
                case TelephonyManager.DATA_SUSPENDED:
                    stopPolling();
                    break;
                default:
                    break;
            }
        }
    }

    private class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen off allows polling to start, and screen on stops it, matching the screenOn
            // check inside the poll loop.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
                startPolling();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOn = true;
                stopPolling();
            }
        }
    }

    @Override
    public void setListener(PhoneStateListener listener) {
        this.listener = listener;
    }
}
