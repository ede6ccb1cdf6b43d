package com.pelvitec.util;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * A job that runs now and then, driven by intents on a worker thread:
 * <ul>
 * <li>{@link #ACTION_RUN} runs the job, unless it ran less than the minimal interval ago;</li>
 * <li>the subclass's check action (its alarm, forwarded by its receiver) runs the job when it is
 * due or left pending, and otherwise waits for the next run time;</li>
 * <li>{@link #ACTION_FINISHED}, sent by the job when it ends, records the time, clears the pending
 * flag and sets the alarm for the next run; {@link #ACTION_FAILED} leaves the job pending and sets
 * the alarm for the retry.</li>
 * </ul>
 * The last job time and the pending flag are kept in shared preferences under the subclass's keys.
 */
public abstract class JobCheckService extends IntentService {

    public static final String ACTION_RUN = "com.pelvitec.asimov.job.RUN";
    public static final String ACTION_FINISHED = "com.pelvitec.asimov.job.FINISHED";
    public static final String ACTION_FAILED = "com.pelvitec.asimov.job.FAILED";

    private static final String PREFS_NAME = "job_check";

    private final Logger logger = Logger.getLogger(getClass());

    public JobCheckService(String name) {
        super(name);
    }

    protected abstract String getCheckAction();

    protected abstract String getLastJobTimeKey();

    protected abstract String getPendingKey();

    protected abstract long getNextRunTime(long lastCheckTime);

    protected abstract long getNextRetryTime(long lastCheckTime);

    protected abstract long getMinimalJobInterval();

    protected abstract void runJob();

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long lastJobTime = prefs.getLong(getLastJobTimeKey(), 0);
        boolean pending = prefs.getBoolean(getPendingKey(), false);
        logger.debug("onHandleIntent " + action + ", last job " + lastJobTime + ", pending " + pending);

        if (ACTION_RUN.equals(action)) {
            if (now - lastJobTime >= getMinimalJobInterval()) {
                startJob();
            } else {
                schedule(getNextRunTime(lastJobTime));
            }
        } else if (getCheckAction().equals(action)) {
            if (pending || now >= getNextRunTime(lastJobTime)) {
                startJob();
            } else {
                schedule(getNextRunTime(lastJobTime));
            }
        } else if (ACTION_FINISHED.equals(action)) {
            prefs.edit().putLong(getLastJobTimeKey(), now).putBoolean(getPendingKey(), false).apply();
            schedule(getNextRunTime(now));
        } else if (ACTION_FAILED.equals(action)) {
            // the job stays pending, so the retry alarm runs it
            schedule(getNextRetryTime(now));
        }
    }

    /** Runs the job, pending until it reports finished: a failure leaves it to the retry alarm. */
    protected void startJob() {
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(getPendingKey(), true).apply();
        runJob();
    }

    /** Sets the alarm that broadcasts the check action to this package at the given time. */
    private void schedule(long time) {
        Intent check = new Intent(getCheckAction()).setPackage(getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, check,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, time, pi);
        logger.debug("next check at " + time);
    }
}
