/*
 * Decides when to log analytics events and show notifications for apps whose ads are blocked,
 * based on the engine service's VPN status, the ad-blocked app list, CA certificate status and
 * stored preferences. handleYoutubeRunning reports the certificate state for YouTube once per
 * change of that state, then may show a one-time explanation. handleHTTPSApp shows an HTTPS
 * warning at most once for each VPN start by comparing a per-package notify time with the VPN
 * start time. The "already reported" and "already shown" flags live in EnginePreferenceProvider,
 * and the per-app notify times live in TableAppPackage, so they persist between calls.
 */
package com.pelvitec.asimov.ocengine.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelvitec.asimov.R;
import com.pelvitec.asimov.install.CACertInstaller;
import com.pelvitec.asimov.ocengine.EnginePreferenceProvider;
import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.asimov.ocengine.TableAppPackage;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.util.NotificationHelper;

import java.util.Arrays;

public class ApplicationWarningHelper {
    private static final Logger logger = Logger.getLogger(ApplicationWarningHelper.class);
    private static final String tag = ApplicationWarningHelper.class.getSimpleName();

    public static void handleYoutubeRunning () {
        logger.finetrace("handleYouTubeRunning: " + !Arrays.asList(OCEngine.getAdBlockedApps()).contains("com.google.android.youtube"));
        // Only acts when the engine service exists, its latest VPN status is not 2, and YouTube is
        // on the ad-blocked list.
        if (OCEngine.get_ocEngineService() != null
                && 2 != OCEngine.get_ocEngineService().getLatestVPNSatus()
                && Arrays.asList(OCEngine.getAdBlockedApps()).contains("com.google.android.youtube") ) {
            // Once the certificate explanation has been shown, the user is counted on the "cert"
            // side for reporting even if no certificate is installed.
            if (isCaCertInstalled() || EnginePreferenceProvider.getInstance().isYoutubeCertExplainationShown()) {
                // The two flags are always set as opposite values, so each event is logged only
                // when the state switches. For example, the sequence cert, cert, no cert, cert
                // logs three events.
                if (!EnginePreferenceProvider.getInstance().isEventCertReported()) {
                    logger.debug("cert reporting.");
                    //report cert
                    AnalyticsLogger.logContentSelected(tag,"YouTube_Cert");
                    EnginePreferenceProvider.getInstance().setEventCertReported(true);
                    EnginePreferenceProvider.getInstance().setEventNoCertReported(false);
                }
            } else {
                if (!EnginePreferenceProvider.getInstance().isEventNoCertReported()) {
                    //report no cert
                    logger.debug("no cert reporting.");
                    AnalyticsLogger.logLifeCycle(tag, "YouTube_No_Cert");
                    EnginePreferenceProvider.getInstance().setEventNoCertReported(true);
                    EnginePreferenceProvider.getInstance().setEventCertReported(false);
                }
            }
            // Runs on every call that passes the guard, whether or not anything was reported. The
            // certificate status is checked again here.
            showYouTubeNotificationIfNeeded(Z7Shared.context, isCaCertInstalled());
        }
    }

    public static void handleHTTPSApp (String packageName) {
        logger.debug("handleHTTPSApp: " + packageName);
        // All conditions must hold. For example, with a notify time of 1000 and a VPN start of
        // 5000 the notification shows. The notify time then becomes the current time, which is
        // later than 5000, so it stays suppressed until the VPN start time is updated to something
        // later.
        if (OCEngine.get_ocEngineService() != null
                && 2 != OCEngine.get_ocEngineService().getLatestVPNSatus()
                && !isCaCertInstalled()
                && Arrays.asList(OCEngine.getAdBlockedApps()).contains(packageName)
                && EnginePreferenceProvider.getInstance().getShowAppAlertNotificationEnable()
                && TableAppPackage.getInstance().getHTTPSNotifyTime(packageName)
                < EnginePreferenceProvider.getInstance().getVPNStartTime()) {
            showHttpsNotification(Z7Shared.context, packageName);
        }
    }

    public static void handleFirewallNotification (Context context, String packageName) {
        logger.debug("handleFirewallNotification for app: " + packageName);
        // Dismisses a fixed tag and id, so the packageName argument only affects the log line.
        NotificationHelper.getInstance().dismissNotification(context, "com.pelvitec.adclear.appfirewall", 30165);
    }

    private static void showHttpsNotification(Context context, String packageName) {
        logger.debug("showHTTPSNotification: " + packageName);
        //save https apk notification time
        TableAppPackage.getInstance().setHTTPSNotifyTime(packageName, System.currentTimeMillis());
        NotificationHelper.getInstance().showHTTPSNotification(context, TableAppPackage.getInstance().getAppLabel(packageName));

    }

    /**
     * Shows the certificate explanation once while no valid certificate exists; that flag is set
     * even when the reminder service is used instead of a notification. Otherwise it shows the
     * general explanation once.
     */
    private static void showYouTubeNotificationIfNeeded(Context context, boolean isCertInstalled) {
        if (EnginePreferenceProvider.getInstance().getShowAppAlertNotificationEnable()) {
            //set for display cert explanation
            if (!isCertInstalled && !EnginePreferenceProvider.getInstance().isYoutubeCertExplainationShown()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    NotificationHelper.getInstance().showYouTubeNotification(context, isCertInstalled);
                } else {
                    startYoutubeReminderService(Z7Shared.context, Z7Shared.context.getString (R.string.youtube_install_cert_message));
                }
                EnginePreferenceProvider.getInstance().setYoutubeCertExplainationShown(true);
            } else if (!EnginePreferenceProvider.getInstance().isYoutubeExplainationShown()){
                // The flag is set before the version check, so on releases below N this
                // explanation is marked shown without ever being displayed.
                EnginePreferenceProvider.getInstance().setYoutubeExplainationShown(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    NotificationHelper.getInstance().showYouTubeNotification(context, isCertInstalled);
                }
            }
        } else {
            logger.finetrace("appAlerts not enabled, do not show youtube notification");
        }
    }

    /**
     * Sends an implicit start-service intent carrying the message under "ReminderContent". Any
     * exception is logged and not passed on.
     */
    private static void startYoutubeReminderService(Context c, String msg) {
        logger.debug("createYoutubeToast");
        try {
            Intent intent = new Intent("com.pelvitec.asimov.adclear.START_YOUTUBE_REMINDER");
            intent.putExtra("ReminderContent", msg);
            c.startService(intent);
        } catch (Exception e) {
            logger.error("Failed to start service.", e);
        }
    }

    /**
     * Counts a certificate only when it is installed and not marked invalid. Any exception from
     * the installer gives false.
     */
    private static boolean isCaCertInstalled() {
        boolean certInstalled = false;
        // check if CA cert has been installed
        try {
            certInstalled = CACertInstaller.getInstance().isCACertInstalled()
                    && !CACertInstaller.getInstance().isCACertInvalid();
        } catch (Exception e) {
            logger.error("Failed to get certificate install status", e);
        }

        return certInstalled;
    }
}
