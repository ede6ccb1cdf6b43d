package com.pelvitec.app;

import android.content.Intent;

import com.pelvitec.asimov.ocengine.OCEngineSetting;
import com.pelvitec.asimov.ocengine.common.AppOptInfo;
import com.pelvitec.asimov.ocengine.datacontrol.CategoryTrafficInfo;
import com.pelvitec.asimov.ocengine.datacontrol.CategoryTrafficSetting;
import com.pelvitec.asimov.ocengine.datacontrol.DataCategory;
import com.pelvitec.asimov.ocengine.datacontrol.DataCondition;
import com.pelvitec.asimov.ocengine.datacontrol.DataControlMonitor;
import com.pelvitec.asimov.ocengine.profilingNprivacy.App;
import com.pelvitec.asimov.ocengine.profilingNprivacy.AppCookieBlockedInfo;
import com.pelvitec.asimov.ocengine.profilingNprivacy.AppMgr;
import com.pelvitec.asimov.ocengine.profilingNprivacy.CookieBlockedInfo;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Host;
import com.pelvitec.asimov.ocengine.profilingNprivacy.NewItem;
import com.pelvitec.asimov.ocengine.profilingNprivacy.State;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;
import com.pelvitec.asimov.ocengine.common.SSLAppInfo;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The China-flavour screens' access to the app: the engine and the VPN through ServiceAPIManager,
 * the engine's switches (OCEngineSetting), the mobile data plan (datacontrol), the per-app hosts
 * and cookies (profilingNprivacy) and the shared preferences. Calls fail as the services they
 * reach fail.
 */
public class AppService {

    private static final AppService instance = new AppService();

    public static AppService getInstance() {
        return instance;
    }

    private static ServiceAPIManager api() {
        return ServiceAPIManager.getInstance(Z7Shared.context);
    }

    // ---- connection

    public boolean isServiceReady() {
        return api().isConnected();
    }

    public boolean isEngineConnected() {
        return api().isConnected();
    }

    public boolean isAvailable() {
        return api().isConnected();
    }

    // ---- switches

    public boolean isNotificationEnabled() {
        return UIPreferenceProvider.getInstance().getShowAppAlertNotificationEnable();
    }

    public void setNotificationEnabled(boolean enabled) {
        UIPreferenceProvider.getInstance().setShowAppAlertNotificationEnable(enabled);
    }

    /** Privacy protection is the engine's safe-browsing filter. */
    public boolean isPrivacyProtectEnabled() throws Exception {
        return api().isNewSafeBrowserEnable();
    }

    public void setPrivacyProtectEnabled(boolean enabled) throws Exception {
        api().setNewSafeBrowserOn(enabled);
    }

    public boolean isBlockAllCookiesEnabled() {
        return OCEngineSetting.getBlockAllCookieEnabled();
    }

    public void setBlockAllCookiesEnabled(boolean enabled) {
        OCEngineSetting.setBlockAllCookie(enabled);
    }

    public boolean isSslInterceptEnabled() throws Exception {
        return api().sslInterceptEnabled();
    }

    public void setSslInterceptEnabled(boolean enabled) throws Exception {
        api().setSslIntercept(enabled);
    }

    /** Whether the feature of a profiling list is on: app profiling, privacy or SSL intercept. */
    public boolean isEnabled(TYPE type) throws Exception {
        if (type == TYPE.Profiling) {
            return OCEngineSetting.getAppProfileEnabled();
        }
        return type == TYPE.Privacy ? isPrivacyProtectEnabled() : isSslInterceptEnabled();
    }

    // ---- certificate

    public Intent getCaInstallIntent() throws Exception {
        return api().getInstallCAIntent();
    }

    public void setOcRootCaStatus(boolean installed) throws Exception {
        api().setOCRootCAStatus(installed);
    }

    // ---- apps, hosts and cookies

