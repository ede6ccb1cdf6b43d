/*
 * Lists the apps returned by getAllSslApps, each with an enabled flag and an exception flag, and
 * lets the user search the list. onCreate starts LoadAppsTask, which on a worker thread fetches
 * all apps and the enabled ones, marks the apps named in the bundled exception file and builds
 * mApps. onPostExecute then hands mApps to the adapter. The adapter holds the edits: onPause asks
 * it to save them, onResume redraws it, and onDestroy cancels a load that is still running.
 */
package com.pelvitec.vpnui.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.SSLAppInfo;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.adapters.SSLInterceptAppsAdapter;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.DividerItemDecoration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Apps Edit screen
 */

public class SSLInterceptApps extends BaseActivity {
    /**
     * Asset with one app name per line, read by loadSSLExceptionApps.
     */
    private static final String SSL_EXCEPTIONS_APPS_FILE_NAME = "ssl_exception_app.cfg";

    private RecyclerView appsRecycleView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressBar progressBar;

    private LoadAppsTask mLoadAppsTask;
    /**
     * Written by LoadAppsTask on its worker thread and passed to the adapter in setAppList.
     */
    private List<SSLApp> mApps;
    private SSLInterceptAppsAdapter mListAdapter;
    /**
     * Filled once from the asset; an empty list counts as not loaded yet.
     */
    private List<String> mSSLExceptionAppList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssl_intercept_apps);

        //use toolbar replacing system action bar
        getToolbar(getString(R.string.ssl_filter_whitelist_apps), true);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // The load starts before the views are set up; its result replaces the adapter's list in
        // onPostExecute.
        loadData();

        // This first call only builds the adapter, because appsRecycleView is still null here; the
        // call at the end of onCreate attaches it.
        setAppList();

        appsRecycleView = (RecyclerView) findViewById(R.id.recycleView);
        appsRecycleView.setHasFixedSize(false);

        mLayoutManager  = new LinearLayoutManager(this);
        appsRecycleView.setLayoutManager(mLayoutManager);

        appsRecycleView.addItemDecoration(new DividerItemDecoration(getApplicationContext()));

        setAppList();
    }

    /**
     * Start Progress bar
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        AnalyticsLogger.logContentView(mClassname, mClassname, "Progress bar started");
        LOG.debug("Progress bar started");
    }

    /**
     * Stop progress bar
     */
    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        AnalyticsLogger.logContentView(mClassname, mClassname, "Progress bar ended");
        LOG.debug("Progress bar ended");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ssl_apps, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting and typing both pass the text to the adapter's filter, so the list
                // narrows as the user types.
                mListAdapter.getFilter().filter(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                LOG.debug("onQueryTextSubmit");
                mListAdapter.getFilter().filter(s);
                return true;
            }
        });

        return true;
    }

    private void loadData() {
        mLoadAppsTask = new LoadAppsTask();
        // Each call creates a new cached thread pool to run the task on.
        mLoadAppsTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void setAppList() {
        // The adapter is created once; later calls hand it the new list. It is then set again on
        // the RecyclerView, if that exists.
        if (mListAdapter == null) {
            mListAdapter = new SSLInterceptAppsAdapter(mApps, getApplicationContext());
        } else {
            mListAdapter.setSSLApp(mApps);
        }

        if (appsRecycleView != null)
            appsRecycleView.setAdapter(mListAdapter);
    }

    /**
     * Loads the exception Apps from the local file
     */
    private void loadSSLExceptionApps() {
        // Returns at once when names were already read, so repeated loads reuse them; if the file
        // could not be opened or held no names, the next call reads it again.
        if(mSSLExceptionAppList != null && mSSLExceptionAppList.size() > 0)
            return;

        if(mSSLExceptionAppList == null)
            mSSLExceptionAppList = new ArrayList<>();

        AssetManager assetManager = getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(SSL_EXCEPTIONS_APPS_FILE_NAME);
        } catch (IOException e) {
            // When the asset cannot be opened, the list stays empty, so no app is marked as an
            // exception.
            e.printStackTrace();
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed and blank ones skipped; each remaining name must equal an app
                // name exactly to match.
                line = line.trim();
                if(!line.isEmpty())
                    mSSLExceptionAppList.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsLogger.logContentView(mClassname, mClassname, "OnResume");

        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mListAdapter != null) {
            // The edits live in the adapter until this point; saving on pause writes them whenever
            // the user leaves the screen.
            mListAdapter.saveSSLApps();
        }
        AnalyticsLogger.logContentView(mClassname, mClassname, "Exiting_SSLInterceptionAppPage");
    }

    @Override
    protected void onDestroy() {
        if (mLoadAppsTask != null) {
            // cancel(true) also interrupts the worker, which ends a retry sleep early, so the loop
            // sees isCancelled and stops.
            mLoadAppsTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Asyncs task which loads the apps data
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            LOG.debug("LoadAppsTask onPreExecute.");
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... param) {
            LOG.debug("LoadAppsTask doInBackground.");
            // Retries until both service calls and the list build succeed, or the task is
            // cancelled. Each failure waits 500 ms first, so a service that is not ready yet is
            // polled twice a second.
            while (!isCancelled()) {
                LOG.debug("LoadAppsTask doInBackground getting.");
                boolean taskFinished = false;
                try {
                    List<String> enabledSSLAppsInfoList = ServiceAPIManager.getInstance().getSslEnabledApps();
                    List<SSLAppInfo> fullAppInfoList = ServiceAPIManager.getInstance().getAllSslApps();
                    LOG.debug("LoadAppsTask doInBackground gotten.");

                    // Each attempt starts from a new list, so apps added during a failed attempt
                    // are not kept.
                    mApps = new ArrayList<>();
                    loadSSLExceptionApps();
                    SSLApp aSSLApp;
                    for(SSLAppInfo appInfo : fullAppInfoList) {
                        aSSLApp = new SSLApp(appInfo.appName, appInfo.appLabel);
                        // An app is enabled when its name is in the service's enabled list, and an
                        // exception when its name is in the asset list. Example: with enabled [x],
                        // file [y] and apps x, y and z, x is enabled, y is an exception and z is
                        // neither.
                        if(!enabledSSLAppsInfoList.contains(appInfo.appName)) {
                            aSSLApp.setEnabled(false);
                        } else {
                            aSSLApp.setEnabled(true);
                        }
                        mApps.add(aSSLApp);
                        if(mSSLExceptionAppList.contains(appInfo.appName)) {
                            aSSLApp.setAsException(true);
                        } else {
                            aSSLApp.setAsException(false);
                        }
                    }

                    taskFinished = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        taskFinished = false;
                        Thread.sleep(500);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                if(taskFinished)
                    break;
            }
            LOG.debug("LoadAppsTask doInBackground return.");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            LOG.debug("LoadAppsTask onPostExecute.");
            super.onPostExecute(result);
            // The adapter gets the list only if the activity is not finishing; the progress bar is
            // hidden either way.
            if (!isFinishing()) {
                setAppList();
            }
            hideProgressBar();
        }
    }

    /**
     * SSL APP class
     */
    public class SSLApp {
        /**
         * Row model for one app. mAppName is the identifier matched against the enabled and
         * exception lists, and mAppTitle is the label shown. The icon stays null until setIcon is
         * called.
         */
        String mAppTitle = "";
        String mAppName;
        boolean mIsEnabled = false;
        boolean mIsException = false;
        Drawable mIcon = null;

        public SSLApp(String name, String title) {
            mAppName = name;
            mAppTitle = title;
        }

        public String getTitle() {
            return mAppTitle;
        }

        public String getName() {
            return mAppName;
        }

        public void setEnabled(boolean enable) {
            mIsEnabled = enable;
        }

        public boolean isEnabled() {
            return mIsEnabled;
        }

        public void setAsException(boolean isException) {
            mIsException = isException;
        }

        public boolean isException() {
            return mIsException;
        }

        public void setIcon(Drawable icon){
            mIcon = icon;
        }

        public Drawable getIcon() {
            return mIcon;
        }
    }
}
