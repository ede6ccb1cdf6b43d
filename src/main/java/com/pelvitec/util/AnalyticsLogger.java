/*
 * Turns app, network and VPN events into named analytics records and sends them to up to two
 * places: ReportService.logToReportServiceUSA, and an in-app broadcast built by
 * broadcastUserEvent. Most public log methods pack their arguments into a new Bundle under fixed
 * keys, many taken from the string constants declared here. They then pass the event name and that
 * same Bundle to one or both places; a few send a single string value through reportUserEventCRCS
 * instead. Numeric VPN disable reasons and upload error codes are turned into readable text by two
 * private switch tables before being stored. Exception and ANR reports also go to Crashlytics once
 * Fabric is initialized, and every broadcast reads the static context in Z7Shared, so that context
 * must be set before any broadcasting method runs.
 */
package com.pelvitec.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.github.anrwatchdog.ANRError;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.report.service.ReportService;

import io.fabric.sdk.android.Fabric;

public class AnalyticsLogger {
    protected static Logger mLogger = Logger.getLogger(AnalyticsLogger.class);

    /**
     * Bundle keys and event names shared by the methods below; APP_PACKAGE, CLASSNAME, BLOCK_STATE
     * and CERT_INSTALLED appear as keys, while EXCEPTION_FOUND and MEMORY_USAGE_EVENT appear as
     * event names.
     */
    public final static String APP_PACKAGE = "APP_PACKAGE";
    public final static String CLASSNAME = "CLASSNAME";
    public final static String MEMORY_LEVEL = "MEMORY_LEVEL";
    public final static String MEMORY_USAGE_EVENT = "MEMORY_USAGE_EVENT";
    public final static String BLOCK_STATE = "BLOCK_STATE";
    public final static String CERT_INSTALLED = "CERT_INSTALLED";
    public final static String EXCEPTION_FOUND = "EXCEPTION_FOUND";
    public final static String ANALYTICS_REPORT = "ANALYTICS_REPORT";
    public final static String EXCEPTION = "Exception";

    /**
     * A_B_EXPERIMENT is the event name used by logExperiment, with EXPERIMENT_NAME and
     * VARIANT_NAME as its two keys.
     */
    public static final String A_B_EXPERIMENT = "A_B_EXPERIMENT";
    public static final String VARIANT_NAME = "VARIANT_NAME";
    public static final String EXPERIMENT_NAME = "EXPERIMENT_NAME";


    /**
     * Event names for a per-app block change, an all-apps block change and a certificate change;
     * each is sent to both ReportService and the broadcast.
     */
    public final static String USER_UPDATED_BLOCK_APP_EVENT = "USER_UPDATED_BLOCK_APP_EVENT";
    public final static String USER_UPDATED_BLOCK_ALL_APP_EVENT = "USER_UPDATED_BLOCK_ALL_APP_EVENT";
    public final static String CERTIFICATE_EVENT = "CERTIFICATE_EVENT";

