package com.pelvitec.vpnui.profilingNprivacy;

import android.view.View;

/** The app list's OK button: each change is saved as it is made, so it only closes the list. */
class AppListOkListener implements View.OnClickListener {
    private final AppListActivity activity;

    AppListOkListener(AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
