package com.pelvitec.vpnui.views;

import android.content.DialogInterface;

import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.datacontrol.DataCondition;

/** OK of the warnings dialog: each toggle, in the dialog's order, goes to the engine. */
class WarningOkListener implements DialogInterface.OnClickListener {
    private static final DataCondition[] ORDER = {DataCondition.PLAN_HIGH, DataCondition.PLAN_LOW,
            DataCondition.DAILY_LIMIT, DataCondition.ROAMING};
    private final DataUserWarningsPref pref;

    WarningOkListener(DataUserWarningsPref pref) {
        this.pref = pref;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (AppService.getInstance().isEngineConnected()) {
                for (int i = 0; i < ORDER.length; i++) {
                    AppService.getInstance().setWarningEnabled(ORDER[i], pref.selected[i]);
                }
            }
        } catch (Exception e) {
            // Nothing, as when the dialog reads them
        }
    }
}