    /**
     * Mixed-case labels, several of which serve as both event name and bundle key, as FCM_MESSAGE
     * does in logFCMMessageReceived, so editing one text changes both places at once.
     */
    public static final String FCM_TOKEN = "FCM Token";
    public static final String FCM_MESSAGE = "FCM Message";
    public static final String VIEWING = "Viewing Activity";
    public static final String CLOSING = "Closing Activity";
    public static final String INSTALL_STATUS = "Install Status";
    public static final String UPGRADE_INSTALL = "Install";
    public static final String LIST_NAME = "List Name";
    public static final String IS_ENABLED = "Enabled";
    public static final String LIST_TOGGLED = "List Toggled";
    public static final String ERROR_CODE = "Error Code";
    public static final String PHASE = "Phase";
    public static final String VPN_STATUS = "VPN status";
    public static final String CRCS_UPLOAD_INIT = "CRCS Upload Init";
    public static final String CRCS_UPLOADED = "CRCS Uploaded";
    public static final String CRCS_ERROR = "CRCS Error";
    public static final String CRCS_UPLOAD = "CRCS_Upload";
    public static final String SMS_APP = "SMS App";
    public static final String REASON = "Reason";
    /**
     * Readable reasons returned by describeVpnDisableReason and stored under REASON; the text
     * itself is the reported value, so editing a string changes what receivers see, not just a
     * label.
     */
    public static final String VPN_DISABLED_BY_FAILOVER = "Failover";
    public static final String VPN_DISABLED_BY_INVALID_STATE = "Invalid state";
    public static final String VPN_DISABLED_BY_IP_NOT_SUPPORT = "IP Not Supported";
    public static final String VPN_DISABLED_NEED_PREPARE = "Need Prepare";
    public static final String VPN_DISABLED_BY_USER = "Disabled By User";
    public static final String VPN_DISABLED_BY_NO_DATA_CNT = "No Data";
    public static final String VPN_DISABLED_BY_SILENCE_PERIOD = "Silence Period";
    public static final String VPN_DISALBED_BY_POWER_SAVE_MODE = "Battery Save Mode";
    public static final String VPN_DISABLED_BY_OTHER = "Other";
    /**
     * VPN_DISABLE_UNKNOWN is the fallback text for any reason code the table does not list.
     */
    public static final String VPN_DISABLE_UNKNOWN = "unknown error";
    public static final String VPN_DISABLED_ESTABLISH_ERROR = "establish vpn tunnel error";
    public static final String VPN_DISABLED_ESTABLISH_ILLEG_ARG = "illegal arguments to establish vpn tunnel";
    public static final String VPN_DISABLED_ESTABLISH_ILLEG_STATE = "illegal state to establish vpn tunnel";
    public static final String VPN_DISABLED_ESTABLISH_NEED_REBOOT = "over 3 times of failure to establish vpn tunnel";
    public static final String VPN_DISABLED_ESTABLISH_SEC = "establish vpn tunnel failed for security checking";
    public static final String VPN_ENABLE_ERROR_ANDROID_5 = "Android 5 Enable Error";
    public static final String VPN_REASON_NONE = "None";
    /**
     * Event name used by logVPNDisengage, not a reason text, although it sits among the reason
     * constants.
     */
    public static final String VPN_DISENGAGED = "VPN_Disengaged";
    public static final String VPN_DISABLED_BY_OTHER_APP = "Disabled by third party";
    public static final String VPN_DISABLED_BY_HOTSPOT = "Disabled HotSpot";
    public static final String VPN_DISABLED_BY_DOZE = "Doze";

    /**
     * Forwards every argument unchanged to ReportService.init; no other state in this class is set
     * up here.
     */
    public static void init(Application application, String androidId, String flavor, int mOCEngineLvl, int mOCProxyLvl) {
        ReportService.init(application, androidId, flavor, mOCEngineLvl, mOCProxyLvl);
    }

    /**
     * Same pattern as most methods below: a new Bundle per call, then one ReportService record and
     * one broadcast, both under the same event name and holding the same Bundle object.
     */
    public static void logAdNetworkDetected(String appPackageName, String adNetworkList, boolean isSSLSupported) {
        Bundle b = new Bundle();
        b.putString(APP_PACKAGE, appPackageName);
        b.putString("AD_NETWORK_LIST", adNetworkList);
        b.putBoolean("SSL_REQUIRED", isSSLSupported);
        ReportService.logToReportServiceUSA("AD_NETWORK_DETECTED", b);
        sendUserEvent("AD_NETWORK_DETECTED", b);
    }

    /**
     * Both flags are stored as booleans, so a receiver can tell IPv4-only, IPv6-only, dual-stack
     * or neither from a single record.
     */
    public static void logConnectionType(boolean supportIPV4, boolean supportIPV6) {
        Bundle b = new Bundle();
        b.putBoolean("IPV4", supportIPV4);
        b.putBoolean("IPV6", supportIPV6);
        ReportService.logToReportServiceUSA("USER_CONNECTION_TYPE", b);
        sendUserEvent("USER_CONNECTION_TYPE", b);
    }

    /**
     * duration is stored as a raw long under DURATION; this method applies no unit conversion.
     */
    public static void logServiceConnectionUITime(long duration) {
        Bundle b = new Bundle();
        b.putLong("DURATION", duration);
        ReportService.logToReportServiceUSA("SERVICE_CONNECTION_UI", b);
        sendUserEvent("SERVICE_CONNECTION_UI", b);
    }

