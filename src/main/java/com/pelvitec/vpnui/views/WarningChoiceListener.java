package com.pelvitec.vpnui.views;

import android.content.DialogInterface;

/** A warning ticked or unticked in the warnings dialog, stored on OK. */
class WarningChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    private final DataUserWarningsPref pref;

    WarningChoiceListener(DataUserWarningsPref pref) {
        this.pref = pref;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        pref.selected[which] = isChecked;
    }
}
