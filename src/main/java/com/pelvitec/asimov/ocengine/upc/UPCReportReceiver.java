/*
 * Forwards any received broadcast to UPCReportService by retargeting the same intent at the
 * service class, so its action and extras reach the service unchanged.
 */
package com.pelvitec.asimov.ocengine.upc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.util.Logger;

public class UPCReportReceiver extends BroadcastReceiver {
    /**
     * The logger is keyed on UPCReportService, so these messages appear under the service's name.
     */
    private static final Logger log = Logger.getLogger(UPCReportService.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        log.debug("UPCReportService onReceive: " + intent);
        intent.setClass(context, UPCReportService.class);
        context.startService(intent);
    }
}
