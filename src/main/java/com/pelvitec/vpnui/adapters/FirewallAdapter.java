/*
 * Feeds a RecyclerView with one row per FirewallApp, showing its icon, title and its Wi-Fi, mobile
 * data and notification toggles. Icons are loaded from the PackageManager on first bind and cached
 * on the app, and rows whose package cannot be found are hidden. Each list set through
 * setFirewallApps is reported to the activity as empty or not, so it can switch its layout. A
 * title search builds a filter over a copy of the activity's apps, does the matching on the Filter
 * worker thread and swaps the adapter's list for the results.
 */
package com.pelvitec.vpnui.adapters;

import android.app.Activity;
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

import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;
import com.pelvitec.vpnui.activity.FirewallAppManagement;
import com.pelvitec.vpnui.util.FirewallApp;
import com.pelvitec.vpnui.views.FirewallViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirewallAdapter extends BaseAdapter<FirewallAdapter.OnAppClickedListener> implements Filterable, FirewallViewHolder.OnAppClickedListener{

    private final static Logger logger = Logger.getLogger(FirewallAdapter.class);

    private List<FirewallApp> firewallApps;
    /**
     * The constructor's context, cast to this interface; each setFirewallApps call tells it
     * whether the list is empty.
     */
    private OnRecycleViewEmpty emptyListener;
    /**
     * The constructor's list, which changeDataset leaves unchanged; the filter uses it only when
     * the context is not a FirewallAppManagement.
     */
    private List<FirewallApp> originalApps;

    public interface OnAppClickedListener{
        void onAppClicked(FirewallApp firewallApp, int position);
    }
    public interface OnRecycleViewEmpty{
        void updateRecycleViewLayout(boolean isEmpty);
    }

    public Context context;
    private PackageManager packageManager;
    private int listType;
    /**
     * Static, so one value is shared by every FirewallAdapter; it is refreshed from
     * Utils.checkUsagePermissions in the constructor and in changeDataset.
     */
    public static boolean hasUsageAccessPermission = false;

    private FirewallFilter filter;

    public FirewallAdapter(List<FirewallApp> dataset, Context context, int list_type, Activity activity)
    {
        super(activity);
        // The context must implement OnRecycleViewEmpty or this cast throws; it is set before
        // setFirewallApps because that method calls it.
        this.emptyListener = (OnRecycleViewEmpty) context;
        setFirewallApps(dataset);
        originalApps = dataset;
        this.context = context;
        this.listType = list_type;

        packageManager = context.getPackageManager();
        hasUsageAccessPermission =  Utils.checkUsagePermissions();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view  = null;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.firewall_list_item, parent, false);
        viewHolder = new FirewallViewHolder(view, this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        FirewallViewHolder firewallHolder = (FirewallViewHolder) holder;
        // There is no header, so the position is the list index.
        firewallHolder.firewallApp = firewallApps.get(position);
        Drawable appDrawable = firewallHolder.firewallApp.getIcon();

        // The icon is looked up only when it is not already cached on the FirewallApp, then stored
        // there for later binds.
        if (appDrawable == null) {
            PackageInfo appPkgInfo = null;
            try {
                appPkgInfo = packageManager.getPackageInfo(firewallHolder.firewallApp.getPackageName(), 0);

            } catch (PackageManager.NameNotFoundException e) {
                // A package that is not installed leaves its row invisible, though the row still
                // takes its place in the list.
                firewallHolder.view.setVisibility(View.INVISIBLE);
                return;
            }
            if (appPkgInfo == null) {
                firewallHolder.view.setVisibility(View.INVISIBLE);
                return;
            }
            appDrawable = appPkgInfo.applicationInfo.loadIcon(packageManager);
            firewallHolder.firewallApp.setIcon(appDrawable);
        }
        // Recycled holders may have been hidden by an earlier failed lookup, so each successful
        // bind makes the row visible again.
        firewallHolder.view.setVisibility(View.VISIBLE);
        firewallHolder.appIcon.setImageDrawable(appDrawable);
        firewallHolder.appName.setText(firewallHolder.firewallApp.getTitle());
        // The toggles show allowed access, so each blocked flag is inverted: isBlockedWifi true
        // shows Wi-Fi disabled. The notification flag is passed through unchanged.
        firewallHolder.setWifiStatusEnabled(!firewallHolder.firewallApp.isBlockedWifi(), context);
        firewallHolder.setMobileStatusEnabled(!firewallHolder.firewallApp.isBlockedMobile(), context);
        firewallHolder.setNotificationStatusEnabled(firewallHolder.firewallApp.isFirewallNotification(), context);
    }

    @Override
    public int getItemCount() {
        return firewallApps.size();
    }

    public void changeDataset(List<FirewallApp> newApps, int list_type){
        setFirewallApps(newApps);
        this.listType = list_type;
        // Re-read with each new list, so a change in usage access is picked up without building a
        // new adapter.
        hasUsageAccessPermission =  Utils.checkUsagePermissions();
        notifyDataSetChanged();
    }
    @Override
    public Filter getFilter(){

        // A new filter is built on each call; the original list is passed read-only as the
        // fallback.
        filter = new FirewallFilter(this, Collections.unmodifiableList(originalApps), context);
        return filter;
    }
    private void setFirewallApps(List<FirewallApp> newData) {
        this.firewallApps = newData;
        if(firewallApps.isEmpty()){
            emptyListener.updateRecycleViewLayout(true);
        }
        else
            emptyListener.updateRecycleViewLayout(false);
    }
    @Override
    public void onAppClicked(FirewallApp firewallApp, int position){
        getActivityInstance().onAppClicked(firewallApp, position);
    }
    private static class FirewallFilter extends Filter {

        private final List<FirewallApp> allApps = new ArrayList<>();
        private final List<FirewallApp> filteredApps = new ArrayList<>();
        private final FirewallAdapter adapter;

        private FirewallFilter(FirewallAdapter adapter, List<FirewallApp> list, Context context) {
            this.adapter = adapter;
            try{
                // Copies the activity's full list, so a search covers all apps even while a
                // filtered subset is shown.
                for(FirewallApp app:Collections.unmodifiableList(((FirewallAppManagement)context).apps))
                    allApps.add(app);

            }
            catch (Exception e){
                // Fallback for when the context is not a FirewallAppManagement or the copy throws.
                allApps.addAll(list);
                logger.error(e);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // The reusable filteredApps list is cleared first, and publishResults copies it before
            // a later run can change it.
            filteredApps.clear();
            final FilterResults results = new FilterResults();
            logger.debug("constraint: " + charSequence);

            // An empty query keeps all apps; otherwise the trimmed, lowercase query is tested as a
            // substring of each lowercase title, so " MAIL " matches "Email".
            if(charSequence.length() == 0){
                filteredApps.addAll(allApps);
            }
            else {
                final String filterPattern = charSequence.toString().toLowerCase().trim();
                filterByTitle(filterPattern);
            }
            results.values = filteredApps;
            results.count = filteredApps.size();
            logger.debug("Number of app results" + results.count);
            return results;
        }
        private void filterByTitle(String filterPattern) {

            for(int i = 0; i < allApps.size(); i++){
                FirewallApp app = allApps.get(i);
                logger.debug("Pattern to match: " + filterPattern);
                if(app.getTitle().toLowerCase().contains(filterPattern)){
                    logger.debug("Matching filter" + app.getPackageName());
                    filteredApps.add(app);
                }
            }
        }
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            List<FirewallApp> results = new ArrayList<>();
            try{
                List<?> tempResults = (List<?>)filterResults.values;
                if(null != tempResults){
                    for(Object object : tempResults){
                        // Entries that are not FirewallApp are dropped, and the order is kept.
                        if(object instanceof FirewallApp)
                            results.add((FirewallApp) object);
                    }
                    // Detaches the adapter from the list it currently holds, which can be the list
                    // passed to changeDataset, without emptying that list.
                    adapter.firewallApps = new ArrayList<>();
                }
            }catch(Exception e){
                logger.error(e);
            }
            logger.debug("temporary list size: " + results.size());
            // If the cast failed or values was null, this sets an empty list. The assignment
            // bypasses setFirewallApps, so emptyListener is not called for filter results.
            adapter.firewallApps = results;

            adapter.notifyDataSetChanged();
        }
    }
}
