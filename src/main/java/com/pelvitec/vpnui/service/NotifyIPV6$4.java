/*
 * Dialog button handler that logs the click and stops the owning service; stopSelf with
 * selfStartID has no effect once a later start request has arrived.
 */
package com.pelvitec.vpnui.service;

import android.content.DialogInterface;

import com.pelvitec.util.AnalyticsLogger;

class NotifyIPV6$4 implements DialogInterface.OnClickListener {
    final NotifyIPV6 service;

    NotifyIPV6$4(NotifyIPV6 service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        AnalyticsLogger.logContentView(NotifyIPV6.logTag, NotifyIPV6.logTag, "Positive button clicked");
        service.stopSelf(service.selfStartID);

    }
}
