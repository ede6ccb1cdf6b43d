package com.pelvitec.vpnui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class is used to create a receiver for receiving the notification that
 * a new date is set in Data Managers
 *
 */

public class DataManagerFragment$MyReceiver extends BroadcastReceiver{

	final DataManagerFragment fragment;
	
	public DataManagerFragment$MyReceiver(DataManagerFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if("com.pelvitec.asimov.DATESET".equals(action))
		{
			// Unregisters first, so each receiver from showDataPlanSetting acts on a single
			// broadcast. It then refreshes the usage, toggle and state views.
			context.unregisterReceiver(this);
			fragment.refreshLoader(fragment.timeRange);
			fragment.updateVpnState();
			fragment.updateToggleButtons();
			fragment.updateStatisticsVisibility();
		}
	}
}
