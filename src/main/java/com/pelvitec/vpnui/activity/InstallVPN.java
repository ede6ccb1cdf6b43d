/*
 * Gets VPN permission, starts the engine and turns protection on, then waits for the VPN to come
 * up. A click on the enable button runs onActivityResult with request code 0, either through the
 * system consent screen or directly. Once permission is granted, the button is hidden, a progress
 * bar is shown and message 1 is scheduled. That message fires after the delay, or sooner when
 * onStatusChanged posts it. VpnStatusHandler then closes the screen if the VPN runs, or shows the
 * button again.
 */
package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pelvitec.adclear.china.R;
import com.pelvitec.client.core.ClientCore;
import com.pelvitec.logging.Logger;
import com.pelvitec.vpnui.util.AdSettings;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.VPNHelper;
import com.umeng.analytics.MobclickAgent;

public class InstallVPN extends Activity implements View.OnClickListener,
		VpnStatusListener {

	private static final Logger LOG = Logger.getLogger(InstallVPN.class);

	ProgressBar				progressBar		= null;
	Handler					handler			= null;
	Button					enableButton	= null;
	VPNStatusReceiver		statusReceiver	= null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enable_vpn_button:
			LOG.info("start vpn");
			// prepare returns null when this app already holds VPN permission, so the result path
			// is called directly with RESULT_OK.
			Intent intent = VpnService.prepare(this);
			if (intent != null) {
				this.startActivityForResult(intent, 0);
			} else {
				onActivityResult(0, Activity.RESULT_OK, null);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				ClientCore.initialize();
				Intent intent = new Intent("com.pelvitec.asimov.ocengine.FAKESERVICE");
				// A service intent must name its app (Android 5 and later).
				intent.setPackage(getPackageName());
				startService(intent);
				// then protection on, as AdBlockEnableVPN turns it on
				new VPNHelper(this).enable();
				enableButton.setEnabled(false);
				enableButton.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				long delay = 0;
				// For example, with conflicting apps the check comes after 5000 ms instead of
				// 60000 ms; a status change cuts either wait short.
				if (AdSettings.hasConflictingApps(getApplicationContext())) {
					delay = 5000;
				} else {
					delay = 60000;
				}
				
				handler.sendEmptyMessageDelayed(1, delay);
			}
			break;
		case 1:
			LOG.debug("result is " + resultCode + " data is " + data);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_vpn);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(
				NOTIFICATION_SERVICE);
		// Removes this app's notification with id 0, if one is showing.
		mNotificationManager.cancel(0);
		enableButton = (Button) findViewById(R.id.enable_vpn_button);
		enableButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		handler = new VpnStatusHandler(this);
		statusReceiver = new VPNStatusReceiver(this);
		statusReceiver.register(getApplicationContext());		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending delayed check so that it cannot touch this activity's views after
		// destruction.
		handler.removeMessages(1);
		try {
			// The receiver was handed the application context in onCreate, so it is removed from
			// that context; an exception, for example when it is no longer registered, is ignored.
			getApplicationContext().unregisterReceiver(statusReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onStatusChanged() {
		if (!isFinishing()) {
			// Removing the pending delayed message first means the status is checked once, now,
			// rather than again when the delay ends.
			handler.removeMessages(1);
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onVpnError(int reason) {
		// Nothing to do. Pass.
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Message 1: starting is over or the status changed. A running VPN ends this screen; otherwise
	 * the button comes back for another try.
	 */
	static final class VpnStatusHandler extends Handler {
		private final InstallVPN activity;

		VpnStatusHandler(InstallVPN activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.progressBar.setVisibility(View.INVISIBLE);
			if (Utils.isVPNEnabled()) {
				activity.finish();
			} else {
				activity.enableButton.setEnabled(true);
				activity.enableButton.setVisibility(View.VISIBLE);
			}
		}
	}
}
