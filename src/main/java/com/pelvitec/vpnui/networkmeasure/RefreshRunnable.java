package com.pelvitec.vpnui.networkmeasure;

/** Reloads the network parameters and comes again after the screen's interval. */
class RefreshRunnable implements Runnable {
    private final NetworkMeasureActivity activity;

    RefreshRunnable(NetworkMeasureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadNetworkInfo();
        activity.handler.postDelayed(this, activity.refreshIntervalMs);
    }
}
