/*
 * Builds the per-app ad statistics list off the UI thread and hands it to an optional callback on
 * the UI thread. In the background it reads per-app ad block counts from
 * OptimizationReportProvider and keeps apps with a nonzero count. It then overlays each app's
 * block state from the engine's ad configs, read through ServiceAPIManager, retrying that read
 * until it succeeds or the task is cancelled. The callback's two methods are invoked from the
 * task's own onPreExecute and onPostExecute.
 */
package com.pelvitec.vpnui.datablocking;

import android.os.AsyncTask;

import com.pelvitec.asimov.ocengine.ad.AdCfg;
import com.pelvitec.asimov.ocengine.ad.AdState;
import com.pelvitec.asimov.ocengine.common.BlockDataCountInfo;
import com.pelvitec.statistic.OptimizationReportProvider;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.datablocking.AppADBlockStatsAdapter.AppADStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryADTask extends AsyncTask<Object, Void, List<AppADStats>> {

    private static final Logger LOG = Logger.getLogger(QueryADTask.class);
    /**
     * onPostExecute receives null when the count query throws.
     */
    public interface QueryADTaskCallback {
        public void onPreExecute();

        public void onPostExecute(List<AppADStats> appStats);
    }

    private QueryADTaskCallback callback;

    /**
     * Without a callback the task still runs both queries but delivers its result nowhere.
     */
    public QueryADTask() {
    }

    public QueryADTask(QueryADTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected List<AppADStats> doInBackground(Object... params) {
        List<BlockDataCountInfo> blockDatainfo = null;
        try {
            //get block data
            blockDatainfo = OptimizationReportProvider.getInstance().queryAppsADCountInfo(0, 0);
            LOG.info("getBlockedDataInfoByNum return size:" + blockDatainfo.size());
        }
        catch (Exception e) {
            LOG.warn("Failed to getBlockedDataInfoByNum", e);
            // Returning null here skips the config read entirely, and that null is passed to the
            // callback.
            return null;
        }

        if (blockDatainfo != null) {
            LOG.debug("blockDatainfo size:" + blockDatainfo.size());
        }


        List<AppADStats> retArrAdStats = null;
        boolean isSuccess = true;

        {
            // retry until the ads config can be read
            do {
                try {
                    //get ads config
                    List<AdCfg> arrAdCfg = ServiceAPIManager.getInstance().getAds();
                    // Rebuilt on each attempt, so a failed pass leaves no partly applied block
                    // states behind.
                    Map<String, AppADStats> mapAppStats = buildStatsMap(blockDatainfo);
                    AppADStats appStats = null;
                    for(AdCfg adCfg : arrAdCfg) {
                        // Configs for apps with no nonzero count are ignored; apps with no config
                        // keep the default block=true set by buildStatsMap.
                        appStats = mapAppStats.get(adCfg.getName());
                        if (appStats == null)
                            continue;

                        appStats.setBlock(adCfg.getState() == AdState.Block);
                    }

                    // The order follows HashMap iteration, so the list is in no particular order.
                    retArrAdStats = new ArrayList<>(mapAppStats.values());
                    isSuccess = true;
                }
                catch (Exception ex) {
                    isSuccess = false;

                    try {
                        // Retries every 500 ms with no limit, so doInBackground does not return
                        // until getAds succeeds or the task is cancelled.
                        Thread.sleep(500);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    LOG.warn("failed to get ads config,exception:" + ex.getMessage());
                }
            } while(!isSuccess && !isCancelled());
        }

        return retArrAdStats;
    }

    @Override
    protected void onPostExecute(List<AppADStats> appStats) {
        if (callback != null) {
            callback.onPostExecute(appStats);
        }
    }

    /**
     * Keyed by app name, with zero-count apps skipped. If two entries share a name the later one
     * replaces the earlier, so counts of 3 then 5 for one app give 5.
     */
    private Map<String, AppADStats> buildStatsMap(List<BlockDataCountInfo> Infos) {
        Map<String, AppADStats> mapStats = new HashMap<>();

        for(BlockDataCountInfo info : Infos) {
            String appName = info.getAppName();
            long count = info.getCount();

            if (count == 0) {
                continue;
            }
            AppADStats appStats = new AppADStats(appName, count, true);
            mapStats.put(appName, appStats);
        }

        return mapStats;
    }
}
