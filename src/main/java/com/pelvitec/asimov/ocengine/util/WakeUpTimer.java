/*
 * Schedules one-shot wake-ups of OCEngine using AlarmManager. A single lazily created instance
 * registers itself as the receiver for its own broadcast action. wakeupAfter arms an RTC_WAKEUP
 * alarm that fires that broadcast, and onReceive hands OCEngine.onWakeUp to a dedicated handler
 * thread. The armed flag records whether an alarm is pending between these two calls.
 */
package com.pelvitec.asimov.ocengine.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;

/**
 * This class configures and arms AlarmManager to wake up OCEngine.
 * 
 */
public class WakeUpTimer extends BroadcastReceiver {
	private static final Logger logger = Logger.getLogger(WakeUpTimer.class);

	// self reference obtained using factory method pattern
	private static volatile WakeUpTimer instance = null;

	/**
	 * Set by wakeupAfter and cleared by onReceive. It is volatile because those two methods can
	 * run on different threads.
	 */
	private volatile boolean armed = false;
	private AlarmManager alarmManager;
	private Handler handler;
	private Runnable wakeUpTask = new Runnable() {
		
		@Override
		public void run() {
			if(Logger.isFineTrace()) 
				logger.finetrace("OCEngine.onWakeUp()");
			OCEngine.onWakeUp();
		}
	};
	private PendingIntent alarmIntent;
	private Context context;

	/**
	 * Private constructor, reached only through getInstance, so the receiver is registered and the
	 * handler thread is created only once. It needs Z7Shared.context to be set before first use.
	 */
	private WakeUpTimer() {
		context = Z7Shared.context;
		armed = false;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// FLAG_UPDATE_CURRENT with a fixed request code of 0 gives every arm the same
		// PendingIntent, so cancel and set always refer to the same alarm.
		alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(Alarm_Intent_Action), PendingIntent.FLAG_UPDATE_CURRENT);
		context.registerReceiver(this, new IntentFilter(Alarm_Intent_Action));
		// Running the task on its own looper keeps OCEngine.onWakeUp off the thread that delivers
		// the broadcast.
		handler = new Handler(Utils.getHandlerThread("WakeUpTimer", true).getLooper());
	}

	private static final String Alarm_Intent_Action = "com.pelvitec.asimov.ocengine.util.WakeUpTimer.alarm";

	/**
	 * @return wake up timer instance
	 */
	public static WakeUpTimer getInstance() {
		// Double-checked locking. The volatile instance field makes sure the second check sees an
		// instance that is fully constructed.
		if (instance == null) {
			synchronized (WakeUpTimer.class) {
				if (instance == null) {
					instance = new WakeUpTimer();
					if (Logger.isDebug()) logger.debug("::createInstance() Instance created");
				}
			}
		}
		return instance;
	}

	/**
	 * Sets the waking up time in next delay_ms
	 * 
	 * @param delay_ms delay in milliseconds before waking up
	 */
	public void wakeupAfter(int delay_ms) {
		// The delay is widened to long before the addition. For example, a delay of 5000 at time T
		// gives an alarm at T+5000 in wall-clock milliseconds.
		long waking_up_time = System.currentTimeMillis() + delay_ms;
		// Cancels the pending alarm first when one is armed, so only the latest deadline remains
		// scheduled.
		if (armed) {
			alarmManager.cancel(alarmIntent);
		}

		alarmManager.set(AlarmManager.RTC_WAKEUP, waking_up_time, alarmIntent);
		armed = true;

		if (Logger.isDebug()) logger.debug("[" + System.currentTimeMillis() + "] ::wakeupAfter() Arming Alarm Timer to wake up in "
				+ (waking_up_time - System.currentTimeMillis()) + " ms");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Logger.isDebug()) logger.debug("[" + System.currentTimeMillis() + "] ::onReceive() Timer wake up signal received");
		armed = false;
		// Handler.post returns false when the looper is exiting. In that case the wake-up is lost
		// and only logged, and armed stays false.
		if (!handler.post(wakeUpTask)) {
			// error posting message
			if (Logger.isError()) logger.error("Error posting message");
		}

	}
}
