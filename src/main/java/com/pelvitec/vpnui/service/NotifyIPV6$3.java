/*
 * Dialog button handler that logs the click, asks ServiceAPIManager to disable optimization, and
 * then stops the owning service with its recorded start id.
 */
package com.pelvitec.vpnui.service;

import android.content.DialogInterface;

import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.app.ServiceAPIManager;

class NotifyIPV6$3 implements DialogInterface.OnClickListener {
    final NotifyIPV6 service;

    NotifyIPV6$3(NotifyIPV6 service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        AnalyticsLogger.logContentView(NotifyIPV6.logTag, NotifyIPV6.logTag, "Negative button clicked");

        // A failure here is only logged, so the service is stopped whether or not disabling
        // succeeded.
        try {
            ServiceAPIManager.getInstance().disableOptimization();
        } catch (Exception e) {
            NotifyIPV6.logger.error("Could not disable the VPN", e);
        }

        service.stopSelf(service.selfStartID);
    }
}
