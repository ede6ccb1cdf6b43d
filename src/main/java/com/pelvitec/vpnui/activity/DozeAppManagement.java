/*
 * Shows the apps from getAllSslApps with whether each is blocked during doze on mobile and on
 * wifi, and lets the user narrow the list by a spinner filter or a search and open an app's
 * details. LoadAppsTask gathers apps and both block lists in the background; onPostExecute
 * replaces apps and showApps installs a fresh DozeAdapter. Spinner and search changes go through
 * applyListType and updateList, which feed the existing adapter a full or filtered list. Results
 * from AppDetails patch one entry of apps or start a new load, and the static restartVPN flag
 * makes onPause restart the VPN.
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
import com.pelvitec.vpnui.adapters.DozeAdapter;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.CompleteApp;
import com.pelvitec.vpnui.util.DozeApp;
import com.pelvitec.vpnui.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DozeAppManagement extends SettingsBaseActivity implements AdapterView.OnItemSelectedListener,
        DozeAdapter.OnAppClickedListener, DozeAdapter.OnRecycleViewEmpty
{
    /**
     * Full, unfiltered list, replaced as a whole by each finished load; its indexes are what
     * onAppClicked sends out and onActivityResult uses to patch an entry.
     */
    public List<DozeApp> apps;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    DozeAdapter adapter;
    Spinner spinner;
    /**
     * Spinner position last applied: 0 all, 1 optimized, 2 non-optimized. It starts at 0 and is
     * reused by onActivityResult to redraw the same view after a patch.
     */
    private int listType;
    public LoadAppsTask loadAppsTask;
    ProgressBar progressBar;
    /**
     * Static, so it outlives this activity instance; onCreate resets it and onPause consumes it.
     */
    public static boolean restartVPN;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doze_layout);
        getToolbar(getString(R.string.doze_apps), true);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        spinner = (Spinner) findViewById(R.id.spinner);

        // The entries of R.array.doze_activity are read by position, so their order must match
        // cases 0, 1 and 2 in updateList.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.doze_activity, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //setting adapter to spinner
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        restartVPN = false;

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // Until this task finishes, applyListType ignores spinner changes and adapter stays null,
        // so a search typed meanwhile is only logged.
        loadAppsTask = new LoadAppsTask();
        loadAppsTask.execute();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        applyListType(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_doze, menu);
        // Get the SearchView and set the searchable configuration
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        // Both a submit and every text change filter the list, so the search is live.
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
     * An empty query brings back the view for the current spinner choice instead of filtering by
     * an empty string.
     */
    private void applySearchQuery(String query) {
        if (query.isEmpty()) applyListType(spinner.getSelectedItemPosition());
        else searchTextChange(query);
    }

    public void searchTextChange(String newText)
    {
        if (adapter != null)
        {
            adapter.getFilter().filter(newText);
        }
        else
        {
            LOG.error("RecycleView is null in searchTextChange");
        }
    }

    /**
     * Selections made while a load is running are dropped and listType keeps its old value; the
     * same holds for a cleared search. After a reload starts, the status is not FINISHED again
     * until that load ends.
     */
    private void applyListType(int position)
    {
        if(loadAppsTask.getStatus() == AsyncTask.Status.FINISHED){
            listType = position;
            updateList(listType);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.doze_settings:
                AnalyticsLogger.logContentSelected(mClassname, "R.id.doze_settings");
                startActivityForResult(new Intent(this, DozeSettings.class), 1);
                break;
            case R.id.doze_about:
                showlocalhtml(getString(R.string.doze_learn_html));
                AnalyticsLogger.logContentSelected(mClassname, "R.id.doze_about");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Type 0 passes a read-only view of apps, so later apps.set calls show through it; types 1 and
     * 2 pass new lists copied at this moment. An unknown type is logged and leaves the adapter as
     * it is.
     */
    public void updateList(int type)
    {

        List<DozeApp> appsTemp;
        switch (type)
        {
            case 0: // all apps
                AnalyticsLogger.logItemViewed(mClassname, "updateSpinnerAdapter: TYPE_ALL");
                appsTemp = Collections.unmodifiableList(apps);
                break;
            case 1: // optimized apps
                AnalyticsLogger.logItemViewed(mClassname, "updateSpinnerAdapter: TYPE_OPTIMIZED");

                appsTemp = getOptimizedApps();
                break;
            case 2: // non-optimized apps
                AnalyticsLogger.logItemViewed(mClassname, "updateSpinnerAdapter: TYPE_NON_OPTIMIZED");

                appsTemp = getNonOptimizedApps();
                break;
            default:
                LOG.error("Unknown doze list type: " + type);
                return;
        }
        if(adapter == null){
            adapter = new DozeAdapter(appsTemp, this);

        }else{
            adapter.changeDataset(appsTemp);
        }

    }

    /**
     * 显示本地缓存的html(网页代码)
     */
    public void showlocalhtml(String strings){
        String filesDirectory = getFilesDir().toString();
        String filename = "localization_html.html";
        File file = new File(filesDirectory, filename);
        String url = "file://" + filesDirectory + "/" + filename;
        FileOutputStream out = null;
        try {
            if (!file.exists()){
                LOG.error("file not exist!");
                file.createNewFile();
            }
            // Opened without append, so the old content is truncated and each call leaves only the
            // new page.
            out=new FileOutputStream(file);
            // 创建写入流
            BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            // 把要写入的内容写入到该流中
            writer.write(strings);
            // 从内存写入到存储设备，即写入到文件中
            writer.flush();
            // 断开链接，即关闭文件输出流
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "乐网");

        startActivity(intent);
    }

    private void showApps()
    {
        // A new adapter is built on every load, so the list shown starts unfiltered, matching
        // spinner position 0 set below.
        adapter = new DozeAdapter(Collections.unmodifiableList(apps), this);

        AnalyticsLogger.logContentSelected(mClassname, "setAppsList: TYPE_ALL");

        recyclerView.setAdapter(adapter);
        spinner.setSelection(0);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Optimized means blocked in both mobile and wifi doze. Example: mobile blocked but wifi not
     * blocked puts the app in the non-optimized list instead.
     */
    private List<DozeApp> getOptimizedApps()
    {
        List<DozeApp> appsTemp = new ArrayList<>();
        if (apps != null)
        {
            for (DozeApp app : Collections.unmodifiableList(apps))
            {
                if (app.isBlockedMobileDoze() && app.isBlockedWifiDoze())
                {
                    appsTemp.add(app);
                }
            }
        }
        return appsTemp;
    }

    /**
     * Exact complement of getOptimizedApps, so each app lands in exactly one of the two lists.
     */
    private List<DozeApp> getNonOptimizedApps()
    {
        List<DozeApp> appsTemp = new ArrayList<>();
        if (apps != null)
        {
            for (DozeApp app : Collections.unmodifiableList(apps))
            {
                if (!app.isBlockedMobileDoze() || !app.isBlockedWifiDoze())
                {
                    appsTemp.add(app);
                }
            }
        }
        return appsTemp;
    }

    @Override
    public void updateRecycleViewLayout(boolean visible)
    {
        // Shows the error text when the adapter reports true and hides it otherwise.
        TextView tv = (TextView) findViewById(R.id.error_message); // Text error message
        if (visible)
            tv.setVisibility(View.VISIBLE);
        else
            tv.setVisibility(View.GONE);
    }

    @Override
    public void onAppClicked(DozeApp app, int position)
    {
        LOG.finetrace("onAppClicked");
        LOG.finetrace(""+recyclerView.getLayoutManager().getChildCount());

        // Both indexes are sent: adapter_position is the row in the possibly filtered list, and
        // position is the index in apps that onActivityResult uses to find the entry again.
        // indexOf gives -1 if the app is not in apps, and that result is later ignored.
        Intent intent = new Intent(this, AppDetails.class);
        intent.putExtra("APP", app);

        intent.putExtra("adapter_position", position);
        intent.putExtra("position", apps.indexOf(app));

        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LOG.finetrace("onActivityResult");

        // Request code 1 is used for both DozeSettings and AppDetails, so results of both arrive
        // here.
        if (requestCode == 1)
        {
            switch (resultCode)
            {
                case Activity.RESULT_OK:
                    LOG.finetrace("Result ok");

                    // updateAppsArg takes precedence: when present, the position-based patch below
                    // is skipped, and a reload starts only if its value is true.
                    if (data.hasExtra("updateAppsArg"))
                    {
                        boolean updateApps = data.getBooleanExtra("updateAppsArg", false);
                        LOG.debug("Update apps status: " + updateApps);
                        if(updateApps){
                            loadAppsTask = new LoadAppsTask();
                            loadAppsTask.execute();
                        }

                        break;
                    }

                    if (data.hasExtra("position") && data.hasExtra("adapter_position"))
                    {
                        int index = data.getIntExtra("position", -1);
                        int adapterPosition = data.getIntExtra("adapter_position", -1);

                        if (index > -1 && adapterPosition > -1)
                        {
                            CompleteApp completeApp = null;

                            if (data.hasExtra("APP"))
                            {
                                completeApp = data.getParcelableExtra("APP");
                            }

                            if (completeApp != null)
                            {
                                LOG.finetrace("Updating item at position: " + index + " using completeApp: " + completeApp);

                                DozeApp app = CompleteApp.toDozeApp(completeApp);

                                if (apps != null && !apps.isEmpty())
                                {
                                    DozeApp temp = null;

                                    try
                                    {
                                        temp = apps.get(index);
                                    }
                                    catch (Exception e)
                                    {
                                        LOG.error("cannot get doze item", e);
                                    }

                                    // The package check guards against apps having been reloaded
                                    // or reordered since the details screen opened; a mismatch or
                                    // out-of-range index leaves apps unchanged, though the list is
                                    // still redrawn. Example: index 4 with only 3 apps throws, is
                                    // logged, and nothing is replaced.
                                    if (temp != null && temp.getPackageName().equals(app.getPackageName()))
                                    {
                                        apps.set(index, app);
                                    }
                                    updateList(listType);
                                }
                                else
                                {
                                    // With no apps held the patch has nothing to apply to, so
                                    // everything is loaded again.
                                    loadAppsTask = new LoadAppsTask();
                                    loadAppsTask.execute();
                                }
                            }
                            else
                            {
                                LOG.finetrace("completeApp == null");
                            }
                        }
                        else
                        {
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

    @Override protected void onPause() {
        super.onPause();
        LOG.finetrace("onPause");
        // The restart needs all three conditions; otherwise the flag stays set and a later pause
        // may restart. Clearing it afterwards keeps one change from restarting the VPN on every
        // pause.
        if(restartVPN && Utils.isDozeEnabled() && Utils.isVPNEnabled()){
            vpnHelper.restart();
            restartVPN = false;
            LOG.debug("restarting VPN due to block status change");
            AnalyticsLogger.logItemViewed(mClassname, "vpn_restart for block status change");
        }
    }

    @Override
    protected void onDestroy() {
        if (loadAppsTask != null) {
            // Only the most recently started task is cancelled.
            loadAppsTask.cancel(true);
        }
        super.onDestroy();
    }

    private class LoadAppsTask extends AsyncTask<Void, Void, Void>
    {
        private List<DozeApp> loaded;

        @Override
        protected void onPreExecute()
        {
            LOG.debug("LoadAppsTask onPreExecute.");
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            LOG.debug("LoadAppsTask doInBackground.");

            // Builds a new list on the background thread. apps and the adapter keep the old list
            // until onPostExecute hands the new one over and showApps builds a new adapter.
            loaded = new ArrayList<>();
            boolean isDone = false;

            // Retries every 500 ms without limit until one full pass succeeds or the task is
            // cancelled; a throw from any of the three service calls, including a null list,
            // starts the whole pass over.
            while(!isDone && !isCancelled()){
                LOG.debug("LoadAppsTask doInBackground getting.");
                try {
                    List<SSLAppInfo> list = ServiceAPIManager.getInstance().getAllSslApps();
                    // traffic filter 3: mobile doze, 2: wifi doze
                    List<String> listMobile = ServiceAPIManager.getInstance().getTrafficBlockedApps(3);
                    List<String> listWifi = ServiceAPIManager.getInstance().getTrafficBlockedApps(2);
                    for (SSLAppInfo info : list) {
                        // An app counts as blocked only by exact package-name match in each list.
                        boolean blockedMobileDoze = listMobile.contains(info.appName);
                        boolean blockedWifiDoze = listWifi.contains(info.appName);
                        LOG.finetrace("App: " + info.appName + "in block mobile doze " + blockedMobileDoze + " in block wifi doze " + blockedWifiDoze);

                        loaded.add(new DozeApp(info.appName,info.appLabel , blockedMobileDoze, blockedWifiDoze));
                    }

                    isDone = true;
                }catch (Exception e){
                    LOG.error("Exception found, waiting...", e);
                    try {
                        Thread.sleep(500);
                    }catch (Exception ex){
                        LOG.error(e);
                    }
                }
            }

            LOG.debug("LoadAppsTask doInBackground return.");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            LOG.debug("LoadAppsTask onPostExecute.");
            super.onPostExecute(aVoid);
            // apps is replaced even when finishing, but the adapter is rebuilt only while the
            // activity is alive.
            apps = loaded;
            if(!isFinishing()){
                showApps();
            }
        }
    }
}
