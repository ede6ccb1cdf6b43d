/*
 * Central store of the constant strings and int codes that the app's services and UI share:
 * service class names, intent actions and extras, update parameter keys, process names, and
 * feature and VPN status codes. Most groups are nested interfaces, so their fields are implicitly
 * public static final. The string and int values are compile-time constants copied into each
 * caller, so a changed value only takes effect in code recompiled against it. Three static methods
 * turn VPN codes into text. getVpnStatusString gives a fixed English word, and
 * getVPNDisabledReasonResourceID maps a disable reason to a string resource.
 * getVpnDisabledReasonString resolves that resource in the language chosen in preferences, and
 * names the competing VPN app when one can be found.
 */
package com.pelvitec.util;

import android.content.Context;

import com.pelvitec.conf.CommonPreferenceProvider;

import java.util.Locale;

public class Constants {
    /**
     * Bare file names with no directory part, so whatever reads or writes them decides where they
     * live.
     */
    public static final String DATABASE_FILE = "user_db.zip";
    public static final String CRCS_FILE = "crcs.zip";
    public static final String APP_LIST = "app_list.txt";
    public static final String DNS_DUMMY_APP_NAME = "DNS service";
    public static final String PARALLEL_SPACE_APP = "com.lbe.parallel.intl";

    /**
     * Fully qualified service class names are held as plain strings, so the compiler does not
     * follow a rename or move of those classes and these values must be kept in step by hand.
     */
    public interface SERVICE_NAME {
        public static final String VPN_PROXY_SERVICE_NAME = "com.pelvitec.proxy.VPNProxyService";
        public static final String OC_ENGINE_SERVICE_NAME = "com.pelvitec.asimov.ocengine.OCEngineService";
    }
    
    /**
     * Receivers match on the exact action string, so a change to any of these values has to reach
     * every sender and receiver at the same time.
     */
    public interface INTENT_VPN_EVENT {
        public static final String ACTION_NOTIFY_VPN_STATUS = "com.pelvitec.proxy.NOTIFY_VPN_STATUS";
        public static final String EXTRA_VPN_STATUS = "com.pelvitec.proxy.VPN_STATUS_EXTRA";
        public static final String EXTRA_VPN_REASON = "com.pelvitec.proxy.VPN_REASON_EXTRA";
    }
    public interface INTENT_FIREWALL_EVENT  {
        public static final String ACTION_NOTIFY_FOREGROUND_APP_CHANGE = "com.pelvitec.proxy.NOTIFY_FOREGROUND_APP_CHANGE";
        public static final String EXTRA_FOREGROUND_APP_PACKAGE = "com.pelvitec.proxy.FOREGROUND_APP_PACKAGE";
        public static final String ACTION_TEMP_DISABLE_FIREWALL_APP = "com.pelvitec.proxy.ACTION_TEMP_DISABLE_FIREWALL_APP";
    }
    
    public interface INTENT_CPU_REPORTING {
        public static final String ACTION_CPU_REPORTING_CNF = "com.pelvitec.asimov.ocengine.CPU_REPORT_CNF";
        public static final String ACTION_CPU_REPORTING_REQ = "com.pelvitec.asimov.ocengine.CPU_REPORT_REQ";
    }

    public interface INTENT_UPDATE_EVENT {
        public static final String ACTION_UPDATE_CHECK_NOW = "com.pelvitec.update.ACTION_UPDATE_CHECK_NOW";
        public static final String ACTION_FORCED_CHECK_COMPLETE = "com.pelvitec.update.ACTION_FORCED_CHECK_COMPLETE";
        public static final String ACTION_UPDATE_CHECK_POLL = "com.pelvitec.update.ACTION_UPDATE_CHECK_POLL";
        public static final String ACTION_UPDATE_AVAILABLE = "com.pelvitec.update.ACTION_UPDATE_AVAILABLE";
        public static final String ACTION_UPDATE_DOWNLOAD_NOW = "com.pelvitec.update.ACTION_UPDATE_DOWNLOAD_NOW";
        public static final String ACTION_FORCED_DOWNLOAD_COMPLETE = "com.pelvitec.update.ACTION_FORCED_DOWNLOAD_COMPLETE";
        public static final String ACTION_UPDATE_DOWNLOAD_POLL = "com.pelvitec.update.ACTION_UPDATE_DOWNLOAD_POLL";
        public static final String ACTION_UPDATE_DOWNLOADED = "com.pelvitec.update.ACTION_UPDATE_DOWNLOADED";
    }    

    /**
     * Short keys with no package prefix, unlike the actions above, mixing camel case and
     * underscores, so each must be copied exactly as written.
     */
    public interface UPDATE_PARAMS {
        public static final String UPDATE_CHECK_SUCCESS = "updateCheckSuccess";
        public static final String NEEDS_DOWNLOAD = "needs_download";
        public static final String DOWNLOAD_SUCCESS = "downloadSuccess";
        public static final String DOWNLOAD_URL = "download_url";
        public static final String VERSION = "version";         
    }

