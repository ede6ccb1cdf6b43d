package com.pelvitec.asimov.update.wakelock;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Companion class for {@link com.pelvitec.asimov.update.wakelock.WakeLockManager} which is an extension
 * of {@link android.app.IntentService} but also provides methods for starting other services through
 * the wake lock interface; the wake locks are released when the service finishes processing the intent.
 */
public abstract class WakeLockedIntentService extends IntentService {

    private final WakeLockManager wakeLockManager;

    /**
     * Uses the default wakelock manager.
     */
    public WakeLockedIntentService(String name) {
        this(name, WakeLockManagerProvider.getDefault());
    }

    /**
     * Uses the given wake lock manager.
     */
    public WakeLockedIntentService(String name, WakeLockManager wakeLockManager) {
        super(name);
        this.wakeLockManager = wakeLockManager;
    }

    /**
     * Handles the intent and releases the service wakelock afterwards.
     *
     * @param intent  representing the intent which has been handled
     */
    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            handleIntent(intent);
        } finally {
            this.wakeLockManager.releaseServiceWakelock(intent, this);
        }
    }

    /**
     * Handles the intent. The intent's wakelock is released after this method returns.
     *
     * @param intent
     */
     protected abstract void handleIntent(Intent intent);

    public ComponentName startWakeLockedService(Intent intent) {
        return startWithWakeLock(this, intent, this.wakeLockManager);
    }

    public static ComponentName startWakeLockedService(Context context, Intent intent) {
        return startWithWakeLock(context, intent, WakeLockManagerProvider.getDefault());
    }

    private static ComponentName startWithWakeLock(Context context, Intent intent, WakeLockManager manager) {
        Class clasz = null;
        ComponentName cn = intent.getComponent();
        if (cn != null) {
            try {
                clasz = Class.forName(cn.getClassName());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (clasz != null && WakeLockedIntentService.class.isAssignableFrom(clasz)) {
            return manager.startServiceWithWakelock(intent, context);
        } else {
            return context.startService(intent);
        }
    }

}
