package com.pelvitec.vpnui.profilingNprivacy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Host;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Port;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;
import com.pelvitec.vpnui.profilingNprivacy.threestates.ThreeStateCheckBox;

import java.util.List;

/**
 * One row per host (name, addresses, suspicious mark) and one per port, each with a state box
 * whose changes go to the detail screen's listener.
 */
class HostsAdapter extends ExpandableHostsAdapter {
    private final LayoutInflater inflater;
    private final TYPE type;
    private final AppDetailActivity activity;

    HostsAdapter(Context context, TYPE type, AppDetailActivity activity, List<Host> hosts) {
        super(hosts);
        this.inflater = LayoutInflater.from(context);
        this.type = type;
        this.activity = activity;
    }

    private View bindRow(View convertView, ViewGroup parent, String text, String description,
                         Object item, com.pelvitec.asimov.ocengine.profilingNprivacy.State state) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.profiling_host_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.item_title_tv)).setText(text);
        ((TextView) view.findViewById(R.id.item_desc_tv)).setText(description);
        ThreeStateCheckBox box = (ThreeStateCheckBox) view.findViewById(R.id.checkbox);
        box.setType(type);
        box.setState(state);
        box.setTag(item);
        box.setStateChangeListener(activity.clickListener);
        return view;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Host host = getGroup(groupPosition);
        View view = bindRow(convertView, parent, host.getName(), host.getIPAddresses().toString(), host, host.getState());
        view.findViewById(R.id.imageViewSuspious).setVisibility(host.isSuspicious() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        Port port = getChild(groupPosition, childPosition);
        View view = bindRow(convertView, parent, "  port " + port.getPort(), "", port, port.getState());
        view.findViewById(R.id.imageViewSuspious).setVisibility(View.GONE);
        return view;
    }
}
