/*
 * Shows and dismisses one VPN-status notification, id 123, in response to VPN enable and disable
 * events. A disable event becomes a Runnable posted to a Handler, optionally after a delay. Only
 * one such Runnable is pending at a time, because enabling, a status-1 update and destroy each
 * cancel it first. Enabling either dismisses the notification when device admin is active, or
 * restarts VPNProxyService with the RESTART_AS_FOREGROUND extra. Titles and messages come from
 * string resources in the language chosen in CommonPreferenceProvider.
 */
package com.pelvitec.proxy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.pelvitec.conf.CommonPreferenceProvider;
import com.pelvitec.util.Constants;
import com.pelvitec.util.Logger;
import com.pelvitec.util.NotificationHelper;
import com.pelvitec.util.StringUtils;

import java.util.Locale;

public class VPNStatusNotification
{
    @Deprecated
    public static int Global_Notificatoin_Id = 123;
    /**
     * This 5-second delay applies only to reason 19 on releases before Lollipop; every other case
     * posts with no delay.
     */
    private final long notificationDelayMillis = 5000;

    private Logger logger = Logger.getLogger(VPNStatusNotification.class);

    private Context context;
    private NotificationManager notificationManager;
    private DevicePolicyManager devicePolicyManager;
    private Handler notificationHandler;
    private Runnable pendingNotification;

    public VPNStatusNotification(Context context)
    {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        devicePolicyManager = (DevicePolicyManager)this.context.getSystemService(Context.DEVICE_POLICY_SERVICE); 
    }

    public void onVPNEnabled()
    {
    	logger.debug("onVPNEnabled.");
    	cancelPendingNotification();

    	// With device admin active the notification is simply dismissed. Otherwise the service is
    	// started again with a flag it reads to go foreground.
    	if(isDeviceAdminEnabled()) {
        	dismissNotification2();
    	} else { //should restart service as forground, so set this flag.
    	    Intent intent = new Intent(context, VPNProxyService.class);
    	    intent.putExtra("RESTART_AS_FOREGROUND", true);
    	    context.startService(intent);   
    	}
    }
    
    public boolean isDeviceAdminEnabled() {
        ComponentName cn = new ComponentName(context, ProxyDeviceAdminReceiver.class); 
    	
    	boolean enabled = false;
		if(devicePolicyManager.isAdminActive(cn)) {
			enabled = true;
			logger.debug("ProxyDeviceAdminReceiver -- DeviceAdmin is enabled, not set app as foreground");
		} else {
			enabled = false;
			logger.debug("DeviceAdmin is disabled, set app as foreground");
		}
		
		return enabled;
    }

    public void onVPNDisabled(final int reason)
    {
        logger.debug("onVPNDisabled, reason: " + reason);
        // When prompts are off the method returns before scheduling anything, so a notification
        // that is already pending is not cancelled here.
        if (!ProxyPreferenceProvider.getInstance().getVPNReactivePromptEnabled())
        {
            logger.debug("vpn notification is disabled");
            return;
        }

        //Delay notification for reason: ADBLOCKING PAUSED.
        if (reason == 19 && !com.pelvitec.util.Utils.isLollipopAndAbove())
        {
            logger.debug("delaying message, reason " + reason + "delay: " + notificationDelayMillis);
            scheduleNotification(reason, notificationDelayMillis);
        }
        else
        {
            scheduleNotification(reason, 0);
        }
    }

    private void scheduleNotification(final int reason, long delayInMillis)
    {
        // schedule notification
        cancelPendingNotification();
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                logger.debug("displaying VPNStatusNotification, reason " + reason);
                // The locale is resolved when the Runnable runs, so a language change made during
                // the delay is used.
                Locale locale = com.pelvitec.util.Utils.localeFromInt(CommonPreferenceProvider.getInstance().getLanguage());
                
                String title;
                
                if (reason == 19)
                {
                    title = StringUtils.getLocaleStringResource(locale, R.string.adclear_paused, context); //special case for ADCLEAR PAUZED
                }
                else
                {
                    title = StringUtils.getLocaleStringResource(locale, R.string.vpn_disabled_title, context);
                }
                
                // Reasons 0, 1 and 2 dismiss the notification instead of showing it. For example,
                // reason 19 instead builds a notification titled adclear_paused with the reason
                // text from Constants and shows it under id 123.
                if (reason == 0 || reason == 1 || reason == 2)
                {
                    dismissNotification2();
                }
                else
                {
                    String vpndisabled = Constants.getVpnDisabledReasonString(context, reason);
                    String submessage = StringUtils.getLocaleStringResource(locale, R.string.vpn_disconnection_submessage, context);
                    Notification notification = buildDisableNotification(context,
                            title, vpndisabled, submessage, reason);
                    NotificationHelper.getInstance().displayNotification(context, 123, notification);
                }
            }
        };

        notificationHandler = handler;
        pendingNotification = runnable;
        handler.postDelayed(runnable, delayInMillis);
    }

    public void destroy()
    {
        cancelPendingNotification();
        dismissNotification2();
    }

    private void cancelPendingNotification()
    {
        if (notificationHandler != null && pendingNotification != null)
        {
            notificationHandler.removeCallbacks(pendingNotification);
        }
        // The fields are cleared even when nothing was pending, so the next call always starts
        // with no pending work.
        notificationHandler = null;
        pendingNotification = null;
    }

    @Deprecated
    public Notification createPersistForegoundNotification(int status, int reason)
    {
        return NotificationHelper.getInstance().createPersistForegroundNotification(context, status, reason);
    }

    public void updateNotification(int status, int reason)
    {
        // Status 1 cancels and dismisses at once. Any other status goes through onVPNDisabled,
        // including its preference check and delay rule.
        if (status == 1)
        {
            cancelPendingNotification();
            dismissNotification2();
        }
        else
        {
            onVPNDisabled(reason);
        }
    }

    @Deprecated
    private Notification buildDisableNotification(Context context, String title, String message, String submessage, int reason)
    {
        return NotificationHelper.getInstance().createDisableNotification(context, title, message, submessage, reason);

    }

    @Deprecated
    private void dismissNotification2()
    {
        NotificationHelper.getInstance().dismissNotification(context, 123);
    }
}
