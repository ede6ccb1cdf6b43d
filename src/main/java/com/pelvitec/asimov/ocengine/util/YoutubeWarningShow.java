/*
 * Handles a YouTube-running event: when the engine service exists and its latest VPN status is not
 * 2, it checks the CA certificate, reports the cert state to analytics and, with a valid cert,
 * shows an explanation. Paired flags in OCEnginePrefs limit each analytics event to once per state
 * change. The explanation is a notification on API 21 and later, and otherwise a reminder service
 * started by intent. Both the initial and the reboot explanation set both shown flags.
 */
package com.pelvitec.asimov.ocengine.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelvitec.asimov.R;
import com.pelvitec.asimov.install.CACertInstaller;
import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.asimov.ocengine.OCEnginePrefs;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;

/**
 * YoutubeWarningShow class handles showing of warning about Youtube and reporting user status
 * to analytics system
 *
 */
public class YoutubeWarningShow {
  private static final Logger LOG            = Logger.getLogger(YoutubeWarningShow.class);
  private static final String CLASS_NAME     = YoutubeWarningShow.class.getName();

  private static final int    Notificatoin_Id    = 1001;

  public static void handleYoutubeRunning() {
    // The null check short-circuits, so getLatestVPNSatus is only called when a service exists.
    boolean isVpnStatusNot2 = ( OCEngine.get_ocEngineService() != null &&
        OCEngine.get_ocEngineService().getLatestVPNSatus() != 2 );

    // Only when the engine service is available and the VPN status is not 2
    if( isVpnStatusNot2 ) {
      // Record Cert install status
      if( !isCertInstalled() ) {
        // Reported once until the opposite state appears. For example: no cert, so the no-cert
        // event is logged; the cert is installed later, so the cert event is logged and the
        // no-cert flag is cleared; the cert is removed again, so the no-cert event is logged
        // again.
        if( ! OCEnginePrefs.isEventNoCertReported() ) {
          LOG.debug("no cert reporting.");
          AnalyticsLogger.logContentView(CLASS_NAME, CLASS_NAME, "YouTube_No_Cert");
          OCEnginePrefs.setEventNoCertReported(true);

          // Reset the opposite event
          OCEnginePrefs.setEventCertReported(false);
        }
      } else {
        if( !OCEnginePrefs.isEventCertReported() ) {
          LOG.debug("cert reporting.");
          AnalyticsLogger.logContentView(CLASS_NAME, CLASS_NAME, "YouTube_Cert");
          OCEnginePrefs.setEventCertReported(true);

          // Reset the opposite event
          OCEnginePrefs.setEventNoCertReported(false);
        }

        // Cert is installed
        if( !OCEnginePrefs.isYoutubeExplainationShown() ) {
          // Both shown flags are set here, so the reboot branch below runs only while the initial
          // flag is true and the reboot flag is false.
          AnalyticsLogger.logContentView(CLASS_NAME, CLASS_NAME, "Show_Initial_YouTube_Explanation");
          OCEnginePrefs.setYoutubeExplainationShown(true);
          OCEnginePrefs.setYoutubeRebootExplainationShown(true);

          // API 21 and later get a notification that opens the FAQ; older versions get the
          // reminder service with the same warning text.
          if( Build.VERSION.SDK_INT >= 21 ) {
            createYoutubeNotification(Z7Shared.context, Z7Shared.context.getString(R.string.youtube_warning_title),
                Z7Shared.context.getString(R.string.youtube_warning_text) );
          } else {
            createYoutubeToast(Z7Shared.context, Z7Shared.context.getString(R.string.youtube_warning_text));
          }

        } else if( !OCEnginePrefs.isYoutubeRebootExplainationShown() ) { // not the first time
          // Reached only when the initial explanation has been shown but the reboot flag is false;
          // it uses the reboot text.
          AnalyticsLogger.logContentView(CLASS_NAME, CLASS_NAME, "Show_Reboot_YouTube_Explanation");
          OCEnginePrefs.setYoutubeRebootExplainationShown(true);
          OCEnginePrefs.setYoutubeExplainationShown(true);

          if( Build.VERSION.SDK_INT >= 21 ) {
            createYoutubeNotification(Z7Shared.context, Z7Shared.context.getString(R.string.youtube_warning_title),
                Z7Shared.context.getString(R.string.youtube_reboot_warning_text) );
          } else {
            createYoutubeToast(Z7Shared.context, Z7Shared.context.getString(R.string.youtube_reboot_warning_text));
          }
        }
      }
    }
  }

  private static void createYoutubeNotification(Context context, String title, String text) {
    LOG.debug("createYoutubeNotification, title: " + title + ", text: " + text);

    // Uses the application context for the builder, resources, PendingIntent and
    // NotificationManager instead of whatever context the caller passed.
    context = context.getApplicationContext();
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    builder.setContentTitle(title);
    builder.setContentText(text);
    Intent intent = new Intent();
    intent.setAction("com.pelvitec.asimov.adclear.START_YOUTUBE_FAQ");
    // NEW_TASK is needed because the activity is started from a non-activity context; CLEAR_TASK
    // replaces any task the FAQ activity already has.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        Intent.FLAG_ACTIVITY_CLEAR_TASK |
        Intent.FLAG_ACTIVITY_SINGLE_TOP |
        Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // Passes the notification id to the FAQ activity as an extra.
    intent.putExtra("youtube_notification_id", Notificatoin_Id);
    // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0 and a matching
    // intent, so the new one carries the current extras.
    PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    builder.setContentIntent(pi);
    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
    bigTextStyle.bigText(text);
    builder.setStyle(bigTextStyle);
    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
    builder.setContentIntent(pi);
    builder.setSmallIcon(R.drawable.logo_simple);
    // Priority is applied only on API 16 and later.
    if( Build.VERSION.SDK_INT >= 16 ) {
      builder.setPriority(Notification.PRIORITY_HIGH);
    }
    builder.setVibrate(new long[0]);
    Notification notification = builder.build();
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Cancelling first makes the notification get posted again rather than updated in place.
    nm.cancel(Notificatoin_Id);
    nm.notify(Notificatoin_Id, notification);
  }

  private static void createYoutubeToast(Context context, String reminder) {
    LOG.debug("createYoutubeToast");
    try {
      Intent i = new Intent("com.pelvitec.asimov.adclear.START_YOUTUBE_REMINDER");
      i.putExtra("ReminderContent", reminder);
      // Any exception from starting the service is logged, and handleYoutubeRunning carries on.
      context.startService(i);
    } catch (Exception ex) {
      LOG.error("Failed to start service.", ex);
    }
  }

  private static boolean isCertInstalled() {
    boolean ree = false;
    try {
      // The cert counts as present only if it is installed and not marked invalid; an exception
      // leaves the result false, which is treated as no cert.
      ree = CACertInstaller.getInstance().isCACertInstalled() &&
          ! CACertInstaller.getInstance().isCACertInvalid();
    } catch(Exception ex) {
      LOG.error("Failed to get certificate install status", ex);
    }

    return ree;
  }
}
