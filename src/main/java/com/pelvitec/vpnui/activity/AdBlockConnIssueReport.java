/*
 * Gathers a connection-problem report and opens the bug reporter with a network-state dump
 * attached. report() starts a ReportTask unless one is already running. The task shows a blocking
 * progress dialog, builds the dump file and attaches it in the background, then uploads debug logs
 * and opens a new bug report. Cancelling the dialog cancels the task and drops the attachment.
 */
package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationMode;
import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.util.FeedbackHelper;
import com.pelvitec.vpnui.util.Utils;

import java.io.File;

public class AdBlockConnIssueReport {
    private static final Logger LOG = Logger.getLogger(AdBlockConnIssueReport.class);

    private Activity activity;
    private ProgressDialog progressDialog;
    public static final String PERMISSION_EXPLAIN_DIALOG_TAG = "conn_permission_Explain";
    /**
     * Static, so only one report can run at a time across all instances and activities.
     */
    private static ReportTask runningTask;

    public AdBlockConnIssueReport(Activity activity) {
        this.activity = activity;
    }

    public void report(boolean forceRequest) {
        if (Logger.isDebug()) {
            LOG.debug("Report, forceRequest:" + forceRequest);
        }

        // A second request while a task is running and not cancelled only shows a toast. A
        // finished or cancelled task is replaced by a new one.
        if (runningTask != null
                && runningTask.getStatus() == AsyncTask.Status.RUNNING
                && !runningTask.isCancelled()) {
            Toast.makeText(Z7Shared.context, Z7Shared.context.getString(R.string.conn_issue_report_processing), Toast.LENGTH_LONG).show();
            LOG.debug("Report is processing, ignore it, " + runningTask.getStatus());
        } else {
            runningTask = new ReportTask(activity);
            runningTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Dismisses the progress dialog when the host goes away.
     */
    public void onDestory() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private class ReportTask extends AsyncTask<Void, Void, String> {
        private Context context;

        ReportTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            LOG.finetrace("onPreExecute...");
            // The dialog is created once per instance and reused. It cannot be dismissed by touch
            // or the back key, so the Cancel button is the only way out.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog
                        .setMessage(context.getString(com.pelvitec.util.R.string.conn_issue_report_msg));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.setButton(Dialog.BUTTON_NEGATIVE, activity.getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                runningTask.cancel(true);
                            }
                        }
                );
            }
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            if (Logger.isDebug()) {
                LOG.debug("Start to dump network state...");
            }

            String detailLog = activity.getString(R.string.conn_issue_report_mail_body);
            // Dumps the network state into a file and attaches it to the next bug report.
            File dumpsys = FeedbackHelper.addDumpsysAttachment(activity);
            Instabug.addFileAttachment(Uri.fromFile(dumpsys), dumpsys.getName());

            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            return detailLog;
        }

        @Override
        protected void onCancelled(String detailedLog) {
            LOG.finetrace("onCancelled...");
            // The attachment added in doInBackground is cleared, so it is not carried into a
            // later report.
            Instabug.clearFileAttachment();
        }

        /**
         * Uploads logs, then opens a new bug report. If opening it throws, the attachment is
         * cleared and an error toast is shown. The dialog is dismissed in both cases.
         */
        @Override
        protected void onPostExecute(String detailedLog) {
            LOG.finetrace("onPostExecute...");
            Utils.forceUploadDebugLogs();
            Utils.logInsatbugHTTPSFiltering();

            try {
                Instabug.invoke(InstabugInvocationMode.NEW_BUG);
            } catch (Exception e) {
                LOG.error("Failed to invoke instabug", e);
                Instabug.clearFileAttachment();
                Toast.makeText(Z7Shared.context, Z7Shared.context.getString(R.string.instabug_error), Toast.LENGTH_LONG).show();
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
}
