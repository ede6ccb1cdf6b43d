/*
 * Reacts to a package event by deciding between prompting the user to enable ad blocking for that
 * app and enabling blocking for it directly. The decision uses the engine's forbidden and blocked
 * app lists, the alert-notification preference and TableAppPackage's ad-network record for the
 * package. Blocking is enabled by starting this app's own service with an intent, and any
 * exception is logged rather than rethrown.
 */
package com.pelvitec.asimov.ocengine.util;

import android.content.Context;
import android.content.Intent;

import com.pelvitec.asimov.ocengine.EnginePreferenceProvider;
import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.asimov.ocengine.TableAppPackage;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;
import com.pelvitec.util.NotificationHelper;

import java.util.Arrays;

public class PackageActionHandle
{
	private static final Logger logger = Logger.getLogger(PackageActionHandle.class);
	
	public static void handleAppAdBlockEvent(Context context, String packageName)
	{
		try
		{
			// The prompt path needs all four conditions: the package is not forbidden, it is not
			// already in the blocked list, alert notifications are enabled, and no ad network was
			// found in it.
			if(!Arrays.asList(OCEngine.getAdBlockForbiddenApps()).contains(packageName)
					&& !Arrays.asList(OCEngine.getAdBlockedApps()).contains(packageName)
					&& EnginePreferenceProvider.getInstance().getShowAppAlertNotificationEnable()
					&& !TableAppPackage.getInstance().isAdNetworkFound(packageName))
			{
				logger.finetrace("Prompt user to enable protection for: " + packageName);
				showAppInstallNotification(context, packageName, TableAppPackage.getInstance().getAppLabel(packageName));
			}
			else if(Arrays.asList(OCEngine.getAdBlockedApps()).contains(packageName)
					|| TableAppPackage.getInstance().isAdNetworkFound(packageName))
			{
				// Reached when the package is in the blocked list or has an ad network. A package
				// that fails both branches gets nothing, for example an unlisted app with no ad
				// network while alerts are disabled.
				logger.finetrace("Enabling blocking for common app: " + packageName);
				// setPackage limits the intent to this app, and the service reads the package name
				// and the enable flag from the extras.
				Intent enableIntent = new Intent("com.pelvitec.asimov.adclear.ENABLE_APP_BLOCKING");
				enableIntent.setPackage(Z7Shared.getPackageName());
				enableIntent.putExtra("packageName", packageName);
				enableIntent.putExtra("enableBlocking", true);
				context.startService(enableIntent);
			}
		}
		catch(Exception e)
		{
			logger.error("Could not prompt blocking", e);
		}
	}

	public static void showAppInstallNotification(final Context context, final String packageName, final String appLabel)
	{
		// The preference is checked again here because this public method can also be called
		// directly, not only through handleAppAdBlockEvent.
		if(EnginePreferenceProvider.getInstance().getShowAppAlertNotificationEnable())
			NotificationHelper.getInstance().showAppBlockNotification(context, packageName, appLabel);
	}
}
