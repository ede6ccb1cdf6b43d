package com.pelvitec.vpnui.app;

import android.content.Context;
import android.content.Intent;

import com.pelvitec.asimov.ocengine.OCEnginePrefs;
import com.pelvitec.asimov.ocengine.OCEngineServiceAPIManager;
import com.pelvitec.asimov.ocengine.ad.AdCfg;
import com.pelvitec.asimov.ocengine.ad.AdState;
import com.pelvitec.asimov.ocengine.ad.AdditionalFilter;
import com.pelvitec.asimov.ocengine.common.BlockDataCountInfo;
import com.pelvitec.asimov.ocengine.common.BlockDataInfo;
import com.pelvitec.asimov.ocengine.common.DomainSSLInfo;
import com.pelvitec.asimov.ocengine.common.EasyListInfo;
import com.pelvitec.asimov.ocengine.common.LocationConnectionResult;
import com.pelvitec.asimov.ocengine.common.SSLAppInfo;
import com.pelvitec.proxy.VPNProxyServiceAPIManager;
import com.pelvitec.statistic.OptimizationReportProvider;
import com.pelvitec.util.AdNetworkAnalyzer;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.OCServiceConnectionListener;
import com.pelvitec.vpnui.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * Combines VPNProxyServiceAPIManager and OCEngine service API manager in order to provide centralized access to all service APIs.
 * A singleton design is implemented to ensure there is one instance of the manager.
 *
 */
public class ServiceAPIManager {
	// Manager instance
	private static volatile ServiceAPIManager instance;
	private static Object instanceLock = new Object(); // thread safe lock
	private VPNProxyServiceAPIManager vpnProxyManager;
	private OCEngineServiceAPIManager ocEngineManager;
	
	/**
	 * Private constructor to enforce singleton design pattern
	 * @param appCtx
	 */
	private ServiceAPIManager(Context appCtx) {
		// Construct VPN Proxy API manger and OCEngine service API manager
		vpnProxyManager =  VPNProxyServiceAPIManager.getInstance(appCtx);
		// Both managers come from their own singletons and are built with the same Context. They
		// are assigned only here.
		ocEngineManager = OCEngineServiceAPIManager.getInstance(appCtx);
	}
	
	public static ServiceAPIManager getInstance(Context appCtx) {
		// Thread safe singleton instance assign
		if (instance != null) {
			// Fast path with no locking once the instance exists. The Context passed here is then
			// ignored, so only the first caller's Context is used to build both managers.
			return instance;
		}
		
		synchronized (instanceLock) {
			// Checked again under the lock because another thread may have created the instance
			// between the unlocked check and taking the lock. Without this, two managers could be
			// built.
			if (instance == null) {
				instance = new ServiceAPIManager(appCtx);
			}
		}
		return instance;		
	}	
	
	/**
	 * Returns null until getInstance(Context) has run at least once, so a caller that gets here
	 * first receives a null manager.
	 */
	public static ServiceAPIManager getInstance() {
		// getInstance() is allowed only after getInstance(Context) is called at least once in app's lifetime
		return instance;
	}

	/**
	 * Logs an exception via Crashlytics, except the frequent "service not connected" one
	 * 
	 * @param exception exception to log
	 */
	public static void logCrashlyticsException(Exception exception) {
		// A null exception is dropped. The "service not connected" text is skipped only on an
		// exact match against getMessage or getLocalizedMessage. Any other wording, even changed
		// punctuation, is still logged.
		if (exception == null || ("Service not connected. Please retry in a few seconds.".equals(exception.getMessage())
				|| "Service not connected. Please retry in a few seconds.".equals(exception.getLocalizedMessage()))) {
			return;
		}
		AnalyticsLogger.logCrashlyticsException(exception, ServiceAPIManager.class.getName());
	}


