package com.pelvitec.vpnui.views;

import android.content.DialogInterface;

/** Cancel of the limit dialog: nothing changes. */
class LimitCancelListener implements DialogInterface.OnClickListener {
    LimitCancelListener(DataManagerFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
