package com.pelvitec.vpnui.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;

/**
 * Service that only carries the IPv6 notice dialog. It ends itself as soon as a start has been
 * handled.
 */
public class NotifyIPV6 extends Service {
	static final String logTag = NotifyIPV6.class.getSimpleName();
	static Logger logger = Logger.getLogger(NotifyIPV6.class);
	/**
	 * Shared by all instances and by the listener classes in this package. It is null when no
	 * dialog is held.
	 */
	static AlertDialog ipv6Dialog = null;
	public static final String NOTIFY_IPV6_DIALOG_TAG = "notifyIPV6Dialog";
	// the start id of the service
	public int selfStartID;
	
	
	public NotifyIPV6() {
		super();
	}
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		logger.finetrace("onCreate");
		AnalyticsLogger.logLifeCycle(logTag, "onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.finetrace("onStartCommand");
		AnalyticsLogger.logLifeCycle(logTag, "onStartCommand:_" + Utils.getIntentInfo(intent));
		// copy the start id so it can be used to stop the service
		selfStartID = startId;
		stopSelfStarted();
		// If the process is killed before the service stops, the last intent is delivered again.
		return Service.START_REDELIVER_INTENT;
	}

	private void stopSelfStarted(){
		// stop the service but only if the last start id is the selfStartID
		stopSelf(selfStartID);
	}

	@Override
	public void onDestroy() {
		AnalyticsLogger.logLifeCycle(logTag, "onDestroy");
		logger.finetrace("onDestroy");
		// Clearing the field keeps the static reference from outliving the service.
		if (ipv6Dialog != null) {
			ipv6Dialog.dismiss();
			ipv6Dialog = null;
		}
	}
}
