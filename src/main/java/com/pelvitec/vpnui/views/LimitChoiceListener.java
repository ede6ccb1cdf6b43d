package com.pelvitec.vpnui.views;

import android.content.DialogInterface;

/** A ticked or unticked limit of the data tab's limit dialog: kept until OK. */
class LimitChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    private final boolean[] flags;

    LimitChoiceListener(DataManagerFragment fragment, boolean[] flags) {
        this.flags = flags;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        flags[which] = isChecked;
    }
}
