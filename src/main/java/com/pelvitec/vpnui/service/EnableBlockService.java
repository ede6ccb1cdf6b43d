/*
 * Short-lived started service that acts on an intent naming a package and an enableBlocking flag.
 * It logs the request and dismisses the notification with a fixed tag and id. It then either marks
 * the package as ad-blocked through ServiceAPIManager, restarting the VPN when it is enabled, or
 * simply stops. Each non-null intent ends in stopSelf with the latest start id.
 */
package com.pelvitec.vpnui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.util.NotificationHelper;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.app.ServiceAPIManager;

public class EnableBlockService extends Service
{
	private static final String className = EnableBlockService.class.getSimpleName();
	private static Logger logger = Logger.getLogger(EnableBlockService.class);
	/**
	 * Holds the latest start id; stopSelf(selfStartID) stops the service only if no newer start
	 * has arrived since.
	 */
	public int selfStartID;
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		logger.finetrace("onCreate");
		AnalyticsLogger.logLifeCycle(className, "onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startID)
	{
		selfStartID = startID;

		logger.finetrace("onStartCommand");
		AnalyticsLogger.logLifeCycle(className, "onStartCommand: " + com.pelvitec.util.Utils.getIntentInfo(intent));

		if (intent != null)
		{
			String packageName = intent.getStringExtra("packageName");
			boolean enableBlocking = intent.getBooleanExtra("enableBlocking", false);

			AnalyticsLogger.logBlockService(packageName, Utils.isVPNEnabled(), enableBlocking);

			logger.finetrace("Enable blocking for: " + packageName+" = "+enableBlocking);

			NotificationHelper.getInstance().dismissNotification(this, "com.pelvitec.adclear.appinstall", 30162);

			if(intent.getBooleanExtra("enableBlocking", false))
				enableAppBlocking(packageName);
			else
				stopSelf(selfStartID);
		}
		else
		{
			if(logger.isWarn()) logger.warn("Intent is null");
		}

		// If the process dies before stopSelf, the system restarts the service and redelivers the
		// same intent.
		return START_REDELIVER_INTENT;
	}

	private void enableAppBlocking(String packageName)
	{
		AnalyticsLogger.logLifeCycle(className, "enableBlocking:_"+packageName);

		logger.debug("Enabling blocking for: " + packageName);

		boolean blocked = false;
		try
		{
			ServiceAPIManager.getInstance().setAppAdBlocked(packageName, true);

			if (Utils.isVPNEnabled())
			{
				ServiceAPIManager.getInstance().restartVPN();
			}
			blocked = true;
		}
		catch (Exception e)
		{
			logger.error("Could not block app", e);
		}
		finally
		{
			logger.debug("enableAppBlocking for: "+packageName+" = "+blocked);
			// Runs whether blocking succeeded or threw, so the service always stops; blocked is
			// only logged.
			stopSelf(selfStartID);
		}
	}

	@Override
	public void onDestroy()
	{
		AnalyticsLogger.logLifeCycle(className, "onDestroy");
		logger.finetrace("onDestroy()");
	}
}
