package com.pelvitec.asimov.ocengine;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.pelvitec.util.Constants;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;

import java.util.concurrent.TimeUnit;

/**
 * Watches which app is in the foreground while the screen is on, from the usage statistics, and
 * tells the proxy's firewall (PacketBlocker) each time it changes with
 * com.pelvitec.proxy.NOTIFY_FOREGROUND_APP_CHANGE.
 */
public class ForegroundAppMonitor {
    private static final Logger logger = Logger.getLogger(ForegroundAppMonitor.class);

    private static final long POLL_INTERVAL_MS = TimeUnit.SECONDS.toMillis(3);
    /** How far back the usage events are read to find the app last moved to the foreground. */
    private static final long LOOKBACK_MS = TimeUnit.MINUTES.toMillis(10);

    private final Context context;
    private final Handler handler;
    private String foregroundApp = null;

    private final Runnable poller = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    public ForegroundAppMonitor(Context context) {
        this.context = context;
        this.handler = new Handler(Utils.getHandlerThread("ForegroundAppMonitor", true).getLooper());
    }

    public void start() {
        stopPolling();
        handler.post(poller);
    }

    public void stopPolling() {
        handler.removeCallbacks(poller);
    }

    /** Polls only while the screen is on. */
    public void onScreenStateChanged(boolean screenOn) {
        if (screenOn) {
            start();
        } else {
            stopPolling();
        }
    }

    private void checkForegroundApp() {
        if (!Utils.checkUsagePermissions()) {
            if (Logger.isFineTrace()) logger.finetrace("no usage access, foreground app unknown");
            return;
        }
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(now - LOOKBACK_MS, now);
        String current = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                current = event.getPackageName();
            }
        }
        if (current != null && !current.equals(foregroundApp)) {
            foregroundApp = current;
            logger.debug("foreground app changed to " + current);
            Intent intent = new Intent(Constants.INTENT_FIREWALL_EVENT.ACTION_NOTIFY_FOREGROUND_APP_CHANGE);
            intent.setPackage(context.getPackageName());
            intent.putExtra(Constants.INTENT_FIREWALL_EVENT.EXTRA_FOREGROUND_APP_PACKAGE, current);
            context.sendBroadcast(intent);
        }
    }
}
