/*
 * Builds the app lists and texts the VPN UI uses to report problems, and sends bug reports and
 * chats through Instabug. The three app-list methods read lists from the ServiceAPIManager
 * singleton and prune them in place with an iterator. They then wrap what is left in AppViewModel
 * objects. Each catches any exception, logs it and returns what it has collected, which is empty
 * when the failure comes before the final loop. The reporting methods share one order:
 * setUserAttributes resets Instabug's attachments and tags and adds fresh ones, and only then is
 * Instabug invoked.
 */
package com.pelvitec.vpnui.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationMode;
import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.EasyListInfo;
import com.pelvitec.asimov.ocengine.common.SSLAppInfo;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReportingHelper {
    private static final Logger logger = Logger.getLogger(ReportingHelper.class);

    /**
     * Created by the first getInstance call and returned unchanged by every later call.
     */
    private static ReportingHelper instance;

    public static ReportingHelper getInstance() {
        if (instance == null) {
            instance = new ReportingHelper();
        }
        return instance;
    }

    /**
     * Keeps an SSL app only when HTTPS filtering is required for it, it is not a hidden system
     * app, it is in the ad-blocked list and it is not in the forbidden list. For example, an app
     * that is blocked but also forbidden is dropped. Entries are removed from the list that
     * getAllSslApps returned, and the remaining entries are then copied into the result.
     */
    public List<AppViewModel> getHTTPSRequiredApps(Context context) {
        List<AppViewModel> result = new ArrayList<>();
        try {
            PackageManager pm = context.getPackageManager();
            List<SSLAppInfo> sslApps = ServiceAPIManager.getInstance().getAllSslApps();
            List<String> blockedApps = ServiceAPIManager.getInstance().getAdBlockedApps();
            List<String> forbiddenApps = ServiceAPIManager.getInstance().getAdBlockForbiddenApps();
            Iterator<SSLAppInfo> iterator = sslApps.iterator();
            while (iterator.hasNext()) {
                String packageName = iterator.next().appName;
                if (!Utils.isHTTPSFilteringRequired(packageName) || Utils.isHiddenSystemApp(packageName, pm)
                        || !blockedApps.contains(packageName) || forbiddenApps.contains(packageName)) {
                    iterator.remove();
                }
            }
            for (SSLAppInfo app : sslApps) {
                result.add(new AppViewModel(app.appName, app.appLabel, false));
            }
        } catch (Exception e) {
            logger.error("Cannot getHTTPSRequiredApps", e);
        }
        return result;
    }

    /**
     * Starts from the ad-blocked packages, drops hidden system apps and forbidden ones, then keeps
     * only those whose user certificate AppPackageProvider reports as not trusted. Unlike the
     * other list methods, it takes its context from Z7Shared and gets labels from
     * AppPackageProvider. It also passes true as the third AppViewModel argument.
     */
    public List<AppViewModel> getUserCertNotTrustedApps() {
        List<AppViewModel> appViewModelList = new ArrayList<>();
        PackageManager pm = Z7Shared.context.getPackageManager();
        try {
            List<String> blockedApps = ServiceAPIManager.getInstance().getAdBlockedApps();
            List<String> forbiddenApps = ServiceAPIManager.getInstance().getAdBlockForbiddenApps();
            Iterator<String> iterator = blockedApps.iterator();
            while (iterator.hasNext()) {
                String packageName = iterator.next();
                if (Utils.isHiddenSystemApp(packageName, pm) || forbiddenApps.contains(packageName)) {
                    iterator.remove();
                }
            }
            for (String app : blockedApps) {
                if (!AppPackageProvider.getInstance().isUserCertTrusted(app)) {
                    appViewModelList.add(new AppViewModel(app, AppPackageProvider.getInstance().getAppLabel(app), true));
                }
            }
        } catch (Exception e) {
            logger.error("Cannot get ad blocked apps", e);
        }
        return appViewModelList;
    }

    /**
     * Keeps SSL apps that are not ad-blocked, not forbidden and not hidden system apps. Each kept
     * app must also be either preferred or listed by AppPackageProvider as having ad networks.
     */
    public List<AppViewModel> getUnblockAppsWithAds() {
        PackageManager pm = Z7Shared.context.getPackageManager();
        List<AppViewModel> appViewModelList = new ArrayList<>();
        try {
            List<SSLAppInfo> sslApps = ServiceAPIManager.getInstance().getAllSslApps();
            List<String> blockedApps = ServiceAPIManager.getInstance().getAdBlockedApps();
            List<String> unblockedAndWhitelistAdNetworkApps = AppPackageProvider.getInstance().getAppsWithAdNetworks();
            List<String> forbiddenApps = ServiceAPIManager.getInstance().getAdBlockForbiddenApps();
            List<String> preferredApps = ServiceAPIManager.getInstance().getAdBlockPreferredApps();
            Iterator<SSLAppInfo> iterator = sslApps.iterator();
            while (iterator.hasNext()) {
                String packageName = iterator.next().appName;
                if (blockedApps.contains(packageName) ||
                        forbiddenApps.contains(packageName) || Utils.isHiddenSystemApp(packageName, pm)) {
                    iterator.remove();
                    // An app already removed must skip the second check, because calling remove
                    // twice on the same element makes the iterator throw IllegalStateException.
                    continue;
                }
                if (!preferredApps.contains(packageName) && !unblockedAndWhitelistAdNetworkApps.contains(packageName)) {
                    iterator.remove();
                }
            }
            for (SSLAppInfo app : sslApps) {
                appViewModelList.add(new AppViewModel(app.appName, app.appLabel, false));
            }
        } catch (Exception e) {
            logger.error("Cannot get ad blocked apps", e);
        }
        return appViewModelList;
    }

    /**
     * Returns the filter lists for the user's preferred language tags whose active field is 0; any
     * other value leaves the list out.
     */
    public List<EasyListInfo> checkEasylists() {
        List<EasyListInfo> result = new ArrayList<>();
        try {
            List<EasyListInfo> easyLists = ServiceAPIManager.getInstance().getEasyListInfoForLanguageTags(com.pelvitec.util.Utils.getPreferredLanguageTags());
            for (EasyListInfo listInfo : easyLists) {
                if (listInfo.active == 0)
                    result.add(listInfo);
            }
        } catch (Exception e) {
            logger.error("Cannot get easylists for locale", e);
        }
        return result;
    }

    /**
     * Maps an error code to a user-facing string. Codes 4, 7, 9, 14, 16 and 17 each pick one fixed
     * string resource without logging. Code 19 names the VPN app reported as running, or uses a
     * generic text when that label is empty. Any other code only logs and returns the empty
     * string.
     */
    public String getVPNIssueDescription(Context context, int errorcode) {
        String desc = "";
        switch (errorcode) {
            case 4:
                desc = context.getString(R.string.vpn_disable_reason_no_permissions);
                break;
            case 7:
                desc = context.getString(R.string.vpn_disable_reason_power_mode);
                break;
            case 14:
                desc = context.getString(R.string.vpn_disable_reason_android5);
                break;
            case 9:
                desc = context.getString(com.pelvitec.proxy.R.string.vpn_enable_error_android5_inf);
                break;
            case 16:
                desc = context.getString(R.string.vpn_disable_reason_hotspot);
                break;
            case 17:
                desc = context.getString(R.string.vpn_disable_reason_doze);
                break;
            case 19:
                String appLabel = com.pelvitec.util.Utils.getAppLabel(com.pelvitec.util.Utils.getVPNAppRunning());
                if (!TextUtils.isEmpty(appLabel)) {
                    desc = context.getString(R.string.vpn_disable_reason_another_app, appLabel);
                } else {
                    desc = context.getString(R.string.vpn_disable_reason_unknown_app);
                }
                // falls through so the error code is logged as well
            default:
                logger.debug("VPN is disabled with error code: " + errorcode);
        }
        return desc;
    }

    /**
     * Returns the first size elements when the list is longer, otherwise the same list. For
     * example, 5 items with size 3 give items 0 to 2, and 2 items with size 3 give the list
     * unchanged. The sublist is a view backed by the input, not a copy. A negative size on a
     * non-empty list makes subList throw.
     */
    public List<AppViewModel> getSublist(@NonNull List<AppViewModel> appViewModels, int size) {
        return appViewModels.size() > size ? appViewModels.subList(0, size) : appViewModels;
    }

    /**
     * The logs file is attached after setUserAttributes because that call clears all file
     * attachments and would discard it. A null file adds nothing. The analytics event is labelled
     * with FeedbackHelper's class name and the source.
     */
    public void reportIssueInstabug(String source, Activity activity, @Nullable File logsFile) {
        AnalyticsLogger.logContentSelected(FeedbackHelper.class.getSimpleName(), "onFeedbackItemSelected, " + source);
        setUserAttributes(source, activity);

        if (logsFile != null) {
            Instabug.addFileAttachment(Uri.fromFile(logsFile), logsFile.getName());
        }
        Instabug.invoke(InstabugInvocationMode.NEW_BUG);
    }

    /**
     * Does the same attribute setup as a bug report, but without the analytics event or a logs
     * file, and the caller picks the invocation mode.
     */
    public void reportChats(String source, Activity activity, InstabugInvocationMode mode) {
        setUserAttributes(source, activity);
        Instabug.invoke(mode);
    }

    /**
     * Must run before Instabug.invoke. It clears earlier attachments and tags so a previous
     * report's leftovers are not carried over, then tags the report with source alone. The CRCS
     * and database zips are attached only when FeedbackHelper returns a file for them.
     */
    public void setUserAttributes(String source, Activity activity) {
        Utils.forceUploadDebugLogs();
        Utils.logInsatbugHTTPSFiltering();
        Instabug.clearFileAttachment();
        Instabug.resetTags();
        Instabug.addTags(source);
        File crcsFile = FeedbackHelper.addCRCSAttachment(activity);
        if (crcsFile != null) {
            Instabug.addFileAttachment(Uri.fromFile(crcsFile), "crcs.zip");
        }
        File db = FeedbackHelper.addDatabaseAttachment(activity);
        if (db != null) {
            Instabug.addFileAttachment(Uri.fromFile(db), "user_db.zip");
        }
    }
}
