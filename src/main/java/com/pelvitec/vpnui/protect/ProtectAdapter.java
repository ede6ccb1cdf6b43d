package com.pelvitec.vpnui.protect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.ocengine.common.AppProfileInfo;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Utils;

import java.util.List;

/**
 * The protect tab's rows: each app with what was blocked for it today.
 */
class ProtectAdapter extends BaseAdapter {
    private final Context context;
    private List<AppProfileInfo> data;

    ProtectAdapter(Context context, List<AppProfileInfo> data) {
        this.context = context;
        this.data = data;
    }

    void setData(List<AppProfileInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Fills an app bar (a row, or the detail screen's head) from the profile. */
    static void setup(Context context, View bar, AppProfileInfo info) {
        PackageInfo pi = Utils.getPackageInfo(context, info.getAppName());
        if (pi != null) {
            ((ImageView) bar.findViewById(R.id.app_icon)).setImageDrawable(
                    pi.applicationInfo.loadIcon(context.getPackageManager()));
        } else {
            ((ImageView) bar.findViewById(R.id.app_icon)).setImageDrawable(null);
        }
        ((TextView) bar.findViewById(R.id.app_name)).setText(Utils.getAppName(context, info.getAppName()));
        ((TextView) bar.findViewById(R.id.block_count)).setText(info.getProfileChanges().size() + " blocked");
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AppProfileInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.protect_item, parent, false);
        }
        setup(context, view, getItem(position));
        return view;
    }
}
