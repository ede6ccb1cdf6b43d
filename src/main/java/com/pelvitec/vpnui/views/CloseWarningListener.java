package com.pelvitec.vpnui.views;

import android.content.DialogInterface;

/** The user confirmed closing the certificate notice: the panel goes until the next refresh. */
class CloseWarningListener implements DialogInterface.OnClickListener {
    private final DataManagerFragment fragment;

    CloseWarningListener(DataManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.setWarningVisible(false);
    }
}