	public void startService(Context ctx) {
		// Starts the VPN proxy service before the engine service. If the first call throws, the
		// engine service is not started.
		vpnProxyManager.startService(ctx);
		ocEngineManager.startService(ctx);
	}
	
	public void checkConnectionAsync(long timeoutInMS) {
		// Each manager receives the full timeout, so the time is not split between the two checks.
		vpnProxyManager.checkConnectionAsync(timeoutInMS);
		ocEngineManager.checkConnectionAsync(timeoutInMS);
	}
	
	public boolean isConnected() {
		// Reports connected only when both services are connected. If the VPN proxy reports false,
		// the engine is not queried at all.
		return (vpnProxyManager.isConnected() && ocEngineManager.isConnected());
	}
	
	// VPN Proxy service APIs
	public int getLatestVPNStatus() throws Exception {
		return vpnProxyManager.getLatestVPNStatus();
	}
	
	public int getVPNDisabledReason() throws Exception {
		return vpnProxyManager.getVPNDisabledReason();
	}

	public int enableOptimization() throws Exception {
		// Always returns 0, whatever the VPN proxy did. A failure shows up only as an exception
		// from the call above.
		vpnProxyManager.enableOptimization();
		return 0;
	}

	public void disableOptimization() throws Exception {
		vpnProxyManager.disableOptimization();
	}

	public boolean isDisabledByUser() throws Exception {
		return vpnProxyManager.isDisabledByUser();
	}
	
	public void setDisabledFromAdclearOrNotificationBarWarningShow(boolean flag) throws Exception {
		vpnProxyManager.setDisabledFromAdclearOrNotificationBarWarningShow(flag);
	}

	public String detectConnection(String serverticket) throws Exception {
		return vpnProxyManager.detectConnection(serverticket);
	}
	
	// Ad Block mode service APIs
	public String getDeviceId() throws Exception {
		return ocEngineManager.getDeviceId();
	}

	public long getAdModeStartTime() throws Exception {
		return ocEngineManager.getAdModeStartTime();
	}

	public Intent getInstallCAIntent() throws Exception {
		// The engine's installCA call returns the Intent that this method hands back to the
		// caller.
		return ocEngineManager.installCA();
	}

	public boolean isNewSafeBrowserEnable() throws Exception {
		// Reads the engine's new safe browser flag; setNewSafeBrowserOn writes the same flag.
		return ocEngineManager.getNewSafeBrowserFlag();
	}

	public void setNewSafeBrowserOn(boolean b) throws Exception {
		ocEngineManager.setNewSafeBrowserFlag(b);
	}

	public void changeADBlockMode(int newMode) throws Exception {
		ocEngineManager.changeADBlockMode(newMode);
	}

	public int getADMode() throws Exception {
		return ocEngineManager.getADMode();
	}

	@Deprecated
	public List<AdCfg> getAds() throws Exception {
		List<AdCfg> ads = new ArrayList<AdCfg>();
		// One engine query builds the whole list. Every blocked app becomes an AdCfg in Block
		// state, and no other state is ever produced. For example, two blocked packages give two
		// Block entries, and no blocked apps give an empty list.
		for (String app : getAdBlockedApps()) {
			AdCfg conf = new AdCfg();
			conf.setName(app);
			conf.setState(AdState.Block);
			ads.add(conf);
		}
		return ads;
	}

	@Deprecated
	public void setAd(AdCfg ad) throws Exception {
		// Any state other than AdState.Block unblocks the app. The engine's int result is
		// discarded here.
		setAppAdBlocked(ad.getName(), AdState.Block == ad.getState());
	}

	public List<String> getAdBlockedApps() throws Exception {
		return ocEngineManager.getAdBlockedApps();
	}

	public List<String> getAdBlockForbiddenApps() throws Exception {
		return ocEngineManager.getAdBlockForbiddenApps();
	}

	public List<String> getAdBlockPreferredApps() throws Exception {
		return ocEngineManager.getAdBlockPreferredApps();
	}

