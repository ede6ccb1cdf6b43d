/*
 * Shows installed apps in a RecyclerView with one toggle each, lets the user narrow them by title,
 * and sends the enabled set to ServiceAPIManager. Rows bind from appsList, and a toggle click
 * updates the bound SSLApp and sets the static dirty flag. getFilter builds an AppsFilter that
 * keeps its own copy of the list, and each filter pass swaps a new list into appsList and redraws.
 * saveSSLApps reads that copy when one exists, so every app is saved whatever the current search,
 * and it sends nothing unless a toggle was clicked since an adapter was last constructed.
 */
package com.pelvitec.vpnui.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.SSLInterceptApps.SSLApp;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for displaying available SSL apps
 */
public class SSLInterceptAppsAdapter extends RecyclerView.Adapter<SSLInterceptAppsAdapter.AppViewHolder> implements Filterable {

    private Context context;
    private AppsFilter userFilter;
    private PackageManager appManager;
    private List<SSLApp> appsList;
    /**
     * Static, so it is shared by every adapter instance: any constructor resets it and a click in
     * any holder sets it.
     */
    private static boolean mIsDataDirty;

    private static final Logger LOG = Logger.getLogger(SSLInterceptAppsAdapter.class);

    @Override
    public Filter getFilter() {
        // Built on first use after each setSSLApp. It copies appsList as it stands then.
        if (userFilter == null) {
            userFilter = new AppsFilter(this, appsList);
        }
        return userFilter;
    }

    /**
     * Keeps a reference to the given list, not a copy, and fetches the package manager once for
     * icon loading in onBindViewHolder.
     */
    public SSLInterceptAppsAdapter(List<SSLApp> apps, Context context) {
        this.appsList = apps;
        mIsDataDirty = false;
        this.context = context;
        this.appManager = context.getPackageManager();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.advanced_protection_setting_list_child_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // Stored on the holder so that the toggle's click listener updates the app now shown in
        // this row, not one bound to it earlier.
        holder.sslApp = appsList.get(position);

        Drawable icon = holder.sslApp.getIcon();

        // Icons are loaded on the first bind and cached on the SSLApp, so later binds of the same
        // app skip the package manager.
        if (icon == null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = appManager.getPackageInfo(holder.sslApp.getName(), 0);
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                // An app the package manager can't find is hidden with INVISIBLE, so its row still
                // takes up space in the list.
                holder.view.setVisibility(View.INVISIBLE);
                return;
            }
            if (packageInfo != null) {
                icon = packageInfo.applicationInfo.loadIcon(appManager);
                holder.sslApp.setIcon(icon);
            } else {
                holder.view.setVisibility(View.INVISIBLE);
                return;
            }
        }

        // A recycled holder may have been hidden for an uninstalled app
        holder.view.setVisibility(View.VISIBLE);

        holder.appIcon.setImageDrawable(icon);
        holder.appName.setText(holder.sslApp.getTitle());

        // Mark exception apps in the package name line
        if (holder.sslApp.isException()) {
            String updatedPackageName = holder.sslApp.getName() + context.getString(R.string.ssl_filter_app_is_exception);
            holder.packageName.setText(updatedPackageName);
        } else {
            holder.packageName.setText(holder.sslApp.getName());
        }

        // Exception apps can't be toggled by the user
        holder.switchButton.setEnabled(!holder.sslApp.isException());

