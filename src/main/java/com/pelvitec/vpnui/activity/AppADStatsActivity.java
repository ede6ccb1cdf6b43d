/*
 * Shows per-app ad-blocking statistics. onCreate starts a QueryADTask, and this activity acts as
 * that task's callback: onPreExecute shows the progress view, and onPostExecute shows either the
 * empty message or a list adapter built from the result. The task is cancelled in onDestroy, and
 * the activity finishes itself on pause.
 */
package com.pelvitec.vpnui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.datablocking.AppADBlockStatsAdapter;
import com.pelvitec.vpnui.datablocking.QueryADTask;

import java.util.List;

public class AppADStatsActivity extends BaseActivity implements QueryADTask.QueryADTaskCallback {

    private ListView statsList;
    private TextView emptyView;
    private View progressView;
    private QueryADTask queryTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_block_stats);
        getToolbar(getString(R.string.adclear_stats), true);

        emptyView = (TextView) findViewById(R.id.adTextViewNoData);
        statsList = (ListView) findViewById(R.id.adListViewBlockedItems);
        progressView = findViewById(R.id.progressView);

        queryTask = new QueryADTask(this);
        queryTask.execute((Void) null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Finishing on pause means leaving the screen closes it, so the query is repeated on the
        // next visit.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the query so it does not finish after the activity is gone.
        queryTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPreExecute() {
        progressView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onPostExecute(List<AppADBlockStatsAdapter.AppADStats> result) {
        progressView.setVisibility(View.GONE);
        // A null or empty result shows the "no data" view and leaves the list without an adapter.
        if (result == null || result.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            LOG.debug("result is null or empty");
        } else {
            AppADBlockStatsAdapter adapter = new AppADBlockStatsAdapter(this, result);
            statsList.setAdapter(adapter);
        }
    }
}
