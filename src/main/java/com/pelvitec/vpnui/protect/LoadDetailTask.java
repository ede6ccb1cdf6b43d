package com.pelvitec.vpnui.protect;

import android.os.AsyncTask;

import com.pelvitec.asimov.ocengine.TableBlockLogs;
import com.pelvitec.asimov.ocengine.common.AppProfileChangeInfo;
import com.pelvitec.asimov.ocengine.common.AppProfileInfo;

import java.util.ArrayList;
import java.util.List;

/** Loads everything the block log holds for the detail screen's app, newest first. */
class LoadDetailTask extends AsyncTask<AppProfileInfo, Void, List<AppProfileChangeInfo>> {
    private final ProtectDetailActivity activity;

    LoadDetailTask(ProtectDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List<AppProfileChangeInfo> doInBackground(AppProfileInfo... infos) {
        for (AppProfileInfo profile : ProtectLoader.toProfiles(activity,
                TableBlockLogs.getInstance().queryBlockLogs(ProtectLoader.MAX_LOGS, 0), 0)) {
            if (profile.getAppName().equals(infos[0].getAppName())) {
                return profile.getProfileChanges();
            }
        }
        return new ArrayList<AppProfileChangeInfo>();
    }

    @Override
    protected void onPostExecute(List<AppProfileChangeInfo> changes) {
        activity.listView.setAdapter(new ProtectDetailAdapter(activity, changes));
    }
}
