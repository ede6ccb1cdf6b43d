/*
 * Forwards screen on/off broadcasts to OCEngine and OCEngineService, posting the report to the
 * shared non-blocking handler thread so onReceive returns at once; other actions are ignored.
 */
package com.pelvitec.asimov.ocengine.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.asimov.ocengine.OCEngineService;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;

public class AsimovScreenStateReceiver extends BroadcastReceiver {
	private final static Logger LOG = Logger.getLogger(AsimovScreenStateReceiver.class);
	/**
	 * Written on the broadcast thread and read when the runnable runs, so two broadcasts that
	 * arrive before it runs both report the later value.
	 */
	private boolean screenOn = true;
	private Runnable screenStateRunnable = new Runnable() {
		@Override
		public void run() {
			if (Logger.isDebug()) {
				LOG.debug(String.format("Screen %s", screenOn ? "ON" : "OFF"));
			}
			OCEngine.screenStateChanged(screenOn);
			OCEngineService.screenStateChanged(screenOn);
		}
	};
	private Handler handler = new Handler(Utils.getSharedNonBlockHandlerThread().getLooper());


	@Override
	public void onReceive(Context context, Intent intent) {
		// Report the new screen state on the shared handler thread
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			screenOn = false;
			handler.post(screenStateRunnable);
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			screenOn = true;
			handler.post(screenStateRunnable);
		}
	}
}
