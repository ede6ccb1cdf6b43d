package com.pelvitec.vpnui.views;

import android.view.View;

/** The data tab's time button: switches between the last day and the plan period. */
class TimeRangeToggleListener implements View.OnClickListener {
    private final DataManagerFragment fragment;

    TimeRangeToggleListener(DataManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getTimeRange() == TimeFilter.LASTDAY) {
            fragment.setTimeRange(TimeFilter.PLAN);
            fragment.timeButton.setImageDrawable(fragment.planButtonIcon);
        } else {
            fragment.setTimeRange(TimeFilter.LASTDAY);
            fragment.timeButton.setImageDrawable(fragment.dayButtonIcon);
        }
        fragment.refreshLoader(fragment.getTimeRange());
    }
}
