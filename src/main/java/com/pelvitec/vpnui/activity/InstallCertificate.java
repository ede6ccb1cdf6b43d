package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;
import com.pelvitec.asimov.engine.OcEngine;
import com.pelvitec.asimov.ocengine.holder.OcEngineHolder;
import com.pelvitec.asimov.state.OcStateManager;
import com.pelvitec.logging.Logger;
import com.pelvitec.vpnui.util.AdSettings;
import com.pelvitec.vpnui.util.OCDeviceAdminUtil;
import com.pelvitec.vpnui.util.VpnUtils;
import com.pelvitec.vpnui.views.ScreenLockChoiceListener;
import com.pelvitec.vpnui.views.ScreenLockDialogFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * Controls installing the certificate and provisioning the device's
 * screen lock settings.
 */
public class InstallCertificate extends FragmentActivity implements
		View.OnClickListener, ScreenLockChoiceListener {
	
	/**
	 * Static, so the value is shared by every instance and outlives any single activity.
	 */
	public static int mode;
	
	static {
		mode = OCDeviceAdminUtil.OCScreenLockType.NONE;
	}

	static final Logger	LOG	= Logger.getLogger(InstallCertificate.class);

	/**
	 * Created in onCreate on handlerThread's looper, so its messages run off the main thread.
	 */
	Handler							handler	= null;
	private Button					installButton = null;
	private static final int CAINTENT_REQUEST = 1;
	private static final int ADMINACTIVATION_REQUEST = 2;
	private static final int CASTATUS_REQUEST = 3;
	private static final int OPENVPN_REQUEST = 0;
	OCDeviceAdminUtil deviceAdmin = null;
	boolean screenLockReset = false;
	boolean screenLockChanged = false;
	/**
	 * Handler message codes. onClick sends OC_START_STATUS_LOOP as the bare literal 2, so keep the
	 * value in step.
	 */
	private static final int OC_STATUS_LOOP 	 = 1;
	private static final int OC_START_STATUS_LOOP = 2;
	private static final int STATUS_NOTIFICATION_ID = 124;
	
	private HandlerThread handlerThread = null;
	
	/**
	 * Checks whether the CA needs reinstalling and whether a screen lock is set,
	 * then installs the certificate or asks the user how to continue.
	 */
	static void checkScreenLockAndInstall(InstallCertificate activity) {
		if (OcStateManager.getInstance().isCaReinstallRequired()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.ca_reinstall_dialog_msg);
			builder.setTitle(R.string.ca_reinstall_dialog_title);
			builder.setPositiveButton("OK", new ReinstallCaListener(activity));
			builder.create().show();
		} else if (activity.isScreenLockSet()) {
			LOG.info("====There's already some kind of screen-lock, OK to install CA");
			activity.installCertificate();
		} else if (activity.deviceAdmin.isActiveAdmin()) {
			// On success trySetScreenLock sets screenLockReset, so a later CA result or onDestroy
			// restores the password.
			if (activity.trySetScreenLock()) {
				LOG.info("OC is already activated device_admin");
				activity.installCertificate();
			} else {
				LOG.info("=====RESETING screenlock failed with device_admin");
				activity.showAdminFailedDialog();
			}
		} else {
			Analytics.trackEvent("Provisioning", "Prov_Cert_ScreenLock_Not_Set_Dialog");
			new ScreenLockDialogFragment().show(activity.getSupportFragmentManager(), "SCREEN_LOCK_MORE_DIALOG");
		}
	}
	
	/**
	 * Always returns false, whatever the previous state.
	 */
	static boolean clearScreenLockChanged(InstallCertificate activity) {
		activity.screenLockChanged = false;
		return false;
	}
	
	/**
	 * Listens for screen state changes and sets the screen lock through the
	 * device admin, requesting admin activation first if needed.
	 */
	static void requestDeviceAdmin(InstallCertificate activity) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.SCREEN_OFF");
		filter.addAction("android.intent.action.SCREEN_ON");
		filter.addAction("android.intent.action.USER_PRESENT");
		// This receiver is unregistered through unregisterScreenReceiver, after the CA counts
		// as installed or when the activity is destroyed.
		activity.registerReceiver(activity.screenReceiver, filter);
		if (activity.deviceAdmin.isActiveAdmin()) {
			// The first attempt's result is ignored. resetLockScreen runs between the two
			// attempts, and only the second attempt decides which dialog appears.
			activity.trySetScreenLock();
			activity.deviceAdmin.resetLockScreen();
			if (activity.trySetScreenLock()) {
				activity.showAdminActivatedDialog();
			} else {
				LOG.info("=====RESETING screenlock failed with device_admin");
				activity.showAdminFailedDialog();
			}
		} else {
			Analytics.trackEvent("Provisioning", "Prov_Install_Cert_Device_Admin_Permission");
			activity.deviceAdmin.openDeviceAdmin(activity, ADMINACTIVATION_REQUEST);
		}
	}
	
	/**
	 * The install_certificate button was clicked; the installation
	 * continues on the handler thread.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.install_certificate:
			try {
				Analytics.trackEvent("Provisioning", "Prov_Install_Cert_Clicked");
				LOG.info("installCA");
				// 2 is OC_START_STATUS_LOOP. The work continues on the handler thread, not the UI
				// thread.
				handler.sendEmptyMessage(2);
			} catch (Exception e) {
				LOG.error("Error in Install CA", e);
			}
			break;
		}
	}
	
	private Toast toast = null;
	
	final void installCertificate() {
		// Cancel any earlier toast so repeated taps don't queue several.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(getApplicationContext(),
				"Press OK to install the security certificate", Toast.LENGTH_LONG);
		toast.show();
		try {
			Analytics.trackEvent("Provisioning", "Prov_Install_Cert_To_System");
			Intent i = AppService.getInstance().getCaInstallIntent();
			LOG.info("install CA return " + i);
			// A null intent only records an event. No activity starts and no result comes back.
			if (i == null) {
				Analytics.trackEvent("Provisioning", "Prov_Ca_Intent_Null");
			} else {
				startActivityForResult(i, CAINTENT_REQUEST);
			}
		} catch (Exception e) {
			LOG.error("Error in Install CA", e);
		}
	}
	
	final boolean trySetScreenLock() {
		// Both flags become true only when setLockPin succeeds. A failure leaves them as they
		// were and does not clear them.
		boolean retVal = false;
		String password = "777777";
		if (deviceAdmin.setLockPin(password) == true) {
			screenLockReset = true;
			screenLockChanged = true;
			retVal = true;
		}
		return retVal;
	}
	
	/**
	 * Does nothing unless this activity set the lock and nothing has cleared screenLockReset
	 * since.
	 */
	private void restoreScreenLock() {
		if (screenLockReset) {
			deviceAdmin.resetLockScreen();
		}
	}
	
	/**
	 * Makes the installed path run once, whether it is reached from onActivityResult or from
	 * onResume.
	 */
	private boolean caInstalled = false;
	/**
	 * Handles the results of the certificate install, the device admin
	 * activation and the CA status requests.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case OPENVPN_REQUEST:
			LOG.debug("result is " + resultCode + " data is " + data);
			break;
		case CAINTENT_REQUEST:
		    if (toast != null) {
		    	toast.cancel();
		    	toast = null;
		    }
			// If caInstalled is already true, an OK result falls into the else branch and restores
			// the screen lock.
			if ((resultCode == Activity.RESULT_OK) && !caInstalled) {

				Analytics.trackEvent("Provisioning", "Prov_Cert_Dialog_OK_Clicked");
			
				/**
				 *  Disable ok button - it should only fire once
				 */
				installButton.setEnabled(false);
				installButton.setVisibility(View.INVISIBLE);
					
				// Clearing screenLockReset here stops onDestroy from restoring the password a
				// second time.
				if(screenLockReset) {
					LOG.info("=====RESETING screenlock now");
					deviceAdmin.resetLockScreen();
					screenLockReset = false;
					screenLockChanged = false;
				}
				
				unregisterScreenReceiver();
				VpnUtils.handleCaInstalled(this);
				
				OcEngine.updateStatus();
				// The status loop starts 4000 ms later on the handler thread.
				handler.sendEmptyMessageDelayed(OC_STATUS_LOOP, 4000);
				
				OcStateManager.getInstance();
				if (OcStateManager.isCaInstalled()) {
					OcEngineHolder.getInstance().onCaInstalled();
				}
				
				caInstalled = true;
			}
			else {
				
				// 0 is Activity.RESULT_CANCELED. Other non-OK codes skip the event but still
				// restore the lock.
				if (resultCode == 0) {
					Analytics.trackEvent("Provisioning", "Prov_Cert_Dialog_Cancel_Clicked");				
				}				
		
				restoreScreenLock();
			}
			// Record whether the OC root CA is installed, wherever the user has left us
			try {
				OcStateManager.getInstance(); 
				// True only when the CA is installed and no reinstall is pending. An exception
				// leaves the stored status unchanged.
				if (OcStateManager.isCaInstalled() && OcStateManager.getInstance().isCaReinstallRequired() == false) {
					AppService.getInstance().setOcRootCaStatus(true);
				} else {
					AppService.getInstance().setOcRootCaStatus(false);
				}
			} catch (Exception e) { LOG.error("Error in setOCRootCAStatus()", e);}
			
			break;
		case ADMINACTIVATION_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				// Device administrator activation succeeded
				trySetScreenLock();
				// Same two-attempt sequence as requestDeviceAdmin. A non-OK activation result
				// shows no dialog.
				deviceAdmin.resetLockScreen();
				if(trySetScreenLock()) {
					showAdminActivatedDialog();
				}
				// Setting the screen lock failed.
				else {
					LOG.info("=====RESETING screenlock after EDA failed with device_admin");
					showAdminFailedDialog();					
				}				
				
			}
			break;
		case CASTATUS_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
					if (OcStateManager.getInstance().isCaReinstallRequired()) {
							// The notification is posted only when a reinstall is pending.
							// Otherwise the status loop starts at once.
							NotificationCompat.Builder b = new NotificationCompat.Builder(getApplicationContext());
							
							b.setContentTitle(getResources().getString(
									R.string.ca_reinstall_notify_title));
							b.setContentText(getResources().getString(
									R.string.ca_reinstall_notify_msg));
							b.setTicker(getResources().getString(
									R.string.ca_reinstall_notify_title));


							Intent intent = new Intent(getApplicationContext(),
									InstallCertificate.class);

							TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
							stackBuilder.addParentStack(InstallCertificate.class);
							stackBuilder.addNextIntent(intent);
							// With request code 0 and FLAG_UPDATE_CURRENT, a matching existing
							// PendingIntent is reused and its extras are replaced.
							PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
							
							b.setContentIntent(pendingIntent);

							b.setSmallIcon(R.drawable.logo_white);
							b.setPriority(NotificationCompat.PRIORITY_DEFAULT);

							// Ongoing keeps the notification from being swiped away. Auto-cancel
							// removes it when tapped.
							b.setOngoing(true);
							b.setAutoCancel(true);
							
							Notification n = b.build();
							
							NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
							nm.notify(STATUS_NOTIFICATION_ID, n);
						// This break only leaves the switch, just like the one after the if.
						break;
						}
					else {
						handler.sendEmptyMessage(OC_START_STATUS_LOOP);
					}
					
				}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Check to see if the screen lock is set.
	 * 
	 * @return True if the screen lock is set.
	 */
	final boolean isScreenLockSet() {
		int change = deviceAdmin.getCurrentScreenLockType();
		boolean retVal = true;
		// Status values 0 and 255 count as no lock. Every other value counts as a lock.
		if (change == 0 ||	change == 255) {
			retVal = false;
		}
		return retVal;
	}

	final BroadcastReceiver	screenReceiver = new ScreenStateReceiver(this);

	/**
	 * unregisterReceiver throws if the receiver was never registered, which happens when
	 * requestDeviceAdmin never ran. The exception is ignored.
	 */
	private void unregisterScreenReceiver() {
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ManageCertificate holds the name activity_install_certificate in the same resources.
		setContentView(R.layout.activity_install_ca);		
		deviceAdmin = new OCDeviceAdminUtil(this);
		installButton = (Button)findViewById(R.id.install_certificate);		
		// The label reflects the lock state at creation only and is not refreshed later.
		installButton.setText(isScreenLockSet() ? R.string.install: R.string.start_installation);
		installButton.setOnClickListener(this);
      
		// Quit in onDestroy, which drops any still-pending delayed status messages.
		handlerThread = AdSettings.startHandlerThread("InstallCertificateHandler");
		handler = new InstallCertificateHandler(this, handlerThread.getLooper());		
	}
	@Override
	protected void onDestroy() {
		if (handlerThread != null) {
			handlerThread.quit();
		}
		// Puts back a password this activity set if the install never completed.
		restoreScreenLock();
		unregisterScreenReceiver();
		super.onDestroy();
	}
	
	
	/**
	 * Show the admin succeeded dialog
	 */
	final void showAdminActivatedDialog() {
		Analytics.trackEvent("Provisioning", "Prov_Install_Cert_Device_Admin_Permission_Granted");
		String title = getString(R.string.dialog_title_admin_activated);
		String msg = getString(R.string.dialog_msg_admin_activated);		
		DialogInterface.OnClickListener okListener = new AdminGrantedListener(this);
		showDialog(title, msg, R.string.button_ok, okListener);
	}
	
	/**
	 * Show the admin failed dialog
	 */
	
	final void showAdminFailedDialog() {
		Analytics.trackEvent("Provisioning", "Prov_Admin_Could_Not_Set_ScreenLock");
		String title = getString(R.string.dialog_title_admin_failed);
		String msg = getString(R.string.dialog_msg_admin_failed);		
		DialogInterface.OnClickListener okListener = new AdminFailedListener(this);
		showDialog(title, msg, R.string.button_ok, okListener);
	}

	/**
	 * User wants to reset the screen lock.
	 */
	@Override
	public final void resetScreenLock() {
		LOG.info("==== User wants to reset screen lock");
		Analytics.trackEvent("Provisioning", "Prov_Install_Cert_Device_Admin_Dialog");
		String title = getString(R.string.dialog_title_skip_screen_lock);
		String msg = getString(R.string.dialog_msg_skip_screen_lock);		
		
		DialogInterface.OnClickListener okListener = new ResetScreenLockListener(this);
		showDialog(title, msg, R.string.ok, okListener);
	}


	/**
	 * User chooses to keep their screen lock.
	 */
	@Override
	public final void keepScreenLock() {
		LOG.info("==== User wants to keep screen lock");
		installCertificate();
	}

	private void showDialog(String title, String msg, int positiveButton,
			DialogInterface.OnClickListener positiveClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(msg).setIcon(R.drawable.brand);
		// A positiveButton of 0 or less gives a dialog with no positive button.
		if (positiveButton > 0) {
			builder.setPositiveButton(positiveButton, positiveClickListener);
		}
		// Don't show a dialog for an activity that is finishing, since its window may already be
		// gone.
		if (!isFinishing())
			builder.show();
	}
	
	public final void callHomeScreen() {
		LOG.debug("InstallCertificate callHomeScreen.");
		Analytics.dispatch();
		Intent i = new Intent(getApplicationContext(),AdBlockHomeScreen.class);
		startActivity(i);
		// Finish so Back doesn't return to this screen.
		finish();	
	}
	
	@Override
	protected void onPause() { 
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		Analytics.trackEvent("Provisioning", "Prov_Install_Cert_Instructions");
		LOG.debug("InstallCertificate onresume");
		//Check to see if the OC Root CA is active and wasnt triggered while we were in the background
		
		if (!caInstalled) 
		{
			OcEngine.updateStatus();	
			OcStateManager.getInstance();
			if (OcStateManager.isCaInstalled() && OcStateManager.getInstance().isCaReinstallRequired() == false) 
			{
            
			LOG.debug("InstallCertificate result is OK.");
			
			Analytics.trackEvent("Provisioning", "Prov_Cert_Dialog_OK_Clicked");
			// Disable ok button - it should only fire once
			installButton.setEnabled(false);
			installButton.setVisibility(View.INVISIBLE);
				
			if(screenLockReset) {
				LOG.info("=====RESETING screenlock now");
				deviceAdmin.resetLockScreen();
				screenLockReset = false;
				screenLockChanged = false;
			}
			
			unregisterScreenReceiver();
			VpnUtils.handleCaInstalled(this);
			handler.sendEmptyMessageDelayed(OC_STATUS_LOOP, 4000);
			
			OcStateManager.getInstance();
			if (OcStateManager.isCaInstalled()) 
			{
				OcEngineHolder.getInstance().onCaInstalled();			
			}		
			
			// Record that the OC root CA is installed
			try 
			{
				AppService.getInstance().setOcRootCaStatus(true);			
			} 
			catch (Exception e) { LOG.error("Error in setOCRootCAStatus()", e);}
			
			 
			caInstalled = true;
		 
			}
        
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.trackEvent("Foreground", "Entering_Install_Certificate_Screen");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.trackEvent("Background", "Leaving_Install_Certificate_Screen");
	}
	

	/**
	 * Has the user replace the earlier installation's certificate in the security settings; the
	 * CASTATUS_REQUEST result checks it again.
	 */
	static final class ReinstallCaListener implements DialogInterface.OnClickListener {
		private final InstallCertificate activity;

		ReinstallCaListener(InstallCertificate activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), CASTATUS_REQUEST);
		}
	}

	/** Once the user unlocks the screen, the lock the app set has been taken in. */
	static final class ScreenStateReceiver extends BroadcastReceiver {
		private final InstallCertificate activity;

		ScreenStateReceiver(InstallCertificate activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				clearScreenLockChanged(activity);
			}
		}
	}

	/**
	 * OC_START_STATUS_LOOP starts the install (on the UI thread, which its dialogs need);
	 * OC_STATUS_LOOP waits, every 4 s, for the engine to trust the certificate, then goes home.
	 */
	static final class InstallCertificateHandler extends Handler {
		private final InstallCertificate activity;

		InstallCertificateHandler(InstallCertificate activity, Looper looper) {
			super(looper);
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OC_START_STATUS_LOOP:
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						checkScreenLockAndInstall(activity);
					}
				});
				break;
			case OC_STATUS_LOOP:
				OcEngine.updateStatus();
				if (OcStateManager.isCaInstalled()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.callHomeScreen();
						}
					});
				} else {
					sendEmptyMessageDelayed(OC_STATUS_LOOP, 4000);
				}
				break;
			}
		}
	}

	/** The app set the screen lock: install the certificate. */
	static final class AdminGrantedListener implements DialogInterface.OnClickListener {
		private final InstallCertificate activity;

		AdminGrantedListener(InstallCertificate activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.installCertificate();
		}
	}

	/** The app could not set the screen lock: install anyway, and the system asks the user for one. */
	static final class AdminFailedListener implements DialogInterface.OnClickListener {
		private final InstallCertificate activity;

		AdminFailedListener(InstallCertificate activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.installCertificate();
		}
	}

	/** The user lets the app set the screen lock: through device admin. */
	static final class ResetScreenLockListener implements DialogInterface.OnClickListener {
		private final InstallCertificate activity;

		ResetScreenLockListener(InstallCertificate activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			requestDeviceAdmin(activity);
		}
	}
}
