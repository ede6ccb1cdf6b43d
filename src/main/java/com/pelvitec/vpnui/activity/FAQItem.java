/*
 * Shows one FAQ page chosen by the launching intent and handles the buttons on those pages, such
 * as opening system settings, YouTube's app details or other screens, installing a CA for Firefox,
 * enabling device admin and starting a battery bug report. When launched with
 * ACTION_SEND_MULTIPLE, it instead copies the first shared zip into private storage and reports it
 * as a battery issue. Two flags carry state across other activities: closeOnResume closes the page
 * on return from the browser, and waitingForCertResult decides whether security settings is opened
 * for a result. onActivityResult handles request codes 2 and 1005.
 */
package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.OCEnginePrefs;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.service.BaseAccessibilityService;
import com.pelvitec.vpnui.util.CustomBrowserChooserIntent;
import com.pelvitec.vpnui.util.OCDeviceAdminUtil;
import com.pelvitec.vpnui.util.ReportingHelper;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.Z7Prefs;
import com.pelvitec.vpnui.views.dialogs.GeneralDialogFragment;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

	public class FAQItem extends BaseActivity  implements GeneralDialogFragment.OnDialogFragmentClickListener{
	/**
	 * Read and cleared by deleteCert; when true, security settings is opened for a result so the
	 * certificate state can be checked afterwards.
	 */
	private boolean waitingForCertResult = false;
	/**
	 * Set by installFirefoxCertificate before it hands off to a browser, so that onResume closes
	 * the page when the user comes back.
	 */
	private boolean closeOnResume = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faqitem);
		
		getToolbar(getString(R.string.faq_toolbar), true);

		String intentAction = "";
		String intentType = "";
		Intent intent = null;
		closeOnResume = false;
		// Static flag on ManageCertificate, set each time this activity is created.
		ManageCertificate.faqShown = true;
		intent = getIntent();

		if (intent != null) {
			intentAction = intent.getAction();
			intentType = intent.getType();
		}

		// The share path needs both the SEND_MULTIPLE action and a non-null MIME type; anything
		// else falls through to the RESOURCE_ID page.
		if (Intent.ACTION_SEND_MULTIPLE.equals(intentAction) && intentType != null) {
			showFaqLayout(R.layout.faq_battery_report_send_instabug);
			handleSendMultipleFiles(intent);

		} else {
			// The default of -1 inflates no page, but showFaqLayout still runs its link setup.
			showFaqLayout(getIntent().getIntExtra("RESOURCE_ID", -1));
		}
	}
	
	private void showFaqLayout(int resourceId) {
    	// Only non-negative ids are inflated into the faq container.
    	if (resourceId > -1) {
			LinearLayout faqScrollView = (LinearLayout)this.findViewById(R.id.faq);
			View child = getLayoutInflater().inflate(getResources().getLayout(resourceId), null);
			faqScrollView.addView(child);
		}

		try {
			// text_explain comes from the inflated page; if the page lacks it, the resulting
			// exception is caught and logged, and the remaining steps are skipped.
			TextView textView = (TextView) findViewById(R.id.text_explain);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			// The battery report instruction page has a second text view, text_hint, whose links
			// also need to be clickable.
			if (resourceId == R.layout.faq_battery_report_instruction) {
				textView = (TextView) findViewById(R.id.text_hint);
				textView.setMovementMethod(LinkMovementMethod.getInstance());
			} else if (resourceId == R.layout.faq_battery_report_send_instabug) {
				// Showing the send-bug-report page stops the battery report service. The extras mirror
				// the keys used when starting it.
				Intent tmpAwakeServiceIntent = new Intent(this, BaseAccessibilityService.class);
				tmpAwakeServiceIntent.putExtra("SERVICE_ON", false);
				tmpAwakeServiceIntent.putExtra("CURRENT_ACTION", "STOP_SERVICE");
				stopService(tmpAwakeServiceIntent);
			}
		} catch (Exception e) {
			LOG.error(e.toString());
		}
    }

	@Override
	public void onResume() {
		super.onResume();
		if (closeOnResume) {
			this.onBackPressed();
			closeOnResume = false;
		}
	}
	
	private void handleSendMultipleFiles(Intent intent) {
		LOG.info("handleSendMultipleFiles");
		// A null EXTRA_STREAM list leaves the page shown and sends nothing.
		ArrayList<Uri> mImageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

		if (mImageUris != null) {
			for (Uri tmpUri : mImageUris) {
				String tmpPath = tmpUri.toString();
				// A URI counts as a zip when ".zip" appears anywhere in its string form.
				if (tmpPath.contains(".zip")) {
					ParcelFileDescriptor tmpParcleFileDescriptor = null;
					InputStream tmpInputStream = null;
					OutputStream tmpOutputStream = null;
					try {
						tmpParcleFileDescriptor = getContentResolver().openFileDescriptor(tmpUri, "r");
						FileDescriptor tmpFileDescriptor = tmpParcleFileDescriptor.getFileDescriptor();

						tmpInputStream = new FileInputStream(tmpFileDescriptor);
						// A fixed name in the app's files directory, so each share overwrites the
						// previous copy.
						File tmpFile = new File(getFilesDir() + File.separator + "bugreport.zip");

						if (tmpFile.exists()) {
							tmpFile.delete();
							tmpFile.createNewFile();
						}
						tmpOutputStream = new FileOutputStream(tmpFile);

						// Copies in 1024-byte chunks until read returns -1 at end of stream.
						byte[] buf = new byte[1024];
						int len;
						while ((len = tmpInputStream.read(buf)) != -1) {
							tmpOutputStream.write(buf, 0, len);
						}

						// The output is closed before reporting so all written bytes are in the
						// file; the second close in finally goes through closeQuietly, which
						// ignores errors.
						if (tmpOutputStream != null) {
							tmpOutputStream.close();
						}
						// These flags are set only after the copy succeeds; an exception skips
						// both flags and the report.
						Z7Prefs.setBugReportAttaching(FAQItem.this, true);
						ReportingHelper.getInstance().reportIssueInstabug(getString(R.string.instabug_tag_battery_report), this, tmpFile);
						Z7Prefs.setReportingBatteryDrain(Z7Shared.context, true);
					} catch (Exception e) {
						LOG.error("Error when writing to file: " + e.toString());
					} finally {
						closeQuietly(tmpOutputStream);
						closeQuietly(tmpInputStream);
						closeQuietly(tmpParcleFileDescriptor);
					}
					// Stops after the first zip URI whether or not its copy worked; later URIs are
					// ignored.
					break;
				}

			}
		}

	}
	
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				// ignored
			}
		}
	}

	public void deleteCert(View v) {
		Intent tmpIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);

		// With the flag set, request code 1005 lets onActivityResult check the certificate
		// afterwards. The flag is cleared after every call, so later clicks open settings without
		// a result.
		if (waitingForCertResult)
			startActivityForResult(tmpIntent, 1005);
		else
			startActivity(tmpIntent);

		waitingForCertResult = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 2 is the device-admin request from enableDeviceAdmin, and 1005 the security-settings
		// request from deleteCert. The resultCode is checked only for the device-admin request.
		if (2 == requestCode) {

			if (resultCode == Activity.RESULT_OK) {
				AnalyticsLogger.logContentSelected(mClassname, "device_admin_enabled");
				Toast.makeText(this, "Device Admin has been succesfully enabled!", Toast.LENGTH_LONG).show();
			}
		} else if (1005 == requestCode) {

			try {
				// When the CA certificate is no longer installed, the current page is replaced by
				// the screen-lock deletion page.
				if (!ServiceAPIManager.getInstance().isCACertInstalled()) {
					LinearLayout faqScrollView = (LinearLayout) this.findViewById(R.id.faq);
					faqScrollView.removeAllViews();
					View child = getLayoutInflater().inflate(
							getResources().getLayout(R.layout.faq_delete_screen_lock), null);
					faqScrollView.addView(child);
				}
			} catch (Exception e) {
				LOG.error(e);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void clearYouTubeCache(View v) {
		// Opens YouTube's app details settings, where its cache can be cleared, or shows a message
		// when the package is absent.
		if (isPackageInstalled("com.google.android.youtube")) {
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", "com.google.android.youtube", null);
			intent.setData(uri);
			startActivity(intent);
		} else {
			showMessage("YouTube application is not installed", Toast.LENGTH_SHORT);
		}

	}
	
	public void openScreenLock(View v){
		// The action string is the one defined by DevicePolicyManager.ACTION_SET_NEW_PASSWORD,
		// which opens the screen-lock setup.
		Intent gotoSecurityScreen = new Intent("android.app.action.SET_NEW_PASSWORD");
		startActivity(gotoSecurityScreen);
	}

	private boolean isPackageInstalled(String packagename) {
		try {
			// 1: PackageManager.GET_ACTIVITIES
			getApplicationContext().getPackageManager().getPackageInfo(packagename, 1);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public void openAdvancedProtection(View view) {
		Intent advancedProtectionActivityIntent = new Intent(this, SettingsActivity.class);
		// The extra tells SettingsActivity to open its HTTPS filtering fragment.
		advancedProtectionActivityIntent.putExtra(SettingsActivity.FRAGMENT_EXTRA, SettingsActivity.HTTPSFilteringFragment.HTTPS_TAG);
		startActivity(advancedProtectionActivityIntent);
	}
	
	public void openAdStatActivity(View view) {
		Intent adStatActivityIntent = new Intent(this, AppADStatsActivity.class);
		startActivity(adStatActivityIntent);
	}
	
	/**
	 * Shows a snackbar telling that no CA certificate is installed, with an action
	 * that opens the advanced protection screen.
	 */
	private void showCaInstallSnackbar() {
		Snackbar snackbar;
		Activity activity;
		View customSnackbarView;
		if ((activity = this) != null) {
			// Needs a coordinatorLayout view in the current layout; the ENABLE action opens the
			// advanced protection screen through openAdvancedProtection.
			snackbar = Snackbar
					.make(activity.findViewById(R.id.coordinatorLayout), getResources().getString(R.string.no_ca_installed_error),
							Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).setAction("ENABLE", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openAdvancedProtection(v);
						}
					});
			customSnackbarView = snackbar.getView();
			customSnackbarView.setBackgroundColor(getResources().getColor(com.pelvitec.util.R.color.colorPrimary));
			textView = (TextView) customSnackbarView.findViewById(R.id.snackbar_text);
			textView.setTextColor(Color.WHITE);
			snackbar.show();
		}
	}
	
	public void installFirefoxCertificate(View view) {
		try {

			// Without a certificate, only the snackbar is shown and closeOnResume is left
			// unchanged.
			if (!Utils.isCertInstalled()) {
				LOG.debug(("Certificate didn't installed"));

				showCaInstallSnackbar();
				return;
			} else {
				// Set before the server starts so that coming back from the browser closes this
				// page; it is reset on the null-URL path and in the catch block.
				this.closeOnResume = true;

				final String caFileUrl = ServiceAPIManager.getInstance().startCAInstallerServer();
				if (caFileUrl == null) {
					LOG.error("start Ca installer server failed");
					showMessage(getResources().getString(R.string.install_ca_for_firefox_failed), Toast.LENGTH_SHORT);
					this.closeOnResume = false;
					return;
				}
				LOG.debug("get ca installer url:" + caFileUrl);

				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(caFileUrl));
				// The chooser offers only the browsers listed in Utils.firefoxBrowsers for opening
				// the installer URL.
				CustomBrowserChooserIntent.start(FAQItem.this, getApplicationContext().getPackageManager(), intent, getString(R.string.choose_program), Utils.firefoxBrowsers);
			}

		} catch (Exception e) {
			LOG.error("start Ca installer server failed with :" + e);
			this.closeOnResume = false;
		}
	}

	public void openAutoClearCacheActivity(View view) {
		Intent adStatActivityIntent = new Intent(this, ClearAdDataList.class);
		startActivity(adStatActivityIntent);
	}
	
	public void openHomescreenSettings(View view) {

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Opens the home screen, which is shown by the launcher app.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	public void enableDeviceAdmin(View view) {
		OCDeviceAdminUtil deviceAdminUtil = new OCDeviceAdminUtil(this);
		// When device admin is already active, only a toast is shown and no request is made.
		if (deviceAdminUtil.isActiveAdmin()) {

			AnalyticsLogger.logContentSelected(mClassname, "device_admin_pre_enabled");
			LOG.debug("Device Admin is active.");
			Toast.makeText(this, "You already have Device Admin enabled!", Toast.LENGTH_LONG).show();
		} else {

			AnalyticsLogger.logContentSelected(mClassname, "press_enable_device_admin");
			// Request code 2 is the one that onActivityResult checks for a RESULT_OK toast.
			deviceAdminUtil.openDeviceAdmin(this, 2);
		}
	}
	
	public void sendInstabugBatteryIssue(View view) {
		// Without the accessibility service, a dialog is shown whose positive button opens
		// accessibility settings via onPosBtnClicked, and the user's wish for a battery report is
		// recorded.
		if (!Utils.isAccessibilitySettingsEnabled(this, BaseAccessibilityService.class.getCanonicalName())) {
			GeneralDialogFragment accessibilityServiceDialog = GeneralDialogFragment.newInstance(
					"Enable accessibility service",
					"AdClear is able to automatically generate the bug report if you enable accessibility service",
					getString(R.string.ok), getString(com.pelvitec.proxy.R.string.cancel));
			if (!this.isFinishing()) {
				accessibilityServiceDialog.showAllowingStateLoss(getFragmentManager(), "showAccessibilityServiceDialog");
			}
			OCEnginePrefs.setBatteryReportUserEnabled(this, true);
		} else {

			// Open developer options on phone
			Intent tmpIntent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
			tmpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Z7Shared.context.startActivity(tmpIntent);

			OCEnginePrefs.setBatteryReportingActivated(this, true);
			Intent batteryReportService = new Intent(this, BaseAccessibilityService.class);
			batteryReportService.putExtra("SERVICE_ON", true);
			batteryReportService.putExtra("CURRENT_ACTION", "TAKE_BUG_REPORT");

			// Stopping first ends any running instance, so the start delivers the TAKE_BUG_REPORT
			// extras to a new one.
			this.stopService(batteryReportService);
			this.startService(batteryReportService);
		}
	}

	@Override
	public void onPosBtnClicked(GeneralDialogFragment dialog) {
		// Dispatches on the dialog's tag; only the accessibility dialog shown by
		// sendInstabugBatteryIssue has an action.
		switch( dialog.getTag()) {
			case "showAccessibilityServiceDialog":
				Utils.openAccessibilitySettings(this);
				break;
			default:
				break;
		}
	}

	@Override
	public void onNegBtnClicked(GeneralDialogFragment dialog) {
		dialog.dismissAllowingStateLoss();
	}
}
