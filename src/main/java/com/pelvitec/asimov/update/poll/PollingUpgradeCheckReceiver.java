/*
 * Redirects each received broadcast intent, with its action and extras, to
 * PollingUpgradeCheckService and starts it through WakeLockedIntentService.startWakeLockedService.
 */
package com.pelvitec.asimov.update.poll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.asimov.update.wakelock.WakeLockedIntentService;

public class PollingUpgradeCheckReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(final Context context, Intent intent) {
        intent.setClass(context, PollingUpgradeCheckService.class);
        WakeLockedIntentService.startWakeLockedService(context, intent);
    }
}