	public int getAdBlockForbiddenReason(String packageName) throws Exception {
		return ocEngineManager.getAdBlockForbiddenReason(packageName);
	}

	public void resetAdBlockApps(List<String> apps) throws Exception {
		ocEngineManager.resetAdBlockApps(apps);
	}

	public int setAppAdBlocked(String packageName, boolean blockStatus) throws Exception {
		return ocEngineManager.setAppAdBlocked(packageName, blockStatus);
	}

	public DomainSSLInfo[] getDomainSSLInfo() throws Exception {
		return ocEngineManager.getDomainSSLInfo();
	}

	public void setDomainSSLInfo(String domain, int absDomain) throws Exception {
		ocEngineManager.setDomainSSLInfo(domain, absDomain);
	}

	public Map getProfile() throws Exception {
		return ocEngineManager.getProfile();
	}

	// Deprecated and not implemented
	@Deprecated
	public List<BlockDataInfo> getBlockedDataInfoByNum(long startTime,
			int limit) throws Exception {
		// Always throws an unchecked exception, whatever the arguments, so callers cannot get data
		// from this method.
		throw new RuntimeException("Not supported now");
	}
	
	public void setOCRootCAStatus(boolean status) throws Exception {
		ocEngineManager.setOCRootCAStatus(status);
	}

	public List<EasyListInfo> getEasyListInfo() throws Exception {
		return ocEngineManager.getEasyListInfo();
	}

	public List<EasyListInfo> getEasyListInfoForLanguageTags(List<String> languageTags) throws Exception {
		return ocEngineManager.getEasyListInfoForLanguageTags(languageTags);
	}

	public void setEasyListActive(List<String> active, List<String> inactive) throws Exception {
		ocEngineManager.setEasyListActive(active, inactive);
	}

	public void updateEasyListActive(List<EasyListInfo> source) throws Exception {
		ocEngineManager.updateEasyListActive(source);
	}

	public void setSslIntercept(boolean set) throws Exception {
		ocEngineManager.setSslIntercept(set);
	}

	public boolean sslInterceptEnabled() throws Exception {
		return ocEngineManager.sslInterceptEnabled();
	}

	public void notifyAdditionalEasylistUpdate() throws Exception {
		ocEngineManager.notifyAdditionalEasylistUpdate();
	}
	
	public List<AdditionalFilter> loadAdditionalFilters() throws Exception {
		return ocEngineManager.loadAdditionalFilters();
	}
	
	public List<AdditionalFilter> loadWhiteListFilters() throws Exception {
		return ocEngineManager.loadWhiteListFilters();
	}
	
	public void saveAdditionalFilters(List<AdditionalFilter> filters) throws Exception {
		ocEngineManager.saveAdditionalFilters(filters);
	}
	
	public void saveWhiteListFilters(List <AdditionalFilter> filters) throws Exception {
		ocEngineManager.saveWhiteListFilters(filters);
	}
	
	public int setSslEnabledApp(String packageName, boolean enable) throws Exception {
		return ocEngineManager.setSslEnabledApp(packageName, enable);
	}

	public boolean isAdvancedProtectionRequired() throws Exception {
		return ocEngineManager.isAdvancedProtectionRequired();
	}
	
	public List<String> getSslEnabledApps() throws Exception {
		return ocEngineManager.getSslEnabledApps();
	}

	public void setSslEnabledApps(List<String> apps) throws Exception {
		// Maps to the engine's reset call with the full list. This differs from setSslEnabledApp,
		// which changes a single package.
		ocEngineManager.resetSslEnabledApps(apps);
	}

	public List<SSLAppInfo> getAllSslApps() throws Exception {
		return ocEngineManager.getAllSslApps();
	}
	
	
	// Deprecated and not implemented
	@Deprecated
	public List< BlockDataCountInfo > getAppBlockDataCount(long startTime, long endTime) throws Exception {
		// Always throws an unchecked exception, whatever the time range.
		throw new RuntimeException("Not supported now");
	}
	