    /**
     * enabled goes under VPN_ENABLED and turnOn under ENABLE_BLOCKING, so the record shows the VPN
     * state and the requested blocking state side by side.
     */
    public static void logBlockService(String appPackage, boolean enabled, boolean turnOn) {
        Bundle b = new Bundle();
        b.putString(APP_PACKAGE, appPackage);
        b.putBoolean("VPN_ENABLED", enabled);
        b.putBoolean("ENABLE_BLOCKING", turnOn);
        ReportService.logToReportServiceUSA("BLOCK_SERVICE_RUN", b);
        sendUserEvent("BLOCK_SERVICE_RUN", b);
    }

    public static void logCertificateEvent(boolean installed) {
        Bundle b = new Bundle();
        b.putBoolean(CERT_INSTALLED, installed);
        ReportService.logToReportServiceUSA(CERTIFICATE_EVENT, b);
        sendUserEvent(CERTIFICATE_EVENT, b);
    }

    public static void logUserUpdatedBlockedApp(String packageName, boolean state) {
        Bundle b = new Bundle();
        b.putString(APP_PACKAGE, packageName);
        b.putBoolean(BLOCK_STATE, state);
        ReportService.logToReportServiceUSA(USER_UPDATED_BLOCK_APP_EVENT, b);
        sendUserEvent(USER_UPDATED_BLOCK_APP_EVENT, b);
    }

    /**
     * Shares BLOCK_STATE with logUserUpdatedBlockedApp but carries no APP_PACKAGE, which is how
     * the two event shapes differ.
     */
    public static void logUserBlockAllApps(boolean state) {
        Bundle b = new Bundle();
        b.putBoolean(BLOCK_STATE, state);
        ReportService.logToReportServiceUSA(USER_UPDATED_BLOCK_ALL_APP_EVENT, b);
        sendUserEvent(USER_UPDATED_BLOCK_ALL_APP_EVENT, b);
    }


    /**
     * Unlike most methods this one does not broadcast; it writes the exception's simple class name
     * and message under EXCEPTION_FOUND, and writes the text "null" when there is no message.
     * Example: new IllegalStateException() reported from class Foo gives CLASSNAME=Foo,
     * Exception=IllegalStateException, EXCEPTION_MESSAGE="null".
     */
    public static void logCrashlyticsException(Throwable throwable, String className) {
        String error = throwable.getClass().getSimpleName();
        String message = (throwable.getMessage() == null) ? "null" : throwable.getMessage();

        Bundle b = new Bundle();
        b.putString(AnalyticsLogger.CLASSNAME, className);
        b.putString(AnalyticsLogger.EXCEPTION, error);
        b.putString("EXCEPTION_MESSAGE", message);
        // Crashlytics is called only after Fabric reports it is initialized, so exceptions raised
        // before that still reach ReportService without a Crashlytics call.
        if (Fabric.isInitialized()) {
            Crashlytics.logException(throwable);
        }
        ReportService.logToReportServiceUSA(AnalyticsLogger.EXCEPTION_FOUND, b);
    }

    /**
     * Short form carrying only the process name and current trim level, sent to both ReportService
     * and the broadcast.
     */
    public static void logMemoryUsageEvent(String processName, int memLevel) {
        Bundle b = new Bundle();
        b.putString("processName", processName);
        b.putInt("currentTrimLevel", memLevel);
        ReportService.logToReportServiceUSA(MEMORY_USAGE_EVENT, b);
        sendUserEvent(MEMORY_USAGE_EVENT, b);
    }

    /**
     * Writes processName into the caller's own Bundle, so the caller sees the added key
     * afterwards; this overload sends to ReportService only and does not broadcast.
     */
    public static void logMemoryUsageEvent(String processName, Bundle usedMemory) {
        usedMemory.putString("processName", processName);
        ReportService.logToReportServiceUSA(MEMORY_USAGE_EVENT, usedMemory);
    }

