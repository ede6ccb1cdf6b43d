/*
 * Routes broadcasts to update scheduling. Custom check and download actions map to poll or
 * immediate schedules in UpdateJobHelper, and download actions forward the "version" and
 * "download_url" extras. Boot completion re-arms check polling. Replacement of this app's package
 * removes the downloaded APK, dismisses the update notification and cancels download polling.
 */
package com.pelvitec.asimov.update.adclear.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.asimov.update.adclear.UpdateJobHelper;
import com.pelvitec.util.Logger;
import com.pelvitec.util.NotificationHelper;
import com.pelvitec.util.Utils;

public class UpdateReceiver extends BroadcastReceiver {

  private static final Logger logger
      = Logger.getLogger(UpdateReceiver.class);

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    logger.debug("onReceive: action: " + action + ", intent:" + Utils.getIntentInfo(intent));
    // Switching on a null String throws NullPointerException, so every intent must carry an
    // action; unmatched actions do nothing.
    switch (action) {
      case "com.pelvitec.update.ACTION_UPDATE_CHECK_POLL":
        UpdateJobHelper.scheduleUpdateCheckPoll();
        break;
      case "com.pelvitec.update.ACTION_UPDATE_CHECK_NOW":
        UpdateJobHelper.scheduleUpdateCheckNow();
        break;
      case "com.pelvitec.update.ACTION_UPDATE_DOWNLOAD_POLL":
        // Either extra is null if the sender omitted it, and it is passed on unchecked.
        UpdateJobHelper.scheduleDownloadPoll(intent.getStringExtra("version"),
                                              intent.getStringExtra("download_url"));
        break;
      case "com.pelvitec.update.ACTION_UPDATE_DOWNLOAD_NOW":
        UpdateJobHelper.scheduleDownloadNow(intent.getStringExtra("version"),
                                              intent.getStringExtra("download_url"));
        break;
      case Intent.ACTION_BOOT_COMPLETED:
        UpdateJobHelper.scheduleUpdateCheckPoll();
        break;
      // This action is delivered after a new version of this app is installed, so the stored APK
      // has served its purpose.
      case Intent.ACTION_MY_PACKAGE_REPLACED:
        com.pelvitec.asimov.update.adclear.Utils.deleteOldAPK(context.getApplicationContext());
        // The tag and id together select the update notification to dismiss.
        NotificationHelper.getInstance().dismissNotification(context, "com.pelvitec.adclear.update_notify",
                                                                  30166);
        UpdateJobHelper.cancelDownloadPoll();
    }
  }
}
