/*
 * Feeds a RecyclerView with one row per DozeApp and leaves the contents of each row to
 * DozeViewHolder.setDozeApp. Each time the list is replaced through setDozeApps, the activity is
 * told whether it is empty so it can switch its layout. Row clicks are passed on to the object
 * returned by getActivityInstance(). A title search builds a filter over a copy of the activity's
 * apps, does the matching on the Filter worker thread and swaps the adapter's list for the matches
 * on the main thread.
 */
package com.pelvitec.vpnui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.DozeAppManagement;
import com.pelvitec.vpnui.util.DozeApp;
import com.pelvitec.vpnui.views.DozeViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DozeAdapter extends BaseAdapter<DozeAdapter.OnAppClickedListener> implements Filterable, DozeViewHolder.OnAppClickedListener{

    private final static Logger logger = Logger.getLogger(DozeAdapter.class);

    /**
     * The rows currently shown; changeDataset or the filter replaces it.
     */
    private List<DozeApp> dozeApps;
    private OnRecycleViewEmpty emptyListener;
    /**
     * The list given to the constructor; changeDataset does not update it, and the filter uses it
     * only when the context is not a DozeAppManagement.
     */
    private List<DozeApp> originalApps;

    public interface OnAppClickedListener{
        void onAppClicked(DozeApp dozeApp, int position);
    }
    public interface OnRecycleViewEmpty{
        void updateRecycleViewLayout(boolean isEmpty);
    }
    public Context context;
    private PackageManager packageManager;
    private DozeFilter filter;
    public boolean allAppsUpdated;

    public DozeAdapter(List<DozeApp> dataset, Activity activity)
    {
        super(activity);
        // The activity must implement OnRecycleViewEmpty or this cast throws; it is assigned
        // before setDozeApps because that method calls it.
        this.emptyListener = (OnRecycleViewEmpty) activity;
        setDozeApps(dataset);
        originalApps = dataset;
        this.context = activity;
        packageManager = context.getPackageManager();
        allAppsUpdated = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view  = null;

        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.doze_list_item, parent, false);
        viewHolder = new DozeViewHolder(view, this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        logger.finetrace("onBindViewHolder position: " + position);
        // Only one view type is ever created, so every holder is a DozeViewHolder.
        DozeViewHolder dozeHolder = (DozeViewHolder) holder;
        // The PackageManager is handed to the holder, which does the icon and title work for the
        // row.
        dozeHolder.setDozeApp(packageManager, getDozeApp((position)));
        logger.finetrace("position: " + position + " dozeApp: " + dozeHolder.dozeApp);
    }

    @Override
    public int getItemCount() {
        // There is no header row, so position n maps straight to list index n.
        return dozeApps.size();
    }

    private DozeApp getDozeApp(int position) {
        return dozeApps.get(position);
    }

    public void changeDataset(List<DozeApp> newApps){
        // Going through setDozeApps reports whether the new list is empty before the view
        // refreshes.
        setDozeApps(newApps);
        notifyDataSetChanged();
    }
    @Override
    public Filter getFilter(){

        // A new filter is built on each call; originalApps is wrapped read-only before it is
        // passed as the fallback list.
        filter = new DozeFilter(this, Collections.unmodifiableList(originalApps),context);
        return filter;
    }
    @Override
    public void onAppClicked(DozeApp dozeApp, int position){
        getActivityInstance().onAppClicked(dozeApp, position);
    }
    private static class DozeFilter extends Filter {

        private final List<DozeApp> allApps = new ArrayList<>();
        private final List<DozeApp> filteredApps = new ArrayList<>();
        private final DozeAdapter adapter;

        private DozeFilter(DozeAdapter adapter, List<DozeApp> list, Context context) {
            this.adapter = adapter;
            try{
                // Copies the activity's app list, so a search covers all apps even while the
                // adapter shows a filtered subset.
                for(DozeApp app:Collections.unmodifiableList(((DozeAppManagement)context).apps))
                    allApps.add(app);

            }
            catch (Exception e){
                // falls back to the given list when the context is not a DozeAppManagement
                allApps.addAll(list);
                logger.error(e);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // filteredApps is reused between runs and cleared first; publishResults copies it into
            // a new list.
            filteredApps.clear();
            final FilterResults results = new FilterResults();
            logger.debug("constraint: " + charSequence);

            // An empty query keeps every app; otherwise the trimmed, lowercase query is tested as
            // a substring of each lowercase title, so "cam" matches "Camera".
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
                DozeApp app = allApps.get(i);
                logger.debug("Pattern to match: " + filterPattern);
                if(app.getTitle().toLowerCase().contains(filterPattern)){
                    logger.debug("Matching filter" + app.getPackageName());
                    filteredApps.add(app);
                }
            }
        }
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            List<DozeApp> results = new ArrayList<>();
            try{
                List<?> tempResults = (List<?>)filterResults.values;
                if(null != tempResults){
                    // Only DozeApp entries are kept, in the order the filter produced them.
                    for(Object object : tempResults){
                        if(object instanceof DozeApp)
                            results.add((DozeApp) object);
                    }
                    adapter.dozeApps.clear();
                }
            }catch(Exception e){
                logger.error(e);
            }
            logger.debug("temporary list size: " + results.size());
            // A new list is assigned, so the adapter never shares the filter's reusable list; a
            // null values leaves it empty. The assignment bypasses setDozeApps, so emptyListener
            // is not called for filter results.
            adapter.dozeApps = results;

            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Each call tells emptyListener true for an empty list and false otherwise.
     */
    private void setDozeApps(List<DozeApp> newData) {
        this.dozeApps = newData;
        if(dozeApps.isEmpty()){
            emptyListener.updateRecycleViewLayout(true);
        }
        else
            emptyListener.updateRecycleViewLayout(false);
    }
}