	public boolean isCACertInstalled() throws Exception {
		return ocEngineManager.isCACertInstalled();
	}

	public boolean isCACertInvalid() throws Exception {
		return ocEngineManager.isCACertInvalid();
	}
	
	public int getOldVersionCode() throws Exception {
		return ocEngineManager.getOldVersionCode();
	}

	public boolean getLegacyUser() throws Exception {
		return ocEngineManager.getLegacyUser();
	}

	public String getSystemProp(String key) throws Exception {
		return ocEngineManager.getSystemProp(key);
	}
	
	public void reportAppUninstallPredicting(String packageName)  throws Exception {
		ocEngineManager.reportAppUninstallPredicting(packageName);
	}
	
	public void reloadAcceptedIssuers() throws Exception {
		ocEngineManager.reloadAcceptedIssuers();
	}
	
	public String startCAInstallerServer() throws Exception {
		return ocEngineManager.startCAInstallerServer();
	}
	
	public void restartEngineService(OCServiceConnectionListener listener) throws Exception {
		// Restarts through the engine manager only; the VPN proxy manager is not called.
		ocEngineManager.restartService(listener);
	}
	
	public void forceDebugLog(boolean bForce) throws Exception {
		ocEngineManager.forceDebugLog(bForce);
	}
	
	public String getAppLabel(String packageName) throws Exception {
		return ocEngineManager.getAppLabel(packageName);
	}
	
	@Deprecated
	public List<AdNetworkAnalyzer.AdNetwork> getAdNetworks(String packageName) throws Exception {
		// The engine's raw result is converted into AdNetwork entries by AdNetworkAnalyzer before
		// it is returned.
		return AdNetworkAnalyzer.retrieveAdNetworkList(ocEngineManager.getAdNetworks(packageName));
	}
	
	public boolean isAdNetworkFound(String packageName) throws Exception {
		return ocEngineManager.isAdNetworkFound(packageName);
	}

	
	public boolean isAdNetworkSslRequired(String packageName) throws Exception {
		return ocEngineManager.isAdNetworkSslRequired(packageName);
	}
	
	public void setAdsClearedTime(String packageName, long timestamp) throws Exception {
		ocEngineManager.setAdsClearedTime(packageName, timestamp);
	}

	public long getAdsClearedTime(String packageName) throws Exception {
		return ocEngineManager.getAdsClearedTime(packageName);
	}
	
	public long getVPNStartTime() throws Exception {
		return ocEngineManager.getVPNStartTime();
	}
	
	public boolean checkAppSSL(String packageName) throws Exception {
		// Runs the same engine query as isAdNetworkSslRequired, so both methods give the same
		// answer for a package.
		return ocEngineManager.isAdNetworkSslRequired(packageName);
	}
	
	public int getAppFeatureSupported(String packageName) throws Exception {
		return ocEngineManager.getAppFeatureSupported(packageName);
	}

    /**
	 * Blocks network traffic to applications
	 * @param appList - Defines the application to be blocked
	 * @param trafficType - Defines the traffic to be blocked types (Wifi, Data etc)
	 * @throws {@link Exception}
	 */
	public void setTrafficBlockedApps(List<String> appList, int trafficType) throws Exception {
		vpnProxyManager.setTrafficBlockedApps(appList, trafficType);
	}

	/**
	 *  Changes traffic blocking configuration for an application
	 * @param application - Application to be changed the traffic blocking configuration for
	 * @param trafficType - Type of traffic change
	 * @param needsTrafficBlock - Denotes if to block or unblock
	 * @throws {@link Exception}
	 */
	public void changeTrafficBlockedApp(String application, int trafficType, boolean needsTrafficBlock) throws Exception {
		vpnProxyManager.changeTrafficBlockedApp(application, trafficType, needsTrafficBlock);
	}

