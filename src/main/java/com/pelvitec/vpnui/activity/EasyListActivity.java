/*
 * Shows the filter lists returned by ServiceAPIManager in a pull-to-refresh RecyclerView backed by
 * EasyListAdapter. loadEasyLists fills the easyLists field, sorts it by name and drops the global
 * lists. onCreate hands a successful first load straight to the adapter. A swipe, or an empty
 * first load, forces a sync through EasyListSyncService and reloads after a fixed delay. Two
 * static nested tasks keep an explicit activity reference: ApplyChangesTask blocks the screen with
 * a progress dialog for a delay scaled by a preference value, and SaveListTask, started from
 * onPause, runs the adapter's save off the main thread.
 */
package com.pelvitec.vpnui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.easylist.EasyListSyncService;
import com.pelvitec.asimov.ocengine.common.EasyListInfo;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.adapters.EasyListAdapter;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.util.Z7Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the refresh listener for the swipe container and as the click listener for both buttons
 * of the warning dialog.
 */
public class EasyListActivity extends SettingsBaseActivity implements DialogInterface.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener
{
     @BindView(R.id.recycleView)  public RecyclerView     mRecyclerView;
     @BindView(R.id.swipe_container) public SwipeRefreshLayout swipeLayout;
     @BindView(R.id.txtNoList)              public TextView            txtNoList;
   /**
    * Assigned in onCreate, so it is null until then; onPause checks for null before using it.
    */
   private EasyListAdapter adapter;
   /**
    * Starts empty and is replaced by the list from the service on every call to loadEasyLists that
    * does not throw.
    */
   private List<EasyListInfo> easyLists = new ArrayList<>();

    @Override
    public void onRefresh() {
        LOG.debug("onRefresh");
        AnalyticsLogger.logItemViewed(mClassname, "easyList_refresh");
        // Only starts the sync and does not wait for it to finish, so the reload below is timed by
        // a fixed sleep.
        EasyListSyncService.triggerForceSync(this);
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(Void... params)
            {
                // give the forced sync some time before reloading the lists
                try
                {
                    // If the sync takes longer than 5000 ms, the reload still runs and shows
                    // whatever the service returns at that moment.
                    Thread.sleep(TimeUnit.SECONDS.toMillis(5));

                } catch (InterruptedException e)
                {
                    LOG.error("interrruped exception",e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                LOG.debug("onPostExecute()");
                // onPostExecute runs on the UI thread, so the views and the adapter can be touched
                // here.
                if(!loadEasyLists()){
                    showMessage("Unable to get lists",0);
                }
                else
                {
                    txtNoList.setVisibility(View.GONE);
                    adapter.updateDataSet(easyLists);
                }

                // Stops the spinner on both outcomes, so a failed reload does not leave it
                // spinning.
                swipeLayout.setRefreshing(false);
            }
        }.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help_option, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_list);
        ButterKnife.bind(this);

        String title =  getString(R.string.pref_header_general);
        getToolbar(title, true);
        setSupportActionBar(toolbar);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        adapter = new EasyListAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // A failed or empty first load shows the no-list text and starts the same forced sync as a
        // swipe; that reload hides the text if lists arrive.
        if(!loadEasyLists()){
            txtNoList.setVisibility(View.VISIBLE);
            onRefresh();
        }
        else
            adapter.addEasyList(easyLists);
    }

