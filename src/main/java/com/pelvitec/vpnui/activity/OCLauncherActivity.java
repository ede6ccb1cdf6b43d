/*
 * Startup screen that waits for an optional update check, then routes to HomeScreenActivity or
 * Onboarding and finishes. onCreate registers for APKUpdateHelper callbacks and forces a check
 * only while the first-update-check flag is set; otherwise it moves on at once. Along the way it
 * writes two preference switches and logs the language setting once. The update callbacks share
 * updateDialog, progressDialog, updateDownloaded and downloadRequested to decide between showing a
 * dialog, opening the installer and moving on. onDestroy clears the first-check flag and
 * unregisters, so a later launch starts up without waiting.
 */
package com.pelvitec.vpnui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.util.APKUpdateHelper;
import com.pelvitec.vpnui.util.LocaleHelper;
import com.pelvitec.vpnui.util.Z7Prefs;

/**
 * Launch screen activity that checks for updates and then opens onboarding or the home screen
 */
public class OCLauncherActivity
        extends BaseFullScreen
        implements APKUpdateHelper.APKUpdateListener, APKUpdateHelper.ForceAPKUpdateListener {

    private final static Logger logger = Logger.getLogger(OCLauncherActivity.class);
    /**
     * Exists only after the user taps Download, which is why every use checks it for null first.
     */
    ProgressDialog progressDialog;
    AlertDialog updateDialog;
    /**
     * Set by onAPKDownloaded. A later tap on Download then opens the installer instead of starting
     * a second download.
     */
    private boolean updateDownloaded = false;
    /**
     * Set when the user taps Download. onAPKDownloaded and onAPKDownloadFail act on the result
     * only when it is true.
     */
    private boolean downloadRequested = false;

    @Override
    public void onAPKAvailableForDownload(final String version, final String url) {
        logger.info("onAPKAvailableForDownload");
        // Kept in a field so onAPKCheckSuccess can tell that an update was offered, and so
        // onDestroy can dismiss the dialog.
        updateDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.update_availiable)
                .setMessage(getString(R.string.new_version_available, version))
                .setPositiveButton(getString(com.pelvitec.proxy.R.string.download_btn), new
                        DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If the download already finished before the tap, the installer
                                // opens directly. Otherwise the download starts and a blocking
                                // progress dialog waits for the download callbacks.
                                if (updateDownloaded) {
                                    launchInstaller();
                                } else {
                                    downloadRequested = true;
                                    APKUpdateHelper.getInstance().forceDownload(version, url);
                                    progressDialog = new ProgressDialog(OCLauncherActivity.this);
                                    progressDialog.setIndeterminate(true);
                                    progressDialog.setMessage(getString(R.string.downloading));
                                    progressDialog.setCancelable(false);
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            moveToNextActivity2();
                                        }
                                    });
                                    progressDialog.show();
                                }

                                dialog.dismiss();
                            }
                        }
                ).setNegativeButton(getString(R.string.later_btn), new
                        DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                moveToNextActivity2();

                                dialog.dismiss();
                            }
                        }
                ).create();

        // Neither back nor an outside touch closes the dialog, so the user must choose Download or
        // Later.
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }

    @Override
    public void onAPKDownloaded() {
        // Recorded before the checks below, so a Download tap that comes later still finds the
        // finished file.
        updateDownloaded = true;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // When nothing was requested, the file is only kept; the installer opens once the user
        // taps Download.
        if (downloadRequested) {
            launchInstaller();
        }
    }

    @Override
    public void onAPKCheckSuccess(String version, String downloadURL) {
        logger.info("onAPKCheckSuccess");
        // Nothing newer was announced (no update dialog), so startup goes on.
        if (updateDialog == null) {
            moveToNextActivity2();
        }
    }

    @Override
    public void onAPKCheckFail() {
        logger.error("onAPKCheckFail");
        // Any failed check ends in moving on, including one that arrives while the progress dialog
        // is up.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        moveToNextActivity2();
    }

    @Override
    public void onAPKDownloadSuccess() {
        // Only hides the progress dialog; opening the installer is left to onAPKDownloaded.
        logger.info("onAPKDownloadSuccess");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    @Override
    public void onAPKDownloadFail() {
        logger.error("onAPKDownloadFail");
        // Hides the progress dialog and, if the user asked for the download, moves on to the next screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // A failed download that the user never asked for leaves the update dialog up, so the
        // choice is still theirs.
        if (downloadRequested) {
            moveToNextActivity2();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.debug("Update check: " + UIPreferenceProvider.getInstance().getFirstUpdateCheck());
        // Registering before forcing the check lets the check's results reach this activity. When
        // the flag is false, no callbacks are expected and the code at the end of onCreate moves
        // on.
        if (UIPreferenceProvider.getInstance().getFirstUpdateCheck()) {
            APKUpdateHelper.getInstance().addListener(this);
            APKUpdateHelper.getInstance().forceUpdateCheck();
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        logger.debug("Turn off Privacy Notification");
        editor.putBoolean(getResources().getString(com.pelvitec.proxy.R.string.key_privacy_notification_setting), false);

        logger.debug("Turn on Tracker Blocking");
        editor.putBoolean(getResources().getString(R.string.oc_privacy_setting), true);

        // commit writes synchronously, so both switches are stored before the next screen can read
        // them.
        editor.commit();

        logger.debug("Language check: " + !UIPreferenceProvider.getInstance().getLanguageCheck());


        // The flag is set before logging, so the locale pair is sent only on the first launch that
        // sees it unset.
        if (!UIPreferenceProvider.getInstance().getLanguageCheck()) {
            UIPreferenceProvider.getInstance().setLanguageCheck(true);
            AnalyticsLogger.logLanguageSettings(
                    LocaleHelper.getInstance().getLocale().toString(),
                    LocaleHelper.getInstance().getDefaultLocaleString()
            );
        }

        // if we don't expect an update, start up ASAP
        if (!UIPreferenceProvider.getInstance().getFirstUpdateCheck()) {
            moveToNextActivity2();
        }
    }

    /**
     * Chooses the home screen once onboarding has been marked shown, otherwise Onboarding.
     * finish() removes this launcher from the back stack.
     */
    private void moveToNextActivity2() {
        logger.debug("moveToNextActivity()");
        Intent intent = new Intent();

        if(Z7Prefs.getOnboardingShown(this)){
            intent.setClass(this, HomeScreenActivity.class);
        } else {
            intent.setClass(this, Onboarding.class);
        }

        startActivity(intent);

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // in case we destroy this activity before update check completes
        UIPreferenceProvider.getInstance().setFirstUpdateCheck(false);

        // Stops update callbacks from reaching this activity after it is gone. Dismissing the
        // dialog keeps it from outliving the window.
        APKUpdateHelper.getInstance().removeListener(this);
        if (updateDialog != null) {
            updateDialog.dismiss();
        }

    }

    private void launchInstaller() {
        // Request code 5000 is what onActivityResult matches to offer a retry.
        startActivityForResult(APKUpdateHelper.getInstance().getUpdateIntent(this), 5000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.error("User canceled installation: " + requestCode);

        // Any return from the installer request shows a retry dialog. It is stored in
        // updateDialog, so onDestroy dismisses it and onAPKCheckSuccess still sees an update as
        // offered.
        if (requestCode == 5000) {
            updateDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.failed_install_title)
                    .setMessage(R.string.failed_install_content)
                    .setPositiveButton(R.string.try_again_btn, new
                            DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    launchInstaller();
                                    dialog.dismiss();
                                }
                            }
                    ).setNegativeButton(R.string.later_btn, new
                            DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    moveToNextActivity2();
                                    dialog.dismiss();
                                }
                            }
                    ).create();
            updateDialog.setCancelable(false);
            updateDialog.show();
        }
    }


}
