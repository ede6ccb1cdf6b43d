/*
 * Shows installed apps with an IPv6-blocked flag, lets the user narrow them by a spinner category
 * (all, blocked, unblocked) or by search text, and opens a detail screen for a tapped app. Data
 * flows from the LoadApps background task into the apps field, then through updateList or
 * setAppsList into an IPv6BlockAdapter. The adapter reports back through the click, empty-list and
 * block-update callbacks. apps is only replaced in onPostExecute, and applyFilter does nothing
 * until the current load task has finished. A static restartVPN flag is cleared on create and
 * acted on in onPause.
 */
package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.SSLAppInfo;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.adapters.IPv6BlockAdapter;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.CompleteApp;
import com.pelvitec.vpnui.util.IPv6BlockApp;
import com.pelvitec.vpnui.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IPv6BlockAppManagement extends SettingsBaseActivity implements AdapterView.OnItemSelectedListener, IPv6BlockAdapter.OnAppClickedListener, IPv6BlockAdapter.OnRecycleViewEmpty, IPv6BlockAdapter.onOverallBlockUpdate {

    Spinner spinner;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Full list from the last finished LoadApps run; null until the first run completes, then
     * replaced on each reload and patched in place by onActivityResult. Both filtered views and
     * the index sent to the detail screen come from it.
     */
    public List<IPv6BlockApp> apps;
    IPv6BlockAdapter adapter;

    /**
     * Static, so it is shared across instances; onCreate resets it, and onPause restarts the VPN
     * and clears it only when the VPN is enabled.
     */
    public static boolean restartVPN = false;
    /**
     * Spinner index of the current view, matching the cases in updateList: 0 all, 1 blocked, 2
     * unblocked. It is reused to rebuild the same view after a detail-screen update.
     */
    private int filterType;
    /**
     * Most recent load task; its status gates applyFilter and onActivityResult, and each reload
     * request replaces it with a new instance.
     */
    public LoadApps loadAppsTask;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipv6_block);

        getToolbar(getString(R.string.manage_ipv6), true);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this,
                R.array.app_block_ipv6, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        // Selections that arrive before the load task has finished are ignored by applyFilter, so
        // the first list shown comes from setAppsList.
        spinner.setOnItemSelectedListener(this);

        restartVPN = false;

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Loading runs off the UI thread; the list and adapter appear only when onPostExecute
        // calls setAppsList.
        loadAppsTask = new LoadApps();
        loadAppsTask.execute();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        applyFilter(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_block_ipv6, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                applySearchQuery(newText);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                applySearchQuery(newText);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * An empty query, for example after clearing the search box, rebuilds the current spinner
     * category through applyFilter; any other text goes to the adapter's filter.
     */
    private void applySearchQuery(String query) {
        if (query.isEmpty()) {
            applyFilter(spinner.getSelectedItemPosition());
        } else {
            searchTextChange(query);
        }
    }

    /**
     * Before the first load finishes adapter is null, so typed text is only logged and dropped.
     */
    public void searchTextChange(String queryText) {
        if (adapter != null) {
            adapter.getFilter().filter(queryText);
        } else {
            LOG.error("RecycleView is null in searchTextChange");
        }
    }

    /**
     * Ignored while a load is pending or running, since apps may still be null or about to be
     * replaced; the position is then not remembered.
     */
    private void applyFilter(int position) {
        if (loadAppsTask.getStatus() == AsyncTask.Status.FINISHED) {
            filterType = position;
            updateList(filterType);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.ipv6_about:
                showlocalhtml(getString(R.string.ipv6_learn_html));
                AnalyticsLogger.logContentSelected(mClassname, "R.id.ipv6_about");
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showlocalhtml(String content) {
        String path = this.getFilesDir().toString();
        File file = new File(path, "localization_html.html");
        String filename = "file://" + path + "/localization_html.html";
        try {
            if (!file.exists()) {
                LOG.error("file not exist!");
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
            bw.write(content);
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this.getApplicationContext(), WebViewActivity.class);
        intent.putExtra("url", filename);
        intent.putExtra("title", "乐网");
        startActivity(intent);
    }

    /**
     * Builds the list for the category, then either creates the adapter or swaps its dataset. Case
     * 0 wraps apps in a read-only view, so later changes to apps show through it; cases 1 and 2
     * copy matching entries into new lists. Example: apps [A blocked, B open, C blocked] gives [A,
     * C] for 1 and [B] for 2. Unknown indexes log and return without touching the adapter.
     */
    public void updateList(int filterType) {
        List<IPv6BlockApp> arrApps;
        switch (filterType) {
            case 0:
                AnalyticsLogger.logItemViewed(mClassname, "updateSpinnerAdapter: TYPE_ALL");
                arrApps = Collections.unmodifiableList(apps);
                break;
            case 1:
                AnalyticsLogger.logItemViewed(mClassname, "updateSpinnerAdapter: TYPE_BLOCKED");
                arrApps = getBlockedApps();
                break;
            case 2:
                AnalyticsLogger.logItemViewed(mClassname, "updateSpinnerAdapter: TYPE_UNBLOCKED");
                arrApps = getUnblockedApps();
                break;
            default:
                LOG.error("Unknown doze list type: " + filterType);
                return;
        }

        if (arrApps != null) {
            if (adapter == null) {
                adapter = new IPv6BlockAdapter(arrApps, this, filterType);
            } else {
                adapter.changeDataset(arrApps, filterType);
            }
        }
    }

    /**
     * Runs after each load: it always builds a new adapter over the full list, attaches it,
     * selects "all" in the spinner and hides the progress bar.
     */
    private void setAppsList() {
        adapter = new IPv6BlockAdapter(Collections.unmodifiableList(apps), this, 0);
        AnalyticsLogger.logContentSelected(mClassname, "setAppsList: TYPE_ALL");
        recyclerView.setAdapter(adapter);
        spinner.setSelection(0);
        progressBar.setVisibility(View.GONE);
    }

    private List<IPv6BlockApp> getBlockedApps() {
        List<IPv6BlockApp> blocked = new ArrayList<>();
        if (apps != null) {
            for (IPv6BlockApp app : Collections.unmodifiableList(apps)) {
                if (app.isIPv6Blocked()) {
                    blocked.add(app);
                }
            }
        }
        return blocked;
    }

    private List<IPv6BlockApp> getUnblockedApps() {
        List<IPv6BlockApp> unblocked = new ArrayList<>();
        if (apps != null) {
            for (IPv6BlockApp app : Collections.unmodifiableList(apps)) {
                if (!app.isIPv6Blocked()) {
                    unblocked.add(app);
                }
            }
        }
        return unblocked;
    }

    @Override
    public void updateRecycleViewLayout(boolean empty) {
        // Shows the empty-state message when the adapter reports no rows, such as a search with no
        // match.
        TextView errorMsg = (TextView) findViewById(R.id.error_message);
        if (empty){
            errorMsg.setVisibility(View.VISIBLE);
        } else {
            errorMsg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAppClicked(IPv6BlockApp app, int position) {
        LOG.finetrace("onAppClicked");
        LOG.finetrace(""+recyclerView.getLayoutManager().getChildCount());

        Intent intent = new Intent(this, AppDetails.class);
        intent.putExtra("APP", app);
        intent.putExtra("adapter_position", position);
        intent.putExtra("position", apps.indexOf(app));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.finetrace("onActivityResult");
        if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    LOG.finetrace("Result ok");
                    if (data.hasExtra("updateAppsArg")) {
                        boolean updateApps = data.getBooleanExtra("updateAppsArg", false);
                        LOG.debug("Update apps status: " + updateApps);
                        if (updateApps) {
                            loadAppsTask = new LoadApps();
                            loadAppsTask.execute();
                        }
                    }
                    else if (data.hasExtra("position") && data.hasExtra("adapter_position")) {
                        int appIndex = data.getIntExtra("position", -1);
                        int clickedPosition = data.getIntExtra("adapter_position", -1);

                        // Either index is -1 when its extra was absent, or when indexOf found no
                        // match at click time.
                        if (appIndex > -1 && clickedPosition > -1) {
                            CompleteApp completeApp = null;
                            if (data.hasExtra("APP")) {
                                completeApp = data.getParcelableExtra("APP");
                            }
                            if (completeApp != null) {
                                LOG.finetrace("Updating item at position: " + appIndex + " using completeApp: " + completeApp);
                                IPv6BlockApp completeApp2IPv6BlockApp = CompleteApp.toIPv6BlockApp(completeApp);
                                // While a load is still running, the patch is not applied. If apps
                                // is null or empty, a full reload is started instead.
                                if (loadAppsTask != null && loadAppsTask.getStatus() != AsyncTask.Status.FINISHED) {
                                    // A reload is already filling apps and will bring the
                                    // current state from the service.
                                    LOG.finetrace("apps still loading");
                                } else if (apps != null && !apps.isEmpty()) {
                                    IPv6BlockApp ipv6BlockApp = null;
                                    try {
                                        ipv6BlockApp = apps.get(appIndex);
                                    } catch (Exception e) {
                                        LOG.error("cannot get doze item", e);
                                    }
                                    // The package-name check stops a stale index from overwriting
                                    // a different app. For example, if a reload moved the app away
                                    // from index 3, a mismatch leaves apps unchanged, though the
                                    // view is still rebuilt.
                                    if (ipv6BlockApp != null && ipv6BlockApp.getPackageName().equals(completeApp2IPv6BlockApp.getPackageName())) {
                                        apps.set(appIndex, completeApp2IPv6BlockApp);
                                    }
                                    // Rebuilding with the remembered filterType makes an app whose
                                    // state changed drop out of the blocked or unblocked view.
                                    updateList(filterType);
                                } else {
                                    loadAppsTask = new LoadApps();
                                    loadAppsTask.execute();
                                }
                            } else {
                                LOG.finetrace("completeApp == null");
                            }
                        } else {
                            LOG.finetrace("position is -1");
                        }
                    }
                    break;
                case Activity.RESULT_CANCELED:
                    LOG.finetrace("Result cancelled");
                    break;
                default:
                    LOG.error("Unhandled result code: " + resultCode);
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LOG.finetrace("onPause");
        // Deferring the restart to onPause means several block changes on this screen lead to a
        // single restart. If the VPN is off, the flag stays set.
        if (restartVPN && Utils.isVPNEnabled()) {
            vpnHelper.restart();
            restartVPN = false;
            LOG.debug("restarting VPN due to block status change");
            AnalyticsLogger.logItemViewed(mClassname, "vpn_restart for block status change");
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the worker, which ends its retry loop, and a cancelled AsyncTask
        // does not run onPostExecute. So setAppsList is not called after destroy.
        if (loadAppsTask != null) {
            loadAppsTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * An AsyncTask instance can execute only once, so every reload creates a new LoadApps and
     * stores it in loadAppsTask.
     */
    public class LoadApps extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the background thread and read in onPostExecute on the UI thread, only after
         * doInBackground has returned.
         */
        private List<IPv6BlockApp> loadedApps;

        @Override
        protected void onPreExecute() {
            LOG.debug("LoadAppsTask onPreExecute.");
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            LOG.debug("LoadAppsTask doInBackground.");
            // A new list is filled here; apps keeps the old one until onPostExecute hands it over.
            loadedApps = new ArrayList<>();
            boolean loaded = false;
            // Retries every 500 ms until both service calls succeed or the task is cancelled;
            // while the service keeps failing, the progress bar stays visible.
            while (!loaded && !isCancelled()) {
                LOG.debug("LoadAppsTask doInBackground getting.");
                try {
                    List<SSLAppInfo> list = ServiceAPIManager.getInstance().getAllSslApps();
                    // IPv6 block traffic policy
                    List<String> blocked_list = ServiceAPIManager.getInstance().getTrafficBlockedApps(4);
                    for(SSLAppInfo app : list) {
                        // An app counts as blocked when its appName is an exact, equals-based
                        // match in the returned list.
                        Boolean ipv6Blocked = blocked_list.contains(app.appName);
                        loadedApps.add(new IPv6BlockApp(app.appName, app.appLabel, ipv6Blocked));
                    }
                    loaded = true;
                } catch (Exception exp) {
                    LOG.error("Exception found, waiting...", exp);
                    try {
                        // An interrupt from cancel(true) lands here, is logged, and the loop then
                        // exits through isCancelled.
                        Thread.sleep(500);
                    } catch (Exception e) {
                        LOG.error(e);
                    }
                }
            }
            LOG.debug("LoadAppsTask doInBackground return.");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            LOG.debug("LoadAppsTask onPostExecute.");
            super.onPostExecute(aVoid);
            // apps is replaced only here, on the UI thread, so code on that thread never sees a
            // half-filled list.
            apps = loadedApps;
            // When the activity is finishing, the view is not rebuilt, but apps is still updated.
            if (!isFinishing()) {
                setAppsList();
            }
        }
    }

    @Override
    public void onBlockAppUpdate(boolean status)
    {
        //refresh the block apps content
        loadAppsTask = new LoadApps();
        loadAppsTask.execute();
    }
}
