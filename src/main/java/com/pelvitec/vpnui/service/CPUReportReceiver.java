/*
 * Broadcast receiver that passes every received intent unchanged to the shared CPUReportHelper
 * instance.
 */
package com.pelvitec.vpnui.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.util.CPUReportHelper;

public class CPUReportReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CPUReportHelper.getInstance().handleCpuReportIntent(intent);
    }
}
