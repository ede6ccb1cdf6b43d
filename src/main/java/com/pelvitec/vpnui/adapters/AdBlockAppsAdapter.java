/*
 * Feeds a RecyclerView with one header row followed by one row per app, where each app row shows
 * the app's icon, title and ad-block state, and the header shows the list type and a block-all
 * control. Bulk actions walk the app list, skip block-forbidden apps, send each new state to
 * ServiceAPIManager and then refresh the view. Row clicks from AppViewHolder are passed on to the
 * object returned by getActivityInstance(). A title search builds a filter that matches against a
 * copy of the activity's app list on the Filter worker thread and then swaps the adapter's list
 * for the matches.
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

import com.instabug.library.Instabug;
import com.instabug.library.user.UserEventParam;
import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.AppManagement;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.AdBlockApp;
import com.pelvitec.vpnui.views.AppViewHolder;
import com.pelvitec.vpnui.views.HeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AdBlockAppsAdapter extends BaseAdapter<AdBlockAppsAdapter.OnAppClickedListener> implements Filterable, AppViewHolder.OnAppClickedListener
{
	private final static Logger logger = Logger.getLogger(AdBlockAppsAdapter.class);

	/**
	 * The rows after the header, in display order; changeDataset and the filter's publishResults
	 * each replace it with a whole new list.
	 */
	private List<AdBlockApp> apps;

	public interface OnAppClickedListener{
		void onAppClicked(AdBlockApp adBlockApp, int position);
	}

	public Context context;
	private PackageManager packageManager;
	private int listType;
	private AdBlockAppsFilter filter;
	/**
	 * In this class only resetToDefault sets it, to true; it is public so other code can read or
	 * clear it.
	 */
	public boolean allAppsUpdated;

	public AdBlockAppsAdapter(List<AdBlockApp> dataset, Context context, int list_type, Activity activity)
	{
		super(activity);

		this.apps = dataset;
		this.context = context;
		this.listType = list_type;

		packageManager = context.getPackageManager();
		allAppsUpdated = false;
	}
	@Override
	public Filter getFilter(){
		// A new filter is built on each call, so its copy of the app list matches the activity's
		// list at that moment rather than at adapter creation.
		filter = new AdBlockAppsFilter(this, apps, context);
		return filter;
	}
	/**
	 * Returns true as soon as one app is not block-forbidden, and false for an empty list or when
	 * every app is forbidden.
	 */
	public boolean checkAllBypassed(){
		boolean status = false;
		for(AdBlockApp app : apps){
			if (!app.getIsBlockForbidden()){
				status = true;
				break;
			}
		}
		return status;
	}
	/**
	 * True when every app that may be blocked is blocked; forbidden apps are ignored, and an empty
	 * list yields true.
	 */
	public boolean checkAllBlocked(){
		boolean status = true;
		for(AdBlockApp app : apps){
			if (!app.getIsBlocked() && !app.getIsBlockForbidden()){
				status = false;
				break;
			}
		}
		return status;
	}
	public void blockAllApps(boolean status){

		for(AdBlockApp app: apps){
			if (!app.getIsBlockForbidden()){
				// Each app has its own try, so a failure on one package is logged and the loop
				// goes on to the rest.
				try{
					app.setIsBlocked(status);
					ServiceAPIManager.getInstance().setAppAdBlocked(app.getPackageName(), status);
					Instabug.logUserEvent("USER_UPDATED_BLOCK_APP_EVENT",
							new UserEventParam()
									.setKey("APP_PACKAGE")
									.setValue(app.getPackageName()),
							new UserEventParam().setKey("BLOCK_STATE").setValue(status+""));
				}
				catch (Exception e){
					logger.error(e.toString());
				}
			}
		}

		// Logged once for the whole action, after the loop, whatever happened to each app.
		AnalyticsLogger.logUserBlockAllApps(status);
		notifyDataSetChanged();
	}
	public void resetToDefault(){
		for(AdBlockApp app: apps){
			if (!app.getIsBlockForbidden()){
				// Restores each non-forbidden app to its preferred state; the local flag is set
				// before the service call, so it changes even when that call throws.
				app.setIsBlocked(app.getisBlockPreferred());
				try {
					ServiceAPIManager.getInstance().setAppAdBlocked(app.getPackageName(), app.getisBlockPreferred());
				}
				catch (Exception e){
					logger.error(e);
				}
			}
		}

		// Unlike blockAllApps, this marks the whole list as updated.
		allAppsUpdated = true;
		notifyDataSetChanged();
	}
	public List<AdBlockApp> getBlockForbiddenApps(){
		List<AdBlockApp> blockForbiddenApps = new ArrayList<AdBlockApp>();
		for(AdBlockApp app: apps){
			if (app.getIsBlockForbidden()){
				blockForbiddenApps.add(app);
			}
		}
		return blockForbiddenApps;
	}
	public AppManagement.LoadApps getLoadAppsTask()
	{
		// Requires the context passed to the constructor to be an AppManagement activity; any
		// other context makes this cast throw.
		return ((AppManagement) context).loadAppsTask;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		View view  = null;

		// view type 1 is an app item, anything else is the header
		if(viewType == 1){

			view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.app_management_list_item, parent, false);
			viewHolder = new AppViewHolder(view, this);
		}
		else{

			view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.app_management_list_header, parent, false);

			// The header gets the current listType at creation; bindHeader passes it again on each
			// bind, so a changeDataset call also reaches a header that already exists.
			viewHolder = new HeaderViewHolder(view, this, listType);

		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		logger.finetrace("onBindViewHolder position: " + position);

		if (holder instanceof AppViewHolder) {

			AppViewHolder appHolder = (AppViewHolder) holder;
			// Holders are recycled, so a row hidden by an earlier failed icon lookup is made
			// visible again before it is rebound.
			appHolder.view.setVisibility(View.VISIBLE);
			appHolder.adBlockApp = getApp((position));
			logger.finetrace("position: " + position + " adBlockApp: " + appHolder.adBlockApp);
			Drawable appDrawable = appHolder.adBlockApp.getIcon();

			// The icon is loaded once through the PackageManager and cached on the AdBlockApp, so
			// later binds of the same app skip the lookup.
			if (appDrawable == null) {
				PackageInfo appPkgInfo = null;
				try {
					appPkgInfo = packageManager.getPackageInfo(appHolder.adBlockApp.getPackageName(), 0);

				} catch (PackageManager.NameNotFoundException e) {
					logger.error(e);
					// A package that is no longer installed leaves its row invisible instead of
					// half filled; the row still takes its place in the list.
					appHolder.view.setVisibility(View.INVISIBLE);
					return;
				}
				if (appPkgInfo == null) {
					appHolder.view.setVisibility(View.INVISIBLE);
					return;
				}
				appDrawable = appPkgInfo.applicationInfo.loadIcon(packageManager);
				appHolder.adBlockApp.setIcon(appDrawable);
			}
			appHolder.appIcon.setImageDrawable(appDrawable);
			appHolder.appName.setText(appHolder.adBlockApp.getTitle());
			appHolder.setHelpButton();
			// Forbidden apps show the bypassed state instead of a block toggle.
			if(appHolder.adBlockApp.getIsBlockForbidden())
				appHolder.setBypassedStatus();
			else
				appHolder.setBlockStatus(appHolder.adBlockApp.getIsBlocked());
		}
		else {

			bindHeader((HeaderViewHolder) holder);
		}

	}
	private void bindHeader(HeaderViewHolder holder){
		holder.updateListType(listType);
		holder.updateBlockAll();
	}

	@Override
	public int getItemCount() {
		try{
			// The extra item is the header, so an empty list still yields one row; if apps is null
			// the call throws and the count is 0.
			return apps.size() + 1;
		}catch (Exception e){
			return 0;
		}
	}
	@Override
	public int getItemViewType(int position){

		// Position 0 is the header (type 0) and every other position is an app row (type 1), which
		// is the value onCreateViewHolder tests.
		return isHeaderPosition(position) ? 0 : 1;
	}
	// position 0 is the header, so apps are shifted by one
	private AdBlockApp getApp(int position) {
		// For example, position 3 reads apps index 2.
		return apps.get(position - 1);
	}
	private boolean isHeaderPosition(int position){
		return position == 0;
	}

	public void changeDataset(List<AdBlockApp> newApps, int listTypeNew){
		// The given list is held by reference, and the new listType reaches the header through
		// bindHeader.
		this.apps = newApps;
		this.listType = listTypeNew;
		notifyDataSetChanged();
	}
	@Override
	public void onAppClicked(AdBlockApp adBlockApp, int position) {
		getActivityInstance().onAppClicked(adBlockApp, position);
	}
	private static class AdBlockAppsFilter extends Filter {

		private final List<AdBlockApp> allApps = new ArrayList<>();
		private final List<AdBlockApp> filteredApps = new ArrayList<>();
		private final AdBlockAppsAdapter adapter;

		private AdBlockAppsFilter(AdBlockAppsAdapter adapter, List<AdBlockApp> list, Context context) {
			this.adapter = adapter;
			try{
				// Copies the activity's full app list, so a search covers all apps even when the
				// adapter is showing a filtered subset.
				allApps.addAll(((AppManagement)context).apps);
			}
			catch (Exception e){
				// falls back to the given list when the context is not an AppManagement
				allApps.addAll(list);
				logger.error(e);
			}
		}

		@Override
		protected FilterResults performFiltering(CharSequence charSequence) {
			// filteredApps is reused between runs, so it is cleared first; publishResults copies
			// it, so clearing here never touches a list already on screen.
			filteredApps.clear();
			final FilterResults results = new FilterResults();

			// An empty query keeps every app; otherwise the trimmed, lowercase query is tested as
			// a substring of each lowercase title, so "Map" matches "Street Maps".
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
				AdBlockApp app = allApps.get(i);
				if(app.getTitle().toLowerCase().contains(filterPattern)){
					logger.debug("Matching filter" + app.getPackageName());
					filteredApps.add(app);
				}
			}
		}

		@Override
		protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
			List<AdBlockApp> results = new ArrayList<>();
			try{
				// Only AdBlockApp entries are copied into a fresh list, so the adapter never holds
				// the filter's reusable filteredApps list.
				List<?> tempResults = (List<?>)filterResults.values;
				if(null != tempResults){
					for(Object object : tempResults){
						if(object instanceof AdBlockApp)
							results.add((AdBlockApp) object);
					}
					adapter.apps.clear();
				}
			}catch(Exception e){
				logger.error(e);
			}
			// If the cast fails or values is null, the adapter ends up with an empty list.
			adapter.apps = results;
			adapter.notifyDataSetChanged();
		}
	}
}