	/**
	 * Gets the blocked application 
	 * @param trafficType - Type for the traffic blocked configuration to be determined
	 * @throws {@link Exception}
	 */
	public List<String> getTrafficBlockedApps(int trafficType) throws Exception {
		return vpnProxyManager.getTrafficBlockedApps(trafficType);
	}

	/**
	 * Enables the IPV6 blocking for the connectivity 
	 * @param bEnabled - Boolean that determines if the IPV6 packed blocking needs to be enabled or disabled
	 * @throws {@link Exception}
	 */
	public void enableIPV6Blocking(boolean bEnabled) throws Exception {
		vpnProxyManager.enableIPV6Blocking(bEnabled);
	}

	/**
	 * Gets the IPV6 blocking flag state
	 * @throws {@link Exception}
	 */
	public boolean isIPV6BlockingEnabled() throws Exception {
		return vpnProxyManager.isIPV6BlockingEnabled();
	}

	/**
	 * Sets the flag that enables/disables elemhide functionality in the engine
	 * @param isEnabled - Flag that states to enable or disable the set flag in the engine
	 * @throws {@link Exception}
	 */
	public void enableElemHide(boolean isEnabled) throws Exception {
		vpnProxyManager.enableElemHide(isEnabled);
	}

	/**
	 * Returns the state if elemhide type blocking is enabled
	 * @throws {@link Exception}
	 */
	public boolean isElemHideEnabled() throws Exception {
		return vpnProxyManager.isElemHideEnabled();
	}
	
	/**
	 * Forces an upload of debug log.
	 * 
	 * @param bForceCrcs flag that determines if crcs logs needs to be forcefully uploaded or not
	 * @param bForceLogcat flag that determines if logcat logs needs to be forcefully uploaded or not
	 * @throws {@link Exception}	
	 */
	public void forceUploadDebugLog(boolean bForceCrcs, boolean bForceLogcat) throws Exception {
		// Sent to the engine manager, like forceDebugLog; the VPN proxy manager takes no part in
		// log uploads.
		ocEngineManager.forceUploadDebugLog(bForceCrcs, bForceLogcat);
	}
	
	/**
	 * Resets traffic blocking configuration to default
	 * @throws {@link Exception}
	 */
	public void resetTrafficBlockingConfig() throws Exception {
		vpnProxyManager.resetTrafficBlockingConfig();
	}

	/**
	 * Gets the notification status for an app
	 * @param app - Application for which to check the firewall notification status
	 * @throws {@link Exception}
	 */
	public boolean getFirewallNotificationStatus(String app) throws Exception {
		return vpnProxyManager.getFirewallNotificationStatus(app);
	}

	/**
	 * Sets the application firewall to display notification
	 * @param app - Application for which to set the notification display 
	 * @throws {@link Exception}
	 */
	public void setFirewallNotificationApp(String app) throws Exception {
		vpnProxyManager.setFirewallNotificationApp(app);
	}

	/**
	 * Removes the application from the firewall notification display
	 * @param app - Application for which to remove the notification
	 * @throws {@link Exception}
	 */
	public void removeFirewallNotificationApp(String app) throws Exception {
		vpnProxyManager.removeFirewallNotificationApp(app);
	}
	
	/** 
	 * Resets traffic blocking for a specified list of traffic types
	 * 
	 * @param trafficType - Types of traffic to be reset
	 * @throws {@link Exception}
	 */
	public void resetTrafficBlockedApps(int trafficType) throws Exception {
		vpnProxyManager.resetTrafficBlockedApps(trafficType);
	}
	
	/**
	 * Restart VPN
	 * @throws {@link Exception}
	 */
	public void restartVPN() throws Exception {
		vpnProxyManager.restartVPN();
	}
	
	public void restartVPNAfterDnsChanged() throws Exception {
		vpnProxyManager.restartVPNAfterDnsChanged();
	}
	
