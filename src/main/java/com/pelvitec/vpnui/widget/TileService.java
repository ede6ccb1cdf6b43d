/*
 * Runs a Quick Settings tile that shows the VPN state and toggles it. While the tile is listening,
 * a VPNStatusReceiver set up in onStartListening calls back onVPNEnabled or onVPNDisabled. Both
 * paths end in setTileState, which sets the tile's state and icon and pushes them with updateTile.
 * A click either sends the user to HomeScreenActivity to grant VPN permission or flips
 * optimization through ServiceAPIManager, based on Utils.isVPNEnabled.
 */
package com.pelvitec.vpnui.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.net.VpnService;
import android.os.Build;
import android.service.quicksettings.Tile;

import com.pelvitec.proxy.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.HomeScreenActivity;
import com.pelvitec.vpnui.activity.VPNStatusReceiver;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.Z7Prefs;

@SuppressLint("Override")
@TargetApi(Build.VERSION_CODES.N)
public class TileService extends android.service.quicksettings.TileService implements VPNStatusReceiver.Callback {
	protected static Logger LOG = Logger.getLogger(TileService.class);

	private VPNStatusReceiver vpnReceiver;
	String tag = TileService.class.getSimpleName();

	public TileService() {
		super();
	}

	@Override
	public void onTileAdded() {
		LOG.debug("onTileAdded");
		AnalyticsLogger.logLifeCycle(tag, "onTileAdded");
	}

	@Override
	public void onStartListening() {
		LOG.finetrace("Start listening");
		// Each listening start makes a fresh receiver and replaces the field, and onStopListening
		// unregisters whichever one is stored.
		vpnReceiver = new VPNStatusReceiver(this);
		vpnReceiver.register(getApplicationContext());
		// Sets the tile from the current state right away instead of waiting for a receiver
		// callback.
		setupTileStatus();
	}

	@Override
	public void onClick() {
		LOG.debug("onClick");
		AnalyticsLogger.logLifeCycle(tag, "onClick");
		try {
			// VpnService.prepare returns an Intent while the user has not yet consented to this
			// app's VPN, and null once the app may run it.
			Intent intent_prepvpn = VpnService.prepare(this);
			if (intent_prepvpn != null) {
				LOG.debug("Requesting VPN permissions");
				Intent startVPNIntent = new Intent(this, HomeScreenActivity.class);
				// The tile does not start the engine on this path; the extra is passed for the
				// activity to act on.
				startVPNIntent.putExtra("com.pelvitec.asimov.adclear.ACTION_START_VPN", true);
				// A service starts an activity only in a task of its own.
				startVPNIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Besides launching the activity, this also collapses the Quick Settings panel so
				// the consent screen is visible.
				startActivityAndCollapse(startVPNIntent);
			} else {
				try{
					// Toggles the current state: a running VPN is disabled, and a stopped one is
					// marked set-up-complete and then enabled.
					if(Utils.isVPNEnabled()){
						LOG.debug("Enabling VPN");
						ServiceAPIManager.getInstance().disableOptimization();
					}else{
						LOG.debug("Disabling VPN");
						Z7Prefs.setSetupComplete(this);
						ServiceAPIManager.getInstance().enableOptimization();
					}
				} catch (Exception e) {
					// Failures are only logged and the tile is not touched here, so its state
					// changes only when the receiver later reports one.
					LOG.error("Failed to start engine intent.", e);
				}
			}
		} catch (Exception e)  {
			LOG.error("Failed to enable VPN", e);
		}
	}

	@Override
	public void onStopListening() {
		LOG.finetrace("onStopListening");
		if (vpnReceiver != null){
			vpnReceiver.unregister(getApplicationContext());
		}
	}

	@Override
	public void onTileRemoved() {
		LOG.debug("onTileRemoved");
		AnalyticsLogger.logLifeCycle(tag, "onTileRemoved");
	}

	@Override
	public void onVPNEnabled() {
		LOG.debug("onVPNEnabled");
		setTileState(Tile.STATE_ACTIVE);
	}

	@Override
	public void onVPNDisabled(int reason) {
		LOG.debug("onVPNDisabled reason: " + reason);
		updateTileForReason(reason);
	}

	/**
	 * Reasons 2, 7 and 16 show the tile as unavailable, and any other value shows it inactive. For
	 * example, reason 7 gives STATE_UNAVAILABLE and reason 3 gives STATE_INACTIVE.
	 */
	private void updateTileForReason(int reason) {
		LOG.debug("setDisableTile reason: " + reason);
		switch (reason) {
			case 2:
			case 7:
			case 16:
				setTileState(Tile.STATE_UNAVAILABLE);
				LOG.debug("Setting tile state to STATE_UNAVAILABLE");
				break;
			default:
				setTileState(Tile.STATE_INACTIVE);
				LOG.debug("Setting tile state STATE_INACTIVE");
				break;
		}
	}

	private void setupTileStatus() {
		boolean isVPNEnabled = Utils.isVPNEnabled();
		LOG.debug("setupTileStatus isVPNEnabled: " + isVPNEnabled);
		if (isVPNEnabled) {
			setTileState(Tile.STATE_ACTIVE);
		} else {
			int vpnReason = Utils.getVPNDisabledReason();
			updateTileForReason(vpnReason);
		}
	}

	/**
	 * When getQsTile returns null, the call does nothing.
	 */
	private void setTileState(int coreState) {
		Tile tile = getQsTile();
		if (tile != null) {
			tile.setState(coreState);

			switch (coreState){
				case Tile.STATE_INACTIVE:
					tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.seven_logo_white));
					break;
				case Tile.STATE_ACTIVE:
					// The active icon comes from the com.pelvitec.util resources, while the other
					// states use the app's own.
					tile.setIcon(Icon.createWithResource(getApplicationContext(), com.pelvitec.util.R.drawable.seven_logo));
					break;
				case Tile.STATE_UNAVAILABLE:
					tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.seven_logo_white));
					break;
				default:
					break;
			}
			// Without updateTile, the new state and icon are not pushed to the system UI.
			tile.updateTile();
		}
	}
}
