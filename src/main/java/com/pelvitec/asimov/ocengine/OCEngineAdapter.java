/*
 * Exposes the ad-blocking and traffic-interception engine's controls through the IOCEngine Binder
 * stub, so another component can query and change engine state across process boundaries. Nearly
 * every method forwards straight to a static engine call or to a singleton manager for settings,
 * filter lists, app tables, preferences or CA certificates. The adapter's only state is the
 * service reference, used as the Context for device identity and CA installation. A few methods
 * add logic: mirroring a special app toggle into a filter list, building a hashed device profile,
 * filtering SSL-enabled apps against installed packages, packing log levels, and killing the
 * process on restart.
 */
package com.pelvitec.asimov.ocengine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.security.KeyChain;
import android.util.Base64;

import com.pelvitec.asimov.R;
import com.pelvitec.asimov.cert.CertUtils;
import com.pelvitec.asimov.easylist.EasyListManager;
import com.pelvitec.asimov.easylist.EasyListUtil;
import com.pelvitec.asimov.install.CACertInstaller;
import com.pelvitec.asimov.install.CACertInstallerServer;
import com.pelvitec.asimov.ocengine.ad.AdditionalFilter;
import com.pelvitec.asimov.ocengine.common.DomainSSLInfo;
import com.pelvitec.asimov.ocengine.common.EasyListInfo;
import com.pelvitec.asimov.ocengine.common.SSLAppInfo;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.security.SecurityUtil;
import com.pelvitec.util.Logger;
import com.pelvitec.util.Utils;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OCEngineAdapter extends IOCEngine.Stub {
    private static final Logger logger = Logger.getLogger(OCEngineAdapter.class);

    /**
     * Context for device-ID lookup, the application context in getProfile, and CA installation;
     * every other method reaches global singletons or static engine calls instead.
     */
    private OCEngineService service;

    public OCEngineAdapter(OCEngineService service) {
        this.service = service;
    }

    @Override
    public String getDeviceId() throws RemoteException {
        return Utils.getDeviceID(service);
    }

    @Override
    public long getAdModeStartTime() throws RemoteException {
        return OCEngineSetting.getAdModeStartTime();
    }

    @Override
    public boolean getNewSafeBrowserFlag() throws RemoteException {
        return OCEngineSetting.getNewSafeBrowserEnabled();
    }

    @Override
    public void setNewSafeBrowserFlag(boolean flag) throws RemoteException {
        OCEngineSetting.setNewSafeBrowserSetting(flag);
    }

    @Override
    public void changeADBlockMode(int mode) throws RemoteException {
        OCEngineSetting.setADMode(mode);
    }

    @Override
    public int getADMode() throws RemoteException {
        return OCEngineSetting.getADMode();
    }


    /**
     * Arrays.asList wraps the engine's array in a fixed-size list, so callers in the same process
     * must not add to or remove from it.
     */
    @Override
    public List<String> getAdBlockedApps() throws RemoteException {
        return Arrays.asList(OCEngine.getAdBlockedApps());
    }

    @Override
    public List<String> getAdBlockForbiddenApps() throws RemoteException {
        return Arrays.asList(OCEngine.getAdBlockForbiddenApps());
    }

    @Override
    public List<String> getAdBlockPreferredApps() throws RemoteException {
        return Arrays.asList(OCEngine.getAdBlockPreferredApps());
    }

    @Override
    public int getAdBlockForbiddenReason(String appName) throws RemoteException {
        return OCEngine.getAdBlockForbiddenReason(appName);
    }

    /**
     * The list is flattened to an Object[] for the engine call; a null list throws
     * NullPointerException before the engine is reached.
     */
    @Override
    public void resetAdBlockApps(List<String> apps) throws RemoteException {
        OCEngine.resetAdBlockApps(apps.toArray());
    }

    /**
     * The engine call runs first and its result is returned unchanged; app must be non-null, since
     * the equals check would otherwise throw after the engine was already updated.
     */
    @Override
    public int setAppAdBlocked(String app, boolean enable) throws RemoteException {
        int ret = OCEngine.setAppAdBlocked(app, enable);
        // Only the entry named "DNS service" is mirrored into the filter-list store, as a single
        // EasyListInfo with a fixed identifier whose active field is 1 when enabled and 0 when
        // disabled, so the two stay in step.
        if (app.equals("DNS service")) {
            List<EasyListInfo> easyListInfoList = new ArrayList<>();
            easyListInfoList.add(new EasyListInfo("6928edb0-88a9-11e7-9c09-000c29adf710", "", enable ? 1 : 0, "", 0L, ""));
            EasyListManager.getInstance().updateEasyListActive(easyListInfoList);
        }
        return ret;
    }

    /**
     * Builds a flat map of device and network descriptors; the raw Map holds string keys, and
     * roaming is stored as the text "true" or "false" rather than a boolean.
     */
    @Override
    public Map getProfile() throws RemoteException {
        Map profile = new HashMap();
        String deviceIdBase64 = Utils.getEncodeDeviceID(service.getApplicationContext());
        // The encoded device ID is not sent as is: it is run through HMAC-SHA1 with a fixed key
        // decoded from Base64, and the Base64 digest becomes the "deviceid" value.
        String deviceHash = SecurityUtil.hmacSha1Base64(deviceIdBase64, Base64.decode("jP17PUuGA+z4LQIKOQI8yUnwEhAOCSGZ5jT5UGE2o/N4gV/4HErBTGvu3UeyesER", Base64.DEFAULT));

        profile.put("deviceid", deviceHash);
        profile.put("manufacture", Build.MANUFACTURER);
        profile.put("brand", Build.BRAND);
        profile.put("model", Build.MODEL);
        profile.put("osversion", Build.VERSION.RELEASE);
        profile.put("package", Z7Shared.getPackageName());
        profile.put("version", Z7Shared.getVersionName());

        profile.put("nettype", TelephonyStateMonitor.getNetworkType());
        profile.put("netsubtype", TelephonyStateMonitor.getSubNetworkType());
        profile.put("netroaming", TelephonyStateMonitor.isRoaming() ? "true" : "false");

        return profile;
    }

    @Override
    public DomainSSLInfo[] getDomainSSLInfo() throws RemoteException {
        return OCEngine.getDomainSSLInfo();
    }

    @Override
    public void setDomainSSLInfo(String domain, int flags) throws RemoteException {
        OCEngine.setDomainSSLInfo(domain, flags);

    }

    @Override
    public void setOCRootCAStatus(boolean enabled) throws RemoteException {
        OCEngine.setOCRootCAStatus(enabled);
    }

    @Override
    public void notifyAdditionalEasylistUpdate() throws RemoteException {
        OCEngine.notifyAllEasylistUpdate(EasyListUtil.LIST_TYPE_ADDITIONAL_LIST);
    }

    @Override
    public List<AdditionalFilter> loadAdditionalFilters() throws RemoteException {
        return EasyListManager.getInstance().loadAdditionalFilters();
    }

    @Override
    public List<AdditionalFilter> loadWhiteListFilters() throws RemoteException {
        return EasyListManager.getInstance().loadWhiteListFilters();
    }

    @Override
    public void saveAdditionalFilters(List<AdditionalFilter> additionalFilters) throws RemoteException {
        EasyListManager.getInstance().saveAdditionalFilters(additionalFilters);
    }

    @Override
    public void saveWhiteListFilters(List<AdditionalFilter> whiteListFilters) throws RemoteException {
        EasyListManager.getInstance().saveWhiteListFilters(whiteListFilters);
    }

    @Override
    public List<EasyListInfo> getEasyListInfo() throws RemoteException {
        return EasyListManager.getInstance().getEasyListInfo();
    }

    @Override
    public List<EasyListInfo> getEasyListInfoForLanguageTags(List<String> languages) throws RemoteException {
        return EasyListManager.getInstance().getEasyListInfoForLanguageTags(languages);
    }

    @Override
    public void setEasyListActive(List<String> onList, List<String> offList) throws RemoteException {
        EasyListManager.getInstance().setEasyListActive(onList, offList);
    }

    @Override
    public void updateEasyListActive(List<EasyListInfo> easyListInfolist) throws RemoteException {
        EasyListManager.getInstance().updateEasyListActive(easyListInfolist);
    }

    @Override
    public void setSslIntercept(boolean enable) throws RemoteException {
        OCEngineSetting.setSslIntercept(enable);
    }

    @Override
    public boolean sslInterceptEnabled() throws RemoteException {
        return OCEngineSetting.sslInterceptEnabled();
    }

    @Override
    public void resetSslEnabledApps(List<String> sslEnabledApps) throws RemoteException {
        OCEngine.resetSslInterceptApps(sslEnabledApps.toArray());
    }

    @Override
    public int setSslEnabledApp(String app, boolean enable) throws RemoteException {
        return OCEngine.setSslInterceptApp(app, enable);
    }

    @Override
    public boolean isAdvancedProtectionRequired() throws RemoteException {
        return OCEngine.isAdvancedProtectionRequired();
    }

    /**
     * Unlike getAllSslApps, this returns only engine-listed names that are still installed, hold
     * the INTERNET permission and are not this app itself.
     */
    @Override
    public List<String> getSslEnabledApps() throws RemoteException {
        PackageManager pm = Z7Shared.context.getPackageManager();
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        Map<String, PackageInfo> pkgInfoList = new HashMap<>();
        // Builds a lookup of eligible packages first so the engine list can be filtered with
        // constant-time membership checks.
        for (PackageInfo pi : packageInfoList) {
            int ret = pm.checkPermission(Manifest.permission.INTERNET, pi.packageName);
            if (ret == PackageManager.PERMISSION_DENIED) { // there is no internet access permission, check next package
                if (Logger.isFineTrace()) {
                    logger.finetrace("package without internet access permission: " + pi.packageName);
                }
                continue;
            }
            // The app's own package is skipped so it never appears among SSL-intercepted apps,
            // even if the engine lists it.
            if (pi.packageName.equals(Z7Shared.getPackageName())) {
                continue;
            }
            pkgInfoList.put(pi.packageName, pi);
        }

        String[] enabledSslApps = OCEngine.getSslInterceptApps();

        // Output keeps the engine's order and any repeats; for example, engine list [a, b, c] with
        // only a and c eligible yields [a, c].
        List<String> ret = new ArrayList<>();
        for (String name : enabledSslApps) {
            if (pkgInfoList.containsKey(name)) {
                ret.add(name);
            }
        }
        return ret;
    }

    @Override
    public List<SSLAppInfo> getAllSslApps() throws RemoteException {
        return TableAppPackage.getInstance().getInstalledApps();
    }
    
    @Override
    public boolean isCACertInstalled() throws RemoteException {
        return  CACertInstaller.getInstance().isCACertInstalled();
    }

    @Override
    public boolean isCACertInvalid() throws RemoteException {
        return CACertInstaller.getInstance().isCACertInvalid();
    }

    @Override
    public int getOldVersionCode() throws RemoteException {
        return EnginePreferenceProvider.getInstance().getOldVersionCode();
    }

    @Override
    public boolean getLegacyUser() {
        return EnginePreferenceProvider.getInstance().getLegacyUser();
    }

    @Override
    public String getSystemProp(String key) throws RemoteException {
        return OCEngine.get_system_prop(key);
    }

    @Override
    public void reportAppUninstallPredicting(String name) throws RemoteException {
        OCEngine.reportAppUninstallPredicting(name);
    }

    @Override
    public void reloadAcceptedIssuers() throws RemoteException {
        CertUtils.reloadAcceptedIssuers();
    }

    /**
     * Returns null on any failure, so callers must check the result before starting the intent.
     */
    @Override
    public Intent installCA() throws RemoteException {
        Intent installIntent = null;
        try {
            // Certificate installation runs against the service as Context before the root
            // certificate is read back for the system install prompt.
            CACertInstaller.getInstance().install(service);//install in service context

            X509Certificate cacert = CACertInstaller.getInstance().getOCRootCert();
            // The KeyChain intent carries the certificate's DER bytes under "CERT" and a display
            // name under "name"; a null certificate or an encoding error lands in the catch and
            // yields null.
            installIntent = KeyChain.createInstallIntent();
            installIntent.putExtra("name", "C=US, O=Sample Corp, OU=AdClear Primary Certificate");
            installIntent.putExtra("CERT", cacert.getEncoded());

        } catch (Exception e) {
            logger.error("VPN Adpater install CA() failed", e);
            installIntent = null;
        }
        return installIntent;
    }

    /**
     * Only adds a warning log when the engine is not running; the engine's answer is returned
     * unchanged.
     */
    @Override
    public boolean isOCEngineStarted() throws RemoteException {
        boolean ret = OCEngine.isOCEngineStarted();
        if (ret == false) {
            if (Logger.isWarn()) {
                logger.warn("Engine is not ready");
            }
        }
        return ret;
    }

    @Override
    public String startCAInstallerServer() throws RemoteException {
        return CACertInstallerServer.getInstance().startCaInstallerServer();
    }

    /**
     * The kill is scheduled on an AsyncTask background thread so this Binder call returns without
     * waiting for it; the PID record is removed first, before the process ends.
     */
    @Override
    public void restartService() throws RemoteException {
        logger.debug("force restart by UI.");

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                OCEngine.removePid();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * Chooses either the forced-debug or the default log levels from resources, pushes them to the
     * engine, then persists them in preferences.
     */
    @Override
    public void forceDebugLog(boolean enable) throws RemoteException {
        int  engineLogLevel = 0;
        int proxyLogLevel;
        if (enable) {
            engineLogLevel = Z7Shared.context.getResources().getInteger(R.integer.engine_force_debug_log_level);
            proxyLogLevel = Z7Shared.context.getResources().getInteger(R.integer.proxy_force_debug_log_level);
        } else {
            engineLogLevel = Z7Shared.context.getResources().getInteger(R.integer.engine_default_log_level);
            proxyLogLevel = Z7Shared.context.getResources().getInteger(R.integer.proxy_default_log_level);
        }

        // Data logging and logcat capture are switched on together with debug mode and off with
        // it.
        int dataLogSettings = enable ? 1 : 0;
        int logcatSettings = enable ? 1 : 0;
        // engine level in the low 16 bits, proxy level in the high 16 bits
        int crashLogcatLines = engineLogLevel | (proxyLogLevel << 16);
        // The engine is updated before preferences are written, so if the call throws, the stored
        // levels are left as they were.
        OCEngine.updateDebugDataSettings(dataLogSettings, logcatSettings, crashLogcatLines);

        // Storing the levels in preferences lets them be read back later; the engine call alone
        // only updates the engine.
        EnginePreferenceProvider.getInstance().setEngineLogLevel(engineLogLevel);
        EnginePreferenceProvider.getInstance().setProxyLogLevel(proxyLogLevel);
    }

    @Override
    public String getAppLabel(final String pkg) throws RemoteException {
        return TableAppPackage.getInstance().getAppLabel(pkg);
    }

    @Override
    @Deprecated
    public String getAdNetworks(String pkg) throws RemoteException {
        return TableAppPackage.getInstance().getAdNetworks(pkg);
    }

    @Override
    public boolean isAdNetworkFound(String pkg) throws RemoteException {
        return TableAppPackage.getInstance().isAdNetworkFound(pkg);
    }

    @Override
    public boolean isAdNetworkSslRequired(String pkg) throws RemoteException {
        return TableAppPackage.getInstance().isAdNetworkSslRequired(pkg);
    }

    /**
     * The two flags act independently: both true triggers both uploads, and both false does
     * nothing.
     */
    @Override
    public void forceUploadDebugLog(boolean uploadCrcs, boolean uploadLogcat) throws RemoteException {
        if (uploadCrcs) {
            logger.debug("Trigger force crcs upload");
            OCEngine.forceUploadCrcs();
        }
        if (uploadLogcat) {
            logger.debug("Trigger logcat upload");
            OCEngine.triggerUploadLogcat();
        }
    }

    /**
     * Logs the engine's feature value for the package at debug level before returning it
     * unchanged.
     */
    @Override
    public int getAppFeatureSupported(String packageName) throws RemoteException {
        int ret = OCEngine.getAppFeatureSupported(packageName);
        logger.debug("getAppFeatureSupported " + packageName + " is:" + ret);
        return ret;
    }

    @Override
    public void setAdsClearedTime(String packageName, long time) throws RemoteException {
        TableAppPackage.getInstance().setAdsClearedTime(packageName, time);
    }

    @Override
    public long getAdsClearedTime(String packageName) throws RemoteException {
        return TableAppPackage.getInstance().getAdsClearedTime(packageName);
    }

    @Override
    public long getVPNStartTime() throws RemoteException {
        return EnginePreferenceProvider.getInstance().getVPNStartTime();
    }

    @Override
    public int getActiveFiltersCount() throws RemoteException {
        return OCEngine.getActiveFiltersCount();
    }

    @Override
    public void enableDnsBlock(boolean enable) throws RemoteException {
        OCEngineSetting.enableDnsBlock(enable);
    }

    @Override
    public boolean isDnsBlockEnabled()  throws RemoteException {
        return OCEngineSetting.isDnsBlockEnabled();
    }
}
