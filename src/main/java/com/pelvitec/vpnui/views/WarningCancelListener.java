package com.pelvitec.vpnui.views;

import android.content.DialogInterface;

/** Cancel of the warnings dialog: nothing is stored. */
class WarningCancelListener implements DialogInterface.OnClickListener {

    WarningCancelListener(DataUserWarningsPref pref) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
