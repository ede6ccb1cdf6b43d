/*
 * Reports app analytics through MobclickAgent. init registers activity lifecycle callbacks on the
 * application, so every resume and pause of any activity is forwarded to MobclickAgent without
 * each activity making those calls itself. Each log method builds a fresh string map of named
 * parameters and sends it as a named event using the shared Z7Shared.context. That context must
 * therefore be set before any of them run. Nothing here keeps per-event state between calls.
 */
package com.pelvitec.report.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReportService {
    protected static Logger mLogger = Logger.getLogger(ReportService.class);

    /**
     * Flipped once by init through compareAndSet, so repeated or concurrent init calls register
     * the lifecycle callbacks at most once. It is never reset, so a second application passed to
     * init is ignored.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static void init(Application application, String accountName, String accountDomainType, int reportLevel, int samplePeriod) {
        if (initialized.compareAndSet(false, true)) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                // Resume and pause are forwarded as a pair for each activity, which is what lets
                // MobclickAgent time page sessions; dropping either call leaves sessions
                // unbalanced.
                @Override
                public void onActivityResumed(Activity activity) {
                    MobclickAgent.onResume(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    MobclickAgent.onPause(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    public static void setBundle(Bundle para, String itemID, String itemName) {
        return;
    }

    public static void logAnalyticEvent(String status) {
        // HashMap allows null values, so a null status is still put under the Event key rather
        // than failing here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("Event", status);
        MobclickAgent.onEvent(Z7Shared.context, "Analytic_Event", params);
   }


    public static void logContentView(String contentName, String contentType, String contentId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Content Name", contentName);
        params.put("Content Type", contentType);
        params.put("Content ID", contentId);
        MobclickAgent.onEvent(Z7Shared.context, "Content_View", params);
   }

    /**
     * The key order differs from the parameter order: Reason comes from cause, and VPN status
     * comes from status.
     */
    public static void logVPNDisengage(String status, String cause) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Reason", cause);
        params.put("VPN status", status);
        MobclickAgent.onEvent(Z7Shared.context, "VPN_Disengaged", params);
   }

    public static void logFCMMessageReceived(String msg) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("FCM Message", msg);
        MobclickAgent.onEvent(Z7Shared.context, "FCM_Message", params);
   }

    public static void logClientUpgrade(String status) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Install Status", status);
        MobclickAgent.onEvent(Z7Shared.context, "Install", params);
   }

    public static void logListAddition(String listname, String enabled) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("List Name", listname);
        params.put("Enabled", enabled);
        MobclickAgent.onEvent(Z7Shared.context, "List_Toggled", params);
   }

    /**
     * The third argument is stored under the same VPN status key that logVPNDisengage uses.
     */
    public static void logCRCSUpload(String phase, String error, String status) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Phase", phase);
        params.put("Error Code", error);
        params.put("VPN status", status);
        MobclickAgent.onEvent(Z7Shared.context, "CRCS_Upload", params);
   }

    public static void bypassSMSApp(String packageName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("SMS App", packageName);
        MobclickAgent.onEvent(Z7Shared.context, "SMS_Apps", params);
   }

    public static void logAdCount(long adcount) {
        MobclickAgent.onEvent(Z7Shared.context, "Viewing_Ads_Blocked");
    }

    public static void logMemoryUsageEvent(String name, Bundle bundle) {
    }

    public static void logExperiment(String category, String tag) {
    }

    public static void logToReportServiceUSA(final String event, Bundle bundle) {
    }
}
