/*
 * Shows one app's traffic statistics in two action-bar tabs, each a StatsFragment: an hourly view
 * over the last day and a daily view over the last week. The launching intent supplies the package
 * name and which tab comes first. onCreate looks up once whether SSL interception is on for the
 * package and passes the result to both fragments in their argument bundles. The options menu
 * builds an email intent for reporting a problem with the app, and pause and resume are reported
 * to MobclickAgent.
 */
package com.pelvitec.vpnui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppInitializer;
import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.common.AppOptInfo;
import com.pelvitec.client.core.ClientCore;
import com.pelvitec.vpnui.util.AppInfo;
import com.pelvitec.vpnui.views.FragmentTabListener;
import com.pelvitec.vpnui.views.StatsFragment;
import com.pelvitec.vpnui.views.TimeFilter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SoloAppSettings extends Activity {

	private ActionBar actionBar;
	ActionBar.Tab hourlyTab, dailyTab;
	Fragment hourlyFragment = new StatsFragment();
	Fragment dailyFragment = new StatsFragment();

	private String packageName = null;

	/**
	 * Scans the opt-in records from AppService for one whose packageName matches, and the first
	 * match decides the result. It returns false when no record matches or when the lookup throws,
	 * because the exception is swallowed.
	 */
	private static boolean isSslInterceptEnabled(String appPackageName) {
		boolean result = false;
		try {
			List<AppOptInfo> ras = AppService.getInstance().getAppOptInfos(null);
			for (AppOptInfo ai : ras) {
				if (ai.packageName.equals(appPackageName)) {
					result = ai.isSslIntercept();
					break;
				}
			}
		} catch (Exception e) {}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_solo_app_stats);

		packageName = getIntent().getStringExtra("key_pkg_name");
		TimeFilter range = (TimeFilter) getIntent().getSerializableExtra(
				"key_stats_type");

		boolean sslInterceptEnabled = isSslInterceptEnabled(packageName);

		actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Both bundles carry the same package and SSL flag. Only the time range differs: LASTDAY
		// for the hourly tab and LASTWEEK for the daily one.
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_time_range", TimeFilter.LASTDAY);
		bundle.putString("key_pkg_name", packageName);
		bundle.putBoolean("key_ssl_intercept", sslInterceptEnabled);
		hourlyFragment.setArguments(bundle);

		Bundle bundle2 = new Bundle();
		bundle2.putSerializable("key_time_range", TimeFilter.LASTWEEK);
		bundle2.putString("key_pkg_name", packageName);
		bundle2.putBoolean("key_ssl_intercept", sslInterceptEnabled);
		dailyFragment.setArguments(bundle2);

		hourlyTab = actionBar.newTab()
				.setText(R.string.title_hourly);

		dailyTab = actionBar.newTab()
				.setText(R.string.title_daily);

		hourlyTab.setTabListener(new FragmentTabListener(
				hourlyFragment));
		dailyTab.setTabListener(new FragmentTabListener(
				dailyFragment));

		// The first tab added is selected by default, so the order decides which chart opens. A
		// LASTDAY request opens hourly first, and any other filter opens daily first.
		if (range.equals(TimeFilter.LASTDAY)) {
			actionBar.addTab(hourlyTab);
			actionBar.addTab(dailyTab);
		} else {
			actionBar.addTab(dailyTab);
			actionBar.addTab(hourlyTab);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.chart_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case R.id.report_problem:

			// ai is null when the package is unknown. The subject then has an empty name but still
			// shows the package, e.g. "Problems with  (com.example.app)".
			AppInfo ai = AppInitializer.getInstance().getAppInfo(packageName);

			Intent intent = new Intent(Intent.ACTION_SEND);
			// The recipient is read from a string resource through ClientCore.context, with a
			// built-in fallback address when that context is null.
			String to = ClientCore.context == null ? "support@mail.example" : ClientCore.context
					.getResources().getString(
							R.string.client_openchannel_support_email);
			intent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { to });
			intent.putExtra(Intent.EXTRA_SUBJECT,
					"Problems with " + (ai == null ? "" : ai.getAppName()) + " (" + packageName + ")");
			intent.putExtra(Intent.EXTRA_TEXT,
					"Dear Support,\n\n" + "I'm having trouble with this app in Open Channel.");
			// The message/rfc822 type limits the chooser to email-capable apps.
			intent.setType("message/rfc822");
			startActivity(Intent.createChooser(intent,
					"Choose your Email Client"));

			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause here and resume below are reported to MobclickAgent for session tracking.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
