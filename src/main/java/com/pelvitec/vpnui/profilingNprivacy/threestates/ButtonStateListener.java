package com.pelvitec.vpnui.profilingNprivacy.threestates;

import android.view.View;

/** The box of a check box changed state: the label follows and the state listener is told. */
class ButtonStateListener implements View.OnClickListener {
    private final ThreeStateCheckBox checkBox;

    ButtonStateListener(ThreeStateCheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        checkBox.setState(checkBox.box.getState());
        if (checkBox.stateChangeListener != null) {
            checkBox.stateChangeListener.onClick(checkBox);
        }
    }
}