	public int getActiveFiltersCount() throws Exception {
		return ocEngineManager.getActiveFiltersCount();
	}
	
	/**
	 * Enables or disable DNS proxy for ad block
	 * @param isEnabled - DNS Proxy will be enabled for ad block if it is true.
	 */
	public void enableDnsProxy(boolean isEnabled) throws Exception {
		// The DNS proxy switch belongs to the VPN proxy service, while the DNS block switch below
		// goes to the engine.
		vpnProxyManager.enableDnsProxy(isEnabled);
	}
		
	/**
	 * True if DNS proxy is enabled
	 * @throws {@link Exception}
	 */
	public boolean isDnsProxyEnabled() throws Exception {	
		return vpnProxyManager.isDnsProxyEnabled();
	}
	
	/**
	 * Enable or disable DNS block
	 */
	public void enableDnsBlock(boolean isEnabled) throws Exception {
		// The DNS block switch goes to the engine, unlike the DNS proxy switch, which belongs to
		// the VPN proxy service.
		ocEngineManager.enableDnsBlock(isEnabled);
	}
	
	/**
	 * True if DNS block is enabled
	 * @throws {@link Exception}
	 */
	public boolean isDnsBlockEnabled() throws Exception {	
		return ocEngineManager.isDnsBlockEnabled();
	}

	/**
	 * Set preferred DNS server1
	 * @param preferredDnsServer1
	 * @throws {@link Exception}
	 */
	public void setUserDnsServer1(String preferredDnsServer1) throws Exception {	
		vpnProxyManager.setUserDnsServer1(preferredDnsServer1);
	}
	
	/**
	 * Get preferred DNS server1
	 * @throws {@link Exception}
	 */
	public String getUserDnsServer1() throws Exception {
		return vpnProxyManager.getUserDnsServer1();
	}

	/**
	 * Set preferred DNS server2
	 * @param altDnsServer2
	 * @throws {@link Exception}
	 */
	public void setUserDnsServer2(String altDnsServer2) throws Exception {	
		vpnProxyManager.setUserDnsServer2(altDnsServer2);
	}
	
	/**
	 * Get preferred DNS server2
	 * @throws {@link Exception}
	 */
	public String getUserDnsServer2() throws Exception {
		return vpnProxyManager.getUserDnsServer2();
	}

	/**
	 * Ads blocked from startTime until now, all apps, as the statistics database holds them.
	 * @throws {@link Exception}
	 */
	public Long getTotalAdsBlocked(long startTime) throws Exception {
		return OptimizationReportProvider.getInstance().queryTotalAdsBlocked(startTime, System.currentTimeMillis());
	}

	public Long getTotalAdsBlocked() throws Exception {
		return getTotalAdsBlocked(0);
	}

	public Long getTotalAdsBlocked(String packageName, long startTime) throws Exception {
		return OptimizationReportProvider.getInstance().queryTotalAdsBlocked(packageName, startTime, System.currentTimeMillis());
	}

	/**
	 * Ads blocked since midnight.
	 * @throws {@link Exception}
	 */
	public Long getDailyAdsBlocked() throws Exception {
		return getTotalAdsBlocked(Utils.getTimeMidnight());
	}

	/**
	 * The apps with the most ads blocked, most first.
	 * @throws {@link Exception}
	 */
	public List<BlockDataCountInfo> getBlockedAdsTop() throws Exception {
		return OptimizationReportProvider.getInstance().getBlockedAdsTop();
	}

	public boolean getShowNotificationEnable() throws Exception {
		return OCEnginePrefs.getShowNotificationEnable();
	}

	/**
	 * The app holds no location client: there is no location service to connect to, and so no
	 * connection result to resolve.
	 * @throws {@link Exception}
	 */
	public void connectLocationService() throws Exception {
	}

	public LocationConnectionResult getLocationConnectionResult() throws Exception {
		return null;
	}
}
