/*
 * Shows a card listing up to three apps with the most blocked ads, each with its icon, label and a
 * block count for the selected period, and opens an app details screen when a row is tapped. The
 * constructor loads the preferred, forbidden and ad-blocked package lists. setupInnerViewElements
 * binds the three table rows and then calls updateStats, which reloads those lists, fetches and
 * sorts the top list, and hands each of its first three entries to bindAppRow. The selected period
 * lives in a static field shared by every instance and changes through setCurrentView, which
 * redraws at once.
 */
package com.pelvitec.vpnui.views.cards;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.BlockDataCountInfo;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.vpnui.activity.AppDetails;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.AdBlockApp;
import com.pelvitec.vpnui.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopBlockAppsCard extends BaseCard2 {
	/**
	 * Selected period, static so every card instance shows the same one; null means no choice has
	 * been made yet, and getCurrentView then falls back to BLOCKED_TODAY.
	 */
	private static VIEW_TYPE currentView = null;
	/**
	 * Filled lazily by getViewTitleList with one title per VIEW_TYPE, in declaration order.
	 */
	private static List<String> viewTitles = new ArrayList<>();
	/**
	 * Package name lists from the service, replaced on each updateStats; row click handlers read
	 * these fields at tap time to set the flags passed to the details screen.
	 */
	private List<String> preferredApps;
	private List<String> forbiddenApps;
	private List<String> blockedApps;
	private TableRow app1Row;
	private ImageView app1Icon;
	private TextView app1Name;
	private TextView app1Blocked;
	private TableRow app2Row;
	private ImageView app2Icon;
	private TextView app2Name;
	private TextView app2Blocked;
	private TableRow app3Row;
	private ImageView app3Icon;
	private TextView app3Name;
	private TextView app3Blocked;
	private TextView blockCountTitle;
	
	/**
	 * Titles are resolved from Z7Shared.context when the enum class is first initialised, so that
	 * context must be set before any VIEW_TYPE is touched; the text stays fixed after that.
	 */
	public static enum VIEW_TYPE {
		BLOCKED_TODAY(Z7Shared.context.getString(R.string.blocked_today)),
		BLOCKED_WEEK(Z7Shared.context.getString(R.string.blocked_week)),
		BLOCKED_MONTH(Z7Shared.context.getString(R.string.blocked_month)),
		BLOCKED_TOTAL(Z7Shared.context.getString(R.string.blocked_total));
		
		private final String title;
		VIEW_TYPE (String title) {this.title = title;}
		String getTitle() {return title;}
	}
	
    /**
     * Loads the lists at construction; updateStats reloads them again before any row uses them.
     */
    public TopBlockAppsCard(Context context)
    { 
    	super(context, R.layout.card_top_apps); 
    	
    	preferredApps = fetchPreferredApps();
        forbiddenApps = fetchForbiddenApps();
        blockedApps = fetchBlockedApps();
    }
    
  	/**
  	 * Builds the list on the first call and returns the same static list afterwards, so every
  	 * caller shares it and can change it; with four enum values it holds four titles,
  	 * BLOCKED_TODAY first.
  	 */
  	public static List<String> getViewTitleList() {
  		if (viewTitles == null || viewTitles.isEmpty()) {
  			for (VIEW_TYPE type : VIEW_TYPE.values())
  				viewTitles.add(type.getTitle());
  		}
  		return viewTitles;
  	}
  	
  	public static VIEW_TYPE getCurrentView() {
  		return (currentView != null ? currentView : VIEW_TYPE.BLOCKED_TODAY);
  	}
	
  	/**
  	 * Must be called only after setupInnerViewElements, because updateStats writes to the views
  	 * that method binds.
  	 */
  	public void setCurrentView(VIEW_TYPE viewType) {
  		currentView = viewType;
  		updateStats();
  	}
  	
  	@Override
  	public Drawable getBackgroundResource() {
  		return ContextCompat.getDrawable(getContext(), R.drawable.card_edge);
  	}

	/**
	 * Looks up the title view and the views of the three fixed rows in the inflated card layout,
	 * then fills them through updateStats.
	 */
	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		blockCountTitle = (TextView) view.findViewById(R.id.block_count_title);
		blockCountTitle.setText(getCurrentView().getTitle());
		
		app1Row = (TableRow) view.findViewById(R.id.app1_row);
        app1Name = (TextView) view.findViewById(R.id.app1_name);
        app1Icon = (ImageView) view.findViewById(R.id.app1_icon);
        app1Blocked = (TextView) view.findViewById(R.id.app1_blocked);
        
        app2Row = (TableRow) view.findViewById(R.id.app2_row);
        app2Name = (TextView) view.findViewById(R.id.app2_name);
        app2Icon = (ImageView) view.findViewById(R.id.app2_icon);
        app2Blocked = (TextView) view.findViewById(R.id.app2_blocked);
        
        app3Row = (TableRow) view.findViewById(R.id.app3_row);
        app3Name = (TextView) view.findViewById(R.id.app3_name);
        app3Icon = (ImageView) view.findViewById(R.id.app3_icon);
        app3Blocked = (TextView) view.findViewById(R.id.app3_blocked);
        
		updateStats();
	}
	
	/**
	 * On any exception the error is logged and an empty list is returned, so contains checks on it
	 * give false.
	 */
	private List<String> fetchBlockedApps() {
		List<String> blocked = new ArrayList<>();
		try {
			blocked = ServiceAPIManager.getInstance().getAdBlockedApps();
		} catch (Exception e) {
			LOG.error("Could not get ad block data list", e);
		}
		return blocked;
	}
	
	private List<String> fetchForbiddenApps() {
		List<String> apps = new ArrayList<>();
        try { 
            apps = ServiceAPIManager.getInstance().getAdBlockForbiddenApps();
        } catch (Exception e) {
        	LOG.error("Could not get bypassed apps", e);
        }
        return apps;
	}
	
	private List<String> fetchPreferredApps() {
		List<String> apps = new ArrayList<>();
        try { 
            apps = ServiceAPIManager.getInstance().getAdBlockPreferredApps();
        } catch (Exception e) {
        	LOG.error("Could not get preferred apps", e);
        }
        return apps;
	}
	
	/**
	 * Gets the per-app block counts and sorts them in BlockDataCountInfo's natural order, so that
	 * order decides which apps take the three rows; a failed call leaves an empty list.
	 */
	private List<BlockDataCountInfo> fetchTopBlockData() {
		List<BlockDataCountInfo> statsList = new ArrayList<>();
		try {
			statsList = ServiceAPIManager.getInstance().getBlockedAdsTop();
		} catch (Exception e) {
			LOG.error("Could not get top block data", e);
		}
        Collections.sort(statsList);
        return statsList;
	}

	public void updateStats() {
		// Sets the title first so that it matches the period used for the counts below.
		blockCountTitle.setText(getCurrentView().getTitle());
		
		preferredApps = fetchPreferredApps();
        forbiddenApps = fetchForbiddenApps();
        blockedApps = fetchBlockedApps();
		
		final PackageManager packageManager = getContext().getPackageManager();
		
		// Takes the first three entries. With a list of two, for example, appAt2 stays null and
		// bindAppRow hides the third row.
		BlockDataCountInfo appAt0 = null, appAt1 = null, appAt2 = null;
		List<BlockDataCountInfo> statsList = fetchTopBlockData();
		if (statsList != null) {
			appAt0 = statsList.size() >= 1 ? statsList.get(0) : null;
			appAt1 = statsList.size() >= 2 ? statsList.get(1) : null;
			appAt2 = statsList.size() >= 3 ? statsList.get(2) : null;
		}

		bindAppRow(packageManager, appAt0, app1Row, app1Blocked, app1Icon, app1Name, getCurrentView());
		bindAppRow(packageManager, appAt1, app2Row, app2Blocked, app2Icon, app2Name, getCurrentView());
		bindAppRow(packageManager, appAt2, app3Row, app3Blocked, app3Icon, app3Name, getCurrentView());
	}

	/**
	 * Fills one row from one top-list entry, or hides the row with GONE when the entry is null so
	 * that it takes no space.
	 */
	private void bindAppRow(final PackageManager packageManager, final BlockDataCountInfo info, TableRow row,
			TextView blocked, ImageView icon, TextView name, VIEW_TYPE viewType) {
		if (info == null)
			row.setVisibility(View.GONE);
		else {
			row.setVisibility(View.VISIBLE);
			// The listener is replaced on every bind, so it always refers to the entry currently
			// shown.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent appDetailsIntent = new Intent(Z7Shared.context, AppDetails.class);
						// Builds the details payload from the package name: label, system-app flag
						// from FLAG_SYSTEM, membership in the blocked, forbidden and preferred
						// lists, and whether at least one ad network is known, with a null network
						// list counting as none. If the package is no longer installed,
						// getApplicationInfo throws, the error is logged and no screen opens.
						appDetailsIntent.putExtra("APP", new AdBlockApp(info.getAppName(), ServiceAPIManager.getInstance().getAppLabel(info.getAppName()), (packageManager.getApplicationInfo(info.getAppName(), 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0,
								   blockedApps.contains(info.getAppName()), forbiddenApps.contains(info.getAppName()),
								   preferredApps.contains(info.getAppName()), ((ServiceAPIManager.getInstance().getAdNetworks(info.getAppName()) != null) && (ServiceAPIManager.getInstance().getAdNetworks(info.getAppName()).size() > 0))));
						getContext().startActivity(appDetailsIntent);
					} catch (Exception e) {
						LOG.error(e);
					}
				}
			});
			
			// Period counts are queried per app from a start time (midnight, last week or last
			// month); a failure is logged and leaves the previous text in place.
			switch(viewType) {
			case BLOCKED_TODAY:
				try {
					blocked.setText(String.valueOf(ServiceAPIManager.getInstance().getTotalAdsBlocked(info.getAppName(), Utils.getTimeMidnight())));
				} catch (Exception e) {
					LOG.error(e);
				}
				break;
			case BLOCKED_WEEK:
				try {
					blocked.setText(String.valueOf(ServiceAPIManager.getInstance().getTotalAdsBlocked(info.getAppName(), Utils.getTimeLastWeek())));
				} catch (Exception e) {
					LOG.error(e);
				}
				break;
			case BLOCKED_MONTH:
				try {
					blocked.setText(String.valueOf(ServiceAPIManager.getInstance().getTotalAdsBlocked(info.getAppName(), Utils.getTimeLastMonth())));
				} catch (Exception e) {
					LOG.error(e);
				}
				break;
			// The all-time figure comes straight from the top-list entry, with no further service
			// call.
			case BLOCKED_TOTAL:
				blocked.setText(String.valueOf(info.getCount()));
				break;
			}
			
			// A missing package logs the error and keeps whatever icon the row showed before.
			try {
				icon.setImageDrawable(packageManager.getApplicationIcon(packageManager.getApplicationInfo(info.getAppName(), 0)));
			} catch (PackageManager.NameNotFoundException e) {
				LOG.error(e);
			}
			
			try {
				name.setText(ServiceAPIManager.getInstance().getAppLabel(info.getAppName()));
			} catch (Exception e) {
				LOG.error(e);
			}
		}
	}
}
