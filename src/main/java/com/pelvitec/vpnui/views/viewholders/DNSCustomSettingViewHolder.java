/*
 * DNS list row for a custom server: it reuses DNSItemViewHolder's binding and layout and hides the
 * more-info button. Callers can replace the primary and secondary lines with their own addresses
 * through the same format strings bindData uses.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.view.View;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.activity.data.DNSServer;

public class DNSCustomSettingViewHolder extends DNSItemViewHolder {

    public DNSCustomSettingViewHolder(View view) {
        super(view);
        moreInfoButton.setVisibility(View.GONE);
    }

    @Override
    public void bindData(DNSServer dnsServer) {
        super.bindData(dnsServer);
    }

    public void setDnsPrimary(String dnsPrimary) {
        this.dnsPrimary.setText(context.getString(R.string.primary_dns_string, dnsPrimary));
    }

    public void setDnsSecondary(String dnsSecondary) {
        this.dnsSecondary.setText(context.getString(R.string.secondary_dns_string, dnsSecondary));
    }
}
