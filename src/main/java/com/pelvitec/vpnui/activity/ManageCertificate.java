/*
 * Lets the user install or remove the app's CA certificate in the system credential store, and
 * arranges a screen lock before an install. onCreate reads ServiceAPIManager's certificate state
 * and picks remove mode or install mode, which sets the info cards and the single button's action.
 * An install goes through startInstallFlow, which uses an existing lock, sets a temporary PIN
 * through device admin, or asks the user first. Results return through onActivityResult (request 1
 * install, 2 device admin, 3 CA warning), and a broadcast receiver reacts to credential-storage
 * changes, shutdown and screen-off. The flags storageChanged, removeClicked, reinstallPending and
 * certChangeInProgress decide what onResume does, and screenLockChanged lets resetTempScreenLock
 * undo the temporary lock on success, shutdown, memory trim or destroy.
 */
package com.pelvitec.vpnui.activity;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.instabug.library.Instabug;
import com.instabug.library.user.UserEventParam;
import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.util.NotificationHelper;
import com.pelvitec.util.OCServiceConnectionListener;
import com.pelvitec.util.Utils;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.util.OCDeviceAdminUtil;
import com.pelvitec.vpnui.util.SettingsMenuCategory;
import com.pelvitec.vpnui.util.SettingsMenuItemDetailedAction;
import com.pelvitec.vpnui.util.Z7Prefs;
import com.pelvitec.vpnui.views.fragments.SettingsMenu;

/**
 * LOG, mContext, mClassname, getToolbar, showMessage and isCertInstalled are not declared in this
 * class, so they come from SettingsBaseActivity.
 */
public class ManageCertificate extends SettingsBaseActivity {

    /**
     * Simple class name of the Application object, computed once in onCreate and passed as the
     * screen label to every AnalyticsLogger call here.
     */
    private String contextClassName;

    // set once the credential storage has changed (always true on pre-Jellybean devices)
    private boolean storageChanged = false;
    // flag to track whether view modify button is pressed
    private boolean removeClicked = false;
    private boolean installClicked = false;
    /**
     * Built at the end of onCreate on the looper of the shared block handler thread, and used only
     * to post message 2 after a successful CA-warning result.
     */
    private Handler handler = null;
    // device admin helper
    private OCDeviceAdminUtil deviceAdminUtil = null;

    // flag to track whether a temporary screen lock was set and must be reset
    private boolean screenLockChanged = false;
    // flag to track whether lock screen is disabled or not
    private boolean keyguardDisabled = false;
    // flag to track whether certificate is installed successfully
    private boolean certInstallSuccess = false;
    // flag to track certificate change in progress
    private boolean certChangeInProgress = false;

    public static boolean isFirefoxCertInstalled = false;
    // set once a FAQ item page has been shown
    public static boolean faqShown = false;

    /**
     * Obtained once in onCreate; isScreenLockSet uses it on Marshmallow and Jellybean and above,
     * and keyguardLock is created from it.
     */
    private KeyguardManager keyguardManager;
    /**
     * disableKeyguard in setTempScreenLock and reenableKeyguard in resetTempScreenLock work on
     * this one lock object, so the two calls stay paired.
     */
    private KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Non-null only after showRestartProgress; the engine-restart callback finishes the screen
     * only when this is set.
     */
    private ProgressDialog progressDialog = null;

    /**
     * One button serves both modes; setUpRemoveButton or setUpInstallButton sets its label and
     * click listener from the certificate state read in onCreate.
     */
    private Button modifyCertButton;

    /**
     * When true and removeClicked is false, onResume runs handleCertReinstall instead of doing
     * nothing.
     */
    private boolean reinstallPending = false;
    /**
     * Set when the install dialog returns RESULT_CANCELED; the storage-change receiver then treats
     * a certificate that appears later as a successful install.
     */
    private boolean certInstallCancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen-off and shutdown are always watched, and storage changes only from Jellybean on,
        // so the receiver handles exactly these actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        deviceAdminUtil = new OCDeviceAdminUtil(this);
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The string passed is only the tag for the new keyguard lock.
        keyguardLock = keyguardManager.newKeyguardLock(Context.KEYGUARD_SERVICE);
        if(Utils.isJellyBeanAndAbove()) {
            // for above Jellybean, we should check storage changes.
            filter.addAction("android.security.STORAGE_CHANGED");
        } else {
            // don't need to check storage change for pre-Jellybean devices.
            storageChanged = true;
        }
        // Registered before the layout is set, so broadcasts are handled for the whole life of the
        // activity, until onDestroy unregisters the receiver.
        filter.addAction(Intent.ACTION_SHUTDOWN);
        registerReceiver(systemEventReceiver, filter);

