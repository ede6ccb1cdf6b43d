/*
 * Shows installed apps that the user can mark as blocked, either for ad blocking or for snoozing
 * depending on an intent extra, with a spinner that switches between all apps and only unblocked
 * ones. The static list apps caches loaded models across activity instances: onCreate shows any
 * cached entries at once and starts a LoadAppsTask that fetches fresh data off the main thread,
 * then replaces the cache in onPostExecute when it differs. Toggles from the adapter come back
 * through blockApp, which sends the change to ServiceAPIManager or AppPackageProvider and sets the
 * static restartVPN flag. onPause restarts the VPN when that flag is set and the VPN is enabled.
 */
package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Explode;
import android.transition.Slide;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.SSLAppInfo;
import com.pelvitec.vpnui.adapters.AppSelectionAdapter;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.AppPackageProvider;
import com.pelvitec.vpnui.util.AppViewModel;
import com.pelvitec.vpnui.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppSelection extends SettingsBaseActivity implements AppSelectionAdapter.AdapterAppChanged {
    /**
     * Intent extra holding the list type; resolveToolbarTitle accepts only 0 or 3 and keeps the
     * default 0 for any other value.
     */
    public static final String ARG_APP_TYPE = "ARG_APP_TYPE";

    /**
     * Static, so it outlives a single instance; applyBlockState sets it, while onCreate and a
     * completed restart in onPause clear it.
     */
    public static boolean restartVPN = false;
    /**
     * Static cache shared by every instance of this screen; LoadAppsTask refills it in place and
     * keeps it sorted by label.
     */
    public static List<AppViewModel> apps = new ArrayList<>();
    AppSelectionAdapter adapter;
    public LoadAppsTask loadAppsTask;
    @BindView(R.id.recycleView)
    RecyclerView recycleView;
    @BindView(R.id.empty_list_message)
    TextView emptyListTextView;
    @BindView(R.id.spinner)
    Spinner spinner;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    // 0 = ad-blocked apps, 3 = snooze apps
    private int appType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.finetrace("onCreate");
        setContentView(R.layout.activity_app_selection_layout);
        ButterKnife.bind(this);

        setupTransitions();
        // resolveToolbarTitle also sets appType from the intent, so it must run before
        // getListResource and the spinner setup below.
        getToolbar(resolveToolbarTitle(), true);

        // Cleared on entry so that only changes made on this screen trigger the VPN restart in
        // onPause.
        restartVPN = false;

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recycleView.setLayoutManager(layoutManager);
        recycleView.addItemDecoration(new DividerItemDecoration(recycleView.getContext(), layoutManager.getOrientation()));
        recycleView.setHasFixedSize(false);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, getListResource(), android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The meaning of a position depends on the type: for ad-blocked apps position 0
                // shows all apps and position 1 only unblocked ones, and for snooze apps it is the
                // reverse. For example, appType 3 with position 0 calls updateAdapter(false), so
                // only unblocked apps are listed.
                switch (position) {
                    case 0:
                        updateAdapter(appType == 0);
                        break;
                    case 1:
                        updateAdapter(appType != 0);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Shows the cached list straight away while the refresh runs in the background.
        if (!apps.isEmpty()) {
            setupAdapter(isShowAllChecked());
        }

        //start loading apps irrespective of whether apps are empty or not should refresh
        if (loadAppsTask == null) {
            // Passing whether the cache is empty means the progress indicator is used only when
            // there is nothing to show yet.
            loadAppsTask = new LoadAppsTask(this, apps.isEmpty());
            loadAppsTask.execute();
        } else if (setLoading(apps.isEmpty())) {
            // setLoading also updates the progress bar; the task is reattached only when it
            // returns true, which happens when the cache is empty.
            loadAppsTask.attachActivity(this);
        }
    }

    /**
     * Uses the same type-dependent mapping as the spinner listener, derived from the current
     * spinner position instead of a callback argument.
     */
    private boolean isShowAllChecked() {
        boolean isShowAllChecked;
        if (appType == 0) {
            isShowAllChecked = !(spinner.getSelectedItemPosition() == 1);
        } else {
            isShowAllChecked = (spinner.getSelectedItemPosition() == 1);
        }
        return isShowAllChecked;
    }

    private String resolveToolbarTitle() {
        String title = "";

        if (getIntent() != null) {
            int type = getIntent().getIntExtra(ARG_APP_TYPE, 0);
            if (type == 0 || type == 3) {
                appType = type;
            }
        }

        if (appType == 3)
            title = getString(R.string.snooze_apps);
        else
            title = getString(R.string.adblocked_apps);

        return title;
    }

    /**
     * The window transition APIs exist only from API 21, so older devices get no enter or return
     * animation.
     */
    private void setupTransitions() {
        if (Build.VERSION.SDK_INT >= 21) {
            Explode explode = new Explode();
            explode.setDuration(1000);

            getWindow().setEnterTransition(explode);
            Slide slide = new Slide();
            slide.setDuration(1000);
            getWindow().setReturnTransition(slide);
        }
    }

    /**
     * Returns a new list, so the adapter never holds the cache list itself, although both lists
     * share the same model objects. With showAllApps false, models whose isBlocked is true are
     * left out.
     */
    public List<AppViewModel> getObservableList(boolean showAllApps) {
        List<AppViewModel> list = new ArrayList<>();

        if (!showAllApps) {
            for (AppViewModel appModel : apps) {
                if (!appModel.isBlocked()) {
                    list.add(appModel);
                }
            }
        } else {
            list.addAll(apps);
        }
        return list;
    }

    @Override
    public void blockApp(AppViewModel appViewModel, boolean block) {
        LOG.debug("Updating app " + appViewModel.getPackageName() + " to " + block + " for type" + appType);
        // Finds the cached entry through AppViewModel.equals. The cache slot is reassigned only
        // when an entry is found that does not equal the passed model; in every case the passed
        // model gets the new state.
        int index = apps.indexOf(appViewModel);
        if (index > -1 && !apps.get(index).equals(appViewModel)) {
            appViewModel = applyBlockState(appViewModel, appType, block);
            apps.set(index, appViewModel);
        } else {
            appViewModel = applyBlockState(appViewModel, appType, block);
        }
    }

    /**
     * Type 3 stores the state through AppPackageProvider, and any other type goes through
     * ServiceAPIManager. If the service call throws, the model's blocked flag stays unchanged, but
     * restartVPN is still set.
     */
    private AppViewModel applyBlockState(AppViewModel appViewModel, int type, boolean block) {
        if (type == 3) {
            AppPackageProvider.getInstance().setAppBlocked(appViewModel.getPackageName(), 2, block);
            appViewModel.setBlocked(block);
        } else {
            try {
                ServiceAPIManager.getInstance().setAppAdBlocked(appViewModel.getPackageName(), block);
                appViewModel.setBlocked(block);
            } catch (Exception e) {
                LOG.error("Cannot set app blocked", e);
            }
        }

        restartVPN = true;
        return appViewModel;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Restarts only when something changed and the VPN is on; clearing the flag keeps a later
        // pause from restarting again.
        if (restartVPN && Utils.isVPNEnabled()) {
            LOG.debug("Restart vpn due to apps status change");
            vpnHelper.restart();
            restartVPN = false;
        }
    }

    @Override
    public void updateAdapter(boolean isChecked) {
        setupAdapter(isChecked);
    }

    /**
     * Shows either the empty-list message or the list, never both.
     */
    public void setIsEmpty(boolean isEmpty) {
        if (isEmpty) {
            emptyListTextView.setVisibility(View.VISIBLE);
            recycleView.setVisibility(View.GONE);
        } else {
            emptyListTextView.setVisibility(View.GONE);
            recycleView.setVisibility(View.VISIBLE);
        }
    }

    public int getListResource() {
        // Any appType other than 0 uses the snooze spinner entries.
        return appType == 0 ? R.array.block_spinner_list : R.array.snooze_spinner_list;
    }

    public void setupAdapter(boolean isChecked) {
        // Does nothing while the cache is empty, so this path never shows the empty message;
        // onPostExecute handles the failed-and-empty case separately.
        if (recycleView != null && apps != null && !apps.isEmpty()) {
            List<AppViewModel> appViewModels = getObservableList(isChecked);
            adapter = new AppSelectionAdapter(appViewModels, this, this);
            // Replaces the adapter and recycles the existing item views, so rows are rebound from
            // the new filtered list.
            recycleView.swapAdapter(adapter, true);
            setIsEmpty(appViewModels.isEmpty());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching first drops the task's reference to this activity, so a task that is still
        // running no longer holds or touches it.
        if (loadAppsTask != null) {
            loadAppsTask.detachActivity();
            loadAppsTask.cancel(true);

        }
    }

    /**
     * Returns isVisible. When it is true, it only sets indeterminate mode and does not change the
     * bar's visibility.
     */
    private boolean setLoading(boolean isVisible) {
        if (!isVisible) {
            progressBar.setVisibility(View.GONE);
            return false;
        } else {
            progressBar.setIndeterminate(true);
            return true;
        }
    }

    private void hideProgress() {
        if (progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    //Static class point to best way to do it while avoiding Memory Leaks
    private static class LoadAppsTask extends AsyncTask<Activity, Integer, Void> {
        /**
         * onPostExecute checks this for null, but onPreExecute and doInBackground read it
         * directly.
         */
        AppSelection owner = null;
        /**
         * Results are built here first and copied into the shared cache only on the main thread in
         * onPostExecute.
         */
        List<AppViewModel> appModels = new ArrayList<>();
        List<String> adBlockedPackages = new ArrayList<>();
        List<String> blockForbiddenPackages = new ArrayList<>();
        /**
         * Orders models by app label using String.compareTo, which is case-sensitive and
         * locale-independent.
         */
        Comparator<AppViewModel> labelComparator = new Comparator<AppViewModel>() {
            @Override
            public int compare(AppViewModel o1, AppViewModel o2) {
                return o1.getAppLabel().compareTo(o2.getAppLabel());
            }
        };
        boolean appsEmpty;
        /**
         * True when every service attempt in the retry loop failed; onPostExecute then keeps the
         * old cache.
         */
        boolean loadFailed;

        LoadAppsTask(AppSelection activity, boolean appsIsEmpty) {
            attachActivity(activity);
            appsEmpty = appsIsEmpty;
        }

        void attachActivity(AppSelection appSelection) {
            owner = appSelection;
        }

        void detachActivity() {
            owner = null;
        }

        @Override
        protected void onPreExecute() {
            LOG.debug("LoadAppsTask onPreExecute.");
            super.onPreExecute();
            owner.setLoading(appsEmpty);
        }

        @Override
        protected Void doInBackground(Activity... params) {
            LOG.debug("LoadAppsTask doInBackground.");
            long startTime = System.currentTimeMillis();

            appModels.clear();

            // Snooze apps come from AppPackageProvider with no retry; other types query the
            // service below.
            if (owner.appType == 3) {
                appModels.addAll(AppPackageProvider.getInstance().getAllSnoozeApps());
            } else {
                List<SSLAppInfo> sslAppInfoList = new ArrayList<>();
                boolean done = false;
                int counter = 0;
                // A failed attempt waits 500 ms and increments counter, and the loop stops once
                // counter exceeds 5. For example, six failures give counter values 1 through 6, so
                // there are 6 attempts and about 3 seconds of sleeping. An interrupted sleep does
                // not increment counter, which allows extra attempts.
                do {
                    try {
                        sslAppInfoList = ServiceAPIManager.getInstance().getAllSslApps();
                        adBlockedPackages = ServiceAPIManager.getInstance().getAdBlockedApps();
                        blockForbiddenPackages = ServiceAPIManager.getInstance().getAdBlockForbiddenApps();
                        done = true;
                    } catch (Exception e) {
                        LOG.error("Error getting list, try again...", e);

                    }

                    if (!done) {
                        try {
                            Thread.sleep(500);
                            counter++;
                        } catch (InterruptedException e) {
                            LOG.error(e);
                        }
                    }
                } while (!done && counter <= 5);
                // If an earlier call succeeded before a later one threw, sslAppInfoList can still
                // hold data and models are built, but the flag keeps them out of the cache.
                loadFailed = !done;

                LOG.debug("LoadAppsTask doInBackground getting.");
                for (SSLAppInfo app : sslAppInfoList) {
                    // Entries whose appName is exactly "DNS service" are never listed.
                    if (app.appName.equals("DNS service")) {
                        LOG.finetrace("DNS service app found, skipping");
                        continue;
                    }

                    // The blocked state comes from membership of the package name in the
                    // ad-blocked list, and blockForbidden comes from the forbidden list.
                    AppViewModel model = new AppViewModel(app.appName, app.appLabel, adBlockedPackages.contains(app.appName));
                    model.setBlockForbidden(blockForbiddenPackages.contains(app.appName));
                    appModels.add(model);
                }
            }

            // Both lists are sorted so that the order-sensitive List.equals in onPostExecute does
            // not treat a different ordering as a change.
            Collections.sort(appModels, labelComparator);
            Collections.sort(apps, labelComparator);
            LOG.debug("LoadApps doInBackground return in: " + (System.currentTimeMillis() - startTime) / 1000.0 + " seconds");
            return null;
        }

        /**
         * Runs on the main thread. It returns early when the activity has been detached or is
         * finishing, so the cache is not updated in that case.
         */
        protected void onPostExecute(Void result) {
            LOG.debug("LoadAppsTask onPostExecute.");
            super.onPostExecute(result);
            if (owner == null || owner.isFinishing()) {
                return;
            }

            owner.hideProgress();
            // The cache is replaced in place, so it keeps the same list object, and only when the
            // load succeeded and the fresh result differs.
            if (!loadFailed && !appModels.equals(apps)) {
                apps.clear();
                apps.addAll(appModels);
            }

            // Rebuilds the visible list from the cache using the current spinner filter.
            owner.setupAdapter(owner.isShowAllChecked());
            // Because setupAdapter skips an empty cache, the empty message is shown here
            // explicitly when loading failed and nothing is cached.
            if (loadFailed && apps.isEmpty()) {
                owner.setIsEmpty(true);
            }
            LOG.debug("number of apps: " + apps.size());
        }
    }
}
