/*
 * Walks the user through installing a CA certificate. The install button checks for a secure
 * screen lock: isDeviceSecure on Marshmallow and above, isKeyguardSecure on Jelly Bean and above,
 * and no check below that. With a lock it starts the install intent from ServiceAPIManager;
 * without one it shows a yes/no dialog whose positive button also starts the install. Success is
 * detected in onActivityResult or in onResume, and mAlreadyCheckedInstallSuccess makes sure it is
 * handled only once. Handling success saves the installed flag in prefs, records the root CA
 * status, and then finishes the activity; on Nougat and above it first offers to restart the
 * engine service. Screen events and the clear-CA result post message codes to a Handler on a
 * shared background looper.
 */
package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.util.OCServiceConnectionListener;
import com.pelvitec.util.Utils;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.OCDeviceAdminUtil;
import com.pelvitec.vpnui.util.Z7Prefs;
import com.pelvitec.vpnui.views.dialogs.GeneralDialogFragment;

/**
 * InstallCertificate activity
 *
 * This activity guides the user through installing the CA certificate.
 */

public class AdBlockInstallCertificate extends BaseActivity implements GeneralDialogFragment.OnDialogFragmentClickListener {
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private View mProgressBarContainer;
    private View mProgressView;
    private Button mInstallCertButton;
    private Handler mHandler =null;

    /**
     * The REQUEST_CODE values are matched in onActivityResult, while the WHAT values are
     * Message.what codes sent to mHandler; the shared numbers 1 and 3 do not clash because each
     * set is used in its own place.
     */
    private static final int REQUEST_CODE_INSTALL_CA = 1;
    private static final int REQUEST_CODE_CLEAR_CA = 3;
    private static final int WHAT_CHECK_LOCK = 2;
    private static final int WHAT_NEXT = 1;
    private static final int WHAT_RESET_LOCK = 4;
    private static final int WHAT_SETUP_LOCK = 3;

    /**
     * Holds the simple class name of the application context's class, not of this activity; it is
     * used as both name and category in every analytics call here.
     */
    private String mClassname;

    @Override
    protected void onStop() {
        super.onStop();                
    }

    /**
     * Disables the button so a second tap cannot start another install while one is pending;
     * hideVPNProgress enables it again.
     */
    private void showVPNProgress() {
        mProgressView.setVisibility(View.VISIBLE);
        mInstallCertButton.setEnabled(false);
    }

