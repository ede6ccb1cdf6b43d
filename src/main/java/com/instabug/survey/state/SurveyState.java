/*
 * Static facade that forwards survey state to two singletons: the enabled flag and the callbacks
 * go to SurveyStore, and the last sync time goes to SurveyTimestampStore.
 */
package com.instabug.survey.state;

public class SurveyState {
    public static void setEnabled(boolean enabled) {
        SurveyStore.getInstance().setEnabled(enabled);
    }

    public static boolean isEnabled() {
        return SurveyStore.getInstance().isEnabled();
    }

    public static void addCallback(Runnable callback) {
        SurveyStore.getInstance().addCallback(callback);
    }

    public static Runnable getCallback() {
        return SurveyStore.getInstance().getCallback();
    }

    public static void removeCallback(Runnable pendingCallback) {
        SurveyStore.getInstance().removeCallback(pendingCallback);
    }

    public static Runnable getPendingCallback() {
        return SurveyStore.getInstance().getPendingCallback();
    }


    /**
     * SurveyFetcher reads this value and skips fetching until more than 10000 ms have passed since
     * it.
     */
    public static void setLastSyncTime(long lastSyncTime) {
        SurveyTimestampStore.getInstance().setLastSyncTime(lastSyncTime);
    }

    public static long getLastSyncTime() {
        return SurveyTimestampStore.getInstance().getLastSyncTime();
    }
    /**
     * Holds 10 * 1000 = 10000 ms, the same span as the literal gap in SurveyFetcher.fetch.
     */
    public static long minIntervalMillis = 10 * 1000;
}
