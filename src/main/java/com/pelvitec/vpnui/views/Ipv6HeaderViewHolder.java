/*
 * Header row of the IPv6 blocking list, holding a block-all switch and a description. The switch
 * state is read from ServiceAPIManager when the header is built and again each time list type 0 is
 * shown. A tap on the switch takes effect only once the adapter's app-loading AsyncTask has
 * FINISHED. It then sends the new value to the service, copies it into adapter.isBlockAllEnabled
 * (which locks or unlocks every row switch) and reports it through onBlockAllChange. A tap while
 * loading is still running is undone straight away.
 */
package com.pelvitec.vpnui.views;

import android.os.AsyncTask;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.adapters.IPv6BlockAdapter;
import com.pelvitec.vpnui.app.ServiceAPIManager;

public class Ipv6HeaderViewHolder extends BaseViewHolder<Ipv6HeaderViewHolder.OnOverallSettingChange> {
    private static final String tag = Ipv6HeaderViewHolder.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(Ipv6HeaderViewHolder.class);
    private final IPv6BlockAdapter adapter;
    private SwitchCompat blockAllSwitch;
    private View itemView;
    private TextView description;
    /**
     * 0 shows the inner header view and any other value hides it.
     */
    private int listType;

    public Ipv6HeaderViewHolder(final View itemView, final IPv6BlockAdapter adapter, final int type) {
        super(adapter, itemView);
        this.itemView = itemView;
        this.adapter = adapter;
        listType = type;
        description = (TextView) itemView.findViewById(R.id.description);
        blockAllSwitch = (SwitchCompat) itemView.findViewById(R.id.switch_block_all);

        // Must run after description and blockAllSwitch are looked up, because for type 0 it binds
        // both through bindBlockAllState.
        updateListType(listType);

        blockAllSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.getLoadAppsTask().getStatus() == AsyncTask.Status.FINISHED) {
                    final boolean blockAll = blockAllSwitch.isChecked();
                    try {
                        // If this call fails, the error is only logged. The adapter flag and the
                        // listener below still get the new value.
                        ServiceAPIManager.getInstance().enableIPV6Blocking(blockAll);
                    } catch (Exception e) {
                        LOG.error("Cannot set enableIPV6Blocking", e);
                    }

                    AnalyticsLogger.logContentSelected(tag, "block_all_ipv6: " + blockAll);
                    adapter.isBlockAllEnabled = blockAll;

                    getActivityInstance().onBlockAllChange(blockAll);
                } else {
                    // The click has already toggled the switch, so inverting isChecked() puts back
                    // the state from before the tap.
                    blockAllSwitch.setChecked(!blockAllSwitch.isChecked());
                }
            }
        });

        // Runs whatever the list type, so for type 0 the service is asked for the state twice
        // during construction.
        bindBlockAllState();
    }

    public void updateListType(final int listType) {
        this.listType = listType;
        // Any value other than 0 is treated the same way, with the inner view removed from layout.
        if (this.listType != 0) {
            itemView.findViewById(R.id.app_management_header_inner_view).setVisibility(View.GONE);
        } else {
            itemView.findViewById(R.id.app_management_header_inner_view).setVisibility(View.VISIBLE);

            bindBlockAllState();
        }
    }

    private void bindBlockAllState() {
        // The null check makes this a no-op if the layout has no description or switch view.
        if (description != null && blockAllSwitch != null) {
            description.setText("检测所有应用");
            blockAllSwitch.setVisibility(View.VISIBLE);

            try {
                final boolean checked = ServiceAPIManager.getInstance().isIPV6BlockingEnabled();
                // If the query throws, the switch keeps whatever state it already showed.
                blockAllSwitch.setChecked(checked);
            } catch (Exception e) {
                LOG.error("Cannot get isIPV6BlockingEnabled status", e);
            }
        }
    }

    public interface OnOverallSettingChange {
        void onBlockAllChange(boolean enabled);
    }
}
