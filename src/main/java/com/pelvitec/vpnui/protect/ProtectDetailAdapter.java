package com.pelvitec.vpnui.protect;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvitec.asimov.ocengine.common.AppProfileChangeInfo;

import java.util.Date;
import java.util.List;

/** One row per blocked host of an app: the host and when. */
class ProtectDetailAdapter extends BaseAdapter {
    private final Context context;
    private final List<AppProfileChangeInfo> changes;

    ProtectDetailAdapter(Context context, List<AppProfileChangeInfo> changes) {
        this.context = context;
        this.changes = changes;
    }

    @Override
    public int getCount() {
        return changes.size();
    }

    @Override
    public AppProfileChangeInfo getItem(int position) {
        return changes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        AppProfileChangeInfo change = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(change.getHostName());
        Date time = new Date(change.getTimestamp());
        ((TextView) view.findViewById(android.R.id.text2)).setText(
                DateFormat.getDateFormat(context).format(time) + " " + DateFormat.getTimeFormat(context).format(time));
        return view;
    }
}
