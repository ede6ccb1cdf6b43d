package com.pelvitec.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;

/**
 * Turns ACTION_BATTERY_CHANGED into the level in percent and whether a charger is plugged, and
 * ACTION_POWER_SAVE_MODE_CHANGED into onPowerSaveModeChanged, for its listener.
 */
public class AsimovBatteryReceiver extends BroadcastReceiver {

    private final BatteryChangeListenner listener;

    public AsimovBatteryReceiver(BatteryChangeListenner listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int percent = scale > 0 && level >= 0 ? level * 100 / scale : level;
            listener.batteryStateChanged(percent, intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
        } else if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(intent.getAction())) {
            listener.onPowerSaveModeChanged();
        }
    }
}
