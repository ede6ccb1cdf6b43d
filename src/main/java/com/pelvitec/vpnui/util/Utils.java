/*
 * Static helpers for the VPN and ad-blocking screens. Most status queries go through the
 * ServiceAPIManager singleton, catch any exception, log it and return a fixed fallback (false, 0
 * or an empty string), so a failed call shows up as "off" rather than as an error. Other helpers
 * read connectivity, package and keyguard state from Android system services, or read and write
 * feature switches in UIPreferenceProvider. The firewall and doze setters store the preference
 * first and then ask the service to reset its traffic blocking config. Time helpers return epoch
 * milliseconds offset from now, and the per-app feature checks compare the service's flag value
 * against exact combinations of the feature bits below.
 */
package com.pelvitec.vpnui.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.text.TextUtils;

import com.instabug.library.Instabug;
import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.OCEngineService;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.conf.CommonPreferenceProvider;
import com.pelvitec.util.AdNetworkAnalyzer;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.BlankSettingsActivity;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Utils {

    public static final int    FIREWALL_WIFI = 0;
    public static final int    FIREWALL_MOBILE = 1;
    public static final int    FIREWALL_WIFI_SCREEN_OFF = 2;
    public static final int    FIREWALL_MOBILE_SCREEN_OFF = 3;
    public static final int    FIREWALL_SETTINGS_RESET = 4;
    public static final int    DOZE_SETTINGS_RESET = 5;
    public static final int    FIREWALL_UPDATE_SETTINGS = 6;
    public static final int    DOZE_UPDATE_SETTINGS = 7;
    public static final int    FIREWALL_IPV6_BLOCKING = 4;
    public static final int    FIREWALL_NOTIFICATION = 5;

    public static final String FAQ_RESOURCE_ID = "RESOURCE_ID";

    public static final String PROMPT_FIREFOX_CERT = "firefoxCertDialog";
    public static final String MANAGE_CERT_COMPLETE = "manageCertComplete";

    public static final String KEY_AD_BLOCK_START_TIME    = "KEY_AD_BLOCK_START_TIME";

    public static final int    APP_DETAILS_ALL_TIME = 1;
    public static final int    APP_DETAILS_DAILY    = 2;
    public static final int    APP_DETAILS_WEEKLY   = 3;
    public static final int    APP_DETAILS_MONTHLY  = 4;

    /**
     * Per-app feature bits returned by getAppFeatureSupported; callers match exact combined
     * values, not single bits, so for example 0x0006 counts as neither SSL-predefined nor
     * clear-cache.
     */
    public static final int   SSL_INTERCEPT_FEATURE  = 0x0002;
    public static final int   CLEAR_CACHE_FEATURE    = 0x0001;
    public static final int   CLEAR_DATA_FEATURE     = 0x0004;

    /**
     * Package names checked by both isFirefoxInstalled and getInstalledFirefox; its size also caps
     * how many names getInstalledFirefox collects.
     */
    public static final List<String> firefoxBrowsers =
            Arrays.asList("org.mozilla.firefox",
                          "org.mozilla.firefox_beta",
                          "org.mozilla.fennec_aurora",
                          "cn.mozilla.firefox");
    public static final List<String> thirdPartyVirtualApps =
            Arrays.asList("com.lbe.parallel.intl",
                          "com.parallel.space.lite");

    /**
     * Built with the default locale and time zone in effect when the class loads.
     */
    public static final SimpleDateFormat SDF_FORMAT_MM_dd = new SimpleDateFormat("MM/dd");


    private static final Logger log = Logger.getLogger(Utils.class);

    /**
     * Thresholds to metric suffixes; floorEntry picks the largest threshold not above a count, so
     * 1_234_567 maps to 1_000_000 and "M".
     */
    private static final NavigableMap<Long, String> unitSuffixes = new TreeMap<>();
    private static List<String> cachedStringList = null;

    static {
        unitSuffixes.put(1_000L,
                         "k");
        unitSuffixes.put(1_000_000L,
                         "M");
        unitSuffixes.put(1_000_000_000L,
                         "G");
        unitSuffixes.put(1_000_000_000_000L,
                         "T");
        unitSuffixes.put(1_000_000_000_000_000L,
                         "P");
        unitSuffixes.put(1_000_000_000_000_000_000L,
                         "E");
    }

    /**
     * Only a status value of exactly 1 counts as enabled; the starting value of 2 makes a failed
     * service call report false.
     */
    public static boolean isVPNEnabled()
    {
        int status = 2;
        try {
            status = ServiceAPIManager.getInstance().getLatestVPNStatus();
            log.debug("getLatestVPN status: " + status);
        } catch (Exception e) {
            log.error("Error in getVPNDisabledReason:" + e.getMessage());
        }
        return (status == 1);
    }

    /**
     * Returns 0 both when the VPN is enabled and when the reason query throws; this calls
     * isVPNEnabled again, so the status is fetched a second time.
     */
    public static int getVPNDisabledReason() {
        int reason = 0;
        if (!isVPNEnabled()) {
            try {
                reason = ServiceAPIManager.getInstance().getVPNDisabledReason();
            } catch (Exception e) {
                log.error("Error in getVPNDisabledReason", e);
            }
        }
        return reason;
    }

    public static boolean isWiFiConnected(Context ctx) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected() &&
                    (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                return true;
            }
        } catch(Exception e) {
            return false;
        }

        return false;
    }

    public static boolean isNetworkConnected(Context ctx) {
        boolean status = false;
        try {

            ConnectivityManager connectivityManager =
                    (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                status = true;
            }

        } catch(Exception e) {
            status = false;
        }

        return status;
    }

    /**
     * True when the engine service is not running at all; otherwise true only when the VPN is off
     * and the disabled reason is neither 1 nor 2. Example: engine running, VPN off, reason 3 gives
     * true; reason 2 gives false.
     */
    public static boolean showEnableVPN(Context ctx) {
        boolean showEnableVPN = true;
        if (!isOCEngineServiceRunning(ctx)) {
            return true;
        }

        showEnableVPN = !isVPNEnabled();
        if (showEnableVPN) {
            int reason = getVPNDisabledReason();

            switch(reason) {
                case 1:
                case 2:
                    showEnableVPN = false;
                    break;
            }

            return showEnableVPN;
        }

        return showEnableVPN;
    }

    /**
     * Scans running services for the engine's class name; newer platform versions list only the
     * caller's own services here, so this works when the engine runs in this app's process set.
     */
    public static boolean isOCEngineServiceRunning(Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (OCEngineService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the same tag string that FragmentPagerAdapter gives its fragments, so a pager page
     * can be found with findFragmentByTag.
     */
    public static String getViewPagerFragmentTag(int containerResId, long pagerId) {
        return "android:switcher:" + containerResId + ":" + pagerId;
    }

    /**
     * Falls back to 0 when the service call throws.
     */
    public static long getAdModeStartTime() {
        long result = 0;

        try {
            result = ServiceAPIManager.getInstance().getAdModeStartTime();
        } catch (Exception e) {
            log.error("Error in getAdModeStartTime", e);
        }

        return result;
    }

    /**
     * The result uses the formatter's own pattern, locale and time zone.
     */
    public static String formatTime(long time, SimpleDateFormat formatter) {
        Date date = new Date(time);

        return formatter.format(date);
    }

    public static boolean isFirefoxInstalled(Context ctx)
    {
        PackageManager pm = ctx.getPackageManager();
        // Lists every installed package; with flag 0 only basic package info is loaded.
        List<PackageInfo> packs = pm.getInstalledPackages(0);

        for (PackageInfo pi: packs) {
            String packageName = pi.applicationInfo.packageName;
            if (firefoxBrowsers.contains(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each package appears once in the installed list, so the loop can stop once it has as many
     * names as firefoxBrowsers holds (four).
     */
    public static List<String> getInstalledFirefox(Context ctx)
    {
        List<String> res = new ArrayList<>();

        PackageManager pm = ctx.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);

        for (PackageInfo pi: packs) {
            String packageName = pi.applicationInfo.packageName;
            if (!firefoxBrowsers.contains(packageName)) {
                continue;
            }

            res.add(packageName);
            if(res.size() >= firefoxBrowsers.size()) {
                break;
            }
        }

        return res;
    }

    /**
     * True only when a CA cert is installed and the service does not mark it invalid; any
     * exception gives false.
     */
    public static boolean isCertInstalled() {
        boolean res = false;

        try {
            res = ServiceAPIManager.getInstance().isCACertInstalled() &&
                  !ServiceAPIManager.getInstance().isCACertInvalid();
        } catch (Exception e) {
            log.error("Could not detect cert was installed", e);
        }

        return res;
    }

    public static boolean isSSLEnabled() {
        boolean res = false;

        try  {
            res = ServiceAPIManager.getInstance().sslInterceptEnabled();
        } catch (Exception e) {
            log.error("Cannot get SSL status", e);
        }

        return res;
    }

    public static void setSSLEnabled(boolean status) {
        try {
            ServiceAPIManager.getInstance().setSslIntercept(status);
        } catch (Exception e) {
            log.error("Cannot set SSL status", e);
        }
    }

    /**
     * Returns exactly 24 hours before now: UTC has no daylight-saving shifts, so minusDays never
     * changes the length. It is the current time of day one day back, not a midnight boundary.
     */
    public static long getTimeLastDay() {
        DateTime dateTime = new DateTime(DateTimeZone.UTC);

        DateTime todayAtMidnight = dateTime.minusDays(1);

        log.debug("Yesterday time: " + todayAtMidnight.getMillis());
        return todayAtMidnight.getMillis();
    }

    public static long getMillisInDay() {
        return TimeUnit.DAYS.toMillis(1);
    }

    /**
     * Seven days before the current instant, at the same time of day.
     */
    public static long getTimeLastWeek() {
        DateTime dateTime = new DateTime(DateTimeZone.UTC);

        DateTime beginningOfWeek = dateTime.minusWeeks(1);

        log.debug("Beginning of week: " + beginningOfWeek.getMillis());
        return beginningOfWeek.getMillis();
    }

    /**
     * One calendar month back, so the span varies in length; on a day that the previous month
     * lacks, Joda clamps to that month's last day, so the 31st lands on the 30th.
     */
    public static long getTimeLastMonth() {
        DateTime dateTime = new DateTime(DateTimeZone.UTC);

        DateTime beginningOfMonth = dateTime.minusMonths(1);

        log.debug("Beginning of month: " + beginningOfMonth.getMillis());
        return beginningOfMonth.getMillis();
    }

    /**
     * Epoch milliseconds do not depend on the zone, so this matches the system clock; the UTC zone
     * only matters for the calendar arithmetic in the methods above.
     */
    public static long getTimeNow()
    {
        DateTime dateTime = new DateTime(DateTimeZone.UTC);

        log.debug("Current time: " + dateTime.getMillis());
        return dateTime.getMillis();
    }

    /**
     * Matches only the flag values 0x0002 and 0x0003 (SSL, alone or with clear cache); a service
     * failure gives false.
     */
    public static boolean isSSLPredefinedDefaultApp(String packageName) {
        boolean res = false;
        try {
            switch (ServiceAPIManager.getInstance().getAppFeatureSupported(packageName)) {
            case SSL_INTERCEPT_FEATURE:
            case (SSL_INTERCEPT_FEATURE | CLEAR_CACHE_FEATURE):
                res = true;
                break;
            }
        } catch (Exception e) {
            log.error(e.toString());
        }
        return res;
    }

    /**
     * True only for flag values 0x0001 and 0x0003; 0x0005 (cache plus data) gives false.
     */
    public static boolean isClearCacheRequired(String packageName) {
        boolean result = false;

        try {
            int state =
                    ServiceAPIManager.getInstance(Z7Shared.context).getAppFeatureSupported(packageName);
            log.debug("Clear cache for " + packageName + " status: " + state);
            switch (state) {
                case CLEAR_CACHE_FEATURE:
                case (CLEAR_CACHE_FEATURE | SSL_INTERCEPT_FEATURE):
                    result = true;
                    log.warn("Clear cache is true");
                    break;
            }
        } catch (Exception e) {
            log.error("Could not check if Clear Cache is required", e);
        }

        return result;

    }

    /**
     * True only for 0x0004 and 0x0006; every other value, 0 included, is logged at error level and
     * gives false.
     */
    public static boolean isClearDataRequired(String packageName) {
        boolean result = false;

        try {
            int state =
                    ServiceAPIManager.getInstance(Z7Shared.context).getAppFeatureSupported(packageName);
            log.warn("Clear data for " + packageName + " status: " + state);

            switch (state) {
            case CLEAR_DATA_FEATURE:
            case (CLEAR_DATA_FEATURE | SSL_INTERCEPT_FEATURE):
                result = true;
                log.warn("Clear data is true");
                break;
            default:
                log.error("Unhandled case getAppFeatureSupported: " + state);
            }
        } catch(Exception e) {
            log.error("Could not check if Clear Data is required", e);
        }

        return result;
    }

    // Counts from 10000 up get a metric suffix, with one decimal while below ten units.
    public static String formatBlockCount(long blockCount) {
        String formatted;

        if (blockCount < 10_000) {
            formatted = Long.toString(blockCount);
        } else {
            // blockCount is at least 10_000 here, so the 1_000 entry always matches and e is never
            // null.
            Map.Entry<Long, String> e = unitSuffixes.floorEntry(blockCount);
            Long divideBy = e.getKey();
            String suffix = e.getValue();

            // Keeps one digit below the unit. Example: 1_234_567 divided by 100_000 gives 12,
            // which prints as 1.2M; 12_345 divided by 100 gives 123, printed as 12k because only
            // values under 100 keep a decimal.
            long truncated = blockCount / (divideBy / 10);
            // A whole tenth such as 10 (for exactly 1_000_000) drops the ".0" and prints 1M.
            boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
            formatted = hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
        }

        return formatted;
    }


    /**
     * True when any installed Firefox package is in the service's ad-blocked list; when none is
     * installed, the method returns before calling the service.
     */
    public static boolean isFirefoxBlocked(Context ctx)
    {
        boolean res = false;
        try {
            List<String> installedFirefox = Utils.getInstalledFirefox(ctx);
            if (installedFirefox.isEmpty()) {
                return false;
            }

            List<String> adBlockedApps = ServiceAPIManager.getInstance().getAdBlockedApps();
            // The loop keeps going after a match; the result stays true either way.
            for(String blockedApp:adBlockedApps) {
                if (installedFirefox.contains(blockedApp)) {
                    res = true;
                }
            }
        } catch(Exception e) {
            log.error(e.toString());
        }

        return res;
    }

    /**
     * Either the service's per-app SSL check or the predefined SSL feature flags is enough; the
     * second is asked only when the first is false.
     */
    public static boolean isHTTPSFilteringRequired(String packageName) {
        boolean res = false;
        try {
            if (ServiceAPIManager.getInstance().checkAppSSL(packageName) ||
                Utils.isSSLPredefinedDefaultApp(packageName)) {
                res = true;
            }
        } catch (Exception e) {
            log.error("Failed to get ssl requirement for: " + packageName,  e);
        }

        return res;
    }

    /**
     * Gives an empty string when the reason code has no message or the service call throws.
     */
    public static String getBypassReason(String packageName) {
        String bypassReasonMsg = "";

        try {
            int attr = ServiceAPIManager.getInstance().getAdBlockForbiddenReason(packageName);
            bypassReasonMsg = getBypassReasonMessage(attr);

        } catch (Exception e){
            log.error(e);
        }

        return bypassReasonMsg;
    }

    /**
     * Only codes 0, 1 and 2 map to string resources, read through the shared Z7Shared context; any
     * other code gives an empty string.
     */
    private static String getBypassReasonMessage(int reason) {
        String reasonMsg = "";
        switch (reason) {
            case 0: {
                reasonMsg = Z7Shared.context.getString(R.string.app_bypass_general);
                break;
            }

            case 1: {
                reasonMsg = Z7Shared.context.getString(R.string.app_bypass_financial);
                break;
            }

            case 2: {
                reasonMsg = Z7Shared.context.getString(R.string.app_bypass_medical);
                break;
            }
        }

        return reasonMsg;
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity appears. An Application context
     * unwraps to a base context that is neither, so it yields null.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    public static boolean isAccessibilitySettingsEnabled(Context context, String service) {
        return com.pelvitec.util.Utils.isAccessibilitySettingsEnabled(context, service);
    }

    public static boolean isAdBlockingEnabled() {
        boolean adblockingEnabled = UIPreferenceProvider.getInstance().isAdblockingEnabled();

        log.debug("AdBlock status: " + adblockingEnabled);
        return adblockingEnabled;
    }

    public static void setAdBlockingEnabled(boolean isEnabled) {
        UIPreferenceProvider.getInstance().setAdblockingEnabled(isEnabled);
    }

    public static boolean isDozeEnabled() {
        boolean dozeEnabled = UIPreferenceProvider.getInstance().isDozeEnabled();

        log.debug("Doze status: " + dozeEnabled);
        return dozeEnabled;
    }

    /**
     * The preference is saved before the reset call, so if the reset throws, the new switch value
     * stays stored while only an error is logged.
     */
    public static void setDozeEnabled(boolean isEnabled) {
        UIPreferenceProvider.getInstance().setDozeEnabled(isEnabled);

        try {
            ServiceAPIManager.getInstance().resetTrafficBlockingConfig();
        } catch (Exception e) {
            log.error("Cannot set doze feature enabled "+ e.toString());
        }
    }

    public static boolean isFirewallEnabled() {
        boolean firewallEnabled = UIPreferenceProvider.getInstance().isFirewallEnabled();

        log.debug("Firewall status: " + firewallEnabled);
        return firewallEnabled;
    }

    /**
     * Same order as setDozeEnabled: store the switch, then have the service reset its traffic
     * blocking config.
     */
    public static void setFirewallEnabled(boolean isEnabled) {
        UIPreferenceProvider.getInstance().setFirewallEnabled(isEnabled);

        try {
            ServiceAPIManager.getInstance().resetTrafficBlockingConfig();
        } catch (Exception e) {
            log.error("Cannot set firewall feature enabled "+ e.toString());
        }
    }

    /**
     * Picks the check by platform level: isDeviceSecure from Marshmallow, isKeyguardSecure from
     * Jelly Bean, and below that the device-admin screen lock type, where any type other than 0
     * and 255 counts as protected. The activity is used only for the device-admin helper.
     */
    public static boolean isDeviceProtected(Activity activity) {
        boolean status = false;
        OCDeviceAdminUtil OCDeviceAdminUtil;
        KeyguardManager keyguardManager =
                (KeyguardManager) Z7Shared.context.getSystemService(Context.KEYGUARD_SERVICE);

        OCDeviceAdminUtil = new OCDeviceAdminUtil(activity);
        if (com.pelvitec.util.Utils.isMarshmallowAndAbove()) {
            status = keyguardManager.isDeviceSecure();
        } else if (com.pelvitec.util.Utils.isJellyBeanAndAbove()) {
            status = keyguardManager.isKeyguardSecure();
        } else {
            int type = OCDeviceAdminUtil.getCurrentScreenLockType();
            status = (type != 0) && (type != 255);
        }

        return status;
    }

    public static boolean openDeveloperOptions(Context context) {
        boolean success = false;

        // NEW_TASK lets a non-Activity context start the screen, and the resolveActivity check
        // avoids ActivityNotFoundException on devices without this settings page; analytics
        // records which case happened.
        Intent i = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (i.resolveActivity(context.getPackageManager()) != null) {
            AnalyticsLogger.logContentSelected("DEV_OPTIONS", "open_dev_options");
            context.startActivity(i);
            success = true;
        } else {
            AnalyticsLogger.logContentSelected("DEV_OPTIONS", "no_dev_options_on_device");
        }

        return success;
    }

    /**
     * Same pattern as openDeveloperOptions, for the accessibility settings page.
     */
    public static boolean openAccessibilitySettings(Context context) {
        boolean success = false;

        Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (i.resolveActivity(context.getPackageManager()) != null) {
            AnalyticsLogger.logContentSelected("ACCESSIBILITY_SETTINGS",
                                               "open_accessibility");
            context.startActivity(i);
            success = true;
        } else {
            AnalyticsLogger.logContentSelected("ACCESSIBILITY_SETTINGS",
                                               "no_accessibility_on_device");
        }

        return success;
    }

    /**
     * Requires all three: the device language is English (Locale.ENGLISH.toString() is "en", so
     * any English region passes), an accessibility settings screen resolves, and the API level is
     * at least 18. Any exception gives false.
     */
    public static boolean isAccessibilityFeaturesSupported(Context context) {
        boolean enabled = false;
        try {
            Locale deviceLocale = Resources.getSystem().getConfiguration().locale;

            Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            enabled = deviceLocale.getLanguage()
                                  .equalsIgnoreCase(Locale.ENGLISH.toString()) &&
                      i.resolveActivity(context.getPackageManager()) != null &&
                      Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        } catch (Exception e) {
            log.error("Failed to get isAccessibilityFeaturesSupported", e);
        }

        return enabled;
    }

    /**
     * Builds on isAccessibilityFeaturesSupported, and also needs a developer settings screen and
     * API level 23 or higher.
     */
    public static boolean isBatteryReportingSupported(Context context) {
        boolean enabled = false;

        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            enabled = Utils.isAccessibilityFeaturesSupported(context) &&
                      intent.resolveActivity(context.getPackageManager()) != null &&
                      Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        } catch(Exception e) {
            log.error("Failed to check isBatteryReportingSupported", e);
        }

        return enabled;
    }

    /**
     * Passes when either the shared usage-permission check succeeds or a usage access settings
     * screen exists to send the user to.
     */
    public static boolean isFirewallNotificationsSupported(Context context) {
        boolean enabled = false;

        try {

            Intent i = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);

            enabled = com.pelvitec.util.Utils.checkUsagePermissions() ||
                      i.resolveActivity(context.getPackageManager()) != null;

        } catch(Exception e) {
            log.error("Failed to check isFirewallReportingSupported ", e);
        }

        return enabled;
    }

    /**
     * Assumes the view's first child is its menu view; that cast sits outside the try, so a
     * different child type throws to the caller.
     */
    public static void disableBottomNavigationAnimation(BottomNavigationView bottomNavigationView)
    {
        BottomNavigationMenuView menuView =
                (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);

        try {
            // Every label stays visible, so the menu does not shift.
            menuView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShifting(false);
                // Reapplies each item's current checked state so it is drawn again after its
                // shifting mode changes.
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (Exception e) {
            log.error("Cannot disable bottom navigation animation", e);
        }
    }

    /**
     * Same test as isWiFiConnected but without the catch, so exceptions from the system service
     * reach the caller.
     */
    public static boolean isNetworkWiFi(Context context) {
        boolean status = false;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            status = true;
        }

        return status;
    }

    /**
     * Same test as isNetworkConnected, again without catching exceptions.
     */
    public static boolean isConnected(Context context) {
        boolean status = false;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if (info != null && info.isConnected()) {
            status = true;
        }

        return status;
    }

    /**
     * True when the package is missing, is a system app that was never updated, or is an updated
     * system app with no launcher intent; false for ordinary apps and for updated system apps that
     * can be launched.
     */
    public static boolean isHiddenSystemApp(String packageName, PackageManager pm) {
        boolean res = true;
        ApplicationInfo ai = null;

        try {
             ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch(PackageManager.NameNotFoundException nnfe) {
            log.finetrace("Could not find packageName: " + packageName);
            return res;
        }

        if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            if ((ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                Intent launchIntent = pm.getLaunchIntentForPackage(packageName);

                if (launchIntent == null) {
                    log.finetrace("app has no launch intent: " + packageName);
                    return res;
                }
                log.finetrace("app is updated system: " + packageName);
            } else {
                log.finetrace("app is system: " + packageName);
                return res;
            }
        }

        return false;
    }

    public static AppManageViewModel createAppModel(String packageName, String displayName) {
        List<AdNetworkAnalyzer.AdNetwork> adNetworks = new ArrayList<>();
        List<String> appList = new ArrayList<>();

        List<String> blockForbiddenList = new ArrayList<>();
        List<String> blockPreferredList = new ArrayList<>();

        // All four calls share one try: if one throws, lists fetched before it keep their data and
        // the rest stay empty. Example: if getAdBlockForbiddenApps throws, the blocked flag is
        // still right but the forbidden, preferred and ad-network flags are false.
        try {
            appList = ServiceAPIManager.getInstance().getAdBlockedApps();
            blockForbiddenList = ServiceAPIManager.getInstance().getAdBlockForbiddenApps();
            blockPreferredList = ServiceAPIManager.getInstance().getAdBlockPreferredApps();

            adNetworks = ServiceAPIManager.getInstance().getAdNetworks(packageName);
        } catch (Exception e) {
            log.error("Cannot get app status", e);
        }

        return new AppManageViewModel.AppViewModelBuilder(packageName, displayName)
                .isBlockForbidden(blockForbiddenList.contains(packageName))
                .isBlocked(appList.contains(packageName))
                .isBlockPreferred(blockPreferredList.contains(packageName))
                .hasAdNetworks(adNetworks.size() > 0)
                .isSSLRequired(Utils.isHTTPSFilteringRequired(packageName))
                .build();
    }

    /**
     * The intent has no NEW_TASK flag, so the context passed in is expected to be an Activity.
     * BlankSettingsActivity reads the fragment class name from the FRAG_CLASSNAME extra.
     */
    public static void startSettingsActivity(
            String fragClassName,
            Context context) {
        Intent i = new Intent(context, BlankSettingsActivity.class);
        i.putExtra("FRAG_CLASSNAME", fragClassName);
        context.startActivity(i);
    }

    public static boolean checkUpdateLocally(Context context) {
        return Z7Prefs.isNewVersionApkExist(context);
    }


    /**
     * Needs both the engine and the proxy above level 3, each through either its resource default
     * or its stored value. Example: engine default 3 with stored 5, and proxy default 4, gives
     * true; engine 3 and 2 gives false whatever the proxy says.
     */
    public static boolean isDebugLogEnabled() {
        boolean ret = false;

        int engineDefaultLogLevel = Z7Shared.context.getResources()
                                                    .getInteger(com.pelvitec.proxy.R.integer.engine_default_log_level);
        int proxyDefaultLogLevel = Z7Shared.context.getResources()
                                                   .getInteger(com.pelvitec.proxy.R.integer.proxy_default_log_level);

        int engineLogLevel =
                CommonPreferenceProvider.getInstance().getEngineLogLevel(engineDefaultLogLevel);
        int proxyLogLevel =
                CommonPreferenceProvider.getInstance().getProxyLogLevel(proxyDefaultLogLevel);

        log.debug("engineLogLevelDefault: " + engineDefaultLogLevel + " proxyLogLevelDefault: " +
                  proxyDefaultLogLevel + " databaseEngine: " + engineLogLevel + " proxyEngine: " +
                  proxyLogLevel);

        if (((engineDefaultLogLevel > 3) || (engineLogLevel > 3)) &&
                ((proxyDefaultLogLevel > 3) || (proxyLogLevel > 3))) {
            ret = true;
        }

        return ret;
    }

    /**
     * Flag 0 is enough, since only the lookup's success matters; NameNotFoundException means not
     * installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed;
        try {
            context.getPackageManager()
                    .getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * The DNS getters below all return fixed fallbacks (false, 0 or an empty string) when the
     * service call throws.
     */
    public static boolean isDNSProxyEnabled() {
        boolean status = false;

        try {
            status = ServiceAPIManager.getInstance().isDnsProxyEnabled();
        } catch (Exception e) {
            log.error("Failed to get dns proxy status", e);
        }

        return status;
    }

    public static boolean isDNSBlockingEnabled() {
        boolean status = false;

        try {
            status = ServiceAPIManager.getInstance().isDnsBlockEnabled();
        } catch (Exception e) {
            log.error("Failed to get dns blocking status", e);
        }

        return status;
    }

    public static int getEasylistFilterCount() {
        int count = 0;

        try {
            count = ServiceAPIManager.getInstance().getActiveFiltersCount();
        } catch (Exception e) {
            log.error("Failed to get filter count", e);
        }

        return count;
    }

    public static String getPrimaryDNSServer() {
        String server = "";

        try {
            server = ServiceAPIManager.getInstance().getUserDnsServer1();
        } catch (Exception e) {
            log.error("Failed to get primary DNS server", e);
        }

        return server;
    }

    public static String getSecondaryDNSServer() {
        String server = "";

        try {
            server = ServiceAPIManager.getInstance().getUserDnsServer2();
        } catch (Exception e) {
            log.error("Failed to get primary DNS server", e);
        }

        return server;

    }

    public static boolean isAppInstalled(PackageManager pm, String packageName) {
        boolean installed;
        try {
            pm.getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Checks the listed packages in order and stops at the first one found.
     */
    public static boolean isThirdPartyViralAppInstalled(Context ctx) {
        PackageManager pm = ctx.getPackageManager();

        for (String app: thirdPartyVirtualApps) {
            if (isAppInstalled(pm, app)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Failures are logged only at debug level.
     */
    public static void forceUploadDebugLogs() {
        try {
            ServiceAPIManager.getInstance().forceUploadDebugLog(true, true);
        } catch (Exception e) {
            log.debug("call forceUploadDebugLog failed", e);
        }
    }

    /**
     * Uses the non-short-circuit &, so sslInterceptEnabled is queried even when no cert is
     * installed. The line logged to Instabug reads like "Certificate Installed: true, SSL
     * Intercept: false", and it calls isCertInstalled a second time.
     */
    public static void logInsatbugHTTPSFiltering() {
        boolean sslInterceptEnabled = false;

        try {
            boolean installed = isCertInstalled();
            sslInterceptEnabled  = installed &
                                   ServiceAPIManager.getInstance().sslInterceptEnabled();
        } catch(Exception e) {
            log.error("Can't call sslInterceptEnabled");
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Certificate Installed: ").append(isCertInstalled())
          .append(", ");
        sb.append("SSL Intercept: ").append(sslInterceptEnabled);

        Instabug.log(sb.toString());
    }

    /** The start of today in local time. */
    public static long getTimeMidnight() {
        return com.pelvitec.statistic.TimeConverter.getDayTime(System.currentTimeMillis(), false);
    }
}
