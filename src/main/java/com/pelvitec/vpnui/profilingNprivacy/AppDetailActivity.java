/*
 * Shows one app's entry for a profiling or privacy TYPE, with an expandable list of the hosts it
 * contacts. The intent built by start() supplies the type name and the package. Each onResume
 * reloads the app through Utils and, in profiling mode, attaches the last day's traffic bytes. It
 * then rebinds the header views through AppItem and rebuilds the hosts adapter while keeping which
 * groups were open. An AppService listener is attached from resume until stop.
 */
package com.pelvitec.vpnui.profilingNprivacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Utils;
import com.pelvitec.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppDetailActivity extends BaseActivity {
	static final Logger logger = Logger.getLogger(AppDetailActivity.class);

	/**
	 * flags may be null to keep the intent's default flags. The type is passed by name so onCreate
	 * can rebuild it with TYPE.valueOf.
	 */
	public static void start(Context context, String packageName, TYPE type,
			Integer flags) {
		Intent intent = new Intent(context, AppDetailActivity.class);

		if (flags != null) {
			intent.setFlags(flags);
		}
		intent.putExtra("Type", type.toString());
		intent.putExtra("App", packageName);
		context.startActivity(intent);
	}

	String appPackage;
	TYPE type;
	AppItem appItem = new AppItem();
	ExpandableListView hostsList;

	View.OnClickListener clickListener = new DetailClickListener(this);

	/**
	 * Package-level entry that reruns loadApp on the given activity.
	 */
	static void reloadApp(AppDetailActivity activity, String packageName) {
		activity.loadApp(packageName);
	}

	private void loadApp(String packageName) {
		appPackage = packageName;

		// If the app can't be loaded, its error message is shown and the screen closes; nothing
		// below runs.
		try {
			appItem.app = Utils.getApp(type, appPackage);
		} catch (Exception e) {
			logger.warn("App of " + appPackage + " is not found", e);
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		if (type == TYPE.Profiling) {
			Long end = System.currentTimeMillis();
			// The traffic window is the last 24 hours: 1000*60*60*24 = 86,400,000 ms before now.
			Long start = end - (1000 * 60 * 60 * 24);
			try {
				Map<String, Integer> re = com.pelvitec.app.AppService.getInstance()
						.getAppsTrafficInfo(start, end);
				Integer bytes = re.get(appItem.app.getName());
				// An app missing from the traffic map counts as 0 bytes. If the call throws, bytes
				// keep the value returned by Utils.getApp.
				if (bytes == null) {
					appItem.app.setBytes(0);
					logger.warn("not find app:" + appItem.app.getName()
							+ " from getAppsTrafficInfo");
				} else {
					appItem.app.setBytes(bytes);
				}
				logger.debug("getApps: app:" + appItem.app.getName() + ",byte:"
						+ appItem.app.getBytes());
			} catch (Exception e) {
				logger.error("Error in getApps:getAppsTrafficInfo", e);
			}
		}

		appItem.packageInfo = Utils.getPackageInfo(this, appPackage);
		appItem.bindView(type, getWindow().getDecorView().getRootView(), this,
				clickListener, true);

		// Expansion is recorded by group index before the adapter is replaced, because the new
		// adapter starts collapsed.
		List<Boolean> expandState = new ArrayList<Boolean>();
		ExpandableListAdapter oldAdapter = hostsList
				.getExpandableListAdapter();
		if (oldAdapter != null) {
			for (int i = 0, size = oldAdapter.getGroupCount(); i < size; ++i) {
				Boolean expanded = hostsList.isGroupExpanded(i);
				expandState.add(expanded);
			}
		}

		ExpandableHostsAdapter hostsAdapter = new HostsAdapter(this, type,
				this, appItem.app.getHosts());
		hostsList.setAdapter(hostsAdapter);

		// State is restored only for indexes present in both old and new lists. For example, if
		// old groups 0 and 2 were open and the new adapter has 2 groups, only group 0 reopens.
		for (int i = 0; i < hostsAdapter.getGroupCount()
				&& i < expandState.size(); ++i) {
			Boolean expanded = expandState.get(i);
			if (expanded) {
				hostsList.expandGroup(i);
			}
		}
	}

	// Redraws the app views and saves the changed app.
	static void applyChanges(AppDetailActivity activity) {
		activity.hostsList.invalidateViews();
		activity.appItem.bindView(activity.type, activity.getWindow().getDecorView().getRootView(),
				activity, activity.clickListener, true);
		// A failed save is reported in a toast, but the views already redrawn above keep the
		// unsaved change.
		try {
			com.pelvitec.app.AppService.getInstance().saveApp(activity.type, activity.appItem.app);
		} catch (Exception e) {
			logger.warn("Failed to update App of " + activity.type, e);
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profiling_app_detail);

		Intent intent = getIntent();
		// The Type extra must hold a TYPE constant name, as start() writes it.
		type = TYPE.valueOf(intent.getStringExtra("Type"));
		applyTitleForType(type);

		appPackage = intent.getStringExtra("App");
		// Without a package there is nothing to load, so the screen closes before its views are
		// wired.
		if (appPackage == null) {
			logger.error("packageName of intent is null");
			Toast.makeText(this, "Internal Error", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		hostsList = (ExpandableListView) findViewById(R.id.listViewHosts);
		// Privacy mode uses its own group indicator drawable.
		if (type == TYPE.Privacy) {
			hostsList.setGroupIndicator(getResources().getDrawable(
					R.drawable.profiling_hidden_group_indicator));
		}

		setButtonClickListener(R.id.ok, new DetailOkListener(this));
		setButtonClickListener(R.id.return_, new DetailReturnListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loading runs on every resume, not only in onCreate, so returning to the screen redraws
		// from fresh data.
		loadApp(appPackage);

		try {
			// The listener set here is cleared to null in onStop, so it is attached only from
			// resume until stop.
			com.pelvitec.app.AppService.getInstance().setAppListener(type,
					new AppStateListener(this));
		} catch (Exception e) {
			logger.warn("Failed to setAppListener", e);
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		try {
			com.pelvitec.app.AppService.getInstance().setAppListener(type, null);
		} catch (Exception e) {
			logger.warn("Failed to setAppListener", e);
		}
	}
}
