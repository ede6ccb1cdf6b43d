package com.pelvitec.vpnui.profilingNprivacy;

import android.view.View;

/** The detail screen's OK button: each change is saved as it is made, so it only closes it. */
class DetailOkListener implements View.OnClickListener {
    private final AppDetailActivity activity;

    DetailOkListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
