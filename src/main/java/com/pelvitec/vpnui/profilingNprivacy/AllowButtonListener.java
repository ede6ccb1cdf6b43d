package com.pelvitec.vpnui.profilingNprivacy;

import android.view.View;

import com.pelvitec.asimov.ocengine.profilingNprivacy.State;

/** The allow button of the new-item screen: allows the host, or the port for Profiling. */
class AllowButtonListener implements View.OnClickListener {
    private final NewItemActivity activity;

    AllowButtonListener(NewItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NewItemActivity.updateState(activity, State.Enabled);
    }
}
