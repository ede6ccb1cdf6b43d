package com.pelvitec.vpnui.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.datacontrol.AppTrafficInfo;
import com.pelvitec.asimov.ocengine.datacontrol.CategoryTrafficInfo;
import com.pelvitec.asimov.ocengine.datacontrol.DataCategory;
import com.pelvitec.asimov.ocengine.datacontrol.DataControlMonitor;
import com.pelvitec.vpnui.views.TimeFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the data tab's usage per category for its time range (today, or the plan period). The
 * all-data total comes first, with its "all" entry, as the tab reads its header from it. The
 * result is kept until markStale().
 */
public class TrafficDataLoader extends AsyncTaskLoader<List<CategoryTrafficInfo>> {
    private final TimeFilter range;
    private List<CategoryTrafficInfo> data;
    private boolean stale = true;

    public TrafficDataLoader(Context context, TimeFilter range) {
        super(context);
        this.range = range;
    }

    @Override
    public List<CategoryTrafficInfo> loadInBackground() {
        List<CategoryTrafficInfo> infos = new ArrayList<CategoryTrafficInfo>(AppService.getInstance().getTrafficInfo(
                range == TimeFilter.PLAN ? DataControlMonitor.CATEGORY_TRAFFIC_BY_PLAN : DataControlMonitor.CATEGORY_TRAFFIC_BY_DAILY));
        CategoryTrafficInfo all = null;
        for (CategoryTrafficInfo info : infos) {
            if (info.getCategory() == DataCategory.DATA_CATEGORY_ALL) {
                all = info;
            }
        }
        if (all == null) {
            all = new CategoryTrafficInfo(DataCategory.DATA_CATEGORY_ALL);
        }
        if (all.getAllAppBytes() == null) {
            all.addBytes(CategoryTrafficInfo.ALL_APP_NAME, AppTrafficInfo.NetworkType.MOBILE, 0);
        }
        infos.remove(all);
        infos.add(0, all);
        return infos;
    }

    @Override
    public void deliverResult(List<CategoryTrafficInfo> result) {
        data = result;
        stale = false;
        super.deliverResult(result);
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            super.deliverResult(data);
        }
        if (needsRefresh()) {
            forceLoad();
        }
    }

    public boolean needsRefresh() {
        return stale || data == null;
    }

    public List<CategoryTrafficInfo> getData() {
        return data;
    }

    public void markStale() {
        stale = true;
    }
}
