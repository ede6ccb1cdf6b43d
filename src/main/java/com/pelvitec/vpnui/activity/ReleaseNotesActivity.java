/*
 * Shows the stored release notes and update version, and lets the user install the update from a
 * floating button. The two texts are read from SharedPrefs, and the activity closes if no version
 * is stored. On a click, an APK that is already downloaded is launched at once through
 * APKUpdateHelper's update intent. Otherwise a blocking progress dialog is shown and a forced
 * download is started, with a listener that launches the same intent when the download finishes.
 * The field progressDialog is shared between the click handler and the listener callbacks.
 */
package com.pelvitec.vpnui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.util.prefs.SharedPrefs;
import com.pelvitec.vpnui.util.APKUpdateHelper;

public class ReleaseNotesActivity extends BaseActivity {
    private static final Logger LOGGER = Logger.getLogger(ReleaseNotesActivity.class);
    private Context context;
    @BindView(R.id.version)
    TextView version;
    @BindView(R.id.release_notes)
    TextView releaseNotes;
    /**
     * Created per click while downloading, and read by the download listener to dismiss it.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_release_notes_activitiy);
        ButterKnife.bind(this);
        // Kept so that the anonymous listeners can refer to the activity as a Context.
        this.context = this;

        String releaseNotesString = SharedPrefs.getStringPreference("release_notes", "");
        String updateVersion = SharedPrefs.getStringPreference("update_version", "");
        // Without a version there is nothing valid to show, so the activity returns here, before
        // any view is filled or the toolbar is set up.
        if (TextUtils.isEmpty(updateVersion)) {
            LOGGER.error("Invalid data version: " + updateVersion);
            finish();
            return;
        }

        // Missing notes are not fatal; the built-in release_content text is used instead.
        if (TextUtils.isEmpty(releaseNotesString)) {
            LOGGER.error("Invalid data releaseNotes: " + releaseNotesString + ", replacing with default");
            releaseNotesString = getString(R.string.release_content);

        }

        releaseNotes.setText(releaseNotesString);
        // The version is put into the release_notes_version format string, not shown raw.
        version.setText(getString(R.string.release_notes_version, updateVersion));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A downloaded APK is installed straight away with request code 5000; otherwise
                // the download path below runs.
                if (APKUpdateHelper.isAPKDownloaded(context)) {
                    Intent intent = APKUpdateHelper.getInstance().getUpdateIntent(ReleaseNotesActivity.this);
                    startActivityForResult(intent, 5000);
                } else {
                    //get the apk
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setIndeterminate(true);
                    // The dialog cannot be cancelled, so it stays up until one of the download
                    // callbacks dismisses it.
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.downloading));
                    progressDialog.show();
                    // A new listener is added on each click that takes this path; only the two
                    // download callbacks act, and the check callbacks are left empty.
                    APKUpdateHelper.getInstance().addListener(new APKUpdateHelper.ForceAPKUpdateListener() {
                        @Override
                        public void onAPKCheckSuccess(String newVersion, String url) {

                        }

                        @Override
                        public void onAPKCheckFail() {

                        }

                        @Override
                        public void onAPKDownloadSuccess() {
                            if (null != progressDialog)
                                progressDialog.dismiss();
                            // Once the download succeeds, the same update intent and request code
                            // 5000 are used as in the already-downloaded case.
                            Intent intent = APKUpdateHelper.getInstance().getUpdateIntent(context);
                            startActivityForResult(intent, 5000);
                        }

                        @Override
                        public void onAPKDownloadFail() {
                            if (null != progressDialog)
                                progressDialog.dismiss();
                            Toast.makeText(context, "Failed to download apk", Toast.LENGTH_LONG).show();
                        }
                    });

                    // The download uses the version and URL stored earlier by APKUpdateHelper; its
                    // completion arrives through the listener above.
                    APKUpdateHelper.getInstance().forceDownload(APKUpdateHelper.getStoredVersion(), APKUpdateHelper.getStoredURL());
                }
            }
        });

        ActionBar actionBar = getSupportActionBar();
        // This depends on setSupportActionBar having been called above; without it
        // getSupportActionBar could return null.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 5000 get no special handling here; they go only to the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
