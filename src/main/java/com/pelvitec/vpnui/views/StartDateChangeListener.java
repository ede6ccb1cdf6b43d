package com.pelvitec.vpnui.views;

import android.widget.NumberPicker;

/** The bill start day picked in the data plan dialog, stored on OK. */
class StartDateChangeListener implements NumberPicker.OnValueChangeListener {
    private final SetDataPlanPref pref;

    StartDateChangeListener(SetDataPlanPref pref) {
        this.pref = pref;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        pref.billStartDate = newVal;
    }
}
