/*
 * Shows installed apps, lets the user hide or show system apps, filter by search text and open a
 * details screen for one app, then merges the returned changes. onCreate starts LoadAppsTask,
 * which builds a title-sorted list in the background; on completion it fills allApps, sets
 * hasUpdatedStatus and builds the adapter. The toggle and the search each make a new adapter from
 * getObservableList, which derives the visible list from allApps. onActivityResult writes the
 * edited model back to both the adapter and allApps using the position recorded on click.
 */
package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.util.Utils;
import com.pelvitec.vpnui.adapters.AppManagementAdapter;
import com.pelvitec.vpnui.util.AppManageViewModel;
import com.pelvitec.vpnui.util.RecyclerViewItemClickHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

public class AppManagement extends SettingsBaseActivity implements SearchView.OnQueryTextListener {

  @BindView(R.id.recycleView)
  public RecyclerView recycleView;
  @BindView(R.id.progress_bar) public ProgressBar progressBar;

  /**
   * Static and reset to false in each onCreate; nothing in this class sets it to true.
   */
  public static boolean restartVPN = false;
  public List<AppManageViewModel> allApps = new ArrayList<AppManageViewModel>();

  public static final int CONFIGURE_APP_CODE = 1;
  private boolean showSystemApps = false;
  private int clickedPosition = -1;
  /**
   * Static, so once any load has finished it stays true for later instances in the same process;
   * it is passed to every adapter and to the details screen.
   */
  private static boolean hasUpdatedStatus = false;
  private AppManagementAdapter adapter;
  private LoadAppsTask loadTask;

  /**
   * Builds a new list on each call and leaves allApps unchanged; e.g. with 10 apps of which 3 are
   * system apps and the toggle off, 7 are returned.
   */
  public List<AppManageViewModel> getObservableList() {

    List<AppManageViewModel> apps = new ArrayList<AppManageViewModel>();
    if (showSystemApps == false) {
      for (AppManageViewModel app: allApps) {
        if (app.getIsSystemApp() == false) {
          apps.add(app);
        }
      }
    } else {
      apps.addAll(allApps);
    }
    return apps;
  }

  /**
   * Matches title or package name without regard to case, so "cam" matches "Camera". An empty
   * query returns every app currently shown by the system-app toggle.
   */
  public List<AppManageViewModel> getFilteredList(String query) {
    List<AppManageViewModel> filteredApps = new ArrayList<AppManageViewModel>();
    if (query.isEmpty()) {
      filteredApps.addAll(getObservableList());
    } else {
      for (AppManageViewModel app: getObservableList()) {
        if ((app.getTitle().toLowerCase().contains(query.toLowerCase()))
            || (app.getPackageName().toLowerCase().contains(query.toLowerCase()))) {
          filteredApps.add(app);
        }
      }
    }
    return filteredApps;
  }

  /**
   * Detaching makes the task's onPostExecute skip this destroyed activity instead of touching its
   * views.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (loadTask != null) {
      loadTask.detach();
    }
  }

  @Override protected void onResume() {
    super.onResume();
  }

  /**
   * Uses the full observable list, so any search filter currently applied is dropped.
   */
  private void refreshAdapter() {

    adapter = new AppManagementAdapter(getObservableList(), hasUpdatedStatus);
    // The second argument removes and recycles the views of the old adapter.
    recycleView.swapAdapter(adapter, true);
  }

