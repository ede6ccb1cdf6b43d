package com.pelvitec.vpnui.adapters;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.IPv6BlockAppManagement;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.IPv6BlockApp;
import com.pelvitec.vpnui.views.IPv6BlockViewHolder;
import com.pelvitec.vpnui.views.Ipv6HeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the IPv6 block list. Position 0 is the header with the block-all switch; apps fill
 * positions 1..n. The per-app switches can be changed only while blocking is on for all apps.
 */
public class IPv6BlockAdapter extends BaseAdapter<IPv6BlockAdapter.OnAppClickedListener> implements Filterable,
        IPv6BlockViewHolder.OnAppClickedListener, Ipv6HeaderViewHolder.OnOverallSettingChange {

    private final static Logger logger = Logger.getLogger(IPv6BlockAdapter.class);

    public interface OnAppClickedListener {
        void onAppClicked(IPv6BlockApp app, int position);
    }

    public interface OnRecycleViewEmpty {
        void updateRecycleViewLayout(boolean isEmpty);
    }

    public interface onOverallBlockUpdate {
        void onBlockAppUpdate(boolean status);
    }

    public boolean isBlockAllEnabled;

    private List<IPv6BlockApp> apps;
    private int filterType;
    private final IPv6BlockAppManagement activity;
    private final PackageManager packageManager;

    public IPv6BlockAdapter(List<IPv6BlockApp> dataset, IPv6BlockAppManagement activity, int filterType) {
        super(activity);
        this.activity = activity;
        this.filterType = filterType;
        packageManager = activity.getPackageManager();
        try {
            isBlockAllEnabled = ServiceAPIManager.getInstance().isIPV6BlockingEnabled();
        } catch (Exception e) {
            logger.error("Cannot get isIPV6BlockingEnabled status", e);
        }
        setApps(dataset);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ipv6_block_list_item, parent, false);
            return new IPv6BlockViewHolder(view, this);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ipv6_block_list_header, parent, false);
        return new Ipv6HeaderViewHolder(view, this, filterType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof IPv6BlockViewHolder) {
            ((IPv6BlockViewHolder) holder).setApp(packageManager, apps.get(position - 1));
        } else {
            ((Ipv6HeaderViewHolder) holder).updateListType(filterType);
        }
    }

    @Override
    public int getItemCount() {
        return apps.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public void changeDataset(List<IPv6BlockApp> newApps, int filterType) {
        this.filterType = filterType;
        setApps(newApps);
        notifyDataSetChanged();
    }

    public IPv6BlockAppManagement.LoadApps getLoadAppsTask() {
        return activity.loadAppsTask;
    }

    @Override
    public void onAppClicked(IPv6BlockApp app, int position) {
        getActivityInstance().onAppClicked(app, position);
    }

    @Override
    public void onBlockAllChange(boolean enabled) {
        IPv6BlockAppManagement.restartVPN = true;
        notifyDataSetChanged();
        activity.onBlockAppUpdate(enabled);
    }

    @Override
    public Filter getFilter() {
        return new IPv6BlockFilter(this, activity.apps);
    }

    private void setApps(List<IPv6BlockApp> newApps) {
        apps = newApps;
        activity.updateRecycleViewLayout(apps.isEmpty());
    }

    /**
     * Matches app titles, ignoring case, against the query; an empty query gives all apps.
     */
    private static class IPv6BlockFilter extends Filter {
        private final IPv6BlockAdapter adapter;
        private final List<IPv6BlockApp> allApps = new ArrayList<>();

        IPv6BlockFilter(IPv6BlockAdapter adapter, List<IPv6BlockApp> apps) {
            this.adapter = adapter;
            allApps.addAll(apps);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<IPv6BlockApp> filtered = new ArrayList<>();
            String pattern = constraint.toString().toLowerCase().trim();
            for (IPv6BlockApp app : allApps) {
                if (app.getTitle().toLowerCase().contains(pattern)) {
                    filtered.add(app);
                }
            }
            FilterResults results = new FilterResults();
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            adapter.apps = (List<IPv6BlockApp>) results.values;
            adapter.notifyDataSetChanged();
        }
    }
}
