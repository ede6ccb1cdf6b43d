/*
 * Checkbox listener for the NotifyIPV6 service: any change of the box, checked or unchecked, logs
 * the click and stores false for the show-IPv6-dialog preference in the service's application
 * context.
 */
package com.pelvitec.vpnui.service;

import android.widget.CompoundButton;

import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.util.Z7Prefs;

class NotifyIPV6$1 implements CompoundButton.OnCheckedChangeListener {
    final NotifyIPV6 service;

    NotifyIPV6$1(NotifyIPV6 service) {
        this.service = service;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AnalyticsLogger.logContentView(NotifyIPV6.logTag, NotifyIPV6.logTag, "Checkbox clicked");
        Z7Prefs.setShowIPV6Dialog(service.getApplicationContext(), false);
    }
}