    /**
     * Records the memory state of a process on an onTrimMemory callback,
     * together with its importance and LRU position at that time.
     */
    public static void logMemoryUsageEvent(String processName, int pid, int uid, int memLevel, int lastMemLevel,
                                           int lru, int importance, int importanceReasonCode) {
        // Uses the same processName and currentTrimLevel keys as the short form, so both overloads
        // produce MEMORY_USAGE_EVENT records with those keys in common; the other six values are
        // extra integer keys.
        Bundle b = new Bundle();
        b.putString("processName", processName);
        b.putInt("pid", pid);
        b.putInt("uid", uid);
        b.putInt("currentTrimLevel", memLevel);
        b.putInt("lastTrimLevel", lastMemLevel);
        b.putInt("lru", lru);
        b.putInt("importance", importance);
        b.putInt("importanceReasonCode", importanceReasonCode);
        ReportService.logToReportServiceUSA(MEMORY_USAGE_EVENT, b);
        sendUserEvent(MEMORY_USAGE_EVENT, b);
    }

    /**
     * Status is converted by Constants.getVpnStatusString and the reason by
     * describeVpnDisableReason, so the record holds text rather than codes, while proxyStatus
     * stays a raw int. Example: reason 17 is stored as "Doze", and reason 14 becomes "unknown
     * error".
     */
    public static void logVPNDisengage(int status, int reason, int proxyStatus) {
        final String statusStr = Constants.getVpnStatusString(status);
        final String reasonStr = describeVpnDisableReason(reason);
        Bundle b = new Bundle();
        b.putString(REASON, reasonStr);
        b.putString(VPN_STATUS, statusStr);
        b.putInt("PROXY_STATUS", proxyStatus);
        ReportService.logToReportServiceUSA(VPN_DISENGAGED, b);
        sendUserEvent(VPN_DISENGAGED, b);
    }


    /**
     * Sends only a key/value broadcast with no Bundle and no ReportService record.
     */
    public static void logFCMToken(String value) {
        reportUserEventCRCS(FCM_TOKEN, value);
    }

    /**
     * The payload is stored under a key equal to the event name, FCM_MESSAGE.
     */
    public static void logFCMMessageReceived(String payload) {

        Bundle b = new Bundle();
        b.putString(FCM_MESSAGE, payload);
        ReportService.logToReportServiceUSA(FCM_MESSAGE, b);
        sendUserEvent(FCM_MESSAGE, b);
    }

    public static final String FCM_TOPIC = "FCM_subscription";
    public static void logFCMSubscription(String topic) {
        reportUserEventCRCS(FCM_TOPIC, topic);
    }

    /**
     * Goes to ReportService only; this method does not broadcast.
     */
    public static void logExperiment(String experimentName, String variant) {
        Bundle b = new Bundle();
        b.putString(EXPERIMENT_NAME, experimentName);
        b.putString(VARIANT_NAME, variant);
        ReportService.logToReportServiceUSA(A_B_EXPERIMENT, b);
    }

    /**
     * A previous version of 0 marks a first install: (0, 120) gives Install Status "New", while
     * (110, 120) gives "Upgrade". Both version numbers are also stored as ints.
     */
    public static void logClientUpgrade(int previousVersion, int currentVersion) {
        Bundle b = new Bundle();
        String status = (previousVersion == 0) ? "New":"Upgrade";
        b.putString(INSTALL_STATUS, status);
        b.putInt("oldVersion", previousVersion);
        b.putInt("newVersion", currentVersion);
        ReportService.logToReportServiceUSA(UPGRADE_INSTALL, b);
        sendUserEvent(UPGRADE_INSTALL, b);
    }

    /**
     * The flag is stored as the text "True" or "False" under Enabled rather than as a boolean, and
     * the event is named LIST_TOGGLED rather than after the list.
     */
    public static void logListAddition(String listname, boolean enabled) {
        String status = enabled ? "True":"False";
        Bundle b = new Bundle();
        b.putString(LIST_NAME, listname);
        b.putString(IS_ENABLED, status);
        ReportService.logToReportServiceUSA(LIST_TOGGLED, b);
        sendUserEvent(LIST_TOGGLED, b);
    }

