/*
 * Handles the VPN status broadcast: when the status is 2 and the reason is 14, it starts
 * PrepareVPNAfterReboot as a new task so the user can grant VPN permission again; any other action
 * or status is ignored.
 */
package com.pelvitec.vpnui.util;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.PrepareVPNAfterReboot;

public class BootBroadcastReceiver extends BroadcastReceiver {
  /**
   * Quick boot power-on action
   */
  private static final String ACTION_QUICKBOOT_POWERON           = "android.intent.action.QUICKBOOT_POWERON";

  private static final Logger LOG                                = Logger.getLogger(BootBroadcastReceiver.class);

  @Override
  public void onReceive(Context context, Intent intent) {

    String action = intent.getAction();

    if ("com.pelvitec.proxy.NOTIFY_VPN_STATUS".equals(action)) {
      // If the status extra is missing it defaults to 2, so an intent carrying only reason 14
      // still launches the activity.
      int errorCode = intent.getIntExtra("com.pelvitec.proxy.VPN_STATUS_EXTRA", 2);
      int reason = intent.getIntExtra("com.pelvitec.proxy.VPN_REASON_EXTRA", 0);

      // Status 2 is an error; reason 14 means the VPN permission is missing
      if (errorCode == 2) {
        if (reason == 14) {
          LOG.debug("Launching the activity again for VPN permission from user");

          try{
            Intent i = new Intent(context, PrepareVPNAfterReboot.class);
            // A receiver's Context is not an Activity, so startActivity needs NEW_TASK here;
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance rather than stacking another.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
          } catch (ActivityNotFoundException e) {
            // The failure is only logged, so onReceive returns normally.
            e.printStackTrace();
            LOG.error("ActivityNotFoundException occurs: " + e);
          }
        }
      }
    }
  }
}
