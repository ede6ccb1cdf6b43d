package com.pelvitec.asimov.update.wakelock;

/**
 * Hands out the wake lock manager the updater's services share.
 */
public class WakeLockManagerProvider {

    public static WakeLockManager getDefault() {
        return WakeLockManagerImpl.get();
    }
}
