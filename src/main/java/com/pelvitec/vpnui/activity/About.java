/*
 * Shows the about screen: package name, version name read from the package manager, release notes
 * from an HTML string resource, and links and menu items that open web pages, feedback, FAQ and
 * legal screens. The check-update button has two modes, tracked by apkReady. Before an upgrade APK
 * is known, it broadcasts a force-update request, shows a progress dialog and starts a one-minute
 * timeout. Once an APK is ready, it starts the update intent instead. ApkUpdateReceiver is
 * registered in onResume and unregistered in onPause; it handles the three status broadcasts by
 * closing the dialog, cancelling the timeout and showing a status message.
 */
package com.pelvitec.vpnui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.update.downloader.DownloaderService;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.util.APKUpdateHelper;
import com.pelvitec.vpnui.views.fragments.FAQFragment;

public class About extends BaseActivity { 
	private TextView txtReleaseNotes;
	private TextView txtBuildNum;
	private TextView txtPackage;
	private TextView termsLink;
    private TextView githubReleaseLink;
	private TextView privacyLink;
	private Logger logger;

	private Button btnCheckUpdate;
	private Button btnFeedback;
    private ProgressDialog mCheckingUpdateDlg;
	/**
	 * Set true either in onCreate, when DownloaderService already reports an upgrade version, or
	 * when NEW_APK_READY arrives. Nothing in this class sets it back to false, so the button stays
	 * in install mode.
	 */
	private boolean apkReady = false;
	/**
	 * Non-null only between registerUpdateReceiver and unregisterUpdateReceiver, so unregistering
	 * does nothing when no receiver is registered.
	 */
	private ApkUpdateReceiver updateReceiver = null;
	/**
	 * Created with the looper of the thread constructing the activity, so the timeout task runs on
	 * that thread, where it can touch the dialog.
	 */
	private Handler handler = new Handler();
	
    /**
     * Runs only if no status broadcast cancels it first; it closes the dialog and reports the
     * check as failed with the same message a DOWNLOAD_FAILED broadcast gives.
     */
    private Runnable mUpdateTimeoutTask = new Runnable() {

        @Override
        public void run() {
            dismissCheckingUpdateDialog();
            showUpdateStatusMessage("com.pelvitec.asimov.DOWNLOAD_FAILED");
        }

    };

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		logger = Logger.getLogger(About.class);
		logger.debug("onCreate");

		getToolbar(getString(R.string.about_adclear), true /* enable homeBtn*/);

