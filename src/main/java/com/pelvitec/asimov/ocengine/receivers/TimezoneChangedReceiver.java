/*
 * Keeps the current time zone ID for this receiver instance, starting from the default zone and
 * replacing it when a time zone change broadcast carries a different ID; nothing else is notified.
 */
package com.pelvitec.asimov.ocengine.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.util.Logger;

import java.util.TimeZone;

public class TimezoneChangedReceiver extends BroadcastReceiver {
	private final static Logger LOG = Logger.getLogger(TimezoneChangedReceiver.class);
	private String timezoneId;

	{
		TimeZone tz = TimeZone.getDefault();
		timezoneId = tz.getID();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Logger.isDebug()) {
			LOG.debug("Timezone Changed Action received");
		}
		String action = intent.getAction();
		if (action != null && Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
			String newTimezoneId = intent.getStringExtra(Intent.EXTRA_TIMEZONE);
			// A missing extra or an unchanged zone leaves the stored ID as it is.
			if (newTimezoneId != null && !this.timezoneId.equals(newTimezoneId)) {
				if (Logger.isDebug()) {
					LOG.debug("Timezone change detected, new timezone " + newTimezoneId);
				}
				this.timezoneId = newTimezoneId;
			}
		}
	}
}
