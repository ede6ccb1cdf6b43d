/*
 * Turns system broadcasts into start requests for VPNProxyService. A connectivity change or a boot
 * completion each sends a service start with a boolean extra naming the event, and any other
 * action is only logged. The service tells the two cases apart by the CONNECTIVITY_ACTION or
 * ON_REBOOT_ACTION extra.
 */
package com.pelvitec.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.util.Logger;

public class ProxyBroadcastReceiver extends BroadcastReceiver {
    private static final Logger LOG = Logger.getLogger(ProxyBroadcastReceiver.class);
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Logger.isDebug())
            LOG.debug("[onReceive] intent: " + intent);

        // A null intent or action cannot be matched against any case below, so no service start is
        // sent.
        if (intent == null || intent.getAction() == null) {
            if (Logger.isDebug())
                LOG.debug("Received intent with empty action");
            return;
        }
        long before = System.currentTimeMillis();


        String action = intent.getAction();

        Intent serviceStart = new Intent(context, VPNProxyService.class);
        if("android.net.conn.CONNECTIVITY_CHANGE".equals( action )) {
            serviceStart.putExtra( "CONNECTIVITY_ACTION", true );
            // The received intent is attached whole, so the service can read the connectivity
            // details from it directly.
            serviceStart.putExtra( "ORIGINAL_INTENT", intent);
            context.startService( serviceStart );
        } else if (Intent.ACTION_BOOT_COMPLETED.equals( action) ||
                "android.intent.action.QUICKBOOT_POWERON".equals( action)) {
            // The standard boot action and the quick-boot power-on action both lead to the same
            // reboot flag.
            serviceStart.putExtra( "ON_REBOOT_ACTION", true );
            context.startService( serviceStart );
        } else {
            if (Logger.isWarn())
                LOG.warn("Received unknown action: " + action );
        }

        if (Logger.isFineTrace())
            LOG.finetrace("[onReceive] took " + (System.currentTimeMillis() - before ) + "ms");
    }
}