    private void hideVPNProgress() {
        mProgressView.setVisibility(View.GONE);
        mInstallCertButton.setEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LOG.debug("onResume");

        try {
            // This path checks the certificate state directly, so it catches an install even when
            // onActivityResult did not report RESULT_OK.
            ServiceAPIManager.getInstance().reloadAcceptedIssuers();  

            // check if the certificate has been installed properly.
            if ( ! mAlreadyCheckedInstallSuccess
                && ServiceAPIManager.getInstance().isCACertInstalled()
                && !ServiceAPIManager.getInstance().isCACertInvalid()) {
                LOG.debug("InstallCertificate result is OK.");

                AnalyticsLogger.logContentView(mClassname, mClassname, "Cert_Dialog_OK_Clicked");
                // Runs only if a temporary lock was flagged; both flags are cleared so the reset
                // happens once.
                if (mNeedResetScreenLockAfterInstallCA) {
                    LOG.info("Resetting screenlock");
                    mOCDM.resetLockScreen();
                    mNeedResetScreenLockAfterInstallCA = false;
                    mTempPasscodeSet = false;
                }
                // Safe to call even if the receiver was never registered, because
                // unregisterScreenActionReceiver swallows the exception.
                unregisterScreenActionReceiver();
                Z7Prefs.setCertInstalled(getApplicationContext());

                callHomeScreen();
                
                if (ServiceAPIManager.getInstance().isCACertInstalled()) {                        
                }
    
                // finish() inside callHomeScreen does not stop this method, so the status and flag
                // are still recorded after it.
                ServiceAPIManager.getInstance().setOCRootCAStatus(true);
                mAlreadyCheckedInstallSuccess = true;
            }

        } catch(Exception e){
            // Any exception in the block, including one thrown by callHomeScreen, is only logged,
            // so the rest of the success steps may be skipped.
            LOG.error("Error in setOCRootCAStatus()", e);  
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    // Resources
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuSelection = item.getItemId();
        boolean item_selected = true;

        switch (menuSelection) 
        {
            // The toolbar's up arrow acts exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                item_selected = super.onOptionsItemSelected(item);
        }
        return item_selected;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ad_block_install_certificate);
        // The class name is taken from the application context, so every analytics event from this
        // activity shares that name.
        mClassname = getApplicationContext().getClass().getSimpleName();                
        mProgressView = findViewById(R.id.progressView);
        getToolbar(getString(R.string.adblockinstallcertificate_title), true);
        
        // Handle the install certificate button
        View.OnClickListener installChecker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress is shown before the branch; each branch either starts the install or
                // shows the dialog, and the dialog's buttons decide what happens next.
                showVPNProgress();
                KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                if (Utils.isMarshmallowAndAbove()) {
                    Boolean isSecured = km.isDeviceSecure();
                    LOG.debug("isDeviceSecure: " +isSecured);
                    if (isSecured) {
                        installCA();
                    }
                    else {
                        showScreenLockDialog();
                    }
                } else if (Utils.isJellyBeanAndAbove()) {
                    Boolean isSecured = km.isKeyguardSecure();
                    LOG.debug("isKeyguardSecure: " +isSecured);
                    if (isSecured) {
                        installCA();
                    }
                    else {
                        showScreenLockDialog();
                    }
                } else {
                    // Below Jelly Bean the lock state is not checked, so the user is always asked
                    // to set up a screen lock.
                    showScreenLockDialog();
                }
            }
        };
        mInstallCertButton = (Button) findViewById(R.id.installCertButton);
        // The listener is attached only if the layout has this button; the progress helpers assume
        // it exists.
        if (mInstallCertButton != null) {
            mInstallCertButton.setOnClickListener(installChecker);
        }
        
        // Uses the looper of the shared thread from Utils, so messages sent to this handler are
        // handled off the UI thread.
        mHandler = new Handler(Utils.getSharedBlockHandlerThread().getLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reached from onResume, from onActivityResult, from the restart dialog's cancel button and
     * from exitWaiting; it sets the toast flag, re-enables the button and finishes the activity.
     */
    public void callHomeScreen() {
        LOG.debug("InstallCertificate callHomeScreen.");
        
        AnalyticsLogger.logContentView(mClassname, mClassname, "Cert_Installed");
        
        Z7Prefs.setShowToast(getApplicationContext());
        hideVPNProgress();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        switch (requestCode)
        {  
            case 0:
                // Request code 0 is not started anywhere in this class; the result is only logged.
                LOG.debug("result is " + resultCode + " data is " + data);
            break;
            case REQUEST_CODE_INSTALL_CA:
                // Activity is finished.
                if( (resultCode == Activity.RESULT_OK) &&  !mAlreadyCheckedInstallSuccess)
                {
                    AnalyticsLogger.logContentView(mClassname, mClassname, "Dialog_OK_Clicked");
                    
                    if (mNeedResetScreenLockAfterInstallCA) {
                        LOG.info("=====RESETING screenlock now");
                        mOCDM.resetLockScreen();
                        mNeedResetScreenLockAfterInstallCA = false;
                        mTempPasscodeSet = false;
                    }
                    unregisterScreenActionReceiver();
                    Z7Prefs.setCertInstalled(getApplicationContext());

                    try {
                        ServiceAPIManager.getInstance().reloadAcceptedIssuers();
                    } catch (Exception e) {
                        LOG.error("Error in reloadAcceptedIssuers()", e);  
                    }
                    mAlreadyCheckedInstallSuccess = true;
                    LOG.debug("install certificate successful.");
                }
                else // install canceled by user.
                {   
                    // Only RESULT_CANCELED re-enables the button; a RESULT_OK that arrives after
                    // success was already handled still logs the cancel event.
                    if (resultCode == Activity.RESULT_CANCELED) {                        
                        hideVPNProgress();
                    }
                    AnalyticsLogger.logContentView(mClassname, mClassname, "AdBlockInstallCertificate_Dialog_Cancel_Clicked");
                }                

                // The root CA status is set from the real certificate state, whatever the result
                // code was.
                try {
                    if (ServiceAPIManager.getInstance().isCACertInstalled() 
                        && !ServiceAPIManager.getInstance().isCACertInvalid()) {
                            ServiceAPIManager.getInstance().setOCRootCAStatus(true);  
                    }
                    else {
                        ServiceAPIManager.getInstance().setOCRootCAStatus(false);  
                    }
                } catch(Exception e){
                    LOG.error("Error in setOCRootCAStatus()", e);  
                }

                // Example: on Nougat and above, after a successful install the restart dialog
                // decides when the activity finishes; on older versions it finishes at once.
                if (mAlreadyCheckedInstallSuccess) {
                    if (Utils.isNougatAndAbove()) {
                        // Call showEngineRestartAlertDialog() to ask user to restart VPN service.                    
                        showEngineRestartAlertDialog();                    
                    } else {
                        callHomeScreen(); 
                    }
                }
            break;
            case REQUEST_CODE_CLEAR_CA:
                // Activity is finished.
                if( (resultCode == Activity.RESULT_OK) )
                {
                    try {
                        // This runs when the user returns from security settings; if the
                        // certificate is still invalid, an ongoing notification is posted,
                        // otherwise WHAT_CHECK_LOCK is posted to the background handler.
                        if (ServiceAPIManager.getInstance().isCACertInvalid()) {
                            // Show a notification until the CA cert is cleared 
                            showOCCAInvalidNotification();
                        } else {
                            mHandler.sendEmptyMessage(WHAT_CHECK_LOCK);
                        }
                    }
                    catch (Exception e) {
                        if (Logger.isError()) {
                            LOG.error("Found exception when checking CA", e);
                        }
                    }               
                }
            break;
            default:
            break;
        }
    }

    private void installCA() {        
        // The reminder is shown before the system installer opens; an exception while getting or
        // starting the intent re-enables the button.
        showMessage(getString(R.string.install_certificate_reminder), 0);

        try {
            AnalyticsLogger.logContentView(mClassname, mClassname, "Install_Cert_To_System");
            Intent intent = ServiceAPIManager.getInstance().getInstallCAIntent();
            LOG.info("install CA return " +  intent);
            if (intent == null) {
                AnalyticsLogger.logContentView(mClassname, mClassname, "Ca_Intent_Null");
            } else {
                startActivityForResult(intent, REQUEST_CODE_INSTALL_CA);
            }
        } catch (Exception e) {
            LOG.error("Error in Install CA",  e); 
            hideVPNProgress();
        }
    }

    /**
     * When set, both success paths call resetLockScreen and then clear this flag and
     * mTempPasscodeSet.
     */
    private boolean mNeedResetScreenLockAfterInstallCA = false;

    private boolean mTempPasscodeSet = false;

    /**
     * Set by whichever success path runs first, so onResume and onActivityResult do not both run
     * the success steps.
     */
    private boolean mAlreadyCheckedInstallSuccess = false;

    private void registerScreenActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Listens for screen off, screen on and user present; the receiver below turns these
        // events into handler messages.
        registerReceiver(receiver, filter);
    }

    private void unregisterScreenActionReceiver() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            // if not register yet, we will get exception. just ignore it.
        }
    }

    private ProgressDialog mProgressDialog = null;            
    /**
     * Screen on is ignored, screen off posts WHAT_RESET_LOCK, and user present posts
     * WHAT_SETUP_LOCK.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action)) {

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mHandler.sendEmptyMessage(WHAT_RESET_LOCK);

            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mHandler.sendEmptyMessage(WHAT_SETUP_LOCK);
            }
        }
    };

    /**
     * Starts as null and is dereferenced by isDeviceLockProtected and by the lock reset calls.
     */
    private OCDeviceAdminUtil mOCDM = null;
    private boolean isDeviceLockProtected() {
        // Every lock type other than 0 and 255 counts as protected; for example, type 0 makes
        // checkLockAndinstallCA show the screen-lock dialog.
        int curLock = mOCDM.getCurrentScreenLockType();

        // 0: no lock, 255: lock type not determined
        return (curLock != 0 && curLock != 255);
    }

    /**
     * A button is added only when its string id is above 0, so passing 0 leaves it out; the dialog
     * is not shown while the activity is finishing.
     */
    private void showMsgDialog(String title, String msg, int posBtnID,  DialogInterface.OnClickListener posOL, int negBtnID, DialogInterface.OnClickListener negOL) {
        hideVPNProgress();
        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        builder.setTitle(title).setMessage(msg).setIcon(R.drawable.logo);
        if (posBtnID > 0) {
            builder.setPositiveButton(posBtnID, posOL);
        }
        if (negBtnID > 0) {
            builder.setNegativeButton(negBtnID, negOL);
        }

        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * An invalid certificate shows the reinstall dialog and stops here; if the check throws, the
     * error is logged and the flow goes on to the lock check.
     */
    private void checkLockAndinstallCA() {
        try {
            if (ServiceAPIManager.getInstance().isCACertInvalid()) {
                showCAInvalidDialog();
                return;
            }
        }
        catch (Exception e) {
            if (Logger.isError()) {
                LOG.error("Found exception when checking CA", e);
            }
        }               
        if (isDeviceLockProtected()) {
            LOG.info("====There's already some kind of screen-lock, OK to install CA");
            installCA();
            return;
        }

        AnalyticsLogger.logContentView(mClassname, mClassname, "ScreenLock_Not_Set_Dialog");
        showScreenLockDialog();
    }

    private void showScreenLockDialog() {
        // This activity implements the fragment's click listener, and the answers arrive in
        // onPosBtnClicked and onNegBtnClicked.
        GeneralDialogFragment fragment = GeneralDialogFragment.newInstance(
                getString(R.string.dialog_title_setup_screen_lock), 
                getString(R.string.dialog_msg_setup_screen_lock), 
                getString(R.string.yes), 
                getString(R.string.no));
        fragment.showAllowingStateLoss(getFragmentManager(), "screenLockDialog");
    }

    @Override
    public void onPosBtnClicked(GeneralDialogFragment dialog) {
        LOG.info("==== User wants to keep screen lock");
        showMessage("Positive button clicked", -1);
        installCA();
    }

    @Override
    public void onNegBtnClicked(GeneralDialogFragment dialog) {
        // Choosing no re-enables the button so the user can try again.
        hideVPNProgress();
        showMessage("Advanced protection not enabled...", -1);
    }

    void showCAInvalidDialog() {
        AnalyticsLogger.logContentView(mClassname, mClassname, "Show_Invalid_CA_Dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.ca_reinstall_dialog_msg);
        builder.setTitle(R.string.ca_reinstall_dialog_title);
        // OK opens the system security settings with REQUEST_CODE_CLEAR_CA, and the result is
        // handled in onActivityResult.
        builder.setPositiveButton(
            "OK",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AnalyticsLogger.logContentView(mClassname, mClassname, "Show_Clear_CA");
                    hideVPNProgress();
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS), REQUEST_CODE_CLEAR_CA);
                }
            });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A fixed id means a repeated call replaces the notification instead of adding another.
     */
    private static final int OC_CA_NOTIF_ID = 124;
    public void showOCCAInvalidNotification() {      
        AnalyticsLogger.logContentView(mClassname, mClassname, "Show_Invalid_CA_Notification");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setContentTitle(getResources().getString(R.string.ca_reinstall_notify_title));
        builder.setContentText(getResources().getString(R.string.ca_reinstall_notify_msg));
        builder.setTicker(getResources().getString(R.string.ca_reinstall_notify_title));

        // Tapping the notification reopens this activity on top of its declared parent stack;
        // FLAG_UPDATE_CURRENT refreshes an existing pending intent.
        Intent resultIntent = new Intent(getApplicationContext(), AdBlockInstallCertificate.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(AdBlockInstallCertificate.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        builder.setSmallIcon(R.drawable.logo);

        builder.setPriority(Notification.PRIORITY_DEFAULT);
        // The notification is ongoing, so it cannot be swiped away, and auto-cancel removes it
        // when it is tapped.
        builder.setOngoing(true);
        builder.setAutoCancel(true);

        Notification notification = builder.build(); 
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
        nm.notify(OC_CA_NOTIF_ID, notification);
    }

    private void showEngineRestartAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.engine_restart_dialog_message);
        builder.setTitle(R.string.engine_restart_dialog_title);
        // The dialog is not cancelable, so the user must choose restart or cancel, and cancel
        // finishes the activity at once.
        builder.setCancelable(false);


        builder.setPositiveButton(R.string.button_restart, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showEngineRestartProgress();

                try {
                    // onConnected may be called off the UI thread, so it switches to the UI
                    // thread; the null check skips exitWaiting if the progress dialog was already
                    // cancelled and the activity finished.
                    ServiceAPIManager.getInstance().restartEngineService(new OCServiceConnectionListener() {

                        @Override
                        public void onConnected() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressDialog != null) {
                                        exitWaiting();
                                    }
                                }
                            });
                        }
                        
                    });
                } catch (Exception e) {
                }
                // If restartEngineService throws, the exception is swallowed and the progress
                // dialog stays open until the user cancels it.
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callHomeScreen();
            }
        });

        builder.show();
    }

    private void showEngineRestartProgress() {
        // Any earlier progress dialog is dismissed so only one is on screen.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.engine_restart_progress_message));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelling the spinner finishes the activity through exitWaiting without waiting for the
        // service.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitWaiting();
            }
        });
        mProgressDialog.show();
    }

    private void exitWaiting() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field makes a later onConnected callback skip exitWaiting, so
            // callHomeScreen does not run twice.
            mProgressDialog = null;
        }
        callHomeScreen();
    }
}
