package com.pelvitec.vpnui.profilingNprivacy;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;

import java.util.List;

/**
 * Loads the app list off the UI thread: the installed network apps merged with the saved apps of
 * the screen's type, with the last day's traffic for Profiling.
 */
class AppLoadTask extends AsyncTask<Object, Void, List<AppItem>> {
    private final AppListActivity activity;
    private Exception error;

    AppLoadTask(AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<AppItem> doInBackground(Object... params) {
        try {
            List<AppItem> items = AppListActivity.mergeApps(activity, AppListActivity.getInternetPackages(activity),
                    AppService.getInstance().getApps(activity.type));
            if (activity.type == TYPE.Profiling) {
                AppListActivity.loadTrafficInfo(items);
            }
            return items;
        } catch (Exception e) {
            AppListActivity.logger.error("Failed to load apps", e);
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<AppItem> items) {
        activity.progressBar.setVisibility(View.GONE);
        if (items == null) {
            Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        if (activity.adapter == null) {
            activity.adapter = new AppListAdapter(activity);
            activity.listView.setAdapter(activity.adapter);
        }
        activity.adapter.setItems(items);
    }
}
