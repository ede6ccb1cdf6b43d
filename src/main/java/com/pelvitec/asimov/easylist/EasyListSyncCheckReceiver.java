/*
 * Forwards every received broadcast to both EasyListSyncService and PrivacyListSyncService,
 * retargeting the same intent object so that its action and extras go to each.
 */
package com.pelvitec.asimov.easylist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EasyListSyncCheckReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClass(context, EasyListSyncService.class);
		context.startService(intent);
		
		intent.setClass(context, PrivacyListSyncService.class);
		context.startService(intent);
	}
}
