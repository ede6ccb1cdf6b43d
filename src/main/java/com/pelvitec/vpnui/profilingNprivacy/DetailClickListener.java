package com.pelvitec.vpnui.profilingNprivacy;

import android.view.View;

import com.pelvitec.asimov.ocengine.profilingNprivacy.App;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Host;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Port;
import com.pelvitec.asimov.ocengine.profilingNprivacy.State;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Utils;
import com.pelvitec.vpnui.profilingNprivacy.threestates.ThreeStateCheckBox;

/**
 * A state box of the detail screen changed: its tag is the App, a Host or a Port. The new state
 * goes down to the children and the parents sum their children up again; then the app is saved.
 */
class DetailClickListener implements View.OnClickListener {
    private final AppDetailActivity activity;

    DetailClickListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        State state = ((ThreeStateCheckBox) v).getState();
        App app = activity.appItem.app;
        Object target = v.getTag();
        if (target instanceof App) {
            app.setStateWithChildren(state, activity.type);
        } else {
            for (Host host : app.getHosts()) {
                if (host == target) {
                    app.setHostState(host, state);
                } else if (host.getPorts().contains(target)) {
                    app.setPortState(host, (Port) target, state);
                }
            }
            app.setState(Utils.getTotalState(app.getHosts(), app.getState()));
        }
        AppDetailActivity.applyChanges(activity);
    }
}
