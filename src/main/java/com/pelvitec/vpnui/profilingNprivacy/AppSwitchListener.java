package com.pelvitec.vpnui.profilingNprivacy;

import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.pelvitec.app.AppService;

/**
 * The action-bar switch of the app list: turns the feature of the screen's type on or off in the
 * engine; if that fails the switch goes back.
 */
class AppSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final AppListActivity activity;
    private final Switch ppSwitch;

    AppSwitchListener(AppListActivity activity, Switch ppSwitch) {
        this.activity = activity;
        this.ppSwitch = ppSwitch;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            AppService.getInstance().setEnabled(activity.type, isChecked);
        } catch (Exception e) {
            Toast.makeText(activity, "Failed to change the switch state", Toast.LENGTH_LONG).show();
            ppSwitch.setOnCheckedChangeListener(null);
            ppSwitch.setChecked(!isChecked);
            ppSwitch.setOnCheckedChangeListener(this);
        }
    }
}