    /**
     * The apps the engine can filter HTTPS for, each with whether it does; only packageName's when
     * that is not null.
     */
    public List<AppOptInfo> getAppOptInfos(String packageName) throws Exception {
        List<String> intercepted = api().getSslEnabledApps();
        List<AppOptInfo> result = new ArrayList<AppOptInfo>();
        for (SSLAppInfo app : api().getAllSslApps()) {
            if (packageName == null || packageName.equals(app.appName)) {
                result.add(new AppOptInfo(app.appName, intercepted.contains(app.appName)));
            }
        }
        return result;
    }

    /**
     * The cookie domains of the privacy list, per app: a domain whose host is set to block counts
     * one blocked cookie. The list keeps no times, so every domain it holds is in the window.
     */
    public List<AppCookieBlockedInfo> getAppCookieBlockedInfo(long start, long end) {
        List<AppCookieBlockedInfo> result = new ArrayList<AppCookieBlockedInfo>();
        for (App app : AppMgr.getInstance(TYPE.Privacy).getApps()) {
            AppCookieBlockedInfo info = new AppCookieBlockedInfo(app.getName());
            for (Host host : app.getHosts()) {
                boolean blocked = host.getState() == State.Disabled;
                info.getCookieBlockedInfo().add(new CookieBlockedInfo(host.getName(), blocked ? 1 : 0,
                        blocked ? CookieBlockedInfo.OC_SUSPICIOUS_POLICY_BLOCK : CookieBlockedInfo.OC_SUSPICIOUS_POLICY_UNBLOCK));
            }
            result.add(info);
        }
        return result;
    }

    public List<App> getApps(TYPE type) {
        return AppMgr.getInstance(type).getApps();
    }

    public void saveApp(TYPE type, App app) {
        AppMgr.getInstance(type).setApp(app);
    }

    public void updateApp(TYPE type, App app) {
        AppMgr.getInstance(type).setApp(app);
        notifyAppChanged(type, app);
    }

    public void resetApps(TYPE type) {
        AppMgr.getInstance(type).resetApps();
    }

    public NewItem removeNewItem(TYPE type, int newItemId) {
        return AppMgr.getInstance(type).removeNewItem(newItemId);
    }

    public void notifyNewItemCallback(TYPE type, int dispatcherId, int originatorId, boolean block, Boolean isCLQ) {
        AppMgr.getInstance(type).newItemDecided(dispatcherId, originatorId, block, isCLQ != null && isCLQ);
    }

    // ---- mobile data plan

    public int getUpperThreshold() {
        return CategoryTrafficSetting.getInstance().getHighThreshold();
    }

    public void setUpperThreshold(int percent) {
        CategoryTrafficSetting.getInstance().setHighThreshold(percent);
    }

    public int getUpperThresholdPercent() {
        return getUpperThreshold();
    }

    public int getLowerThreshold() {
        return CategoryTrafficSetting.getInstance().getLowThreshold();
    }

    public void setLowerThreshold(int percent) {
        CategoryTrafficSetting.getInstance().setLowThreshold(percent);
    }

    public int getLowerThresholdPercent() {
        return getLowerThreshold();
    }

    public boolean isWarningEnabled(DataCondition condition) {
        return CategoryTrafficSetting.getInstance().isWarningEnabled(condition);
    }

    public long getPlanLimit() {
        return CategoryTrafficSetting.getInstance().getMonthlyLimitation();
    }

    public void setPlanLimit(long bytes) {
        CategoryTrafficSetting.getInstance().setMonthlyLimitation(bytes);
    }

    public long getDataPlanBytes() {
        return getPlanLimit();
    }

    public int getBillStartDate() {
        return CategoryTrafficSetting.getInstance().getBillingDate();
    }

    public void setBillStartDate(int day) {
        CategoryTrafficSetting.getInstance().setBillingDate(day);
    }

    public void setDataUsed(long bytes) {
        DataControlMonitor.getInstance().setCurrPlanUsed(bytes);
    }

    public long getDailyUsedBytes() {
        return DataControlMonitor.getInstance().getTodayUsed();
    }

    public long getDailyLimitBytes() {
        return DataControlMonitor.getInstance().getTodayLimit();
    }