    public interface REPORT_APP_UNINSTALL_PREDICTING {
        public static final String ACTION = "com.pelvitec.asimov.ocengine.userevent.REPORT_APP_UNINSTALL_PREDICTING";
        public static final String KEY_APP_NAME = "KEY_APP_NAME";
    }

    public interface INTENT_USER_EVENT {
        public static final String ACTION = "com.pelvitec.asimov.ocengine.userevent.USER_EVENT";
        public static final String KEY_EVENT_NAME = "KEY_EVENT_NAME";
        public static final String KEY_EVENT_PARAMETERS = "KEY_EVENT_PARAMETERS";
        public static final String KEY_EVENT_CONTENT = "KEY_EVENT_CONTENT";
        public static final String KEY_EVENT_TIMESTAMP = "KEY_EVENT_TIMESTAMP";
    }    

    public interface INTENT_UI_EVENT {

        public static final String EXTRA_VPN_DISABLED_BY_THIRD_PARTY_APP = "extra_vpn_disabled_by_third_party_app";

        public static final String ENABLE_DEVICE_ADMIN_FROM_NOTIFICATION_ACTION = "com.pelvitec.asimov.ENABLE_DEVICE_ADMIN_FROM_NOTIFICATION_ACTION";
        public static final String FAQ_DEVICE_ADMIN_FROM_NOTIFICATION_ACTION = "com.pelvitec.asimov.FAQ_DEVICE_ADMIN_FROM_NOTIFICATION_ACTION";

        public static final String OPEN_VPN_FROM_NOTIFICATION_ACTION = "com.pelvitec.asimov.OPEN_VPN_FROM_NOTIFICATION_ACTION";
        public static final String UPGRADE_TRIGGER_FROM_NOTIFICATION_ACTION = "com.pelvitec.asimov.UPGRADE_TRIGGER_FROM_NOTIFICATION_ACTION";
        public static final String ACTION_TO_START_HOME_ACTIVITY = "com.pelvitec.asimov.adclear.START_HOME";
        public static final String ACTION_TO_UPDATE_WIDGET = "android.appwidget.action.WIDGET_VPN_UPDATE";
        public static final String ACTION_TO_DISABLE_FIREWALL = "com.pelvitec.asimov.adclear.DISABLE_FIREWALL";
        public static final String ACTION_TO_START_PREPARE_ACTIVITY = "com.pelvitec.asimov.adclear.START_PREPARE";
        public static final String ACTION_TO_ENABLE_APP_BLOCKING = "com.pelvitec.asimov.adclear.ENABLE_APP_BLOCKING";

        public static final String ACTION_TO_START_YOUTUBE_REMINDER = "com.pelvitec.asimov.adclear.START_YOUTUBE_REMINDER";
        public static final String ACTION_TO_START_YOUTUBE_FAQ = "com.pelvitec.asimov.adclear.START_YOUTUBE_FAQ";
        public static final String ACTION_SHOW_UI_NOTIFICATION = "com.pelvitec.asimov.adclear.ACTION_SHOW_UI_NOTIFICATION";
        public static final String ACTION_DELETE_NOTIFICATION = "com.pelvitec.asimov.adclear.ACTION_DELETE_NOTIFICATION";
        public static final String ACTION_CONTENT_NOTIFICATION = "com.pelvitec.asimov.adclear.ACTION_CONTENT_NOTIFICATION";
        public static final String ACTION_DISMISS_NOTIFICATION = "com.pelvitec.asimov.adclear.ACTION_DISMISS_NOTIFICATION";

        public static final String ACTION_TO_NOTIFY_IPV6 = "com.pelvitec.asimov.adclear.NOTIFY_IPV6";

        public static final String ACTION_START_VPN = "com.pelvitec.asimov.adclear.ACTION_START_VPN";
    }

    /**
     * Bare action words, not package-qualified like the broadcast actions; equality on these
     * strings is all that ties a sender to the service's handling.
     */
    public interface OCENGINE_SERVICE_ACTION {
        public static final String START_BY_PROXY = "START_BY_PROXY";
        public static final String RESTART_BY_PROXY = "RESTART_BY_PROXY";
        public static final String FORCE_RESTART = "FORCE_RESTART";
        public static final String FORCE_REPORT_MEMORY_EVENT = "FORCE_REPORT_MEMORY_EVENT";
        public static final String CLEAR_ADS = "CLEAR_ADS";
    }
    
