/*
 * Lets the user choose how often filter lists are synchronized, or start a synchronization at
 * once. onCreate reads the stored interval from Z7Prefs and checks the matching radio button.
 * Clicking a radio button writes the chosen interval to both the sync service instance and
 * Z7Prefs. SyncNow runs SyncronizeList, which lowers the service interval, waits, forces a sync,
 * and then restores the interval stored in Z7Prefs on the UI thread.
 */
package com.pelvitec.vpnui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.easylist.EasyListSyncService;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.util.Z7Prefs;

public class FilterSyncronizationSettings extends BaseActivity {

    /**
     * The radio handler and SyncronizeList both set this instance's check interval, so whichever
     * runs last decides the value.
     */
    private EasyListSyncService syncr;
    private static Logger mLogger;
    private long syncTime;

    //- Messaging ---------------------------------------------------
    private String mSyncing = "";
    private String mSynced = "";


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_syncronization_settings);
        mLogger = Logger.getLogger(getClass());

        mSyncing = getString(R.string.synchronizing);
        mSynced = getString(R.string.complete_synchronize);
        getToolbar(getString(R.string.filter_synchronization_time), true);

        syncr = new EasyListSyncService();
        syncTime = Z7Prefs.getSyncTime(getApplicationContext());

        // 86400000 ms is one day and 3600000 ms is one hour; any other stored value, including the
        // 1000 that the minute option writes, checks the minute button.
        if (syncTime == 86400000L) {
            RadioButton day = (RadioButton) findViewById(R.id.sync_day);
            day.setChecked(true);
        } else if (syncTime == 3600000L) {
            RadioButton hour = (RadioButton) findViewById(R.id.sync_hour);
            hour.setChecked(true);
        } else {
            RadioButton minute = (RadioButton) findViewById(R.id.sync_minute);
            minute.setChecked(true);
        }
    }

    public void SyncNow(View view) {

        long syncTime = Z7Prefs.getSyncTime(getApplicationContext());
        new SyncronizeList().execute(syncTime);
    }

    /**
     * Each option applies and saves its interval only when the clicked button is checked after the
     * click.
     */
    public void onRadioButtonSyncClicked(View view) {

        boolean checked = ((RadioButton) view).isChecked();
        String minuteMsg = getString(R.string.minute);
        String hourMsg = getString(R.string.hour);
        String dayMsg = getString(R.string.day);

        switch (view.getId()) {
            case R.id.sync_minute:
                if (checked) {
                    syncr.setCheckInterval(1000L);
                    Z7Prefs.setSyncTime(getApplicationContext(), 1000L);
                    showMessage(minuteMsg, 0);
                }
                break;
            case R.id.sync_hour:
                if (checked) {
                    syncr.setCheckInterval(3600000L);
                    Z7Prefs.setSyncTime(getApplicationContext(), 3600000L);
                    showMessage(hourMsg, 0);
                }
                break;
            case R.id.sync_day:
                if (checked) {
                    syncr.setCheckInterval(86400000L);
                    Z7Prefs.setSyncTime(getApplicationContext(), 86400000L);
                    showMessage(dayMsg, 0);
                }
                break;
        }
    }

    //- Task -----------------------------------------------------------------------------------------------------
    private class SyncronizeList extends AsyncTask<Long, Void, Long> {

        protected Long doInBackground(Long... param) {
            try {
                // The interval stays at 1000 while the task runs and is restored in onPostExecute;
                // the forced sync starts only after the three-second sleep.
                syncr.setCheckInterval(1000L);
                Thread.sleep(3000L);

                EasyListSyncService.triggerForceSync(Z7Shared.context);
            } catch (java.lang.InterruptedException e) {
                // If the sleep is interrupted, the forced sync is skipped, but onPostExecute still
                // restores the interval and reports completion.
                Thread.interrupted();
            }
            return 1000L;
        }

        protected void onProgressUpdate() {

        }

        protected void onPostExecute(Long result) {

            // Reads the preference again rather than using the value passed to the task, so an
            // option chosen while the task ran is the one restored.
            long syncTime = Z7Prefs.getSyncTime(getApplicationContext());
            syncr.setCheckInterval(syncTime);
            showMessage(mSynced, 0);
        }

        protected void onPreExecute() {

            showMessage(mSyncing, 0);
        }
    }
}
