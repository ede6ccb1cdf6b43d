/*
 * Lists the apps AppPackageProvider reports for the firewall on a tabbed pager, keeping the list
 * in a static field so it outlives each instance. onCreate binds the views, ties tabs and pager
 * together, shows any list already held, and starts LoadAppsTask. That task reads and sorts the
 * apps off the UI thread, replaces the held list only if it changed, and then rebuilds the pager
 * adapter. When the screen pauses with restartVPN set and the VPN enabled, the VPN is restarted
 * and the flag is cleared.
 */
package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.transition.Explode;
import android.transition.Slide;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.adapters.AppSelectionPageAdapter;
import com.pelvitec.vpnui.util.AppPackageProvider;
import com.pelvitec.vpnui.util.FirewallAppViewModel;
import com.pelvitec.vpnui.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FirewallAppSelection extends SettingsBaseActivity {

    /**
     * Because the list is static, a later instance starts with the last loaded list and can show
     * it before its own load ends.
     */
    public static List<FirewallAppViewModel> apps = new ArrayList<FirewallAppViewModel>();
    public LoadAppsTask loadAppsTask = null;
    AppSelectionPageAdapter pageAdapter;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Reset in each onCreate. onPause checks it and clears it after a restart, so one setting
     * causes at most one restart.
     */
    public static boolean restartVPN = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.finetrace("onCreate");
        setContentView(R.layout.activity_firewall_layout);
        ButterKnife.bind(this);
        configureTransitions();
        getToolbar(this.getString(R.string.firewall_apps), true);
        restartVPN = false;

        // The two listeners keep pager and tabs in step both ways: a swipe moves the tab
        // indicator, and a tab tap moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        if (!apps.isEmpty()) {
            // apps is static, so a list loaded earlier can be shown right away
            setupPageAdapter();
        }

        if (loadAppsTask == null) {
            loadAppsTask = new LoadAppsTask(FirewallAppSelection.this, apps.isEmpty());
            loadAppsTask.execute();
        } else {
            if (updateLoadingState(apps.isEmpty())) {
                loadAppsTask.setActivity(FirewallAppSelection.this);
            }
        }
    }

    private void configureTransitions()
    {
        // Window enter and return transitions need API 21, so older devices open the screen
        // without them.
        if (Build.VERSION.SDK_INT >= 21)
        {
            Explode explode = new Explode();
            explode.setDuration(1000);
            getWindow().setEnterTransition(explode);
            Slide slide = new Slide();
            slide.setDuration(1000);
            getWindow().setReturnTransition(slide);
        }
    }

    /**
     * Returns a new list, so callers can change it without touching apps. With showBlocked true,
     * every app is returned. Otherwise, type 1 keeps apps not blocked on mobile, type 0 keeps apps
     * not blocked on wifi, and any other type yields an empty list. Example: an app blocked only
     * on wifi appears for type 1 but not for type 0.
     */
    public List<FirewallAppViewModel> getObservableList(boolean showBlocked, int type) {
        LOG.debug("getObservableList showBlocked: " + showBlocked);
        List<FirewallAppViewModel> list = new ArrayList<>();

        if (!showBlocked) {
            for (FirewallAppViewModel v : apps) {
               if ((type == 1 && !v.isBlockedMobile()) ||
                       (type == 0 && !v.isBlockedWifi())) {
                   list.add(v);
               }
            }
        } else {
            list.addAll(apps);
        }
        return list;
    }

    private void setupPageAdapter() {
        pageAdapter = new AppSelectionPageAdapter(getSupportFragmentManager(), FirewallAppSelection.this);
        viewPager.setAdapter(pageAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadAppsTask != null) {
            loadAppsTask.clearActivity();
            loadAppsTask.cancel(true);
        }
    }

    private void hideProgress() {
        if (progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Return true if task is running, false if not
     */
    private boolean updateLoadingState(boolean running) {
        // The argument is returned unchanged. False shows the pager and tabs at once; true only
        // makes the progress bar indeterminate. Passing apps.isEmpty() means a held list is shown
        // immediately, while an empty one waits behind the spinner.
        boolean isRunning = false;
        if (!running) {
            progressBar.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            isRunning = false;
        } else {
            progressBar.setIndeterminate(true);
            isRunning = true;
        }
        return isRunning;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (restartVPN && Utils.isVPNEnabled()) {
            LOG.debug("Restart vpn due to apps status change");
            vpnHelper.restart();
            restartVPN = false;
        }
    }

    /**
     * Being static, the task holds no hidden reference to the activity. Its explicit activity
     * field is cleared in onDestroy, and onPostExecute skips all UI work when that field is null
     * or the activity is finishing.
     */
    private static class LoadAppsTask extends AsyncTask<Activity, Integer, Void> {

        FirewallAppSelection activity = null;
        List<FirewallAppViewModel> loadedApps = new ArrayList<>();
        boolean showProgress = true;

        public LoadAppsTask(FirewallAppSelection activity, boolean showProgress) {
            setActivity(activity);
            this.showProgress = showProgress;
        }

        public void setActivity(FirewallAppSelection activity) {
            this.activity = activity;
        }

        public void clearActivity() {
            this.activity = null;
        }

        @Override
        protected void onPreExecute() {
            BaseActivity.LOG.debug("LoadAppsTask onPreExecute.");
            super.onPreExecute();
            activity.updateLoadingState(showProgress);
        }

        @Override
        protected Void doInBackground(Activity... activities) {
            BaseActivity.LOG.debug("LoadAppsTask doInBackground.");
            long startTime = System.currentTimeMillis();
            // Results go into loadedApps, not apps, so the shared list changes only later, on the
            // UI thread.
            loadedApps = AppPackageProvider.getInstance().getAllFirewallApps();
            Collections.sort(loadedApps, titleComparator);
            Collections.sort(apps, titleComparator);
            BaseActivity.LOG.debug("LoadApps doInBackground return in: " + ((System.currentTimeMillis() - startTime) / 1000.00) + " seconds");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            BaseActivity.LOG.debug("LoadAppsTask onPostExecute.");
            super.onPostExecute(aVoid);
            if (activity != null && !activity.isFinishing()) {

                activity.hideProgress();
                // Copying only when the lists differ leaves the shared list untouched when nothing
                // changed, though the adapter is rebuilt either way.
                if (!loadedApps.equals(apps)) {
                    apps.clear();
                    apps.addAll(loadedApps);
                }
                activity.setupPageAdapter();

                BaseActivity.LOG.debug("number of apps: " + apps.size());
            }
        }

        Comparator<FirewallAppViewModel> titleComparator = new Comparator<FirewallAppViewModel>(){
            @Override
            public int compare(FirewallAppViewModel lhs, FirewallAppViewModel rhs) {
                return compareByTitle(lhs, rhs);
            }

            public int compareByTitle(FirewallAppViewModel lhs, FirewallAppViewModel rhs) {
                // Orders apps by the natural compareTo of their titles.
                return (lhs.getTitle().compareTo(rhs.getTitle()));
            }
        };
    }
}