    public interface PROXY_SERVICE_ACTION {
        public static final String START_BY_ENGINE = "START_BY_ENGINE";
        public static final String RESTART_BY_ENGINE = "RESTART_BY_ENGINE";
        public static final String CONNECTIVITY_ACTION = "CONNECTIVITY_ACTION";
        public static final String ON_REBOOT_ACTION = "ON_REBOOT_ACTION";
        public static final String ORIGINAL_INTENT = "ORIGINAL_INTENT";
        public static final String RESTART_AS_FOREGROUND = "RESTART_AS_FOREGROUND";
        public static final String RESTART_AS_BACKGROUND = "RESTART_AS_BACKGROUND";
        public static final String RESTART_BY_DOZE = "RESTART_BY_DOZE";
    }
    
    /**
     * Feature codes run from 0 to 3 with no gaps, each distinct.
     */
    public interface FEATURE_TYPES {
        public static final int TYPE_AD_BLOCK = 0;
        public static final int TYPE_FIREWALL_WIFI = 1;
        public static final int TYPE_FIREWALL_MOBILE = 2;
        public static final int TYPE_DOZE = 3;
    }
        
    /**
     * Unlike its neighbours this field is not final, so it is read at run time rather than
     * inlined, and any class can reassign it.
     */
    public static int ENABLE_APP_NOTIFICATION_ID = 76845;
    
    /**
     * Status codes start at 1, so 0 is not a valid status; getVpnStatusString maps it, like any
     * other unlisted value, to "unknown".
     */
    public interface VPN_STATUS {
        public static final int VPN_STATUS_ENABLED = 1;
        public static final int VPN_STATUS_DISABLED = 2;
    }
    
    /**
     * Reason codes 0 to 19 are each distinct, and 0 means no reason.
     * getVPNDisabledReasonResourceID has a case for every code except 8 and 18, which fall back to
     * the no-reason text.
     */
    public interface VPN_DISABLED_REASON {
        public static final int VPN_REASON_NONE = 0;
        public static final int VPN_DISABLED_BY_USER = 1;
        public static final int VPN_DISABLED_BY_NO_DATA_CNT = 2;
        public static final int VPN_DISABLED_BY_SILENCE_PERIOD = 3;
        public static final int VPN_DISABLED_NEED_PREPARE = 4;
        public static final int VPN_DISABLED_BY_FAILOVER = 5;
        public static final int VPN_DISABLED_BY_IP_NOT_SUPPORT = 6;
        public static final int VPN_DISALBED_BY_POWER_SAVE_MODE = 7;
        public static final int VPN_DISABLED_BY_OTHER = 8;
        public static final int VPN_DISABLED_BY_ANDROID5_ISSUE = 9;
        public static final int VPN_DISABLED_ESTABLISH_ILLEG_ARG= 10;
        public static final int VPN_DISABLED_ESTABLISH_ILLEG_STATE = 11;
        public static final int VPN_DISABLED_ESTABLISH_SEC = 12;
        public static final int VPN_DISABLED_ESTABLISH_ERROR = 13;
        public static final int VPN_DISABLED_NEED_PREPARE_ON_REBOOT = 14;
        public static final int VPN_DISABLED_ESTABLISH_NEED_REBOOT = 15;
        public static final int VPN_DISABLED_BY_HOTSPOT = 16;
        public static final int VPN_DISABLED_BY_DOZE = 17;
        public static final int VPN_DISABLED_BY_INVALIDE_STATE = 18;
        public static final int VPN_DISABLED_BY_OTHER_APP = 19;
    }
    
    /**
     * These codes 0 to 2 are numbered independently of VPN_DISABLED_REASON and overlap its range,
     * so a stored int only makes sense together with the group it came from.
     */
    public interface FORCE_DISABLE_VPN_REASONS {
        public static final int BY_THIRDPARTY = 0;
        public static final int BY_USER = 1;
        public static final int BY_REBOOT = 2;
    }
    
    public interface PROCESS_NAME {
        public static final String OC_ENGINE = "engine";
        public static final String OC_UPDATE = "ocupd";
        public static final String OC_PROXY = "proxy";
    }

    /**
     * Example: 1 gives "enabled", 2 gives "disabled", and 0 or any other value gives "unknown";
     * the text is fixed English and not localized.
     */
    public static String getVpnStatusString(int vpnStatus) {
        switch (vpnStatus) {
        case VPN_STATUS.VPN_STATUS_ENABLED:
            return "enabled";
        case VPN_STATUS.VPN_STATUS_DISABLED:
            return "disabled";
        default:
            return "unknown";
        }
    }
    
