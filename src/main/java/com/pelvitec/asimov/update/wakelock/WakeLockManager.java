package com.pelvitec.asimov.update.wakelock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public interface WakeLockManager {

    /**
     * Starts the service with a wake lock held for it.
     *
     * @param aIntent intent to be started
     * @param aCallerContext caller context
     * @return component name of the started service
     */
    ComponentName startServiceWithWakelock(Intent aIntent, Context aCallerContext);

    /**
     * Releases the service wake lock held for the intent.
     *
     * @param aIntent intent representing the started service
     * @param aCallerContext caller context
     */
    void releaseServiceWakelock(Intent aIntent, Context aCallerContext);

    /**
     * Extra marking an intent for which a wake lock has been held.
     */
    String EXTRA_HELD_WAKELOCK = "__HELD_WAKELOCK__";

    /**
     * Abstract wakelock handling.
     */
    interface WakeLockWrapper {
        /**
         * Acquires the wakelock.
         */
        void acquire();

        /**
         * Releases the wakelock.
         */
        void release();
    }

    /**
     * Factory for obtaining wake lock wrappers.
     */
    interface WakeLockWrapperFactory {
        /**
         * Create wake lock for a specified tag and context.
         *
         * @param tag tag for the wake lock creation
         * @param context context
         * @return new wake lock
         */
        WakeLockWrapper create(String tag, Context context);
    }
}
