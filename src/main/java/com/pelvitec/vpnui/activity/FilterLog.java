/*
 * Shows a list of blocked-request log entries read from TableBlockLogs. onCreate finds the list
 * and the empty-state text, then starts a background task that queries up to queryLimit entries
 * with queryPeriod and strips repeated blocked objects inside each entry. Back on the UI thread,
 * the task either hands the list to a DataBlockingAdapter or shows the no-data text. Any failure
 * during the query ends in the same empty-state view.
 */
package com.pelvitec.vpnui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.TableBlockLogs;
import com.pelvitec.asimov.ocengine.common.BlockDataInfo;
import com.pelvitec.asimov.ocengine.common.BlockObjectInfo;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.datablocking.DataBlockingAdapter;

import java.util.List;

/**
 * Class to show ad clearer blocked logs
 * 
 */

public class FilterLog extends SettingsBaseActivity
{
    private final int queryLimit = 1000;
    private final int queryPeriod = 5;
    int itemCount = 0;
    private ListView listView;
    private TextView noDataTextView;
	boolean hasLoadedData = false;
	private static final Logger logger = Logger.getLogger(FilterLog.class);


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filtering_log_activity);

		getToolbar(getString(R.string.menu_item_advanced_log), true);
		noDataTextView = (TextView) findViewById(R.id.textViewNoData);
		listView = (ListView)findViewById(R.id.listViewBlockedItems);
		
        new BlockedLogLoadTask().execute((Object)null);
	}
		
    /**
     * Within each entry, keeps the first of any equal BlockObjectInfo items and removes the later
     * ones, editing the list returned by getBlockedObjList in place. The inner loop walks from the
     * end down to i+1, so a removal only shifts items already compared. Example: [A,B,A,C,B]
     * becomes [A,B,C,B] after i=0 and [A,B,C] after i=1. The work grows with the square of the
     * list size.
     */
    private void removeDuplicates(List<BlockDataInfo> blockDataList) {
    	for (BlockDataInfo data:blockDataList) {
	        List<BlockObjectInfo> blockedObjList = data.getBlockedObjList();
	        for(int i=0; i<blockedObjList.size(); i++){
	            BlockObjectInfo currentObjInfo = blockedObjList.get(i);
	            for(int j=blockedObjList.size()-1; j>i; j--){
	                BlockObjectInfo compareObjInfo = blockedObjList.get(j);
	                if(currentObjInfo.equals(compareObjInfo)){
	                    blockedObjList.remove(j);
	                }
	            }
	        }
	    }
    }

    class BlockedLogLoadTask extends AsyncTask
    {
        
        @Override
        protected Object doInBackground(Object... args)
        {
            return loadBlockedLogs();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result)
        {
            showBlockedLogs((List<BlockDataInfo>) result);
        }

        @Override
        protected void onPreExecute()
        {
            // Hidden first, so it reappears only if this load finds nothing.
            noDataTextView.setVisibility(View.GONE);
        }

        List<BlockDataInfo> loadBlockedLogs(Object... args)
        {
        	
            List<BlockDataInfo> infoList = null;
            // A null result from the query makes removeDuplicates throw. That, like any query
            // error, lands in the catch below, so the caller gets either a list or null.
            try {

                infoList = TableBlockLogs.getInstance().queryBlockLogs(queryLimit, queryPeriod);
                removeDuplicates(infoList);

                logger.info("getBlockedDataInfoByNum return size:" + infoList.size());
            } catch (Exception ex) {
            	logger.warn("Failed to getBlockedDataInfoByNum",ex);
            	infoList = null;
            }

            return infoList;
        }

        
        protected void showBlockedLogs(List<BlockDataInfo> blockedItemList) {
            // Null and empty lists take the same path and show the no-data text instead of an
            // adapter.
            if ((null != blockedItemList) && (!blockedItemList.isEmpty()))
            {
            	DataBlockingAdapter dataBlockingAdapter = new DataBlockingAdapter(FilterLog.this, blockedItemList);
                listView.setAdapter(dataBlockingAdapter);
                
                hasLoadedData = true;
            }
            else
            {
                noDataTextView.setVisibility(View.VISIBLE);
            }
        	
        }
    }

	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
		// Detaching the adapter drops the list view's reference to the loaded log data.
		listView.setAdapter(null);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

}
