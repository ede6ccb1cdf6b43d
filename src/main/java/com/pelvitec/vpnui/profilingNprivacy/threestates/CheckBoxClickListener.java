package com.pelvitec.vpnui.profilingNprivacy.threestates;

import android.view.View;

/** A tap on the check box or its label: its click listener is told, and the box moves on. */
class CheckBoxClickListener implements View.OnClickListener {
    private final ThreeStateCheckBox checkBox;

    CheckBoxClickListener(ThreeStateCheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        if (checkBox.onClickListener != null) {
            checkBox.onClickListener.onClick(checkBox);
        }
        checkBox.box.cycleState();
    }
}