    public List<CategoryTrafficInfo> getTrafficInfo(int fetchType) {
        return DataControlMonitor.getInstance().queryInstantCategoryTraffic(fetchType);
    }

    public int getRestrictionFlags(DataCategory category) {
        return DataControlMonitor.getInstance().getCategoryConditions(category);
    }

    public List<DataCategory> getRestrictedCategories() {
        return DataControlMonitor.getInstance().getActiveRestrictions();
    }

    public List<DataCondition> getDataConditions() {
        return DataControlMonitor.getInstance().getActiveDataCondition();
    }

    public int getPauseMinutesLeft() {
        return DataControlMonitor.getInstance().getRemainingMinutesOfPause();
    }

    public void resumeRestriction() {
        DataControlMonitor.getInstance().cancelPauseRestriction();
    }

    // ---- privacy per app, network measure, data plan

    /** Told when an app of a profiling list is updated (a decision on a new item). */
    public interface AppListener {
        void onAppChanged(String packageName);
    }

    private final java.util.Map<TYPE, AppListener> appListeners = new java.util.HashMap<TYPE, AppListener>();

    /** One listener per type; null removes it. */
    public void setAppListener(TYPE type, AppListener listener) {
        appListeners.put(type, listener);
    }

    private void notifyAppChanged(TYPE type, App app) {
        AppListener listener = appListeners.get(type);
        if (listener != null) {
            listener.onAppChanged(app.getName());
        }
    }

    public void setEnabled(TYPE type, boolean enabled) throws Exception {
        if (type == TYPE.Profiling) {
            OCEngineSetting.setAppProfileSetting(enabled);
        } else if (type == TYPE.Privacy) {
            setPrivacyProtectEnabled(enabled);
        } else {
            setSslInterceptEnabled(enabled);
        }
    }

    /**
     * Bytes per package, all networks, from the engine's traffic report for the time window. A
     * total above Integer.MAX_VALUE (about 2 GiB), which the int map cannot hold, is given as
     * Integer.MAX_VALUE.
     */
    public java.util.Map<String, Integer> getAppsTrafficInfo(long start, long end) {
        java.util.Map<String, Integer> result = new java.util.HashMap<String, Integer>();
        for (CategoryTrafficInfo info : com.pelvitec.statistic.OptimizationReportProvider.getInstance()
                .queryCategoryTotalBytes(start, end, false)) {
            if (info.getCategory() != DataCategory.DATA_CATEGORY_ALL) {
                continue;
            }
            for (java.util.Map.Entry<String, com.pelvitec.asimov.ocengine.datacontrol.AppTrafficInfo> app
                    : info.getAppBytesMap().entrySet()) {
                long bytes = 0;
                for (com.pelvitec.asimov.ocengine.datacontrol.AppTrafficInfo.NetworkType type
                        : com.pelvitec.asimov.ocengine.datacontrol.AppTrafficInfo.NetworkType.values()) {
                    bytes += app.getValue().getBytes(type);
                }
                result.put(app.getKey(), (int) Math.min(bytes, Integer.MAX_VALUE));
            }
        }
        return result;
    }

