/*
 * Lists the apps reported by getAllSslApps that Utils marks as needing a cache or data clear, and
 * offers a button that opens the accessibility settings and shows a toast. onCreate wires the
 * views and starts LoadClearDataAppsTask. Its doInBackground fills the shared apps field while the
 * progress bar shows, and onPostExecute passes that list to showApps, which builds the
 * SSLAppsAdapter and hides the bar. For each candidate the task stores the package's
 * ApplicationInfo in its appInfo field before calling isNonUpdatableSystemApp, which reads that
 * field, so these two steps must stay in this order.
 */
package com.pelvitec.vpnui.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.SSLAppInfo;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.vpnui.adapters.SSLAppsAdapter;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.BaseApp;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.views.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class ClearAdDataList extends SettingsBaseActivity implements SimpleDialogFragment.OnDialogFragmentClickListener{
    String className;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_ad_data_list);
        getToolbar(getString(R.string.clear_ad_data_list_title), true);
        className = getClass().getSimpleName();
        Button button = (Button)findViewById(R.id.continue_button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.openAccessibilitySettings(ClearAdDataList.this);
                Toast.makeText(Z7Shared.context,R.string.clear_ad_data_message , Toast.LENGTH_LONG)
                        .show();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        ((TextView)findViewById(R.id.apps_description)).setText(R.string.clear_ad_data_list_desc);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // Loading starts here, so the list stays empty and the progress bar visible until the
        // task's onPostExecute calls showApps.
        loadTask = new LoadClearDataAppsTask();
        loadTask.execute();
    }

    @Override
    public void onConfirmClick(SimpleDialogFragment dialog) {
        // Dismisses even if the activity's state has already been saved, where a plain dismiss
        // would throw.
        dialog.dismissAllowingStateLoss();
    }

    private RecyclerView recyclerView;
    /**
     * Created fresh at the start of each load, filled only by the loader's doInBackground and read
     * by showApps after onPostExecute.
     */
    private List<BaseApp> apps;
    private ProgressBar progressBar;
    private LoadClearDataAppsTask loadTask;

    private class LoadClearDataAppsTask extends AsyncTask<Void, Void, Void> {
        PackageManager packageManager = getPackageManager();
        /**
         * ApplicationInfo of the package currently examined; isNonUpdatableSystemApp reads this
         * field instead of taking it as an argument.
         */
        ApplicationInfo appInfo = null;

        @Override
        protected void onPreExecute() {
            LOG.debug("LoadClearDataApps onPreExecute.");
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            LOG.debug("LoadClearDataApps doInBackground.");

            apps = new ArrayList<>();
            boolean isDone = false;

            // Retries every 500 ms until getAllSslApps and the loop over its result finish without
            // throwing. A null list also throws here and is retried. There is no attempt limit; the
            // retries end when the screen is destroyed and cancels the task.
            while (!isDone && !isCancelled()) {
                LOG.debug("LoadClearDataApps doInBackground getting.");
                try {
                    List<SSLAppInfo> list = ServiceAPIManager.getInstance().getAllSslApps();
                    for (SSLAppInfo info : list) {
                        try {
                            // getApplicationInfo throws for a package that is not installed; the
                            // catch below then skips only that app and the loop goes on.
                            appInfo = packageManager.getApplicationInfo(info.appName, 0);
                            // Only apps needing a cache or data clear are considered, and of
                            // those, non-updated system apps and updated system apps without a
                            // launch intent are left out.
                            if(Utils.isClearCacheRequired(info.appName) || Utils.isClearDataRequired(info.appName)){
                                if(!isNonUpdatableSystemApp(info.appName)){
                                    BaseApp app = new BaseApp(info.appName,
                                            info.appLabel,
                                            appInfo.loadIcon(packageManager),
                                            false);
                                    apps.add(app);
                                }
                            }


                        } catch (Exception e) {
                            LOG.error(e.toString());
                        }
                    }

                    isDone = true;
                } catch (Exception e) {
                    LOG.error(e);
                    try {
                        Thread.sleep(500);
                    } catch (Exception ex) {
                        LOG.error(e);
                    }
                }
            }

            LOG.debug("LoadClearDataApps doInBackground return.");
            return null;
        }

        /**
         * Decides from the appInfo field, so it is valid only right after that field was set for
         * appName. Cases: FLAG_SYSTEM without FLAG_UPDATED_SYSTEM_APP gives true; both flags with
         * a launch intent gives false; both flags without one gives true; no FLAG_SYSTEM gives
         * false. An exception is logged and yields false, which keeps the app in the list.
         */
        private boolean isNonUpdatableSystemApp(String appName) {
            boolean isNonUpdatable = false;
            try {

                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        // app is an updated system app
                        if (packageManager.getLaunchIntentForPackage(appName) == null) {
                            // App has no launch intent
                            LOG.debug("app has no launch intent: " + appName);
                            isNonUpdatable = true;
                        } else {
                            LOG.debug("app is updated system: " + appName);
                        }

                    } else {
                        LOG.debug("non-updated system app: " + appName);
                        isNonUpdatable = true;
                    }
                } else {
                    isNonUpdatable = false;
                    LOG.finetrace("not system app: " + appName);
                }

            } catch (Exception e) {
                LOG.error(e.toString());
            }

            return isNonUpdatable;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            LOG.debug("LoadClearDataApps onPostExecute.");
            super.onPostExecute(aVoid);
            // Skips building the adapter when the activity is already finishing.
            if(!isFinishing()){
                showApps();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavigationBar();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) also interrupts the worker, cutting short the 500 ms sleep so the retry
        // loop sees isCancelled and stops; a cancelled task then skips onPostExecute.
        loadTask.cancel(true);
        super.onDestroy();
    }
    /**
     * Runs on the UI thread after loading; the progress bar is hidden only once the adapter is
     * attached.
     */
    private void showApps()
    {
        SSLAppsAdapter adapter = new SSLAppsAdapter(apps,ClearAdDataList.this);
        recyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
    }
}