  private void swapAdapter(List<AppManageViewModel> newList) {
    adapter = new AppManagementAdapter(newList, hasUpdatedStatus);
    recycleView.swapAdapter(adapter, true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LOG.finetrace("onCreate, this: " + this);
    setContentView(R.layout.activity_app_management);
    ButterKnife.bind(this);

    getToolbar(getString(R.string.onboarding_protection_select_appbar), true);

    restartVPN = false;

    // allApps is a new empty list for each instance, so here the recycler is normally set up later
    // by the task's onPostExecute.
    if (!allApps.isEmpty()) {
      setupRecyclerView();
    }

    if (loadTask == null) {
      // An empty list marks an initial load, which makes the task show the progress bar and call
      // setupRecyclerView rather than refreshAdapter.
      loadTask = new LoadAppsTask(this, allApps.isEmpty());
      loadTask.execute();
    } else {
      // showProgress returns true only when it made the bar visible, and only then is the existing
      // task re-attached.
      if (showProgress(allApps.isEmpty())) {
        loadTask.attach(this);
      }
    }
  }

  private void setupRecyclerView() {
    adapter = new AppManagementAdapter(getObservableList(), hasUpdatedStatus);
    recycleView.setHasFixedSize(true);
    recycleView.setAdapter(adapter);
    recycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

    RecyclerViewItemClickHelper.addTo(recycleView).setOnItemClickListener(
        new RecyclerViewItemClickHelper.OnItemClickListener() {
          @Override public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            // Records the index in allApps, which differs from the adapter position when the list
            // is filtered or system apps are hidden; e.g. position 2 in a search result may be
            // index 15 in allApps.
            clickedPosition = allApps.indexOf(adapter.getItem(position));
            Intent intent = new Intent(AppManagement.this, AppDetails.class);
            intent.putExtra("APP", Parcels.wrap(adapter.getItem(position)));
            intent.putExtra("adapter_position", position);
            intent.putExtra("has_updated_status", hasUpdatedStatus);

            // The shared-element transition for the icon is only used on Lollipop and later; older
            // versions start the details screen without options.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              String transitionName = getString(R.string.app_icon);
              ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(AppManagement.this,
                  v.findViewById(com.pelvitec.util.R.id.icon), transitionName);
              startActivityForResult(intent, CONFIGURE_APP_CODE, options.toBundle());
            } else {
              startActivityForResult(intent, CONFIGURE_APP_CODE);
            }
          }
        }
    );
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_app_management, menu);

    MenuItem searchItem = menu.findItem(R.id.action_search);
    SearchView sv = (SearchView) MenuItemCompat.getActionView(searchItem);
    // Routes typing and submit on the search view to this activity's query callbacks.
    sv.setOnQueryTextListener(this);

    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {

    boolean result = true;
    switch(item.getItemId()) {
      case R.id.toggle_system_apps:
        // The title describes the next action, e.g. it reads as hiding once system apps are shown;
        // the rebuild then discards any search filter.
        showSystemApps = !showSystemApps;

        if (showSystemApps == true) {
          item.setTitle(getString(R.string.hide_system_apps));
        } else {
          item.setTitle(getString(R.string.show_system_apps));
        }
        refreshAdapter();

        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    LOG.debug("onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
    if ((requestCode == CONFIGURE_APP_CODE) && (resultCode == Activity.RESULT_OK)) {
      LOG.finetrace(Utils.getIntentInfo(data));

      AppManageViewModel other = Parcels.unwrap(data.getParcelableExtra("APP"));
      int adapterPosition = data.getIntExtra("adapter_position", -1);
      // Any exception from the lookup or update is logged, and the returned result is then
      // dropped.
      try {
        AppManageViewModel app = adapter.getItem(adapterPosition);
        // A changed model replaces the adapter item and, if a click position was recorded, the
        // allApps entry too, so later filters and toggles keep the edit; an unchanged one only has
        // its row redrawn.
        if ((adapterPosition > -1) && (other.equals(app) == false)) {
          LOG.debug("Setting new value for: " + other.getPackageName());
          if (adapterPosition > -1) {
            adapter.changeItem(other, adapterPosition);
            if (clickedPosition != -1) {
              allApps.set(clickedPosition, other);
              clickedPosition = -1;
            }
          }
        } else {
          adapter.notifyItemChanged(adapterPosition);
        }
      } catch (Exception e) {
        LOG.error("Could not get other app at position: " + adapterPosition, e);
      }
    }
  }

  /**
   * Static, so it holds no implicit reference to the activity; its reference is set by attach and
   * cleared by detach.
   */
  private static class LoadAppsTask extends AsyncTask<Activity, Void, Void> {

    Context context;
    AppManagement activity = null;
    List<AppManageViewModel> loadedApps = new ArrayList<AppManageViewModel>();
    boolean initialLoad;
    int total = 0;
    int progress = 0;
    PackageManager packageManager;

    LoadAppsTask(AppManagement activity, boolean doInitialLoad) {
      attach(activity);
      this.context = activity.getApplicationContext();
      this.packageManager = activity.getPackageManager();
      initialLoad = doInitialLoad;
    }

    void attach(AppManagement a) {
      activity = a;
    }

    void detach() {
      activity = null;
    }

    protected void logProgress(Void... values) {
      LOG.finetrace("progress update: " + progress + "/" + total + ", this: " + this + ", activity: " + activity);
      if (activity == null) {
        LOG.warn("Activity is not active.");
      }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
      logProgress(values);
    }

    @Override protected void onPreExecute() {
      LOG.debug("LoadAppsTask onPreExecute. this: " + this + ", activity: " + activity);
      super.onPreExecute();
      // Runs on the main thread before the background work; the constructor has already attached
      // the activity.
      activity.showProgress(initialLoad);
    }

    @Override
    protected Void doInBackground(Activity... activities) {
      LOG.debug("LoadAppsTask doInBackground. this: " + this + ", activity: " + activity);
      long start = System.currentTimeMillis();

      List<AppManageViewModel> list = AppManageViewModel.getAllApps(context);
      total = list.size();

      for (AppManageViewModel app : list) {
        app.setIsSystemApp(com.pelvitec.vpnui.util.Utils.isHiddenSystemApp(app.getPackageName(), packageManager));
        loadedApps.add(app);
        progress++;
        publishProgress();
      }
      // String.compareTo is case-sensitive, so a title such as "Zoo" sorts before "apple".
      Collections.sort(loadedApps, titleComparator);

      LOG.debug("LoadAppsTask doInBackground return in: "
          + ((System.currentTimeMillis()-start) / 1000.0) + " seconds");
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      LOG.debug("LoadAppsTask onPostExecute. this: " + this + ", activity: " + activity);
      super.onPostExecute(result);
      // When the activity is detached or finishing, the loaded list is discarded and the views are
      // not touched.
      if ((activity != null) && (! activity.isFinishing())) {
        activity.hideProgress();
        LOG.debug("Set the new apps");
        activity.allApps.clear();
        activity.allApps.addAll(loadedApps);
        // Set before the adapter is built below, so the new adapter receives true.
        hasUpdatedStatus = true;

        if (initialLoad) {
          activity.setupRecyclerView();
        } else {
          activity.refreshAdapter();
        }

        LOG.debug("Finished LoadAppsTask, list size: " + activity.allApps.size());
      }
    }

    Comparator<AppManageViewModel> titleComparator = new Comparator<AppManageViewModel>() {
      @Override
      public int compare(AppManageViewModel o1, AppManageViewModel o2) {
        return compareByTitle(o1, o2);
      }

      public int compareByTitle(AppManageViewModel one, AppManageViewModel two) {
        return one.getTitle().compareTo(two.getTitle());
      }
    };
  }

  /**
   * Hides the bar and returns false when do_show is false, otherwise shows it and returns true;
   * onCreate uses the result to decide whether to re-attach the task.
   */
  private boolean showProgress(boolean do_show) {

    if (! do_show) {
      progressBar.setVisibility(View.GONE);
      return false;
    }

    progressBar.setVisibility(View.VISIBLE);

    return true;
  }

  private void hideProgress() {
    if (progressBar.getVisibility() != View.GONE) {
      progressBar.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Submitting runs the same filter as typing, so the list already matches the query.
    swapAdapter(getFilteredList(query));
    return true;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // Every text change builds a new adapter from the currently shown app list.
    swapAdapter(getFilteredList(newText));
    return true;
  }

}
