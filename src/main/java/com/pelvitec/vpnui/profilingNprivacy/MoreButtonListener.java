package com.pelvitec.vpnui.profilingNprivacy;

import android.view.View;

/** The more button of the new-item screen: opens the app's detail, with all its hosts. */
class MoreButtonListener implements View.OnClickListener {
    private final NewItemActivity activity;

    MoreButtonListener(NewItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppDetailActivity.start(activity, activity.newItem.getPackageName(), activity.type, null);
        activity.finish();
    }
}