    /**
     * The mobile network as the phone sees it: operator codes, last known position, data type and
     * the cells in reach (CELL_LIST, one Bundle a cell).
     */
    public android.os.Bundle getNetworkParams() {
        android.content.Context context = Z7Shared.context;
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        android.os.Bundle params = new android.os.Bundle();
        String operator = tm.getNetworkOperator();
        if (operator != null && operator.length() > 3) {
            params.putString("MCC", operator.substring(0, 3));
            params.putString("MNC", operator.substring(3));
        }
        params.putString("DATA_TYPE", com.pelvitec.asimov.ocengine.TelephonyStateMonitor.getNetworkType());
        ArrayList<android.os.Bundle> cells = new ArrayList<android.os.Bundle>();
        try {
            android.location.Location location = ((android.location.LocationManager) context
                    .getSystemService(android.content.Context.LOCATION_SERVICE))
                    .getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                params.putString("LATITUDE", String.valueOf(location.getLatitude()));
                params.putString("LONGITUDE", String.valueOf(location.getLongitude()));
            }
            List<android.telephony.CellInfo> infos = tm.getAllCellInfo();
            for (android.telephony.CellInfo info : infos == null ? new ArrayList<android.telephony.CellInfo>() : infos) {
                android.os.Bundle cell = new android.os.Bundle();
                android.telephony.CellSignalStrength signal = null;
                if (info instanceof android.telephony.CellInfoLte) {
                    android.telephony.CellIdentityLte id = ((android.telephony.CellInfoLte) info).getCellIdentity();
                    android.telephony.CellSignalStrengthLte lte = ((android.telephony.CellInfoLte) info).getCellSignalStrength();
                    cell.putString("CELL_TYPE", com.pelvitec.asimov.ocengine.TelephonyStateMonitor.CELL_TYPE.LTE);
                    cell.putString("AREA_CODE", String.valueOf(id.getTac()));
                    cell.putString("CELLID", String.valueOf(id.getCi()));
                    cell.putString("LTE_RSRP", String.valueOf(lte.getRsrp()));
                    cell.putString("LTE_ENBID", String.valueOf(id.getCi() >> 8));
                    signal = lte;
                } else if (info instanceof android.telephony.CellInfoGsm) {
                    android.telephony.CellIdentityGsm id = ((android.telephony.CellInfoGsm) info).getCellIdentity();
                    cell.putString("CELL_TYPE", com.pelvitec.asimov.ocengine.TelephonyStateMonitor.CELL_TYPE.GSM);
                    cell.putString("AREA_CODE", String.valueOf(id.getLac()));
                    cell.putString("CELLID", String.valueOf(id.getCid()));
                    signal = ((android.telephony.CellInfoGsm) info).getCellSignalStrength();
                } else if (info instanceof android.telephony.CellInfoCdma) {
                    android.telephony.CellIdentityCdma id = ((android.telephony.CellInfoCdma) info).getCellIdentity();
                    cell.putString("CELL_TYPE", com.pelvitec.asimov.ocengine.TelephonyStateMonitor.CELL_TYPE.CDMA);
                    cell.putString("AREA_CODE", String.valueOf(id.getNetworkId()));
                    cell.putString("CELLID", String.valueOf(id.getBasestationId()));
                    signal = ((android.telephony.CellInfoCdma) info).getCellSignalStrength();
                }
                if (signal != null) {
                    cell.putString("SIGNAL_STRENGTH", String.valueOf(signal.getDbm()));
                    cell.putString("SIGNAL_LEVEL", String.valueOf(signal.getLevel()));
                    cells.add(cell);
                }
            }
        } catch (SecurityException e) {
            // no location permission: no position and no cells
        }
        params.putSerializable("CELL_LIST", cells);
        return params;
    }

    /** Mobile data is on although the plan's limits block all mobile data. */
    public boolean isMobileDataEnabledByUser() {
        return com.pelvitec.asimov.ocengine.TelephonyStateMonitor.isMobileOn
                && DataControlMonitor.getInstance().isOverBlockedLimit();
    }

    /** Applies the limits set for all mobile data again. */
    public void restoreLimits() {
        DataControlMonitor.getInstance().setCategoryConditions(DataCategory.DATA_CATEGORY_ALL,
                DataControlMonitor.getInstance().getCategoryConditions(DataCategory.DATA_CATEGORY_ALL));
    }

    /** Minutes the user's "allow data" lifts the limits for. */
    private static final int PAUSE_RESTRICTION_MINUTES = 30;

    public void pauseRestriction() {
        DataControlMonitor.getInstance().pauseRestriction(PAUSE_RESTRICTION_MINUTES);
    }

    /** The conditions (DataCondition bits) that limit the category. */
    public void setRestrictionFlags(DataCategory category, int flags) {
        DataControlMonitor.getInstance().setCategoryConditions(category, flags);
    }

    public void setWarningEnabled(DataCondition condition, boolean enabled) {
        CategoryTrafficSetting.getInstance().setWarningEnable(condition, enabled);
    }
}