    /**
     * Returns false when the service call throws or returns an empty list, otherwise true. After a
     * throw, easyLists keeps its previous contents.
     */
    private boolean loadEasyLists()
    {
            try
            {
                easyLists = ServiceAPIManager.getInstance().getEasyListInfo();
            } catch (Exception e)
            {
                LOG.error("Failed to set the list", e);
                return false;
            }

            if( easyLists.size()<1)
            {
                return false;
            }

            // Sorts in place before filtering, so the adapter receives the lists in
            // case-insensitive name order.
            sortByName(easyLists);

            //remove global list items
            int numElementsToRemove = 3, counter = 0;
            Iterator <EasyListInfo> iter = easyLists.iterator();
            // Removes entries whose name exactly matches one of the three global list names and
            // stops after three removals. For example, [DNS Block Filter, Filter List, Filter
            // List, Mobile Ads Filter] loses the first three entries and keeps Mobile Ads Filter.
            while (iter.hasNext() && counter < numElementsToRemove) {
                EasyListInfo el = iter.next();
                if (el.name.equals("Filter List") || el.name.equals("Mobile Ads Filter") || el.name.equals("DNS Block Filter")) {
                    iter.remove();
                    counter++;
                }
            }
            return true;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only sets the flag when the user skipped the tutorial and the flag is not yet set;
        // nothing is shown here.
        if (!Z7Prefs.getEasyListDialogShown(this) && Z7Prefs.getSkippedTutorial(this))
        {
            Z7Prefs.setEasyListDialogShown(this, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The save runs on the thread pool so that pausing does not block on it.
        if (adapter != null && adapter.needSave()) {
            // save asynchronously
            new SaveListTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed= true;
        // Home behaves like Back; help opens WebViewActivity, passing the FAQ address and the app
        // name as the "url" and "title" extras.
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                this.onBackPressed();
                break;
            case R.id.help:
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("url", getString(R.string.faq_url));
                intent.putExtra("title", getString(R.string.adclear_name));
                startActivity(intent);
                break;
            default:
                // Any other item goes to the base class, which decides whether it is consumed.
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    private void sortByName(List<EasyListInfo> easyLists)
    {
        // The comparator compares only names, ignoring case, so "ads" sorts before "Bad".
        Collections.sort(easyLists, new Comparator<EasyListInfo>()
        {
            @Override
            public int compare(EasyListInfo objectOne, EasyListInfo objectTwo)
            {
                return compareByName(objectOne, objectTwo);
            }

            public int compareByName(EasyListInfo objectOne, EasyListInfo objectTwo)
            {
                return objectOne.name.compareToIgnoreCase(objectTwo.name);
            }
        });
    }

    /**
     * Both buttons report to this activity's onClick, which tells them apart by the button
     * constant.
     */
    public void showWarningDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.onboarding_filters_dialog_content))
                .setNegativeButton(getString(R.string.got_it_button), this)
                .setPositiveButton(com.pelvitec.proxy.R.string.learn_more, this)
                .create()
                .show();
    }

    public void showFullScreenWarningDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.onboarding_filter_select_appbar)
                .setMessage(R.string.onboarding_filters_more_dialog_content)
                .setCancelable(true)
                .create()
                .show();

    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Any button other than the negative one opens the fuller explanation dialog, which can be
        // closed with Back.
        if (which == DialogInterface.BUTTON_NEGATIVE) // "Got it" button is clicked.
        {
            dialog.dismiss();
        } else
        {
            showFullScreenWarningDialog();
        }
    }

    /**
     * Uses the default executor through execute(), while the other tasks in this class use the
     * thread pool.
     */
    public void applyChanges()
    {
        new ApplyChangesTask(this).execute();
    }

    /**
     * Static so that it does not capture the activity implicitly; the activity is passed in and
     * held explicitly.
     */
    private static class ApplyChangesTask extends AsyncTask<Void, Void, Void>
    {

        private EasyListActivity activity;
        private ProgressDialog progressDialog;

        ApplyChangesTask(EasyListActivity activity)
        {
            setActivity(activity);
        }

        private void setActivity(EasyListActivity activity)
        {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(activity.getString(R.string.easylist_warn_title));
            progressDialog.setMessage(activity.getString(R.string.easylist_warn_message));
            // Not cancelable, so the user waits out the whole delay computed in doInBackground.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // The delay is 2 seconds per unit of the preference value: a value of 3 sleeps
                // 6000 ms, and zero or a negative value sleeps 2000 ms.
                if (UIPreferenceProvider.getInstance().getUserAdditionalList() > 0)
                    Thread.sleep(UIPreferenceProvider.getInstance().getUserAdditionalList() * 2 * 1000);
                else
                    Thread.sleep(2 * 1000);
            } catch (InterruptedException e)
            {
                LOG.error(e);
            }
            return null;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // Skips dismissing when the activity is already gone or finishing.
            if (activity != null && !activity.isFinishing())
            {
                progressDialog.dismiss();
            }

        }
    }

    /**
     * Has no UI work; its onPreExecute and onPostExecute only call the base class.
     */
    private static class SaveListTask extends AsyncTask<Void, Void, Void>
    {
        private EasyListActivity activity;

        SaveListTask(EasyListActivity activity)
        {
            setActivity(activity);
        }

        private void setActivity(EasyListActivity activity)
        {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Reaches the adapter through the held activity reference, on a thread-pool thread
            // rather than the UI thread.
            activity.adapter.saveEasyList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
        }
    }

}
