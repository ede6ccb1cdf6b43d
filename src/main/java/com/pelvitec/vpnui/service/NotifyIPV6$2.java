/*
 * Click handler that logs the tap, opens the FAQItem activity with the faq_android4_ipv6 layout id
 * as the RESOURCE_ID extra, then dismisses the shared NotifyIPV6.ipv6Dialog when one is set.
 */
package com.pelvitec.vpnui.service;

import android.content.Intent;
import android.view.View;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.activity.FAQItem;

class NotifyIPV6$2 implements View.OnClickListener {
    final NotifyIPV6 service;

    NotifyIPV6$2(NotifyIPV6 service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        AnalyticsLogger.logContentView(NotifyIPV6.logTag, NotifyIPV6.logTag, "LEARN MORE clicked");
        Intent intent = new Intent(Z7Shared.context, FAQItem.class);
        intent.putExtra("RESOURCE_ID", R.layout.faq_android4_ipv6);
        intent.addFlags(335544320);
        service.startActivity(intent);
        // Dismissing leaves the static field set; NotifyIPV6.onDestroy is what clears it back to
        // null.
        if(NotifyIPV6.ipv6Dialog != null) {
            NotifyIPV6.ipv6Dialog.dismiss();
        }

    }
}
