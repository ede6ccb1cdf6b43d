/*
 * Screen for reporting a problem: a preference list of issue types, with each choice leading to an
 * issue report sent through ReportingHelper. "App breaks" and "ads not blocked" start
 * LoadAppsTask, which collects non-hidden apps in the background; then showAdBlockingDialog lets
 * the user pick apps to attach as a list. "Connection issue" may first offer to turn DNS filtering
 * off, then runs NetworkDumpTask to capture network state as an attachment. Any other key is
 * reported at once with no attachment. Both tasks keep a reference to the activity, which holds
 * them in fields; onDestroy dismisses their dialogs and cancels them.
 */
package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.SSLAppInfo;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.adapters.AppDialogSelectListAdapter;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.AppViewModel;
import com.pelvitec.vpnui.util.DividerItemDecoration;
import com.pelvitec.vpnui.util.FeedbackHelper;
import com.pelvitec.vpnui.util.ReportingHelper;
import com.pelvitec.vpnui.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportIssueActivity extends SettingsBaseActivity {

    private static final Logger LOGGER = Logger.getLogger(ReportingHelper.class);
    private String simpleClassName;
    private LoadAppsTask loadAppsTask;
    private NetworkDumpTask networkDumpTask;
    /**
     * If this intent extra is present, the battery-report dialog is offered, both at creation and
     * on a later intent.
     */
    public final static String BATTERY_DIALOG_EXTRA = "SHOW_BATTERY_DIALOG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is used as the screen label in the analytics events sent from the dialog buttons.
        simpleClassName = getClass().getSimpleName();
        super.onCreate(savedInstanceState);
        LOGGER.finetrace("onCreate");
        setContentView(R.layout.activity_report_issue);
        ButterKnife.bind(this);

        getToolbar(getString(R.string.report_a_problem),true);

        // The fragment is replaced rather than added, so a recreated activity does not stack a
        // second copy in R.id.content.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, new FeedbackFragment())
                .commit();

        Intent startIntent = getIntent();
        if(startIntent != null && startIntent.hasExtra(BATTERY_DIALOG_EXTRA)) {
            // The extra is removed from the activity's own intent, so a later reading of
            // getIntent() does not offer the dialog again.
            startIntent.removeExtra(BATTERY_DIALOG_EXTRA);
            showBatteryReportDialog();
        }
    }


    /**
     * Starts a network-state dump for the given reason unless one is already running. A task that
     * is still pending, finished or cancelled does not block a new one.
     */
    public void getNetworkInfo(final String reason) {
        // Prevent too many instances of NetworkDumpTask running at the same time
        if (networkDumpTask != null
                && networkDumpTask.getStatus() == AsyncTask.Status.RUNNING
                && !networkDumpTask.isCancelled()) {
            Toast.makeText(this, getString(R.string.conn_issue_report_processing), Toast.LENGTH_LONG).show();
            LOGGER.debug("Report is processing, ignore it, " +networkDumpTask.getStatus());
        } else {
            networkDumpTask = new NetworkDumpTask(this, reason);
            // The thread-pool executor lets the dump run alongside other AsyncTasks instead of
            // waiting behind them on the default serial executor.
            networkDumpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Captures network state off the UI thread and passes the resulting file to the issue report.
     * A progress dialog with a cancel button is shown while it runs.
     */
    private static class NetworkDumpTask extends AsyncTask<Void, Void, File> {
        private String tag = "";
        private Activity activity;
        private ProgressDialog progressDialog;

        NetworkDumpTask(Activity activity, String tag) {
            setActivity(activity);
            this.tag = tag;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            LOGGER.finetrace("onPreExecute");
            showProgressDialog();
        }

        @Override
        protected File doInBackground(Void... params) {
            LOGGER.debug("Start to dump network state...");
            // This runs on a background thread; the returned File goes to onPostExecute, which
            // runs on the UI thread.
            return FeedbackHelper.addDumpsysAttachment(activity);
        }

        @Override
        protected void onPostExecute(File file) {
            LOGGER.finetrace("onPostExecute...");
            dismissProgressDialog();
            // The tag given at construction becomes the report reason, with the dump file as
            // attachment.
            ReportingHelper.getInstance().reportIssueInstabug(tag, activity, file);
        }

        void showProgressDialog() {
            // The dialog is built only on the first call; later calls reuse it until
            // dismissProgressDialog clears the field.
            if (activity != null && progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(com.pelvitec.util.R.string.conn_issue_report_msg));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        activity.getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // cancel(true) interrupts the background work, and a cancelled
                                    // AsyncTask skips onPostExecute, so no report is sent.
                                    NetworkDumpTask.this.cancel(true);
                                }catch (Exception e){
                                    LOGGER.error("Could not cancel ReportNetworkState", e);
                                }
                            }
                        });
            }
            progressDialog.show();
        }

        void dismissProgressDialog() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // The field is cleared so that any later showProgressDialog builds a fresh dialog.
                progressDialog = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (networkDumpTask != null) {
            // The dialog is dismissed before the activity goes, so it does not outlive its window.
            // Cancelling stops onPostExecute from reporting against a destroyed activity.
            networkDumpTask.dismissProgressDialog();
            networkDumpTask.cancel(true);
            networkDumpTask = null;
        }

        if(loadAppsTask != null) {
            loadAppsTask.dismissProgressDialog();
            loadAppsTask.cancel(true);
            loadAppsTask = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The same extra check as in onCreate, for intents delivered to the existing instance.
        if(intent.hasExtra(BATTERY_DIALOG_EXTRA)) {
            intent.removeExtra(BATTERY_DIALOG_EXTRA);
            showBatteryReportDialog();
        }
    }

    /**
     * On devices that support battery reporting, asks whether to produce a bug report. Yes opens
     * SettingsActivity with FRAGMENT_EXTRA set to DeviceMoreFragment; No just closes the dialog.
     */
    private void showBatteryReportDialog() {
        if(!Utils.isBatteryReportingSupported(this)) {
            LOGGER.debug("Battery reporting is not supported, return");
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.battery_report_title)
                .setMessage(R.string.battery_repot_dialog_content)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsLogger.logContentSelected(simpleClassName, "onPositiveClick, generateBugReport");
                        Intent i = new Intent(ReportIssueActivity.this, SettingsActivity.class);
                        String device_more_frag = "DeviceMoreFragment";
                        i.putExtra("FRAGMENT_EXTRA", device_more_frag);
                        startActivity(i);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Used for reporting blocked/not blocked apps
     *
     * @param reason
     */
    public void showAdBlockingDialog(final String reason, final List<AppViewModel> appsList) {
        // With no apps to choose from, the report is sent at once without an attachment and no
        // dialog is shown.
        if (appsList == null || appsList.isEmpty()) {
            ReportingHelper.getInstance().reportIssueInstabug(reason, ReportIssueActivity.this, null);
        } else {
            // A full-screen light theme is used, so the app list gets the whole screen.
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,
                    android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);

            LayoutInflater inflater = LayoutInflater.from(this);

            View selectAppsAdView = inflater.inflate(R.layout.dialog_select_apps_with_ads, null);

            RecyclerView myRecyclerView = (RecyclerView) selectAppsAdView.findViewById(R.id.apps_list);
            myRecyclerView.setHasFixedSize(false);

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            myRecyclerView.setLayoutManager(layoutManager);
            myRecyclerView.addItemDecoration(new DividerItemDecoration(this));

            // The adapter collects the user's picks in selectedApps, which the Continue button
            // reads.
            final AppDialogSelectListAdapter selectListAdapter = new AppDialogSelectListAdapter(appsList, this);
            myRecyclerView.setAdapter(selectListAdapter);


            alertDialog.setView(selectAppsAdView);


            alertDialog.setTitle(getString(R.string.select_apps));
            alertDialog.setPositiveButton(getResources().getString(R.string.tutorial_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsLogger.logContentSelected(simpleClassName, "pos_btn_click_dialog: selectNotBlockedAppsDialog");
                    // An attachment listing the apps is built only when at least one app is
                    // selected; otherwise the report goes without one.
                    if (!selectListAdapter.selectedApps.isEmpty()) {
                        ReportingHelper.getInstance().reportIssueInstabug(reason, ReportIssueActivity.this, FeedbackHelper.addAppListAttachment(ReportIssueActivity.this, selectListAdapter.selectedApps));
                    } else {
                        LOGGER.debug("Could not generate list of the apps");
                        ReportingHelper.getInstance().reportIssueInstabug(reason, ReportIssueActivity.this, null);
                    }
                }
            });
            alertDialog.setNegativeButton(getString(com.pelvitec.util.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Showing Alert Message
            alertDialog.create().show();
        }
    }

    /**
     * Shows the issue types from pref_report_feedback and sends each tap to the matching report
     * flow by preference key. It relies on being hosted by ReportIssueActivity, since it casts
     * getActivity() to that type.
     */
    public static class FeedbackFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_report_feedback, rootKey);
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            super.onPreferenceTreeClick(preference);

            final String key = preference.getKey();
            AnalyticsLogger.logContentSelected(ReportIssueActivity.class.getSimpleName(), "onSettingsItemSelected, " + key);

            switch (key) {
                case "specific_app_breaks":
                case "specific_ads_not_blocked":
                    ReportIssueActivity activity = (ReportIssueActivity) getActivity();
                    // A load still in progress is cancelled and replaced, so only the newest task
                    // shows the selection dialog. execute() runs it on the default serial
                    // executor.
                    if (activity.loadAppsTask != null) {
                        activity.loadAppsTask.cancel(true);
                    }
                    activity.loadAppsTask = new LoadAppsTask(key, getActivity());
                    activity.loadAppsTask.execute();

                    break;

                case "connection_issue":
                    // If the query throws, this stays false, and the flow goes straight to the
                    // network dump.
                    boolean dnsProxyEnabled = false;
                    try {
                        dnsProxyEnabled = ServiceAPIManager.getInstance().isDnsProxyEnabled();
                    } catch (Exception e) {
                        LOGGER.error("Cannot get isDnsProxyEnabled", e);
                    }

                    // For the new SDK versions, if DNS filter is enabled, ask user to disable it
                    // to check if the issue still persists
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && dnsProxyEnabled) {
                        showDnsFilteringDialog(getActivity(), key);
                    } else {
                        ((ReportIssueActivity) getActivity()).getNetworkInfo(key);
                    }
                    break;
                default:
                    // Any other key is reported directly with no attachment.
                    ReportingHelper.getInstance().reportIssueInstabug(key, getActivity(), null);
                    break;
            }
            // Returning true marks every click as handled here.
            return true;
        }

        /**
         * Both answers lead to getNetworkInfo with the same reason. Yes first tries to turn the
         * DNS proxy off, and a failure there is only logged before the dump goes ahead.
         */
        private void showDnsFilteringDialog(final Activity activity, final String reason) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.dns_filtering_dialog_title)
                    .setMessage(R.string.dns_filtering_dialog_content)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnalyticsLogger.logContentSelected(ReportIssueActivity.class.getSimpleName(), "onPositiveClick, disableDNS");
                            try {
                                ServiceAPIManager.getInstance().enableDnsProxy(false);
                            } catch (Exception e) {
                                LOGGER.error("Cannot disable DNS proxy", e);
                            }
                            ((ReportIssueActivity) activity).getNetworkInfo(reason);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((ReportIssueActivity) activity).getNetworkInfo(reason);
                        }
                    })
                    .show();
        }
    }

    /**
     * Builds, in the background, the list of apps offered in the app-selection dialog, showing a
     * cancellable progress dialog meanwhile. The tag is passed through as the report reason.
     */
    private static class LoadAppsTask extends AsyncTask<Void, Void, List<AppViewModel>> {
        private ProgressDialog progressDialog = null;

        private String tag = "";
        private Activity activity;

        LoadAppsTask(String tag, Activity activity) {
            setActivity(activity);
            this.tag = tag;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        void showProgressDialog() {
            if (activity != null && progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.scan_for_apps));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        activity.getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // After a cancel, onPostExecute is skipped, so the selection
                                    // dialog never appears for this task.
                                    LoadAppsTask.this.cancel(true);
                                } catch (Exception e) {
                                    LOGGER.error("Could not cancel ReportNetworkState", e);
                                }
                            }
                        });
            }
            progressDialog.show();
        }

        void dismissProgressDialog() {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LOGGER.debug("LoadUserApps onPreExecute.");
            showProgressDialog();
        }

        @Override
        protected List<AppViewModel> doInBackground(Void... params) {
            // The list is never null: a failure while fetching all apps leaves it empty or
            // partial, and onPostExecute still runs with it.
            List<AppViewModel> userAppList = new ArrayList<AppViewModel>();

            PackageManager packageManager = activity.getPackageManager();

            try {
                List<SSLAppInfo> allSslApps = ServiceAPIManager.getInstance().getAllSslApps();
                for (SSLAppInfo sslAppInfo : allSslApps) {
                    // Apps that count as hidden system apps are left out of the choices.
                    if (!Utils.isHiddenSystemApp(sslAppInfo.appName, packageManager)) {
                        try {
                            AppViewModel sad = new AppViewModel(sslAppInfo.appName, sslAppInfo.appLabel, false);
                            userAppList.add(sad);
                        } catch (Exception e) {
                            LOGGER.error("Failed to retrieve app information", e);
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.error("showSelectNotBlockedAppsDialog failed" + e.toString());
            }

            return userAppList;
        }

        @Override
        protected void onPostExecute(List<AppViewModel> userAppList) {
            LOGGER.debug("LoadAppsTask onPostExecute.");
            super.onPostExecute(userAppList);
            dismissProgressDialog();
            ((ReportIssueActivity) activity).showAdBlockingDialog(tag, userAppList);
        }
    }
}
