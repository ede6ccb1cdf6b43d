/*
 * Lists installed apps with their firewall state per network, and lets the user filter them by
 * allowed or blocked on cellular or Wi-Fi, search them, and open one for editing. LoadApps queries
 * the service in the background, retrying until it answers, and stores the result in the shared
 * apps field that every filter helper reads. The spinner and the search box re-filter that list
 * through the FirewallAdapter. Results from the details or settings screens either patch one entry
 * in place or start a fresh load. Spinner filtering is ignored until a load has finished.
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
import com.pelvitec.vpnui.adapters.FirewallAdapter;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.CompleteApp;
import com.pelvitec.vpnui.util.FirewallApp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirewallAppManagement extends SettingsBaseActivity implements AdapterView.OnItemSelectedListener,
        FirewallAdapter.OnAppClickedListener, FirewallAdapter.OnRecycleViewEmpty {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    FirewallAdapter adapter;
    Spinner filterSpinner;
    ProgressBar progressBar;
    /**
     * Kept as a field so filterByType can test whether loading has finished and onDestroy can
     * cancel it; each reload replaces it with a new task.
     */
    public LoadApps loadAppsTask;
    String className;
    /**
     * Last spinner position applied by filterByType, 0 to 4; onActivityResult uses it to rebuild
     * the same filtered view after an edit.
     */
    private int listType;
    /**
     * Full list from the last finished load, null until then; the filter helpers and
     * onActivityResult read it, and onActivityResult may replace one element in place.
     */
    public List<FirewallApp> apps;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firewall_layout);
        getToolbar(getString(R.string.firewall_apps), true);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);

        className = this.getClass().getSimpleName();
        filterSpinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.firewall_activity, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        filterSpinner.setAdapter(spinnerAdapter);
        filterSpinner.setOnItemSelectedListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(false);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        loadAppsTask = new LoadApps();
        loadAppsTask.execute();
    }


    @Override
    protected void onResume(){
        super.onResume();
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id){
        filterByType(position);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent){
    }

    /**
     * Reuses the current adapter if there is one, handing it the new list and type; only when
     * there is none does it build a new adapter.
     */
    public void updateList(List<FirewallApp> apps, int type){

        if(adapter == null){
            adapter = new FirewallAdapter(apps, this, type, this);
        }else{
            adapter.changeDataset(apps,type);
        }
    }

    /**
     * Each helper returns a new list, empty when nothing has loaded yet; cellular-allowed and
     * cellular-blocked split the apps into two disjoint groups, as do the two Wi-Fi helpers.
     */
    private List<FirewallApp> getMobileAllowedApps(){
        List<FirewallApp> items = new ArrayList<>();
        if(apps != null) {
            for (FirewallApp item : Collections.unmodifiableList(apps)) {
                if (!item.isBlockedMobile()) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    private List<FirewallApp> getWifiAllowedApps(){
        List<FirewallApp> items = new ArrayList<>();
        if(apps != null) {
            for (FirewallApp item : Collections.unmodifiableList(apps)) {
                if (!item.isBlockedWifi()) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    private List<FirewallApp> getMobileBlockedApps(){
        List<FirewallApp> items = new ArrayList<>();
        if(apps != null) {
            for (FirewallApp item : Collections.unmodifiableList(apps)) {
                if (item.isBlockedMobile()) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    private List<FirewallApp> getWifiBlockedApps(){
        List<FirewallApp> items = new ArrayList<>();
        if(apps != null) {
            for (FirewallApp item : Collections.unmodifiableList(apps)) {
                if (item.isBlockedWifi()) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    public void updateRecycleViewLayout(boolean isEmptyList) {
        TextView messageView = (TextView)findViewById(R.id.error_message);
        if (isEmptyList) {
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAppClicked(FirewallApp app, int position){
        LOG.finetrace("onAppClicked");
        LOG.finetrace(""+recyclerView.getLayoutManager().getChildCount());

        Intent intent = new Intent(this, AppDetails.class);
        intent.putExtra("APP", app);
        intent.putExtra("adapter_position", position);
        intent.putExtra("position", apps.indexOf(app));
        startActivityForResult(intent, 1);
    }

    //Update list after returning from AppDetails
    @Override
    protected void onActivityResult(int request, int result, Intent data){
        LOG.finetrace("onActivityResult");
        // FirewallSettings is also started with request code 1, so the branches below tell the two
        // kinds of result apart by which extras the returned intent carries.
        if ( request != 1 ) {
            return;
        }

        switch (result) {
            case Activity.RESULT_OK:
                LOG.finetrace("Result ok");
                // A result carrying updateAppsArg triggers a full reload when the value is true
                // and does nothing when it is false; the per-item update below is skipped in both
                // cases.
                if (data.hasExtra("updateAppsArg")) {
                    boolean updateAppsResult = data.getBooleanExtra("updateAppsArg", false);
                    LOG.debug("Update apps status: " + updateAppsResult);

                    if (updateAppsResult) {
                        loadAppsTask = new LoadApps();
                        loadAppsTask.execute();
                    }
                    return;
                }

                // Both indexes must be present; position addresses apps, while adapter_position is
                // only checked against -1.
                if (!data.hasExtra("position") || !data.hasExtra("adapter_position")) {
                    return;
                }

                int position = data.getIntExtra("position", -1);
                int adapterPosition = data.getIntExtra("adapter_position", -1);
                if ( position <= -1 || adapterPosition <= -1 ) {
                    LOG.finetrace("position is -1");
                    return;
                }

                CompleteApp app = null;
                if (data.hasExtra("APP")) {
                    app = data.getParcelableExtra("APP");
                }

                if ( app == null ) {
                    LOG.finetrace("completeApp == null");
                    return;
                }

                LOG.finetrace("Updating item at position: " + position + " using completeApp: " + app);
                FirewallApp updatedApp = CompleteApp.toFirewallApp(app);
                if (apps == null || apps.isEmpty()) {
                    // No apps loaded yet: reload the whole list
                    loadAppsTask = new LoadApps();
                    loadAppsTask.execute();
                    return;
                }

                // The get is wrapped because position may be out of range if the list changed
                // after the details screen was opened; the package-name check then makes sure the
                // slot still holds the same app before it is overwritten.
                FirewallApp itemInListPosition = null;
                try {
                    itemInListPosition = apps.get(position);
                } catch (Exception e) {
                    LOG.error("cannot get firewall item", e);
                }

                if ( itemInListPosition != null && itemInListPosition.getPackageName().equals(updatedApp.getPackageName()) ) {
                    // apps is the ArrayList built by LoadApps, so set works; the unmodifiable
                    // wrappers handed to the adapter are views over it rather than copies.
                    apps.set(position, updatedApp);
                }

                // List types follow the spinner positions: all, allow cellular, allow wifi, block cellular, block wifi
                switch (listType) {
                    case 0:
                        updateList(Collections.unmodifiableList(apps), 0);
                        break;
                    case 1:
                        updateList(getMobileAllowedApps(), 1);
                        break;
                    case 2:
                        updateList(getWifiAllowedApps(), 2);
                        break;
                    case 3:
                        updateList(getMobileBlockedApps(), 3);
                        break;
                    case 4:
                        updateList(getWifiBlockedApps(), 4);
                        break;
                    default:
                        updateList(Collections.unmodifiableList(apps), 0);
                        LOG.error("Unknown list type: " + listType);
                }

                break;
            case Activity.RESULT_CANCELED:
                LOG.finetrace("Result cancelled");
                break;
            default:
                LOG.error("Unhandled result code: " + result);
                break;
        }
    }

    /**
     * Builds a fresh adapter over the whole list and attaches it, so after each load the view
     * starts unfiltered at spinner position 0.
     */
    private void showAllApps(){
        adapter = new FirewallAdapter(Collections.unmodifiableList(apps), this, 0, this);
        AnalyticsLogger.logContentSelected(className, "setAppsList: TYPE_ALL_APPS");
        recyclerView.setAdapter(adapter);
        //Set adapter position and then notify the spinner
        filterSpinner.setSelection(0);

        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the worker, which breaks the retry sleep, and isCancelled then
        // ends the loop; a cancelled AsyncTask skips onPostExecute, so apps is not touched
        // afterwards.
        if (loadAppsTask != null) {
            loadAppsTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Runs the service queries off the UI thread and shows the progress bar until the list is
     * published in onPostExecute.
     */
    public class LoadApps extends AsyncTask<Void, Void, Void>{

        private List<FirewallApp> loadedApps;

        @Override
        protected void onPreExecute(){
            LOG.debug("LoadAppsTask onPreExecute.");
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        protected Void doInBackground(Void... params) {
            LOG.debug("LoadAppsTask doInBackground.");
            // Each run builds a new list, so a reload drops every entry from the previous
            // load once it is handed over in onPostExecute.
            loadedApps = new ArrayList<>();

            // finished is set to true at the start of each attempt and reset to false by any
            // exception, so the loop repeats every 500 ms until one full pass completes without
            // error or the task is cancelled.
            boolean finished = false;

            // Retry until the service answers
            while (!finished && !isCancelled()) {
                LOG.debug("LoadAppsTask doInBackground getting.");

                try {
                    finished = true;
                    // Clearing drops any entries a failed attempt already added, so a retry does
                    // not produce duplicates.
                    loadedApps.clear();
                    List<SSLAppInfo> allSSLApps = ServiceAPIManager.getInstance().getAllSslApps();
                    // The blocked lists come back as names matched against appName: the list for
                    // argument 1 sets the cellular flag and the list for 0 sets the Wi-Fi flag.
                    List<String> appsMobile = ServiceAPIManager.getInstance().getTrafficBlockedApps(1);
                    List<String> appsWifi = ServiceAPIManager.getInstance().getTrafficBlockedApps(0);

                    for (SSLAppInfo sslAppInfo : allSSLApps) {
                        // contains scans each list, so the work grows with the number of apps
                        // times the number of blocked entries; an app absent from both lists gets
                        // both flags false.
                        boolean isWiFiBlocked = appsWifi.contains(sslAppInfo.appName);
                        boolean isMobileBlocked = appsMobile.contains(sslAppInfo.appName);
                        boolean showFirewallNotification = ServiceAPIManager.getInstance().getFirewallNotificationStatus(sslAppInfo.appName);
                    LOG.finetrace("App: " + sslAppInfo.appName + " in block wifi: " + isWiFiBlocked + " in block mobile: " + isMobileBlocked);
                        FirewallApp firewallApp = new FirewallApp(sslAppInfo.appName,
                                sslAppInfo.appLabel,
                                isMobileBlocked,
                                isWiFiBlocked,
                                showFirewallNotification);

                    loadedApps.add(firewallApp);
                    }
                } catch (Exception e) {
                    finished = false;
                    LOG.error("Exception found, waiting...", e);
                    try {
                    Thread.sleep(500);
                } catch (Exception e2) {
                        LOG.error(e);
                    }
                }
            }

            LOG.debug("LoadAppsTask doInBackground return.");

            return null;
        }

        @Override
        protected void onPostExecute(Void params){
            LOG.debug("LoadAppsTask onPostExecute.");
            super.onPostExecute(params);
            apps = loadedApps;

            if (!isFinishing()) {
                showAllApps();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_firewall, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setSubmitButtonEnabled(true);

        // Both submitting and every text change run the same filter, so results update as the user
        // types.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                applySearchQuery(query);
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
     * An empty query restores the spinner's current filter instead of searching; any other text
     * goes to the adapter's Filter.
     */
    private void applySearchQuery(String query){
        if (query.isEmpty()){
            filterByType(filterSpinner.getSelectedItemPosition());
        }else{
            searchTextChange(query);
        }
    }

    private void filterByType(int position){
        // Selections made while a load is running are dropped and listType keeps its old value;
        // this also keeps the helpers from running before the first load has set apps.
        if (loadAppsTask.getStatus() == AsyncTask.Status.FINISHED) {
            listType = position;
            // Positions outside 0 to 4 still update listType but leave the list unchanged;
            // onActivityResult then falls back to showing all apps.
            switch (position) {
                case 0:
                    updateList(Collections.unmodifiableList(apps), 0);
                    AnalyticsLogger.logContentSelected(className, "updateSpinnerAdapter: TYPE_ALL_APPS");
                    break;
                case 1:
                    updateList(getMobileAllowedApps(), 1);
                    AnalyticsLogger.logContentSelected(className, "updateSpinnerAdapter: TYPE_ALLOW_CELLULAR");
                    break;
                case 2:
                    updateList(getWifiAllowedApps(), 2);
                    AnalyticsLogger.logContentSelected(className, "updateSpinnerAdapter: TYPE_ALLOW_WIFI");
                    break;
                case 3:
                    updateList(getMobileBlockedApps(), 3);
                    AnalyticsLogger.logContentSelected(className, "updateSpinnerAdapter: TYPE_BLOCK_CELLULAR");
                    break;
                case 4:
                    updateList(getWifiBlockedApps(), 4);
                    AnalyticsLogger.logContentSelected(className, "updateSpinnerAdapter: TYPE_BLOCK_WIFI");
                    break;
            }
        }
    }

    public void searchTextChange(String text){
        // Before the first load finishes there may be no adapter yet, in which case the query is
        // only logged as an error.
        if(adapter != null) {
            adapter.getFilter().filter(text);
        }else{
            LOG.error("RecycleView null in searchTextChange");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Uses request code 1 as well, so returning from settings goes through
            // onActivityResult, where an updateAppsArg extra can trigger a reload.
            case R.id.firewall_settings:
                AnalyticsLogger.logContentSelected(className, "R.id.firewall_settings");
                Intent intent = new Intent(this, FirewallSettings.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.firewall_about:
                showlocalhtml(getString(R.string.firewall_learn_html));
                AnalyticsLogger.logContentSelected(className, "R.id.firewall_about");
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes html to a fixed file in the app's private files directory, overwriting it each time,
     * and opens it in WebViewActivity through a file URL; if writing fails, the viewer is still
     * started with the same URL.
     */
    public void showlocalhtml(String html) {
        String roots = getFilesDir().toString();
        File myFile = new File(roots, "localization_html.html"); //创建文件
        String url = "file://" + roots + "/localization_html.html"; //获得文件绝对路径
        try {
            if (!myFile.exists()) {
                LOG.error("file not exist!");
                myFile.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(myFile);
            BufferedWriter myOutWriter = new BufferedWriter(new OutputStreamWriter(fOut, "UTF-8"));
            myOutWriter.write(html);
            myOutWriter.flush();
            myOutWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent webIntent = new Intent(getApplicationContext(), WebViewActivity.class);
        webIntent.putExtra("url", url);
        webIntent.putExtra("title", "乐网");
        startActivity(webIntent);
    }
}
