/*
 * Shows block log entries in a list and loads again each time the user scrolls to the end. Each
 * LoadDataTask queries TableBlockLogs on a background thread, removes repeated objects within each
 * entry, and stores how many objects the query returned in mLoadingNum. The next request asks for
 * LoadNumStep more than that count. Results go to a DataBlockingAdapter, created on the first
 * non-empty load and updated after that.
 */
package com.pelvitec.vpnui.datablocking;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.TableBlockLogs;
import com.pelvitec.asimov.ocengine.common.BlockDataInfo;
import com.pelvitec.asimov.ocengine.common.BlockObjectInfo;
import com.pelvitec.util.Logger;

import java.util.List;

public class DataBlockingActivity extends AppCompatActivity {

    private TextView textViewNoData;
    private ListView listViewBlockedItems;
    private DataBlockingAdapter mAdapter;
    /**
     * LoadNumStep is added to mLoadingNum to form each request size; Gap is passed to
     * queryBlockLogs unchanged.
     */
    private final int LoadNumStep = 20;
    private final int Gap = 5;
    /**
     * Volatile because doInBackground writes it on a worker thread and the main thread reads it
     * when it starts the next load.
     */
    private volatile int mLoadingNum = 0;

    private static final Logger LOG =
            Logger.getLogger(DataBlockingActivity.class);

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Counts objects before removing duplicates, so mLoadingNum reflects the raw number returned.
     * For an entry holding [A, B, A], 3 is added to the count and the list becomes [A, B].
     */
    private void combineSameResource(List<BlockDataInfo> aList) {
        int loadingNum = 0;
        List<BlockObjectInfo> objectInfoList = null;
        for (BlockDataInfo info : aList) {
            objectInfoList = info.getBlockedObjList();
            loadingNum += objectInfoList.size();
            for (int i = 0; i < objectInfoList.size(); ++i) {
                BlockObjectInfo object = objectInfoList.get(i);
                // Runs from the end down to i, so removing index j shifts only entries already
                // checked and every later copy of object is removed.
                for (int j = objectInfoList.size() - 1; j > i; --j) {
                    final BlockObjectInfo removeObject = objectInfoList.get(j);
                    if (object.equals(removeObject)) {
                        objectInfoList.remove(j);
                    }
                }
            }
        }
        // Written once after the full sum, so the main thread never reads a partial count.
        mLoadingNum = loadingNum;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listViewBlockedItems.setAdapter(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_blocking_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.menu_item_advanced_log));
        textViewNoData = (TextView) findViewById(R.id.textViewNoData);
        listViewBlockedItems = (ListView) findViewById(R.id.listViewBlockedItems );
        listViewBlockedItems.setOnScrollListener(new ListScrollListener());
        // The first request is 20 + 0, since mLoadingNum starts at 0.
        new LoadDataTask().execute(LoadNumStep + mLoadingNum);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;
        switch (item.getItemId() ) {
            case android.R.id.home:
                finish();
                break;
            default:
                result=super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private class ListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch(scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    LOG.warn("ScrollStateChanged, last visible position: " + view.getLastVisiblePosition() + ", view count: " + view.getCount() + ", loadingNum: " + mLoadingNum);
                    // Load more entries once the end of the list is reached
                    if(view.getLastVisiblePosition() == view.getCount() - 1 ) {
                        new LoadDataTask().execute(LoadNumStep + mLoadingNum);
                    }
                    break;
            }
        }


        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

    }

    class LoadDataTask extends AsyncTask<Integer, Void, List<BlockDataInfo> > {
        @Override
        protected void onPreExecute() {
            // Hides the no-data text at the start of every load; onPostExecute shows it again only
            // while no adapter has been created.
            textViewNoData.setVisibility(View.GONE);
        }

        @Override
        protected List<BlockDataInfo> doInBackground(Integer... maxnum) {
            List<BlockDataInfo> aList = null;
            try {
                // A null result from queryBlockLogs throws in combineSameResource's loop and
                // reaches the catch below, the same as a failed query.
                aList = TableBlockLogs.getInstance().queryBlockLogs(maxnum[0], Gap);
                LOG.info("getBlockedDataInfoByNum maxnum:" + maxnum[0] );
                combineSameResource(aList);
                LOG.info("getBlockedDataInfoByNum return size:" + aList.size() );
            } catch ( Exception e ) {
                LOG.warn("Failed to getBlockedDataInfoByNum", e);
                // A failed load is treated like an empty one, so the no-data text appears if no rows are shown.
                aList = null;
            }
            return aList;
        }

        @Override
        protected void onPostExecute(List<BlockDataInfo> aList) {
            // If a later load comes back null or empty, the existing adapter keeps its rows and
            // the no-data text stays hidden.
            if ( null != aList && !aList.isEmpty() ) {
                if ( null == mAdapter) {
                    mAdapter =  new DataBlockingAdapter(DataBlockingActivity.this, aList);
                    listViewBlockedItems.setAdapter(mAdapter);
                } else {
                    mAdapter.updateData(aList);
                    mAdapter.notifyDataSetChanged();
                }
            } else if ( null == mAdapter ) {
                textViewNoData.setVisibility(View.VISIBLE);
            }
        }

    }

}
