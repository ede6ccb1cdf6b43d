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
}