    public static void logCRCSUpload(String status,
                                     int ddu_error_code,
                                     int vpn_status,
                                     boolean cert_installed,
                                     boolean cert_validity) {
        // The error code is expanded by describeErrorCode, so -9 becomes "-9: Connection", and
        // vpn_status is converted by Constants.getVpnStatusString; cert_validity is stored
        // unchanged under the key CERT_INVALID.
        String code = describeErrorCode(ddu_error_code);
        String vpn = Constants.getVpnStatusString(vpn_status);

        Bundle b = new Bundle();
        b.putString(PHASE, status);
        b.putString(ERROR_CODE, code);
        b.putString(VPN_STATUS, vpn);
        b.putBoolean(CERT_INSTALLED,cert_installed);
        b.putBoolean("CERT_INVALID",cert_validity);
        ReportService.logToReportServiceUSA(CRCS_UPLOAD, b);
        sendUserEvent(CRCS_UPLOAD, b);
    }

    public static void logCurrentVPN(String value) {
        reportUserEventCRCS("Current_VPN_App", value);
    }

    /**
     * The count is sent as its decimal text, so 42 is sent as "42", because the
     * reportUserEventCRCS path takes only string values.
     */
    public static void logAdCount(long value) {
        reportUserEventCRCS("Viewing_Ads_Blocked", String.valueOf(value));
    }

    /**
     * A null NetworkInfo produces a single activeNetwork="NULL" entry; otherwise four fields are
     * read from it, so the two record shapes share no keys.
     */
    public static void logActiveNetworkInfo(NetworkInfo infoX) {
        Bundle b = new Bundle();
        if (infoX == null) {
            b.putString("activeNetwork", "NULL");
        }else {
            b.putString("typeName", infoX.getTypeName());
            b.putBoolean("available", infoX.isAvailable());
            b.putBoolean("isConnected", infoX.isConnected());
            b.putBoolean("isConnectedOrConnecting", infoX.isConnectedOrConnecting());
        }
        ReportService.logToReportServiceUSA("ACTIVE_NETWORK_INFO", b);
        sendUserEvent("ACTIVE_NETWORK_INFO", b);
    }

    /**
     * Produces two events in order: ACTIVE_NETWORK_INFO for the network active now, then
     * NETWORK_CHANGE_INFO with the intent action and the caller's previous state.
     */
    public static void logConnectivityChangeInfo(Context context, Intent intent, boolean old_status, String old_interface, boolean isDoze, boolean isSamSpec) {
        String action = intent.getAction();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network; logActiveNetworkInfo
        // handles that case.
        NetworkInfo newNetwork = connectivityManager.getActiveNetworkInfo();

        // 8 is reported when the network type extra is unavailable
        int connectionType = 8;
        // EXTRA_NETWORK_TYPE is read only from API 17 upward; on older releases connectionType
        // keeps its default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            connectionType = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, 8);
        }

        logActiveNetworkInfo(newNetwork);

