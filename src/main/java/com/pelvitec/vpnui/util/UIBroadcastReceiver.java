/*
 * Routes app broadcasts by action. A VPN status report may open the post-reboot setup screen.
 * Three notification actions close system dialogs and then open a matching screen in a new task.
 * Update events are passed to the APK update helper's listeners, and a locale change refreshes the
 * locale helper from the application configuration. Any other action is ignored.
 */
package com.pelvitec.vpnui.util;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.EnableDeviceAdminFromNotification;
import com.pelvitec.vpnui.activity.HelpActivity;
import com.pelvitec.vpnui.activity.PrepareVPNAfterReboot;
import com.pelvitec.vpnui.activity.PrepareVPNFromNotification;

public class UIBroadcastReceiver extends BroadcastReceiver {
    private static final Logger logger = Logger.getLogger(UIBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {

        logger.debug("UIBroadcastReceiver, onReceive intent: " + intent);

        switch (intent.getAction()) {
            case "com.pelvitec.proxy.NOTIFY_VPN_STATUS":
                // If the status extra is missing, the default of 2 applies, so the intent is
                // handled as a disabled VPN. The reason then defaults to 0, which launches
                // nothing.
                int vpnStatus = intent.getIntExtra("com.pelvitec.proxy.VPN_STATUS_EXTRA", 2);
                // 2 means the VPN is disabled
                if (vpnStatus == 2) {
                    int reason = intent.getIntExtra("com.pelvitec.proxy.VPN_REASON_EXTRA", 0);
                    logger.debug("VPN disabled reason: " + reason);

                    // 14: the VPN was stopped by a device reboot
                    if (reason == 14) {
                        try {
                            Intent activityIntent = new Intent(context, PrepareVPNAfterReboot.class);
                            // A receiver's context is not an activity, so NEW_TASK is needed to
                            // start an activity from here. CLEAR_TOP together with SINGLE_TOP
                            // reuses an existing instance of the screen instead of stacking
                            // another one.
                            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(activityIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            logger.error("ActivityNotFoundException occurs: " + e);
                        }
                    }
                }
                break;
            case "com.pelvitec.asimov.OPEN_VPN_FROM_NOTIFICATION_ACTION": {
                // Closing system dialogs first collapses the notification shade, so the screen
                // opened next is not hidden behind it.
                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.sendBroadcast(it);
                Intent activityIntent = new Intent(context, PrepareVPNFromNotification.class);
                // MULTIPLE_TASK combined with NEW_TASK opens a separate task on every call, and
                // EXCLUDE_FROM_RECENTS keeps that task out of the recent-apps list.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(activityIntent);
                break;
            }

            case "com.pelvitec.asimov.ENABLE_DEVICE_ADMIN_FROM_NOTIFICATION_ACTION": {
                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.sendBroadcast(it);
                Intent activityIntent = new Intent(context, EnableDeviceAdminFromNotification.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(activityIntent);
                break;
            }
            case "com.pelvitec.asimov.FAQ_DEVICE_ADMIN_FROM_NOTIFICATION_ACTION": {
                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.sendBroadcast(it);
                Intent activityIntent = new Intent(context, HelpActivity.class);
                // The FAQ layout id is sent to the help screen as the RESOURCE_ID extra.
                activityIntent.putExtra("RESOURCE_ID", R.layout.faq_device_admin);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(activityIntent);
                break;
            }
            case "com.pelvitec.update.ACTION_UPDATE_AVAILABLE":
            case "com.pelvitec.update.ACTION_UPDATE_DOWNLOADED":
            case "com.pelvitec.update.ACTION_FORCED_CHECK_COMPLETE":
            case "com.pelvitec.update.ACTION_FORCED_DOWNLOAD_COMPLETE":
                logger.info("Update action intent: " + com.pelvitec.util.Utils.getIntentInfo(intent));
                // All four update actions take this same path. Each listener gets the whole
                // intent, so it has to tell the four apart by action.
                APKUpdateHelper.getInstance().notifyListeners(intent);
                break;
            case Intent.ACTION_LOCALE_CHANGED:
                // The configuration is read from the application context, not from the receiver's
                // context.
                LocaleHelper.getInstance().updateLocale(context.getApplicationContext().getResources().getConfiguration());
                break;
            default:
                break;
        }
    }
}
