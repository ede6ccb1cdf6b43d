package com.pelvitec.vpnui.protect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v4.content.AsyncTaskLoader;

import com.pelvitec.asimov.ocengine.TableBlockLogs;
import com.pelvitec.asimov.ocengine.common.AppProfileChangeInfo;
import com.pelvitec.asimov.ocengine.common.AppProfileInfo;
import com.pelvitec.asimov.ocengine.common.BlockDataInfo;
import com.pelvitec.asimov.ocengine.common.BlockObjectInfo;
import com.pelvitec.statistic.TimeConverter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the apps the engine blocked something for today, newest first, each with its blocked
 * hosts. The result is kept until invalidate() marks it stale.
 */
class ProtectLoader extends AsyncTaskLoader<List<AppProfileInfo>> {
    /** The block log keeps this many entries at most. */
    static final int MAX_LOGS = 1000;

    private List<AppProfileInfo> data;
    private boolean stale = true;

    ProtectLoader(Context context) {
        super(context);
    }

    /**
     * One profile per app from the block log entries since the given time: the app's version and
     * install times, and one change per blocked object (host, data type, time).
     */
    static List<AppProfileInfo> toProfiles(Context context, List<BlockDataInfo> logs, long since) {
        Map<String, AppProfileInfo> profiles = new LinkedHashMap<String, AppProfileInfo>();
        for (BlockDataInfo log : logs) {
            if (log.getTime() < since) {
                continue;
            }
            AppProfileInfo profile = profiles.get(log.getAppName());
            if (profile == null) {
                PackageInfo pi = com.pelvitec.asimov.ocengine.profilingNprivacy.Utils.getPackageInfo(context, log.getAppName());
                profile = pi == null ? new AppProfileInfo(profiles.size(), log.getAppName(), "", 0, 1, 0)
                        : new AppProfileInfo(pi.applicationInfo.uid, log.getAppName(), pi.versionName,
                                pi.lastUpdateTime, 1, pi.firstInstallTime);
                profiles.put(log.getAppName(), profile);
            }
            for (BlockObjectInfo object : log.getBlockedObjList()) {
                profile.add(new AppProfileChangeInfo(object.getHostName(), (short) 0, (short) 0,
                        object.getDataType(), log.getTime()));
            }
        }
        return new ArrayList<AppProfileInfo>(profiles.values());
    }

    @Override
    public List<AppProfileInfo> loadInBackground() {
        return toProfiles(getContext(), TableBlockLogs.getInstance().queryBlockLogs(MAX_LOGS, 0),
                TimeConverter.getDayTime(System.currentTimeMillis(), false));
    }

    @Override
    public void deliverResult(List<AppProfileInfo> result) {
        data = result;
        stale = false;
        super.deliverResult(result);
    }

    @Override
    protected void onStartLoading() {
        boolean refresh = needsRefresh();
        if (data != null) {
            deliverResult(data);
        }
        if (refresh) {
            forceLoad();
        }
    }

    boolean needsRefresh() {
        return stale || data == null;
    }

    List<AppProfileInfo> getData() {
        return data;
    }

    void invalidate() {
        stale = true;
    }
}