    /**
     * Returns only a resource ID, not text, so getVpnDisabledReasonString can resolve it in
     * whichever locale it picks.
     */
    public static int getVPNDisabledReasonResourceID(int vpnDisabledReason) {
        // Starting at the no-reason string means any code without a case, such as 8 or 18, comes
        // back as vpn_reason_none.
        int resourceID = R.string.vpn_reason_none;
        switch (vpnDisabledReason) {
        case VPN_DISABLED_REASON.VPN_REASON_NONE:
            resourceID = R.string.vpn_reason_none;
            break;
        case VPN_DISABLED_REASON.VPN_DISABLED_BY_USER:
            resourceID = R.string.vpn_disabled_by_user;
            break;
        case VPN_DISABLED_REASON.VPN_DISABLED_BY_FAILOVER:
            resourceID = R.string.vpn_disabled_by_failover;
            break;
        case VPN_DISABLED_REASON.VPN_DISABLED_BY_SILENCE_PERIOD:
            resourceID = R.string.vpn_disabled_by_silence_period;
            break;
        case VPN_DISABLED_REASON.VPN_DISABLED_BY_NO_DATA_CNT:
            resourceID = R.string.vpn_disabled_by_no_data_cnt;
            break;
        case VPN_DISABLED_REASON.VPN_DISABLED_NEED_PREPARE:
            resourceID = R.string.vpn_disabled_need_prepare;
            break;
        case VPN_DISABLED_REASON.VPN_DISALBED_BY_POWER_SAVE_MODE:
            resourceID = R.string.vpn_disabled_by_power_save_mode;
            break;
        case VPN_DISABLED_REASON.VPN_DISABLED_BY_ANDROID5_ISSUE:
            resourceID = R.string.vpn_enable_error_android5_inf;
            break;
        case VPN_DISABLED_REASON.VPN_DISABLED_ESTABLISH_ILLEG_ARG:
            resourceID = R.string.vpn_disabled_establish_illeg_arg;
            break;
        case VPN_DISABLED_REASON.VPN_DISABLED_ESTABLISH_ILLEG_STATE:
            resourceID = R.string.vpn_disabled_establish_illeg_state;
            break;
        case VPN_DISABLED_REASON.VPN_DISABLED_ESTABLISH_SEC:
            resourceID = R.string.vpn_disabled_establish_sec;
            break;
        case VPN_DISABLED_REASON.VPN_DISABLED_ESTABLISH_ERROR:
            resourceID = R.string.vpn_disabled_establish_error;
            break;
        case VPN_DISABLED_REASON.VPN_DISABLED_BY_IP_NOT_SUPPORT:
            resourceID = R.string.vpn_disabled_by_ip_not_support;
            break;
        case VPN_DISABLED_REASON.VPN_DISABLED_NEED_PREPARE_ON_REBOOT:
            resourceID = R.string.vpn_disabled_need_prepare_on_reboot;
            break;
        case VPN_DISABLED_REASON.VPN_DISABLED_ESTABLISH_NEED_REBOOT:
            resourceID = R.string.vpn_disabled_establish_need_reboot;
            break;
        case VPN_DISABLED_REASON.VPN_DISABLED_BY_HOTSPOT:
            resourceID = R.string.vpn_disabled_by_hotspot;
            break;
        case VPN_DISABLED_REASON.VPN_DISABLED_BY_DOZE:
            resourceID = R.string.vpn_disabled_by_doze;
            break;
        // For 19 this is the generic text, which getVpnDisabledReasonString only reaches when it
        // cannot name a running VPN app. After the assignment, control runs into default, whose
        // break ends the switch, so the value stands.
        case VPN_DISABLED_REASON.VPN_DISABLED_BY_OTHER_APP:
            resourceID = R.string.vpn_disabled_by_unknown_app;
        default:
            break;
        }
        
        return resourceID;
    }

    public static String getVpnDisabledReasonString(Context context, int vpnDisabledReason) {
        // The locale comes from the language stored in CommonPreferenceProvider rather than the
        // device settings, so the message follows the app's own language choice.
        Locale locale = Utils.localeFromInt(CommonPreferenceProvider.getInstance().getLanguage());
        // Only reason 19 gets the app lookup; every other code goes straight to the resource
        // mapping below.
        if (vpnDisabledReason ==  VPN_DISABLED_REASON.VPN_DISABLED_BY_OTHER_APP) {
            String vpnApp = Utils.getVPNAppRunning();
            // A null or empty package name skips the named message and falls through to the
            // generic vpn_disabled_by_unknown_app text below.
            if (vpnApp != null && (!vpnApp.isEmpty())) {
                AnalyticsLogger.logCurrentVPN(vpnApp);
                String str = StringUtils.getLocaleStringResource(locale, R.string.vpn_disabled_by_other_app, context);
                // The localized resource is used as a format string and the running app's label
                // fills its format specifier, so translations must keep that specifier for the
                // label to appear.
                str = String.format(str, Utils.getAppLabel(vpnApp));
                return str;
            }
        }

        return StringUtils.getLocaleStringResource(locale,
                Constants.getVPNDisabledReasonResourceID(vpnDisabledReason), context);
    }

}
