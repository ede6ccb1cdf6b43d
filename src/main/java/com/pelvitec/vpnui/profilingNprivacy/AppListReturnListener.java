package com.pelvitec.vpnui.profilingNprivacy;

import android.view.View;

/** The app list's return button: back to the screen before it. */
class AppListReturnListener implements View.OnClickListener {
    private final AppListActivity activity;

    AppListReturnListener(AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