        setContentView(R.layout.activity_install_certificate);

        getToolbar(getInstallCertToolbarTitle(), true);

        contextClassName = getApplicationContext().getClass().getSimpleName();

        modifyCertButton = (Button) findViewById(R.id.modifyCertButton);
        // Tints the button with the accent colour through ViewCompat, which also works on API
        // levels without a native background tint.
        ViewCompat.setBackgroundTintList(modifyCertButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent)));

        try {
            SettingsMenu.Builder builder = new SettingsMenu.Builder();
            // Remove mode needs a certificate that is both installed and valid; an installed but
            // invalid certificate falls to install mode, so the user is offered a new install.
            if (ServiceAPIManager.getInstance().isCACertInstalled() && !ServiceAPIManager.getInstance().isCACertInvalid()) {
                builder.addCategory(getRemoveScreenLockCards());
                setUpRemoveButton();
            } else {
                builder.addCategory(getSystemWarningCard());
                builder.addCategory(getScreenlockCard());
                setUpInstallButton();
            }

            SettingsMenu settingsMenu = builder.build();
            // The menu fragment replaces whatever is in the container, so a recreated activity
            // does not stack a second menu.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, settingsMenu, settingsMenu.getTag()).commit();
        } catch (Exception e) {
            LOG.error(e.toString());
        }

        // Created after the UI so the handler is ready before any activity result can arrive.
        handler = new Handler(Utils.getSharedBlockHandlerThread().getLooper());
    }

    private final BroadcastReceiver systemEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // A storage change sets storageChanged, which handleCertRemoval and
                // handleCertReinstall require, and reloads the accepted issuers so isCertInstalled
                // sees the new store contents.
                case "android.security.STORAGE_CHANGED":
                    LOG.debug("received ACTION_STORAGE_CHANGED");
                    storageChanged = true;
                    try {
                        LOG.finetrace("Reload accepted issuers");
                        ServiceAPIManager.getInstance().reloadAcceptedIssuers();
                    } catch (Exception e) {
                        LOG.error("Failed to reload accepted issuers", e);
                    }
                    LOG.debug("isCertInstalled: " + isCertInstalled() + ", certInstallCancelled: " + certInstallCancelled);
                    // Covers an install dialog that reported cancel while the certificate was
                    // stored anyway: it is replayed as request 1 with RESULT_OK, and
                    // certInstallSuccess keeps that path from running twice.
                    if (isCertInstalled() && certInstallCancelled) {
                        // request 1: certificate installation
                        ManageCertificate.this.onActivityResult(1, RESULT_OK, null);
                    }
                    break;
                case Intent.ACTION_SHUTDOWN:
                    LOG.debug("received ACTION_SHUTDOWN");
                    // A shutdown resets any temporary screen lock, so the device is not left with
                    // the temporary PIN after power-off.
                    resetTempScreenLock();
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    LOG.debug("received ACTION_SCREEN_OFF");
                    // Only while this screen has the keyguard disabled, and only if app alerts are
                    // enabled in preferences, screen-off posts the lock-screen notification that
                    // resetTempScreenLock later dismisses.
                    if (keyguardDisabled && UIPreferenceProvider.getInstance().getShowAppAlertNotificationEnable()) {
                        NotificationHelper.getInstance().showLockScreenNotification(context);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void setUpRemoveButton() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logContentSelected(contextClassName, "remove_cert_btn_click");

                // Removal itself happens in the system security settings; removeClicked makes
                // onResume check the store when the user comes back.
                Intent removeCAIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                removeClicked = true;
                startActivity(removeCAIntent);
            }
        };

        if (modifyCertButton != null) {
            modifyCertButton.setOnClickListener(listener);
            modifyCertButton.setText(getString(R.string.remove_trusted_certificate));
        }
    }

    /**
     * Returns true when the device already has a secure lock; startInstallFlow uses this to skip
     * setting a temporary lock.
     */
    private boolean isScreenLockSet() {
        boolean isSet = false;

        // isDeviceSecure is used for M or above devices, isKeyguardSecure for Jellybean and above;
        // older devices are checked through OCDeviceAdminUtil.getCurrentScreenLockType().
        if(Utils.isMarshmallowAndAbove()) {
            isSet = keyguardManager.isDeviceSecure();
        } else if (Utils.isJellyBeanAndAbove()) {
            isSet = keyguardManager.isKeyguardSecure();
        } else {
            int type = deviceAdminUtil.getCurrentScreenLockType();
            // Any lock type other than 0 or 255 counts as set, so a type of 0 leaves isSet false.
            if(type != 0 && type != 255 ) {
                isSet = true;
            }
        }

        return isSet;
    }

    @Override
    protected void onResume() {
        super.onResume();

        LOG.debug("onResume");

        try {
            // Reloaded on every resume so that certificate checks below reflect any change the
            // user made in Settings while this screen was paused.
            ServiceAPIManager.getInstance().reloadAcceptedIssuers();
        } catch (Exception e) {
            LOG.error(e);
        }

        // removeClicked wins over reinstallPending and is never cleared here, so every resume
        // after pressing remove rechecks until the removal is seen.
        if (removeClicked) {
            handleCertRemoval();
        } else if(reinstallPending){
            handleCertReinstall();
        } else {
            LOG.debug("No action to take");
        }
    }

    /**
     * Only logs the install event and finishes; the screen below this one in the back stack
     * becomes visible again.
     */
    private void launchNextActivity() {
        LOG.finetrace("launchNextActivity");
        AnalyticsLogger.logItemViewed(contextClassName, "cert_installed");
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.debug("onActivityResult: request: " + requestCode + ", result: " + resultCode + ", data: " + data);
        // Request codes: 0 is only logged, 1 is the certificate install, 2 is the device-admin
        // request, 3 is the CA warning, and anything else is logged as unhandled.
        switch (requestCode) {
            case 0:
                LOG.debug("result is " + resultCode + " data is " + data);
                break;
            case 1: // certificate installation
                // certInstallSuccess makes this branch run once: the receiver can also call in
                // with RESULT_OK, and a second call skips the lock reset, preference write and
                // analytics.
                if(resultCode == RESULT_OK && !certInstallSuccess) {
                    // log install certificate success
                    AnalyticsLogger.logContentSelected(contextClassName, "dialog_ok_clicked");
                    // The temporary lock is undone as soon as the install succeeds.
                    resetTempScreenLock();
                    Z7Prefs.setCertInstalled(getApplicationContext(), true);
                    AnalyticsLogger.logCertificateEvent(true);
                    Instabug.logUserEvent("CERTIFICATE_EVENT", new UserEventParam()
                            .setKey("CERT_INSTALLED").setValue("true"));

                    try {
                        ServiceAPIManager.getInstance().reloadAcceptedIssuers();
                    } catch (Exception e) {
                        LOG.error("Error in reloadAcceptedIssuers()", e);
                    }

                    certInstallSuccess = true;
                    LOG.debug("install certificate successful.");
                } else if (resultCode == RESULT_CANCELED) {
                    AnalyticsLogger.logContentSelected(contextClassName, "dialog_cancel_clicked");
                    // track cancel as certInstallCancelled event
                    certInstallCancelled = true;
                }
                // Whatever the result, the root-CA status is taken from the store's actual state,
                // so a cancelled dialog that still installed a valid certificate sets it to true.
                try {
                    if(ServiceAPIManager.getInstance().isCACertInstalled() && !ServiceAPIManager.getInstance().isCACertInvalid()) {
                        ServiceAPIManager.getInstance().setOCRootCAStatus(true);
                    } else {
                        ServiceAPIManager.getInstance().setOCRootCAStatus(false);
                    }
                } catch (Exception e) {
                    LOG.error("Error in setOCRootCAStatus()", e);
                }
                if(certInstallSuccess) {
                    // From Nougat on, a success restarts the engine and finishes once it
                    // reconnects; on older versions the screen finishes at once.
                    if(Utils.isNougatAndAbove()) {
                        restartEngine();
                    } else {
                        launchNextActivity();
                    }
                }
                break;
            case 2: // enable device admin
                // Cancelling the device-admin request ends this screen with a toast; any other
                // result calls enableDeviceAdmin again, which now finds the admin active and sets
                // the lock.
                if (resultCode == RESULT_CANCELED) {
                    LOG.info("=== Enable Device Admin Cancelled");
                    Toast.makeText(mContext, getString(R.string.screenlock_bypass_cancelled_toast),
                            Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    enableDeviceAdmin();
                }
                break;
            case 3: // CA warning
                // Only RESULT_OK is handled: an invalid CA shows the reinstall notification, a
                // valid one posts message 2 to the background handler, and errors are logged only
                // when error logging is on.
                if (resultCode == RESULT_OK) {
                    try {
                        if(ServiceAPIManager.getInstance().isCACertInvalid()) {
                            showOCCAInvalidNotification();
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {
                        if (Logger.isError()) {
                            LOG.error("Found exception when checking CA", e);
                        }
                    }
                }
                break;
            default:
                LOG.debug("Unhandled result code: " + resultCode);
                break;
        }
    }

    /**
     * Device admin is active when the temporary lock is set and the final confirmation dialog is
     * shown. Otherwise the system admin request is opened with request code 2, whose result comes
     * back to onActivityResult and calls this method again.
     */
    private void enableDeviceAdmin(){
        // check if we are admin yet
        if (deviceAdminUtil.isActiveAdmin()) {
            // we are admin, OK, set lock
            if (setTempScreenLock()) {
                LOG.info("set screen lock successful");
                showAdminActivatedDialog();
            } else {
                LOG.error("set screen lock failed with device admin");
                showMessage(getString(R.string.dialog_msg_admin_failed), Toast.LENGTH_SHORT);
            }
        } else {
            // we're not admin yet, request it
            LOG.info("====Requesting device admin");
            if (!deviceAdminUtil.openDeviceAdmin(this, 2)) {
                LOG.error("Device admin settings not found");
                // if we are not admin, we have to cancel
                showMessage(getString(R.string.dialog_msg_admin_failed), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Checks run in a fixed order: an existing lock goes straight to the install; an active admin
     * sets a temporary lock first; otherwise Nougat and above ask the user to set a lock, and
     * older versions offer device admin. For example, API 23 with no lock and no admin shows the
     * skip-screen-lock dialog.
     */
    private void startInstallFlow(){
        // if we already have some kind of screen lock, continue to installing the CA
        if (isScreenLockSet()) {
            LOG.info("====There's already some kind of screen-lock, OK to install CA");
            launchInstallCaIntent();
            return;
        }

        // if we're already admin, set a temporary screen lock
        if (deviceAdminUtil.isActiveAdmin()) {
            // we are admin, OK, set lock
            if (setTempScreenLock()) {
                LOG.info("OC is already activated device_admin");
                launchInstallCaIntent();
            } else {
                LOG.info("=====RESETING screenlock failed with device_admin");
                showMessage(getString(R.string.dialog_msg_admin_failed), Toast.LENGTH_SHORT);
            }
        } else { // OC has not been installed device admin yet, so we need to get permissions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // if it's Nougat 7.0 and above, we won't get device admin permissions, just need to set the lock screen
                showSetupScreenLockDialog();
            } else {
                LOG.info("Get device admin permissions");

                AnalyticsLogger.logContentView(mClassname, mClassname, "ScreenLock_Not_Set_Dialog");
                showSkipScreenLockDialog();
            }
        }
    }

    /**
     * OK starts the install with the temporary lock already in place; cancel only closes the
     * dialog and leaves that lock set until it is reset.
     */
    private void showAdminActivatedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_admin_activated)
                .setMessage(R.string.dialog_msg_admin_activated)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LOG.info("==== Final Step to install cert.");
                        launchInstallCaIntent();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    // call after activation is done - temporarily change lock
    private boolean setTempScreenLock() {
        // set lock using DeviceAdmin
        if (deviceAdminUtil.setLockPin(getString(com.pelvitec.proxy.R.string.adclear_temp_code))) {
            // Both flags are set before the keyguard is disabled, so if disableKeyguard throws and
            // false is returned, resetTempScreenLock still clears the PIN that was set.
            keyguardDisabled = true;
            screenLockChanged = true;
            // disable keyguard
            try {
                keyguardLock.disableKeyguard();
            } catch (Exception e){
                LOG.error("disableKeyguard", e);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs only after a storage change and when no change is already being handled.
     * certChangeInProgress stays true once removal is recorded, so later resumes do nothing more.
     * It is cleared when the certificate is still present or on error, so a later resume tries
     * again. For example, returning from Settings without removing anything clears the flag and
     * does nothing else.
     */
    private void handleCertRemoval() {
        if (storageChanged && !certChangeInProgress) {
            try {
                certChangeInProgress = true;
                if (!isCertInstalled()) {
                    LOG.debug("Attempt to remove certificate");
                    AnalyticsLogger.logContentSelected(contextClassName, "cert_remove_ok");

                    Instabug.logUserEvent("CERTIFICATE_EVENT", new UserEventParam()
                            .setKey("CERT_INSTALLED").setValue("false"));
                    AnalyticsLogger.logCertificateEvent(false);
                    Z7Prefs.setCertInstalled(getApplicationContext(), false);

                    // The root-CA status is read back from ServiceAPIManager rather than assumed
                    // to be false after removal.
                    if(ServiceAPIManager.getInstance().isCACertInstalled() && !ServiceAPIManager.getInstance().isCACertInvalid()) {
                        ServiceAPIManager.getInstance().setOCRootCAStatus(true);
                    } else {
                        ServiceAPIManager.getInstance().setOCRootCAStatus(false);
                    }

                    LOG.debug("uninstall certificate successful.");
                    launchNextActivity();
                } else {
                    certChangeInProgress = false;
                }
            } catch (Exception e) {
                certChangeInProgress = false;
                LOG.error("Error in setOCRootCAStatus()", e);
            }
        }
    }

    /**
     * Same gating and flag handling as handleCertRemoval, but once the old certificate is gone it
     * starts the install flow instead of finishing the screen.
     */
    private void handleCertReinstall() {
        if (storageChanged && !certChangeInProgress) {
            try {
                certChangeInProgress = true;
                if (!isCertInstalled()) {
                    LOG.debug("Attempt to remove certificate");
                    AnalyticsLogger.logContentView(contextClassName, contextClassName, "Cert_Remove_OK");

                    Instabug.logUserEvent("CERTIFICATE_EVENT", new UserEventParam()
                            .setKey("CERT_INSTALLED").setValue("false"));
                    AnalyticsLogger.logCertificateEvent(false);
                    Z7Prefs.setCertInstalled(getApplicationContext(), false);

                    if(ServiceAPIManager.getInstance().isCACertInstalled() && !ServiceAPIManager.getInstance().isCACertInvalid()) {
                        ServiceAPIManager.getInstance().setOCRootCAStatus(true);
                    } else {
                        ServiceAPIManager.getInstance().setOCRootCAStatus(false);
                    }

                    startInstallFlow();
                    LOG.debug("reinstall certificate successful.");
                } else {
                    certChangeInProgress = false;
                }
            } catch (Exception e) {
                certChangeInProgress = false;
                LOG.error("Error in setOCRootCAStatus()", e);
            }
        }
    }

    /**
     * The reminder toast shows before the system dialog; a null intent from ServiceAPIManager is
     * only recorded in analytics, and a real one returns its result as request 1.
     */
    private void launchInstallCaIntent() {
        // request the cert be installed
        showMessage(getString(R.string.install_certificate_reminder), Toast.LENGTH_SHORT);
        try {
            AnalyticsLogger.logContentSelected(contextClassName, "install_cert_to_system");
            Intent installCAIntent = ServiceAPIManager.getInstance().getInstallCAIntent();
            LOG.info("install CA return " + installCAIntent);
            if (installCAIntent == null) {
                AnalyticsLogger.logItemViewed(contextClassName, "ca_intent_null");
            } else {
                startActivityForResult(installCAIntent, 1);
            }
        } catch (Exception e) {
            LOG.error("Error in Install CA", e);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // These flags let the screen show over the keyguard, turn the screen on and keep it on.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LOG.debug("onPause");
    }

    /**
     * Posts a notification under the fixed id 124, so a repeat replaces the earlier one instead of
     * adding another. Tapping it opens this screen with its parent stack built by
     * TaskStackBuilder.
     */
    public void showOCCAInvalidNotification() {
        AnalyticsLogger.logItemViewed(contextClassName, "show_invalid_ca_notification");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setContentTitle(getResources().getString(R.string.ca_reinstall_notify_title));
        builder.setContentText(getResources().getString(R.string.ca_reinstall_notify_msg));
        builder.setTicker(getResources().getString(R.string.ca_reinstall_notify_title));
        Intent intent = new Intent(getApplicationContext(), ManageCertificate.class);

        // create an intent to relaunch our app by tapping notification
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

        stackBuilder.addParentStack(ManageCertificate.class);

        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(intent);

        // Gets a PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        builder.setSmallIcon(com.pelvitec.proxy.R.drawable.logo);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setOngoing(true);
        builder.setAutoCancel(true);
        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(124, notification);
    }

    // Restarts the engine after installing the certificate on Nougat and above, then closes this screen.
    private void restartEngine() {
        // The progress dialog is shown first because the onConnected check below finishes only
        // while it is set. A failed restart call is only logged.
        showRestartProgress();
        try {
            ServiceAPIManager.getInstance().restartEngineService(new OCServiceConnectionListener() {
                @Override
                public void onConnected() {
                    // onConnected may be delivered off the main thread, so dismissing the dialog
                    // and finishing are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(progressDialog != null) {
                                finishAfterRestart();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    private void showRestartProgress() {
        // Any earlier dialog is dismissed before the field is replaced, so only one restart dialog
        // is ever tracked.
        if(progressDialog != null) {
            // if process bar is not null, dismiss it.
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.engine_restart_progress_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        // The dialog is not shown while the activity is finishing, since it could not attach to a
        // closing window.
        if(!isFinishing()) {
            progressDialog.show();
        }
    }

    private void finishAfterRestart() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        launchNextActivity();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed, the receiver registered in onCreate is unregistered, and any
        // temporary lock is reset before the activity goes away.
        super.onDestroy();
        LOG.finetrace("onDestroy");

        if(progressDialog != null) {
            progressDialog.dismiss();
        }

        unregisterReceiver(systemEventReceiver);

        resetTempScreenLock();
    }

    /**
     * Acts only if setTempScreenLock ran. On success it re-enables the keyguard and removes the
     * lock-screen notification; on failure or exception it asks the user to change the lock by
     * hand. screenLockChanged is never cleared, so each later call resets the lock again.
     */
    private void resetTempScreenLock() {
        LOG.debug("need reset lock: " + screenLockChanged);
        if (screenLockChanged) {
            try {
                if (deviceAdminUtil.resetLockScreen()) {
                    LOG.debug("reset lock");
                    keyguardLock.reenableKeyguard();
                    keyguardDisabled = false;
                    NotificationHelper.getInstance().dismissNotification(this, "com.pelvitec.adclear.lock_screen", 9203490);
                } else {
                    LOG.error("fail reset lock");
                    showResetFailedDialog();
                }
            } catch (Exception e) {
                LOG.error("cleanupTempSceenLock", e);
                showResetFailedDialog();
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_COMPLETE is the last trim level before the process may be killed, so the
        // temporary lock is reset while that is still possible.
        if (level == TRIM_MEMORY_COMPLETE) {
            resetTempScreenLock();
        }
    }

    /**
     * The install listener records the click and enters startInstallFlow; the button label shows
     * the install action.
     */
    private void setUpInstallButton() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logContentSelected(contextClassName, "cert_install_btn_clicked");
                installClicked = true;
                startInstallFlow();
            }
        };

        if (modifyCertButton != null) {
            modifyCertButton.setOnClickListener(listener);
            modifyCertButton.setText(getString(R.string.install_trusted_certificate));
        }
    }

    /**
     * The card's button opens InformationActivity with a device-admin item whose button text
     * depends on whether the app is already an active admin; any failure is only logged.
     */
    public SettingsMenuCategory getScreenlockCard() {
        return new SettingsMenuCategory.Builder()
                .addItem(new SettingsMenuItemDetailedAction.Builder()
                        .title(R.string.screenlock_card)
                        .icon(R.drawable.ic_phonelink_lock_black_24dp)
                        .content(R.string.screenlock_card_description)
                        .buttonText(R.string.enable_device_admin_title)
                        .buttonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(v.getContext(), InformationActivity.class);

                                    String buttonText;
                                    if(deviceAdminUtil.isActiveAdmin()) {
                                        buttonText = getString(R.string.disable_device_admin_title);
                                    } else {
                                        buttonText = getString(com.pelvitec.proxy.R.string.enable_device_admin_text);
                                    }
                                    intent.putExtra("INFORMATION_ITEM_EXTRA",
                                            new InformationActivity.InformationItem(getString(R.string.pref_device_admin_title),
                                                    getString(R.string.device_admin_required_title),
                                                    getString(R.string.device_admin_required_content),
                                                    buttonText,
                                                    "device_admin",
                                                    R.drawable.ic_widgets_black_24dp));
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    LOG.error("Cannot open device admin InformationActivity", ex);
                                }
                            }
                        })
                        .build())
                .build();
    }

    /**
     * Shown in install mode; its button opens the longer warning text in a plain dialog.
     */
    public SettingsMenuCategory getSystemWarningCard() {
        return new SettingsMenuCategory.Builder()
                .addItem(new SettingsMenuItemDetailedAction.Builder()
                        .title(R.string.system_warnings_card)
                        .icon(R.drawable.ic_warning_black_24dp)
                        .content(R.string.system_warnings_card_description)
                        .buttonText(com.pelvitec.proxy.R.string.learn_more)
                        .buttonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showInfoDialog(getString(R.string.system_warnings_card_expand));
                            }
                        })
                        .build())
                .build();
    }

    /**
     * Shown in remove mode; its button opens the longer screen-lock text in a plain dialog.
     */
    public SettingsMenuCategory getRemoveScreenLockCards() {
        return new SettingsMenuCategory.Builder()
                .addItem(new SettingsMenuItemDetailedAction.Builder()
                        .title(R.string.remove_screen_lock)
                        .icon(R.drawable.ic_phonelink_lock_black_24dp)
                        .content(R.string.remove_screenlock_card_description)
                        .buttonText(com.pelvitec.proxy.R.string.learn_more)
                        .buttonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showInfoDialog(getString(R.string.remove_screenlock_card_expand));
                            }
                        })
                        .build())
                .build();
    }

    /**
     * Yes takes the device-admin route to a temporary lock; cancel falls back to asking the user
     * to set a lock.
     */
    private void showSkipScreenLockDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_skip_screen_lock)
                .setMessage(R.string.dialog_msg_skip_screen_lock)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LOG.info("==== User wants to skip screen lock and give admin permissions.");
                        // as device admin
                        enableDeviceAdmin();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LOG.info("==== User does NOT want to skip screen lock and give admin permissions. ");
                        showSetupScreenLockDialog();
                    }
                })
                .create()
                .show();
    }

    /**
     * Yes launches the system install directly; no shows a toast and leaves the certificate
     * uninstalled.
     */
    private void showSetupScreenLockDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_setup_screen_lock)
                .setMessage(R.string.dialog_msg_setup_screen_lock)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LOG.info("==== User wants to keep screen lock");
                        showMessage("Positive button clicked", -1);
                        launchInstallCaIntent();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showMessage("Advanced protection not enabled...", Toast.LENGTH_SHORT);
                    }
                }).create().show();
    }

    /**
     * Shown when the temporary lock could not be reset: the positive button opens the system
     * screen for setting a new password or pattern, and the negative one keeps the current lock.
     */
    private void showResetFailedDialog(){
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == AlertDialog.BUTTON_POSITIVE){
                    // set password or pattern
                    startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
                } else {
                    // dismiss
                    dialog.dismiss();
                }
            }
        };
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_screen_lock_reset_failed_title)
                .setMessage(R.string.dialog_screen_lock_reset_failed_content)
                .setPositiveButton(R.string.action_settings, listener)
                .setNegativeButton(R.string.keep_screen_lock, listener)
                .show();
    }

    /**
     * Message-only dialog with no buttons; it closes on back or on a tap outside.
     */
    private void showInfoDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message).show();
    }

    /** The toolbar names what the screen's button does: remove an installed certificate or install it. */
    private String getInstallCertToolbarTitle() {
        // isCertInstalled is read when onCreate builds the toolbar, so the title is not updated
        // after an install or removal on this screen.
        return getString(isCertInstalled() ? R.string.remove_trusted_certificate : R.string.install_trusted_certificate);
    }
}