		btnCheckUpdate = (Button) findViewById(R.id.btn_check_update);
		btnCheckUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog and timeout started in this branch are closed by ApkUpdateReceiver or
				// by mUpdateTimeoutTask, whichever happens first.
				if (!apkReady) {
					AnalyticsLogger.logContentSelected(mClassname, "click_to_check_upgrade_from_remote");
					Intent intent = new Intent("com.pelvitec.asimov.USER_FORCE_UPDATE");
					getApplicationContext().sendBroadcast(intent);
                    showCheckingUpdateDialog();
                    startUpdateTimeout();
					logger.debug("send user force update intent to get new version!");
				} else {
					AnalyticsLogger.logContentSelected(mClassname, "click_to_upgrade");
					startActivity(APKUpdateHelper.getInstance().getUpdateIntent(About.this));
				}

            }
		});
	

		btnFeedback = (Button) findViewById(R.id.feedback_button);
		btnFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});

		githubReleaseLink = (TextView)findViewById(R.id.linkGithubRelease);
		githubReleaseLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logger.debug("GitHub releases link clicked");
				AnalyticsLogger.logContentSelected(mClassname, "viewing_release_notes");

				showWebview(getString(R.string.release_notes_group_title), "https://downloads.example/releases");
			}

		});

		privacyLink = (TextView)findViewById(R.id.lblPrivacy);
		privacyLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnalyticsLogger.logContentSelected(mClassname, "viewing_privacy_policy");

				showWebview(getString(R.string.privacy), getString(R.string.url_privacy));
			}
		});

		termsLink = (TextView)findViewById(R.id.lblTerms);
		termsLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logger.debug("Terms of service clicked");
				AnalyticsLogger.logContentSelected(mClassname, "viewing_terms_of_service");

				showWebview(getString(R.string.terms), getString(R.string.url_terms));
			}
		});

		txtReleaseNotes = (TextView)findViewById(R.id.txtReleaseNotes);
		txtBuildNum = (TextView)findViewById(R.id.txtBuildNum);
		txtPackage = (TextView)findViewById(R.id.txtPackage);

		String pkg = getApplicationContext().getPackageName();
		txtPackage.setText(this.getString(R.string.package_label) + pkg);

		// If reading the package info fails, only the version text stays unset; the rest of the
		// screen still loads.
		try {
			logger.debug("Getting build information");
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionName = pinfo.versionName;
			txtBuildNum.setText(this.getString(R.string.version_label) + versionName);
		} catch (Exception e) {
			logger.error("Error getting build information :" + e);
		}

		writeReleaseNotes();
        // An upgrade APK fetched earlier switches the button straight into install mode without
        // waiting for a broadcast.
        if (DownloaderService.fetchUpgradeAPKVersion(this) != null) {
            apkReady = true;
            btnCheckUpdate.setText(R.string.btn_text_find_new_version);
        }
	}
	
	@Override
	protected void onPause() {
	    // Paired with registration in onResume, so broadcasts are handled only while the activity
	    // is in the foreground. A pending check is abandoned by closing its dialog and cancelling
	    // the timeout, so the task cannot fire on a paused screen.
	    unregisterUpdateReceiver();	
	    
	    if (isCheckingUpdateDialogShowing()) {
            dismissCheckingUpdateDialog();
            cancelUpdateTimeout();
	    }
	    
	    super.onPause();
	}
	
	@Override
	protected void onResume() {
	    // A new receiver is created on each resume, and onPause clears it, so at most one is
	    // registered at a time.
	    registerUpdateReceiver();
	    
	    super.onResume();
	}

	private void writeReleaseNotes(){

		logger.finetrace("writeReleaseNotes");
		txtReleaseNotes.setText(Html.fromHtml(getResources().getString(R.string.release_notes)));

	}
	
    private void registerUpdateReceiver() {
	    logger.debug("setupIntentReceiver");
	    IntentFilter statusIntentFilter = new IntentFilter();
	    statusIntentFilter.addAction("com.pelvitec.asimov.NEW_APK_READY");
	    statusIntentFilter.addAction("com.pelvitec.asimov.NO_APK_UPDATE");
	    statusIntentFilter.addAction("com.pelvitec.asimov.DOWNLOAD_FAILED");
	    updateReceiver = new ApkUpdateReceiver();
	    registerReceiver(updateReceiver, statusIntentFilter);
	}
	
	private void unregisterUpdateReceiver() {
	    logger.debug("unregisterIntentReceiver");
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
	}
	
    private void showCheckingUpdateDialog() {
        mCheckingUpdateDlg = new ProgressDialog(this);
        mCheckingUpdateDlg.setMessage(getString(R.string.checking_update));
        mCheckingUpdateDlg.show();
    }
    
    private boolean isCheckingUpdateDialogShowing() {
        // False both when no dialog was ever shown and after dismissCheckingUpdateDialog has
        // cleared the reference.
        return mCheckingUpdateDlg == null ? false : mCheckingUpdateDlg.isShowing();
    }
    
    private void dismissCheckingUpdateDialog() {
        if (mCheckingUpdateDlg != null) {
            mCheckingUpdateDlg.dismiss();
            mCheckingUpdateDlg = null;
        }
    }
    
    // Give up waiting for an update answer after one minute
    private void startUpdateTimeout() {
        // Posting the same Runnable again before it runs leaves two pending posts, and
        // removeCallbacks in cancelUpdateTimeout removes all of them.
        handler.postDelayed(mUpdateTimeoutTask, 60000L);
    }
    
    private void cancelUpdateTimeout() {
        handler.removeCallbacks(mUpdateTimeoutTask);
    }
    
    private void showUpdateStatusMessage(String action) {
        String message = null;
        // Only two actions map to a message; any other action, such as NEW_APK_READY, leaves
        // message null and nothing is shown.
        switch (action) {
        case "com.pelvitec.asimov.NO_APK_UPDATE":
            message = getResources().getString(R.string.has_new_version);
            break;
        case "com.pelvitec.asimov.DOWNLOAD_FAILED":
            message = getResources().getString(R.string.update_check_failed);
        }
        if (message != null) {
            showMessage(message, -1);
        }
    }

    public class ApkUpdateReceiver extends BroadcastReceiver {
         @Override
         public void onReceive(Context context, Intent intent) {
             logger.debug("received external message:" + intent.getAction());
             // Each status closes the dialog and cancels the timeout only while a check is in
             // progress. The status message below is shown for every received broadcast, including
             // ones not triggered from this screen.
             if (intent.getAction().equals("com.pelvitec.asimov.NEW_APK_READY")) {
                 logger.debug("get new apk ready mssage!");
                 btnCheckUpdate.setText(R.string.btn_text_find_new_version);
                 apkReady = true;
                 if (isCheckingUpdateDialogShowing()) {
                     dismissCheckingUpdateDialog();
                     cancelUpdateTimeout();
                 }
             } else if (intent.getAction().equals("com.pelvitec.asimov.NO_APK_UPDATE")) {
                 if (isCheckingUpdateDialogShowing()) {
                     dismissCheckingUpdateDialog();
                     cancelUpdateTimeout();
                 }
             } else if (intent.getAction().equals("com.pelvitec.asimov.DOWNLOAD_FAILED")) {
                 if (isCheckingUpdateDialogShowing()) {
                     dismissCheckingUpdateDialog();
                     cancelUpdateTimeout();
                 }
             }
             showUpdateStatusMessage(intent.getAction());
         }
    }
    
    /**
     * Reuses the texts already set in onCreate, so the dialog shows only what onCreate managed to
     * fill in.
     */
    private void createVersionInfoDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.version_info)
                .setMessage(txtBuildNum.getText() + "\n" + txtPackage.getText())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_about, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.help_and_feedback:
            AnalyticsLogger.logContentSelected(mClassname, "onOptionsItemSelected, R.id.help_and_feedback");
            Intent intent = new Intent(this, BlankSettingsActivity.class);
            intent.putExtra(BlankSettingsActivity.ARGS_FRAGMENT_CLASSNAME, FAQFragment.class.getName());
            startActivity(intent);
            break;
        case R.id.send_feedback:
            AnalyticsLogger.logContentSelected(mClassname, "onOptionsItemSelected, R.id.send_feedback");
            sendFeedback();
            break;
        case R.id.version_info:
            AnalyticsLogger.logContentSelected(mClassname, "onOptionsItemSelected, R.id.version_info");
            createVersionInfoDialog();
            break;
        case R.id.check_update:
            AnalyticsLogger.logContentSelected(mClassname, "onOptionsItemSelected, R.id.check_update");
            // callOnClick needs API level 15, and older devices fall back to performClick; both
            // run the button's listener, so this menu item behaves like tapping the button.
            if (Build.VERSION.SDK_INT >= 15) {
                btnCheckUpdate.callOnClick();
            } else {
                btnCheckUpdate.performClick();
            }
            break;
        case R.id.legal_information:
            AnalyticsLogger.logContentSelected(mClassname, "onOptionsItemSelected, R.id.legal_information");
            intent = new Intent(this, LegalInformation.class);
            startActivity(intent);
            break;
        case R.id.privacy_policy:
            AnalyticsLogger.logContentSelected(mClassname, "onOptionsItemSelected, R.id.privacy_policy");
            showWebview(getString(R.string.privacy), getString(R.string.url_privacy));
            break;
        case R.id.terms_of_service:
            AnalyticsLogger.logContentSelected(mClassname, "onOptionsItemSelected, R.id.terms_of_service");
            showWebview(getString(R.string.terms), getString(R.string.url_terms));
            break;
        }
        // Returning the superclass result lets it see every item as well, including ones this
        // switch does not handle.
        return super.onOptionsItemSelected(item);
    }
}
