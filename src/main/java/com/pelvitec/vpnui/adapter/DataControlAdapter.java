package com.pelvitec.vpnui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvitec.asimov.ocengine.datacontrol.AppTrafficInfo;
import com.pelvitec.asimov.ocengine.datacontrol.CategoryTrafficInfo;
import com.pelvitec.vpnui.activity.DataManagerPerAppActivity;
import com.pelvitec.vpnui.views.DataManagerFragment;

import java.util.List;

/**
 * The data tab's rows: one category each with its usage on the networks the tab's toggles show
 * (Wi-Fi, mobile, roaming; the toggles hold for every list). A tap opens the category's apps.
 */
public class DataControlAdapter extends BaseAdapter {
    private static boolean showWifi = true;
    private static boolean showMobile = true;
    private static boolean showRoaming = true;

    private final Context context;
    private List<CategoryTrafficInfo> infos;
    private DataManagerFragment listener;

    public DataControlAdapter(Context context, List<CategoryTrafficInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    public static boolean isWifiShown() {
        return showWifi;
    }

    public static boolean isMobileShown() {
        return showMobile;
    }

    public static boolean isRoamingShown() {
        return showRoaming;
    }

    public void setShowWifi(boolean show) {
        showWifi = show;
    }

    public void setShowMobile(boolean show) {
        showMobile = show;
    }

    public void setShowRoaming(boolean show) {
        showRoaming = show;
    }

    public void setListener(DataManagerFragment listener) {
        this.listener = listener;
    }

    public void setCategoryTrafficInfos(List<CategoryTrafficInfo> infos) {
        this.infos = infos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public CategoryTrafficInfo getItem(int position) {
        return infos.get(position);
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
        final CategoryTrafficInfo info = getItem(position);
        AppTrafficInfo all = info.getAllAppBytes();
        StringBuilder usage = new StringBuilder();
        if (showWifi) {
            usage.append("Wi-Fi ").append(format(all, AppTrafficInfo.NetworkType.WIFI)).append("  ");
        }
        if (showMobile) {
            usage.append("Mobile ").append(format(all, AppTrafficInfo.NetworkType.MOBILE)).append("  ");
        }
        if (showRoaming) {
            usage.append("Roaming ").append(format(all, AppTrafficInfo.NetworkType.ROAMING));
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(info.getCategoryName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(usage.toString().trim());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, DataManagerPerAppActivity.class);
                i.putExtra("TIME_RANGE_KEY", listener.getTimeRange().ordinal());
                i.putExtra("DATA_TYPE_KEY", info.getCategory().ordinal());
                context.startActivity(i);
            }
        });
        return view;
    }

    private String format(AppTrafficInfo bytes, AppTrafficInfo.NetworkType type) {
        return Formatter.formatShortFileSize(context, bytes == null ? 0 : bytes.getBytes(type));
    }
}