        Bundle b = new Bundle();
        b.putString("action", intent.getAction());
        b.putInt("extra_type", connectionType);
        b.putBoolean("previous_connectStatus",old_status);
        b.putString("previous_interface",old_interface);
        b.putBoolean("doze",isDoze);
        b.putBoolean("special_samsung",isSamSpec);
        ReportService.logToReportServiceUSA("NETWORK_CHANGE_INFO", b);
        sendUserEvent("NETWORK_CHANGE_INFO", b);
    }

    /**
     * A generic holder: module and value are stored as plain strings, with no check on their
     * content.
     */
    public static void logEngineInit(String module, String value) {
        Bundle b = new Bundle();
        b.putString("module_name",module);
        b.putString("content",value);
        ReportService.logToReportServiceUSA("ENGINE_INIT", b);
        sendUserEvent("ENGINE_INIT", b);
    }

    /**
     * methodName goes under EVENT, so one LIFE_CYCLE event type covers every lifecycle callback of
     * every class.
     */
    public static void logLifeCycle(String classname, String methodName) {
        Bundle b = new Bundle();
        b.putString(CLASSNAME, classname);
        b.putString("EVENT",methodName);
        ReportService.logToReportServiceUSA("LIFE_CYCLE", b);
        sendUserEvent("LIFE_CYCLE", b);
    }

    /**
     * Public entry for string-valued events: the value goes into KEY_EVENT_CONTENT and the
     * parameters extra is null.
     */
    public static void reportUserEventCRCS(String key, String value) {
        broadcastUserEvent(key, value,null);
    }

    /**
     * When info is null, only app_name and trust_user_cert are written. This method broadcasts
     * only and makes no ReportService record.
     */
    public static void reportAppsForNougat(String packageName, PackageInfo info, boolean trustUserCert){
        Bundle b = new Bundle();
        b.putString("app_name", packageName);
        if(info!=null) {
            b.putInt("app_uid", info.applicationInfo.uid);
            b.putString("app_version", info.versionName);
            b.putInt("target_sdk", info.applicationInfo.targetSdkVersion);
        }
        b.putBoolean("trust_user_cert", trustUserCert);
        sendUserEvent("Apps_For_Nougat", b);
    }

    /**
     * Bundle-valued counterpart of reportUserEventCRCS: the content extra is null and the Bundle
     * becomes the parameters extra.
     */
    private static void sendUserEvent(String key, Bundle b) {
        broadcastUserEvent(key,null, b);
    }

    /**
     * Each caller fills exactly one of value and b, and the other is put as a null extra. The
     * timestamp is taken here, when the broadcast is sent.
     */
    private static void broadcastUserEvent(String key, String value, Bundle b) {
        Intent i = new Intent("com.pelvitec.asimov.ocengine.userevent.USER_EVENT");
        i.putExtra("KEY_EVENT_NAME", key);
        i.putExtra("KEY_EVENT_CONTENT", value);
        i.putExtra("KEY_EVENT_PARAMETERS", b);
        i.putExtra("KEY_EVENT_TIMESTAMP", System.currentTimeMillis());
        // Setting the package limits delivery to receivers in this app's own package.
        // Z7Shared.context must be non-null by the time any broadcasting method runs, or this line
        // throws.
        i.setPackage(Z7Shared.context.getPackageName());

        Z7Shared.context.sendBroadcast(i);
    }

    /**
     * Builds "code: label" text so the number is kept even when the label is generic. Codes the
     * switch does not list, such as -15, -16 or any positive value, become text like "-15:
     * Unlisted".
     */
    private static String describeErrorCode(int ddu_error_code) {
        String description;

        switch(ddu_error_code) {
            case 0:           description = ddu_error_code + ": None";              break;
            case -1:          description = ddu_error_code + ": General";           break;
            case -2:          description = ddu_error_code + ": Bad Parameter";     break;
            case -3:          description = ddu_error_code + ": No Memory";          break;
            case -4:         description = ddu_error_code + ": Input/Output";      break;
            case -5:           description = ddu_error_code + ": Access Denied";     break;
            case -6:          description = ddu_error_code + ": Limit";             break;
            case -7:            description = ddu_error_code + ": No Support";        break;
            case -8:             description = ddu_error_code + ": Time Out";          break;
            case -9:           description = ddu_error_code + ": Connection";        break;
            case -10:             description = ddu_error_code + ": Parse";             break;
            case -11:      description = ddu_error_code + ": Invalid Operation"; break;
            case -12:       description = ddu_error_code + ": Already Initialized";break;
            case -13:       description = ddu_error_code + ": Not Initialized";     break;
            case -14:     description = ddu_error_code + ": Resource Not Found"; break;
            case -17:      description = ddu_error_code + ": Already Exists";      break;
            case -18:        description = ddu_error_code + ": Not Implemented";   break;
            case -19:           description = ddu_error_code + ": Bad State";         break;
            case -20:            description = ddu_error_code + ": Locked";            break;
            case -21:          description = ddu_error_code + ": No Change";         break;
            case -22:            description = ddu_error_code + ": Bad Data";          break;
            case -23:       description = ddu_error_code + ": Not Enough Space";  break;
            case -24:    description = ddu_error_code + ": Connecection Refused"; break;
            case -25:       description = ddu_error_code + ": Socket In Use";      break;

            // Upload-specific codes form a separate range starting at -81000, apart from the
            // general codes from 0 down to -25.
            case -81000:    description = ddu_error_code + ": File Validation";  break;
            case -81001:    description = ddu_error_code + ": DDU Unauthorized"; break;
            case -81002:    description = ddu_error_code + ": Autho Token Empty"; break;

            case -81003:    description = ddu_error_code + ": DDU Connect Select";break;
            case -81004:    description = ddu_error_code + ": DDU Request Build"; break;
            case -81005:    description = ddu_error_code + ": DDU Response Parse";break;
            case -81006:    description = ddu_error_code + ": DDU Response Read"; break;
            case -81007:    description = ddu_error_code + ": DDU UPLOAD REJECTED";break;

            default:        description = ddu_error_code + ": Unlisted";
        }

        return description;
    }

    /**
     * Maps the integer reason to one of the reason constants above. Case order does not affect a
     * switch, and code 14, negative codes and anything above 19 all fall to VPN_DISABLE_UNKNOWN.
     */
    private static String describeVpnDisableReason(int vpn_disable_reason) {
        String description;

        switch(vpn_disable_reason) {
            case 0:   description = VPN_REASON_NONE;                      break;
            case 1:   description = VPN_DISABLED_BY_USER;                 break;
            case 2:   description = VPN_DISABLED_BY_NO_DATA_CNT;          break;
            case 3:   description = VPN_DISABLED_BY_SILENCE_PERIOD;       break;
            case 4:   description = VPN_DISABLED_NEED_PREPARE;            break;
            case 5:   description = VPN_DISABLED_BY_FAILOVER;             break;
            case 6:   description = VPN_DISABLED_BY_IP_NOT_SUPPORT;       break;
            case 7:   description = VPN_DISALBED_BY_POWER_SAVE_MODE;      break;
            case 9:   description = VPN_ENABLE_ERROR_ANDROID_5;           break;
            case 10:  description = VPN_DISABLED_ESTABLISH_ILLEG_ARG;     break;
            case 11:  description = VPN_DISABLED_ESTABLISH_ILLEG_STATE;   break;
            case 12:  description = VPN_DISABLED_ESTABLISH_SEC;           break;
            case 15:  description = VPN_DISABLED_ESTABLISH_NEED_REBOOT;   break;
            case 13:  description = VPN_DISABLED_ESTABLISH_ERROR;         break;
            case 8:   description = VPN_DISABLED_BY_OTHER;                break;
            case 18:  description = VPN_DISABLED_BY_INVALID_STATE;        break;
            case 19:  description = VPN_DISABLED_BY_OTHER_APP;            break;
            case 16:  description = VPN_DISABLED_BY_HOTSPOT;              break;
            case 17:  description = VPN_DISABLED_BY_DOZE;                 break;
            default:  description = VPN_DISABLE_UNKNOWN;
        }

        return description;
    }

    public static void logDataClearedEvent(Integer uid, String appPackage) {
        Bundle b = new Bundle();
        // putInt unboxes uid, so a null Integer throws NullPointerException here.
        b.putInt("uid", uid);
        b.putString(APP_PACKAGE, appPackage);
        ReportService.logToReportServiceUSA("DATA_CLEARED_EVENT", b);
        sendUserEvent("DATA_CLEARED_EVENT", b);
    }

    /**
     * event is free text stored under the key event; DEVICE_ADMIN_EVENT is the only event name
     * this method uses.
     */
    public static void logDeviceAdminEvent(String event) {
        Bundle b = new Bundle();
        b.putString("event", event);
        ReportService.logToReportServiceUSA("DEVICE_ADMIN_EVENT", b);
        sendUserEvent("DEVICE_ADMIN_EVENT", b);
    }
    /**
     * ReportService.setBundle fills the Bundle from the two arguments and decides which keys are
     * used; the filled Bundle then goes to both ReportService and the broadcast.
     */
    public static void logItemViewed(String contentType, String className) {
        Bundle b = new Bundle();
        ReportService.setBundle(b,contentType,className);
        ReportService.logToReportServiceUSA("view_item", b);
        sendUserEvent("view_item", b);
    }

    public static void logContentSelected(String contentType, String className) {
        Bundle b = new Bundle();
        ReportService.setBundle(b,contentType,className);
        ReportService.logToReportServiceUSA("select_content", b);
        sendUserEvent("select_content", b);
    }
    @Deprecated
    public static void logContentView(String itemId, String className, String viewType) {
    }

    /**
     * The status argument is itself the event name, so each distinct status produces a separate
     * event type; value1 is stored under CLASSNAME.
     */
    public static void logTutorialStatus(String status, String value1) {
        Bundle b = new Bundle();
        b.putString(CLASSNAME,value1);
        ReportService.logToReportServiceUSA(status, b);
        sendUserEvent(status, b);
    }

    // event holds alternating key/value pairs
    public static void logNative(String[] event) {
        Bundle b = new Bundle();
        int iterate = 0;
        // Integer division drops an unpaired last entry, so a 5-element array yields two pairs and
        // ignores event[4]. A repeated key keeps the later value, because putString replaces it.
        int logCount = event.length/2;
        for(int i= 0; i < logCount; i++) {
            String category = event[iterate++];
            String value    = event[iterate++];
            b.putString(category,value);
        }
        // Goes to ReportService only; native reports are not broadcast.
        ReportService.logToReportServiceUSA("NATIVE_REPORT", b);
    }

    /**
     * Follows logCrashlyticsException but keys the record by processName instead of class name and
     * sends it as ANR_FOUND.
     */
    public static void logANRFound(ANRError error, String processName) {
        String className = error.getClass().getSimpleName();
        String exception = (error.getMessage() == null) ? "null" : error.getMessage();

        Bundle b = new Bundle();
        b.putString("processName", processName);
        b.putString(EXCEPTION, className);
        b.putString("EXCEPTION_MESSAGE", exception);
        if (Fabric.isInitialized()) {
            Crashlytics.logException(error);
        }

        ReportService.logToReportServiceUSA("ANR_FOUND", b);
        // The broadcast carries only the ANRError's simple class name as a string value, not the
        // Bundle holding the message.
        reportUserEventCRCS("ANR_FOUND", className);
    }

    /**
     * Both locales are stored as given, so a receiver can compare the user's choice with the
     * device default.
     */
    public static void logLanguageSettings(String locale, String defaultLocale) {
        Bundle b = new Bundle();
        b.putString("USER_LOCALE", locale);
        b.putString("DEFAULT_LOCALE", defaultLocale);
        ReportService.logToReportServiceUSA("LOCALE_INFO", b);
        sendUserEvent("LOCALE_INFO", b);
    }


    /**
     * Broadcasts only, with no ReportService record.
     */
    public static void reportAppWithSystemAlertWindowPermission(int uid, String appName) {
        Bundle b = new Bundle();
        b.putInt("app_uid", uid);
        b.putString("app_name", appName);
        sendUserEvent("App_With_System_Alert_Window_Permission", b);
    }

    public static void logUpdateEvent(String event){
        Bundle b = new Bundle();
        b.putString("event", event);
        ReportService.logToReportServiceUSA("UPDATE_EVENT", b);
        sendUserEvent("UPDATE_EVENT", b);
    }

    /**
     * The boolean goes under the key "Enabled", the same text as IS_ENABLED, although
     * logListAddition stores a string under that key.
     */
    public static void logEnableFeature(String feature, boolean enable){
        Bundle b = new Bundle();
        b.putString("FEATURE", feature);
        b.putBoolean("Enabled", enable);
        ReportService.logToReportServiceUSA("FEATURE_ENABLE_EVENT", b);
        sendUserEvent("FEATURE_ENABLE_EVENT", b);
    }

    /**
     * Either server may be null or empty; both are stored as given with no check on their format.
     */
    public static void logUserDNS(String dns1, String dns2){
        Bundle b = new Bundle();
        b.putString("DNS_PRIMARY", dns1);
        b.putString("DNS_SECONDARY", dns2);
        ReportService.logToReportServiceUSA("CUSTOM_DNS_SET", b);
        sendUserEvent("CUSTOM_DNS_SET", b);
    }
}
