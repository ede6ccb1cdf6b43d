package com.pelvitec.vpnui.profilingNprivacy;

import android.view.View;

/** The detail screen's return button: back to the app list of its type. */
class DetailReturnListener implements View.OnClickListener {
    private final AppDetailActivity activity;

    DetailReturnListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppListActivity.start(activity, activity.type);
        activity.finish();
    }
}
