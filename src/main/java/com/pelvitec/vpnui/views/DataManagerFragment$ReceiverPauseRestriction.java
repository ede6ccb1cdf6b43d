package com.pelvitec.vpnui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The engine paused or resumed the limits after the data tab asked it to: the receiver goes and
 * the tab shows the new state.
 */
public class DataManagerFragment$ReceiverPauseRestriction extends BroadcastReceiver {

	final DataManagerFragment fragment;

	public DataManagerFragment$ReceiverPauseRestriction(DataManagerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.unregisterPauseReceiver();
		fragment.updateVpnState();
	}
}
