/*
 * Turns broadcasts into event-manager calls: a USER_EVENT intent's name, content, parameter bundle
 * and timestamp extras become a user event, and REPORT_APP_UNINSTALL_PREDICTING passes the app
 * name on. Other actions and null intents are ignored.
 */
package com.pelvitec.asimov.ocengine.userevent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class UserEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if ("com.pelvitec.asimov.ocengine.userevent.USER_EVENT".equals(intent.getAction())) {
                String name = intent.getStringExtra("KEY_EVENT_NAME");
                String content = intent.getStringExtra("KEY_EVENT_CONTENT");
                Bundle args = intent.getBundleExtra("KEY_EVENT_PARAMETERS");
                // A missing timestamp extra defaults to the time the broadcast is received.
                long logTime = intent.getLongExtra("KEY_EVENT_TIMESTAMP", System.currentTimeMillis());
                UserEventManager.getInstance().addUserEvent(logTime, name, content, args);
            } else if ("com.pelvitec.asimov.ocengine.userevent.REPORT_APP_UNINSTALL_PREDICTING".equals(intent.getAction())) {
				String appName = intent.getStringExtra("KEY_APP_NAME");
				UserEventManager.getInstance().reportAppUninstallPredicting(appName);
			}
        }
    }

}
