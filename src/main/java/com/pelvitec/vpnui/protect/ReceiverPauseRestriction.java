package com.pelvitec.vpnui.protect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The engine paused or resumed the data limits: the protect tab's panel follows. */
class ReceiverPauseRestriction extends BroadcastReceiver {
    private final ProtectFragment fragment;

    ReceiverPauseRestriction(ProtectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.updateState();
    }
}
