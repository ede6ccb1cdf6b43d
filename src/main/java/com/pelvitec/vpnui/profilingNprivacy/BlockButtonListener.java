package com.pelvitec.vpnui.profilingNprivacy;

import android.view.View;

import com.pelvitec.asimov.ocengine.profilingNprivacy.State;

/** The block button of the new-item screen: blocks the host, or the port for Profiling. */
class BlockButtonListener implements View.OnClickListener {
    private final NewItemActivity activity;

    BlockButtonListener(NewItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NewItemActivity.updateState(activity, State.Disabled);
    }
}
