package com.pelvitec.vpnui.networkmeasure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The network parameters, a label and a value a row. */
class NetworkInfoAdapter extends BaseAdapter {
    private final Context context;
    private List<NetworkInfoItem> items = new ArrayList<NetworkInfoItem>();

    NetworkInfoAdapter(Context context) {
        this.context = context;
    }

    void setItems(List<NetworkInfoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NetworkInfoItem getItem(int position) {
        return items.get(position);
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
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).label);
        ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).value);
        return view;
    }
}
