/*
 * RecyclerView row showing one DNSServer: its title, its primary and secondary addresses formatted
 * through string resources, and a radio button reflecting isEnabled. bindData also keeps the
 * server's more-info URL, which the more_info button opens in a FinestWebView after logging an
 * analytics event. Taps on the radio button are forwarded to the row through itemView.callOnClick,
 * so one click listener on the row handles both.
 */
package com.pelvitec.vpnui.views.viewholders;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.data.DNSServer;
import com.thefinestartist.finestwebview.FinestWebView;

public class DNSItemViewHolder extends RecyclerView.ViewHolder {

    private static Logger logger = Logger.getLogger(DNSItemViewHolder.class);

    @BindView(com.pelvitec.util.R.id.title)
    TextView title;
    @BindView(R.id.dns_primary)
    TextView dnsPrimary;
    @BindView(R.id.dns_secondary)
    TextView dnsSecondary;
    @BindView(R.id.selected)
    RadioButton selected;
    @BindView(R.id.more_info)
    ImageButton moreInfoButton;
    @BindView(R.id.selection_layout)
    View selectionLayout;

    protected String url;
    /**
     * Application context, not the activity, taken once in the constructor; it formats the strings
     * and builds the web view.
     */
    protected Context context;

    public DNSItemViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        context = view.getContext().getApplicationContext();
        selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View selectionView) {
                // callOnClick runs the row's own OnClickListener if one is set, so the selection
                // logic stays in one place.
                itemView.callOnClick();
            }
        });
    }

    public void bindData(DNSServer dnsServer) {
        title.setText(dnsServer.getTitle());
        dnsPrimary.setText(context.getString(R.string.primary_dns_string, dnsServer.getPrimaryDNS()));
        dnsSecondary.setText(context.getString(R.string.secondary_dns_string, dnsServer.getSecondaryDNS()));
        // Stored for showMoreInfo; a recycled row gets the URL of the last server bound to it.
        url = dnsServer.getMoreInfoURL();
        selected.setChecked(dnsServer.isEnabled());
    }

    @OnClick(R.id.more_info)
    protected void showMoreInfo() {
        AnalyticsLogger.logItemViewed("DNS_INFO", url);
        logger.debug("Opening webview: " + url);

        new FinestWebView.Builder(context)
                .updateTitleFromHtml(true)
                .statusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                .toolbarColor(ContextCompat.getColor(context, com.pelvitec.util.R.color.colorPrimary))
                .titleColor(ContextCompat.getColor(context, R.color.md_white_1000))
                .iconDefaultColor(ContextCompat.getColor(context, R.color.md_white_1000))
                .show(url);
    }

    /**
     * Changes only the radio state, leaving the title, the addresses and url as bound.
     */
    public void setChecked(boolean checked) {
        selected.setChecked(checked);
    }
}
