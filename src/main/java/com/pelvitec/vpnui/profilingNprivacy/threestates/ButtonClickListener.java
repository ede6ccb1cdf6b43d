package com.pelvitec.vpnui.profilingNprivacy.threestates;

import android.view.View;

/** A tap on the button moves it to its next state. */
class ButtonClickListener implements View.OnClickListener {
    private final ThreeStateButton button;

    ButtonClickListener(ThreeStateButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        button.cycleState();
    }
}
