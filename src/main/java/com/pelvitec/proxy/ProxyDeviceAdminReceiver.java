/*
 * Reacts to device-administrator changes for this app, and each callback records an analytics
 * event. Enabling or disabling admin rights also asks VPNProxyService to restart, in the
 * background or the foreground. Disabling additionally broadcasts a predicted-uninstall report
 * that carries the app's display name.
 */
package com.pelvitec.proxy;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;

public class ProxyDeviceAdminReceiver extends DeviceAdminReceiver {
    private static final Logger LOG = Logger.getLogger(ProxyDeviceAdminReceiver.class);
    
    @Override
    public void onEnabled(Context context, Intent intent) {
        LOG.info( "====== ProxyDeviceAdminReceiver::onEnabled " );
        AnalyticsLogger.logDeviceAdminEvent("enabled");
        Intent admin_intent = new Intent(context, VPNProxyService.class);
        // Enabling sends RESTART_AS_BACKGROUND and disabling sends RESTART_AS_FOREGROUND, so each
        // event's intent carries one of the two flags.
        admin_intent.putExtra("RESTART_AS_BACKGROUND", true);
        context.startService( admin_intent );
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        LOG.info( "====== ProxyDeviceAdminReceiver::onDisabled " );
        AnalyticsLogger.logDeviceAdminEvent("disabled");
        Intent admin_intent = new Intent(context, VPNProxyService.class);
        admin_intent.putExtra("RESTART_AS_FOREGROUND", true);
        context.startService( admin_intent );
        // report predicted uninstall
        Intent uninstallIntent = new Intent("com.pelvitec.asimov.ocengine.userevent.REPORT_APP_UNINSTALL_PREDICTING");
        // The name comes from app resources, so it is the label for the device's current locale.
        uninstallIntent.putExtra("KEY_APP_NAME",context.getResources().getString(R.string.app_name));
        context.sendBroadcast(uninstallIntent);
    }
    
    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        LOG.info( "====== OCDeviceAdminReceiver::onPasswordChanged " );
        AnalyticsLogger.logDeviceAdminEvent("password_changed");
    }

}