        // Set on every bind because holders are reused; the value comes from the app's enabled
        // flag, which earlier clicks have already updated.
        holder.switchButton.setChecked(holder.sslApp.isEnabled());
    }

    @Override
    public int getItemCount() {
        // Returns 0 when appsList is null, since size() then throws and the exception is
        // swallowed.
        int itemCount = 0;
        try {
            itemCount = appsList.size();
        } catch (Exception e) {
            // Ignore
        }
        return itemCount;
    }

    public void setSSLApp(List<SSLApp> apps) {
        this.appsList = apps;
        // With the filter dropped, the next getFilter call copies the new list, and until then
        // saveSSLApps reads this list directly.
        userFilter = null;
    }

    public void saveSSLApps() {
        LOG.debug("Enter saveSSLApps, dataDirty: " + mIsDataDirty);

        // With no click since construction no call is made, so opening and leaving the screen
        // leaves the service settings as they were.
        if (mIsDataDirty) {
            String enabledApp;

            List<String> enabledApps = new ArrayList<String>();

            // This walks the full list copied by the filter, or appsList if no filter was built,
            // so apps hidden by a search keep their state.
            List<SSLApp> allApps = userFilter != null ? userFilter.originList : appsList;
            // Only the names of enabled apps are collected, the same names used with
            // getPackageInfo; if every app is off, an empty list is still sent.
            for (SSLApp app : allApps) {
                if (app.isEnabled()) {
                    enabledApp = app.getName();

                    LOG.debug("Enabled app: " + enabledApp);
                    enabledApps.add(enabledApp);
                }
            }

            try {
                // Exceptions from the service call are printed and dropped, so the caller gets no
                // sign of the outcome.
                ServiceAPIManager.getInstance().setSslEnabledApps(enabledApps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LOG.debug("Leaving saveSSLApps.");
    }

    /**
     * Binds one row's views and wires its toggle; sslApp is replaced by onBindViewHolder each time
     * the holder is reused.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        SSLApp sslApp;
        ToggleButton switchButton;
        ImageView appIcon;
        TextView appName;
        TextView packageName;
        View view;

        AppViewHolder(View itemView) {
            super(itemView);
            switchButton = (ToggleButton) itemView.findViewById(R.id.switch_button);
            appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            appName = (TextView) itemView.findViewById(R.id.app_name);
            packageName = (TextView) itemView.findViewById(R.id.package_name);
            view = itemView;
            this.view.setVisibility(View.VISIBLE);
            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsDataDirty = true;
                    // A ToggleButton flips its checked state before the click listener runs, so
                    // isChecked here is the new state the user chose.
                    sslApp.setEnabled(switchButton.isChecked());
                }
            });
        }
    }

    /**
     * Runs as a standard Filter, with performFiltering on a worker thread and publishResults on
     * the main thread. originList is a snapshot taken when the filter was built, so every search,
     * including clearing it, works from that snapshot rather than from the shrinking appsList.
     */
    private static class AppsFilter extends Filter {
        private final List<SSLApp> originList = new ArrayList<>();
        private final List<SSLApp> filteredList = new ArrayList<>();
        private final SSLInterceptAppsAdapter adapter;

        private AppsFilter(SSLInterceptAppsAdapter adapter, List<SSLApp> list) {
            this.adapter = adapter;
            if (list != null) {
                this.originList.addAll(list);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            filteredList.clear();
            final FilterResults filteredResults = new FilterResults();
            // An empty query restores the whole snapshot, which is how clearing the search brings
            // every app back.
            if (charSequence.length() == 0) {
                filteredList.addAll(originList);
            } else {
                // Lower-casing both this pattern and each title makes the match case-insensitive;
                // for example the query " Ma " becomes "ma" and matches the title "Email", since
                // "email" contains "ma".
                final String filterPattern = charSequence.toString().toLowerCase().trim();
                findMatch(filterPattern);
            }

            // A copy of filteredList is returned, so clearing it on the next pass does not touch
            // the published results.
            filteredResults.values = new ArrayList<>(filteredList);
            filteredResults.count = filteredList.size();
            LOG.debug("Number of app results" + filteredResults.count);

            return filteredResults;
        }

        private void findMatch(String filterPattern) {
            SSLApp sslApp;
            // Find matching apps
            for (int i = 0; i < originList.size(); i++) {
                sslApp = originList.get(i);
                // Only the title is searched, not the package name.
                if (sslApp.getTitle().toLowerCase().contains(filterPattern)) {
                    LOG.debug("Matching filter" + sslApp.getName());
                    filteredList.add(sslApp);
                }
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            final List<SSLApp> filteredApps = new ArrayList<>();
            try {
                List<?> sslApps = (List<?>) results.values; // has the filtered values
                if (sslApps != null) {
                    // Entries that are not SSLApp are skipped, so the published list holds only
                    // apps.
                    for (Object app : sslApps) {
                        if (app instanceof SSLApp) {
                            filteredApps.add((SSLApp) app);
                        }
                    }

                    // The old list is emptied only when values arrived; either way appsList is
                    // then replaced, with an empty list if the values were null or the cast threw.
                    adapter.appsList.clear();
                }
            } catch (Exception e) {
                AnalyticsLogger.logCrashlyticsException(e, SSLInterceptAppsAdapter.class.getName());
            }
            adapter.appsList = filteredApps;
            adapter.notifyDataSetChanged();
        }
    }
}
