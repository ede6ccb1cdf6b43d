package com.pelvitec.util;

/** Told of battery level, charging and power-save changes by AsimovBatteryReceiver. */
public interface BatteryChangeListenner {

    int batteryStateChanged(int level, boolean plugged);

    void onPowerSaveModeChanged();
}
