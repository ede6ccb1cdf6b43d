package com.pelvitec.vpnui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.ocengine.common.CookieGroup;
import com.pelvitec.vpnui.activity.CookieDetailActivity;
import com.pelvitec.vpnui.views.TimeFilter;

import java.util.List;

/**
 * Rows of cookie groups: each its name and how often its cookies were blocked and allowed.
 */
public class CookieListAdapter extends ArrayAdapter<CookieGroup> {

    private final CookieListLayout layout;
    private TimeFilter timeFilter;

    public CookieListAdapter(Context context, List<CookieGroup> groups, CookieListLayout layout) {
        super(context, R.layout.cookie_list_item, groups);
        this.layout = layout;
    }

    public void setTimeFilter(TimeFilter timeFilter) {
        this.timeFilter = timeFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.cookie_list_item, parent, false);
        CookieGroup group = getItem(position);
        Drawable icon = null;
        if (layout == CookieListLayout.DETAIL) {
            try {
                icon = getContext().getPackageManager().getApplicationIcon(group.getName());
            } catch (PackageManager.NameNotFoundException e) {
                // an app no longer installed shows without its icon
            }
        }
        bindCookieView(layout, getContext(), view, group, position, timeFilter, icon);
        return view;
    }

    /**
     * Shows the group in a cookie_list_item view. A LIST row opens the group's detail for the time
     * filter when tapped; an icon, when given, goes before the name.
     */
    public static void bindCookieView(CookieListLayout layout, final Context context, View view, final CookieGroup group,
            int position, final TimeFilter timeFilter, Drawable icon) {
        TextView name = (TextView) view.findViewById(android.R.id.text1);
        name.setText(group.getName());
        name.setTypeface(layout == CookieListLayout.HEADER ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        name.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        ((TextView) view.findViewById(android.R.id.text2)).setText(
                context.getString(R.string.cookie_counts, group.getBlockedCount(), group.getAllowedCount()));
        if (layout == CookieListLayout.LIST) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CookieDetailActivity.startCookieDetail(context, group, timeFilter);
                }
            });
        }
    }
}
