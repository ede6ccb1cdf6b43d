/*
 * Detail screen for one cookie: a header row for the cookie itself and a list of the apps whose
 * blocked cookies match its name within the chosen time window. The cookie group and time filter
 * arrive as serializable extras set by startCookieDetail. onCreate binds the header, attaches an
 * empty adapter and starts a background task. The task loads blocked-cookie records for the window
 * from AppService, groups the matching ones by app and replaces the adapter's contents on the UI
 * thread.
 */
package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.common.CookieGroup;
import com.pelvitec.asimov.ocengine.profilingNprivacy.AppCookieBlockedInfo;
import com.pelvitec.asimov.ocengine.profilingNprivacy.CookieBlockedInfo;
import com.pelvitec.vpnui.adapter.CookieListAdapter;
import com.pelvitec.vpnui.adapter.CookieListLayout;
import com.pelvitec.vpnui.comparator.CookieGroupComparator;
import com.pelvitec.vpnui.views.TimeFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CookieDetailActivity extends Activity {

	ListView cookieListView;
	CookieGroup mainCookie;
	TimeFilter timeFilter;
	private CookieListAdapter cookieAdapter;

	final List<AppCookieBlockedInfo> loadBlockedCookies() {
        long endTime =System.currentTimeMillis();
        // LASTDAY spans 1 × 86,400,000 ms, one day; any other filter, null included, spans 7 days
        // or 604,800,000 ms, both ending now.
        long startTime =endTime -(( timeFilter == TimeFilter.LASTDAY ? 1L : 7L) *  86400000L) ;
        List<AppCookieBlockedInfo> list ;
        try {
            list = AppService.getInstance().getAppCookieBlockedInfo(startTime, endTime);
        }catch (Exception e) {
            // Any failure yields an empty list, so the screen shows no rows instead of failing.
            list = new ArrayList<>();
        }

        return list;
        
	}

	// Groups the blocked cookies whose domain contains the given text by app name
	static List groupCookiesByApp(String domain, List list) {
		HashMap map = new HashMap<>();
		for (AppCookieBlockedInfo info : (List<AppCookieBlockedInfo>) list) {
			for (CookieBlockedInfo cookieInfo : info.getCookieBlockedInfo()) {
				// A substring test: a name x matches every domain that contains x, not only a
				// domain equal to x.
				if (cookieInfo.getDomainName().contains(domain)) {
					// Groups are keyed by app name, so entries that share an app name end up in
					// one group.
					CookieGroup group = (CookieGroup) map.get(info.getAppName());
					if (group == null) {
						group = new CookieGroup(info.getAppName());
						map.put(info.getAppName(), group);
					}
					group.addCookie(cookieInfo);
				}
			}
		}
		ArrayList groups = new ArrayList<>(map.values());
		// Sorted with CookieGroupComparator before being returned; an empty input gives an empty
		// list.
		Collections.sort(groups, CookieGroupComparator.INSTANCE);
		return groups;
	}
	
	public static void startCookieDetail(Context context, CookieGroup mainCookie, TimeFilter timeFilter) {
		Intent intent = new Intent(context, CookieDetailActivity.class);
		// Both extras are read back in onCreate with getSerializableExtra under these same keys.
		intent.putExtra("mainCookie", mainCookie);
		intent.putExtra("timeFilter", timeFilter);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activiy_cookie_detail);

		Intent intent = getIntent();
		this.mainCookie = (CookieGroup) intent
				.getSerializableExtra("mainCookie");
		this.timeFilter = (TimeFilter) intent
				.getSerializableExtra("timeFilter");

		View view = findViewById(R.id.mainBar);
		view.setBackgroundResource(R.drawable.stats_divider);
		CookieListAdapter.bindCookieView(CookieListLayout.HEADER, this, view, mainCookie, 0,
				null, null);

		cookieListView = (ListView) findViewById(R.id.listViewCookieDetail);

		// Starts empty; the load task fills it once the data is ready.
		cookieAdapter = new CookieListAdapter(this,  new ArrayList<>(), CookieListLayout.DETAIL);
		cookieAdapter.setTimeFilter(timeFilter);

		cookieListView.setAdapter(cookieAdapter);
        // The task starts after the adapter is attached, so its result always has an adapter to
        // land in.
        new CookieDataLoadTask(this).execute((Void) null);

	}

	/** Loads the blocked cookies off the UI thread and lists the apps that set the main cookie. */
	static final class CookieDataLoadTask extends AsyncTask<Void, Void, List> {

		private final CookieDetailActivity activity;

		CookieDataLoadTask(CookieDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		protected List doInBackground(Void... params) {
			// Runs off the UI thread and reads mainCookie and timeFilter, which onCreate set
			// before starting the task.
			return groupCookiesByApp(activity.mainCookie.getName(), activity.loadBlockedCookies());
		}

		@Override
		protected void onPostExecute(List groups) {
			// This is the adapter set in onCreate; clear followed by addAll replaces any rows
			// already shown.
			CookieListAdapter adapter = (CookieListAdapter) activity.cookieListView.getAdapter();
			adapter.clear();
			adapter.addAll(groups);
		}
	}
}
