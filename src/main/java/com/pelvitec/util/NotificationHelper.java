/*
 * Builds and posts the app's status-bar notifications through one shared instance. The show
 * methods fill a NotificationCompat builder with localized text, action buttons and
 * PendingIntents, then pass the result to displayNotification, which cancels any notification with
 * the same tag and id before posting. The PendingIntents made by the private intent helpers carry
 * the notification's type, id and tag as extras under the shared key constants, so whatever
 * handles those actions can tell which notification and which control fired. All text is resolved
 * through one static locale, and updateLocale clears the app's posted notifications when that
 * locale changes. The VPN status builders only return a Notification and leave posting to the
 * caller.
 */
package com.pelvitec.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.pelvitec.conf.CommonPreferenceProvider;

import java.util.Locale;

/**
 * Eagerly created singleton that keeps no per-notification state; the static locale is the only
 * static field that changes after class load, so every method reads the same language.
 */
public class NotificationHelper {

    //Notification tags
    public static final String HTTPS_APP_TAG = "com.pelvitec.adclear.https_notify";
    public static final String YOUTUBE_TAG = "com.pelvitec.adclear.youtube_notify";
    public static final String APP_FIREWALL_TAG = "com.pelvitec.adclear.appfirewall";
    public static final String APP_INSTALL_TAG = "com.pelvitec.adclear.appinstall";
    public static final String LOCK_SCREEN_TAG = "com.pelvitec.adclear.lock_screen";
    /**
     * Unlike the other tags these carry no package prefix; both pair with GLOBAL_VPN_STATUS_ID, so
     * the enabled and disabled status notifications are told apart by tag alone.
     */
    public static final String VPN_ENABLE_TAG = "VPN_ENABLE_TAG";
    public static final String VPN_DISABLE_TAG = "VPN_DISABLE_TAG";
    public static final String UPDATE_TAG = "com.pelvitec.adclear.update_notify";

    /**
     * These two ids sit outside the 30162–30166 block below; the system keys a posted notification
     * by tag and id together, so a clash needs both to match.
     */
    public static final int LOCK_SCREEN_ID = 9203490;
    public static final int GLOBAL_VPN_STATUS_ID = 123;

    //Notification Ids. Ensure that no two ids are the same
    public static final int HTTPS_APP_ID = 30164;
    public static final int YOUTUBE_ID = 30163;
    public static final int APP_FIREWALL_ID = 30165;
    public static final int APP_INSTALL_ID = 30162;
    public static final int UPDATE_ID = 30166;

    //Extra keys for intents
    public static final String NOTIFICATION_TAG = "NOTIFICATION_TAG";
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    /**
     * NOTIFICATION_TYPE holds one of the TYPE_ values below. TYPE_CONTENT marks a tap on the body,
     * TYPE_DELETE a swipe away, TYPE_DISMISS a close-style button and TYPE_SHOW a button that
     * opens the UI.
     */
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static final String TYPE_CONTENT = "TYPE_CONTENT";
    public static final String TYPE_DELETE = "TYPE_DELETE";
    public static final String TYPE_DISMISS = "TYPE_DISMISS";
    public static final String TYPE_SHOW = "TYPE_SHOW";
    /**
     * Set to true in the learn-more extras of the YouTube-tagged notification when its message
     * asks the user to install a certificate.
     */
    public static final String INSTALL_CERT_ARG = "INSTALL_CERT_ARG";

    //Extra keys for APP_FIREWALL
    public static final String PERMANENT_UNBLOCK = "PERMANENT_UNBLOCK";
    /**
     * Key for the package name in the allow-once firewall broadcast; the allow-always path sends
     * the package under PACKAGE_NAME instead.
     */
    public static final String APP = "APP";
    public static final String APP_NAME = "APP_NAME";
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    /**
     * Holds one of the three FAQ_ values below; the stored key string is "RESOURCE_ID", not the
     * constant's name.
     */
    public static final String FAQ_RESOURCE_ID = "RESOURCE_ID";
    public static final String FAQ_YOUTUBE_ABOVE_7 = "FAQ_YOUTUBE_ABOVE_7";
    public static final String FAQ_YOUTUBE_7 = "FAQ_YOUTUBE_7";
    public static final String FAQ_ADS_IN_CHROME = "FAQ_ADS_IN_CHROME";

    //resources
    private static final int logoIconRes = R.drawable.seven_logo_white;
    private static final int launcherIconRes = R.mipmap.ic_launcher;

    private final static Logger logger = Logger.getLogger(NotificationHelper.class);

    /**
     * Simple class name used as the analytics category; displayNotification(Context, String, int,
     * Notification) has a parameter with the same name, so it must write this.tag there.
     */
    private final static String tag = NotificationHelper.class.getSimpleName();
    
    /**
     * Read once from the saved language preference when the class loads and replaced only by
     * updateLocale; volatile so a change made on one thread is seen by builders running on
     * another.
     */
    private static volatile Locale locale = Utils.localeFromInt(CommonPreferenceProvider.getInstance().getLanguage());
    private static final NotificationHelper instance = new NotificationHelper();
    private int defaultCode = 119;

    private String upgradeFileName = "asimov_upgrade.apk";

    /**
     * Returns the instance created at class load, so no locking or lazy creation is needed.
     */
    public static NotificationHelper getInstance() {
        return instance;
    }

    private NotificationHelper() {

    }

    /**
     * Builds the intent for a close-style button. It shares its request code with the content,
     * delete and show intents of the same notification, but its action string differs, and the
     * platform treats PendingIntents with different actions as distinct, so none overwrites
     * another.
     */
    private static PendingIntent dismissIntent(Context context, int id, String notificationTag) {
        Intent localIntent1 = new Intent("com.pelvitec.asimov.adclear.ACTION_DISMISS_NOTIFICATION");
        localIntent1.putExtra(NOTIFICATION_TYPE, TYPE_DISMISS);
        localIntent1.putExtra(NOTIFICATION_ID, id);
        localIntent1.putExtra(NOTIFICATION_TAG, notificationTag);

        return PendingIntent.getActivity(context, requestCode(id, notificationTag), localIntent1, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    //create uiIntent with appropriate action tag
    private static PendingIntent showUiIntent(Context context, int notificationId, String notificationTag) {
        // TYPE_SHOW separates these button presses from taps on the notification body, which carry
        // TYPE_CONTENT under the same id and tag.
        Intent localIntent2 = new Intent("com.pelvitec.asimov.adclear.ACTION_SHOW_UI_NOTIFICATION");
        localIntent2.putExtra(NOTIFICATION_TYPE, TYPE_SHOW);
        localIntent2.putExtra(NOTIFICATION_ID, notificationId);
        localIntent2.putExtra(NOTIFICATION_TAG, notificationTag);

        return PendingIntent.getActivity(context, requestCode(notificationId, notificationTag), localIntent2, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    //create uiIntent with appropriate action tag and extra
    private static PendingIntent showUiIntentWithExtras(Context context, int notificationId, String notificationTag,
                                                        @NonNull Bundle extras) {
        Intent localIntent2 = new Intent("com.pelvitec.asimov.adclear.ACTION_SHOW_UI_NOTIFICATION");
        localIntent2.putExtra(NOTIFICATION_TYPE, TYPE_SHOW);
        localIntent2.putExtra(NOTIFICATION_ID, notificationId);
        localIntent2.putExtra(NOTIFICATION_TAG, notificationTag);
        // Caller extras are added after the fixed keys, so a bundle holding NOTIFICATION_TYPE,
        // NOTIFICATION_ID or NOTIFICATION_TAG would replace them. Extras take no part in
        // PendingIntent matching; only the request code and action separate this from other show
        // intents.
        localIntent2.putExtras(extras);


        return PendingIntent.getActivity(context, requestCode(notificationId, notificationTag), localIntent2, Intent.FLAG_ACTIVITY_NEW_TASK);
    }


    // Request code per tag and id, so intents of different notifications stay distinct.
    private static int requestCode(int id, String notificationTag) {
        // Combines id and tag in the usual 31-multiplier hash style, with a null tag adding 0.
        // Example: id 30164 and a null tag give 31 × 30164 = 935084; with a tag its hashCode is
        // added, and the int sum wraps silently on overflow.
        return 31 * id + (notificationTag == null ? 0 : notificationTag.hashCode());
    }

    private NotificationManager getNotificationManager(Context context) {
        // Looked up from the given Context on every call; nothing is cached in the instance.
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Only logs and records an analytics event; the notification itself is left untouched.
     */
    public void handleNotificationClicked(Context context, String notificationTag, int notificationId) {
        logger.debug("onNotificationClicked for: " + notificationTag);
        AnalyticsLogger.logContentSelected(tag, "onNotificationClicked: " + notificationId);
    }

    /**
     * Logging only, like the click handler, except the analytics label records the tag rather than
     * the id.
     */
    public void handleUserDismissedNotification(Context context, String notificationTag, int notificationId) {
        logger.debug("onNotificationDismissed for: " + notificationTag);
        AnalyticsLogger.logContentSelected(tag, "onNotificationDismissed: " + notificationTag);
    }

    public void dismissNotification(Context context, String notificationTag, int notificationId) {
        logger.debug("onDismissNotification for tag: " + notificationTag);
        AnalyticsLogger.logContentSelected(tag, "onDismissNotification: " + notificationTag);

        // Cancels only a notification posted with this exact tag and id; one posted under the same
        // id with another tag or no tag stays.
        getNotificationManager(context).cancel(notificationTag, notificationId);
    }

    public void dismissNotification(Context context, int notificationId) {
        logger.debug("onDismissNotification for id: " + notificationId);
        AnalyticsLogger.logContentSelected(tag, "onDismissNotification: " + notificationId);

        // The id-only cancel matches notifications posted with a null tag, so it does not remove
        // those posted through the tagged overload.
        getNotificationManager(context).cancel(notificationId);
    }

    public void displayNotification(Context context, String tag, int id, Notification notification) {
        logger.debug("displayNotification for tag: " + tag);

        AnalyticsLogger.logContentSelected(this.tag, "displayNotification: " + tag);
        // Cancelling before notify makes the new notification a fresh posting rather than an
        // in-place update of one already showing; it also records a dismiss analytics event on
        // every display.
        dismissNotification(context, tag, id);
        getNotificationManager(context).notify(tag, id, notification);

    }

    public void displayNotification(Context context, int id, Notification notification) {
        logger.debug("displayNotification for id: " + id);

        AnalyticsLogger.logContentSelected(tag, "displayNotification: " + id);
        // Same cancel-then-post order as the tagged overload, for notifications posted without a
        // tag.
        dismissNotification(context, id);
        getNotificationManager(context).notify(id, notification);

    }


    public void showHTTPSNotification(Context context, String appName) {
        logger.finetrace("showHTTPSNotification");
        android.support.v4.app.NotificationCompat.Action installCert;

        //create install button
        PendingIntent installCertIntent = showUiIntent(context, HTTPS_APP_ID, HTTPS_APP_TAG);
        // The install button carries only the shared type, id and tag extras, so the screen it
        // opens has just HTTPS_APP_ID and HTTPS_APP_TAG to act on.
        installCert = new android.support.v4.app.NotificationCompat.Action(logoIconRes, StringUtils.getLocaleStringResource(locale, R.string.install_btn, context), installCertIntent);

        //create close button
        PendingIntent closeIntent = dismissIntent(context, HTTPS_APP_ID, HTTPS_APP_TAG);
        // This close-style button is labelled with R.string.options and fires the dismiss intent,
        // not the show intent.
        android.support.v4.app.NotificationCompat.Action button = new android.support.v4.app.NotificationCompat.Action(logoIconRes, StringUtils.getLocaleStringResource(locale, R.string.options, context), closeIntent);

        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);
        // The app name fills the format argument of both title and content; the content string is
        // formatted twice, once for the collapsed text and once for the expanded BigTextStyle.
        // Buttons appear in the order added, so the close button comes first.
        builder.setContentTitle(String.format(StringUtils.getLocaleStringResource(locale, R.string.https_notification_title, context), appName))
                .setContentText(String.format(StringUtils.getLocaleStringResource(locale, R.string.https_notification_content, context), appName))
                .addAction(button)
                .addAction(installCert)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(StringUtils.getLocaleStringResource(locale, R.string.https_notification_content, context), appName)))

                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), launcherIconRes))
                .setSmallIcon(logoIconRes)
                .setDeleteIntent(deleteIntent(context, HTTPS_APP_ID, HTTPS_APP_TAG))
                .setContentIntent(contentIntent(context, HTTPS_APP_ID, HTTPS_APP_TAG));

        // Priority is set only from Jelly Bean on; DEFAULT_ALL above already asks for default
        // sound, vibration and lights.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }
        displayNotification(context, HTTPS_APP_TAG, HTTPS_APP_ID, builder.build());
    }

    public void showAppBlockNotification(Context context, String packageName, String appName) {
        logger.finetrace("showAppBlockNotification");
        android.support.v4.app.NotificationCompat.Action blockApp;

        String blockTitle = StringUtils.getLocaleStringResource(locale, R.string.play_store_notification_title, context);
        // Only the message carries the app name; the title string takes no format argument here.
        String blockMessage = String.format(StringUtils.getLocaleStringResource(locale, R.string.play_store_notification_content, context), appName);

        //create block app button
        Intent blockAppIntent = new Intent("com.pelvitec.asimov.adclear.ENABLE_APP_BLOCKING");
        // The block button sends enableBlocking true for this package, and the close button below
        // sends false for the same package.
        blockAppIntent.putExtra("packageName", packageName);
        blockAppIntent.putExtra("enableBlocking", true);

        // Both buttons use the same action, and extras do not make PendingIntents distinct, so the
        // fixed request codes 0 and 1 are what keep the block and close intents from collapsing
        // into one.
        PendingIntent blockAppPending = PendingIntent.getService(context, 0,
                blockAppIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

        blockApp = new android.support.v4.app.NotificationCompat.Action(logoIconRes, StringUtils.getLocaleStringResource(locale, R.string.play_store_notification_block_btn, context), blockAppPending);

        //create close button 
        Intent closeIntent = new Intent("com.pelvitec.asimov.adclear.ENABLE_APP_BLOCKING");
        closeIntent.putExtra("packageName", packageName);
        closeIntent.putExtra("enableBlocking", false);
        PendingIntent closePending = PendingIntent.getService(context, 1,
                closeIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        android.support.v4.app.NotificationCompat.Action closeAction = new android.support.v4.app.NotificationCompat.Action(logoIconRes, StringUtils.getLocaleStringResource(locale, R.string.play_store_notification_close_btn, context), closePending);

        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);
        // Body tap and swipe reuse APP_INSTALL_ID and APP_INSTALL_TAG, the same pair used to post
        // it, so their extras name this notification.
        builder.setContentTitle(blockTitle)
                .setContentText(blockMessage)
                .addAction(closeAction)
                .addAction(blockApp)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(blockMessage))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), launcherIconRes))
                .setSmallIcon(logoIconRes)
                .setDeleteIntent(deleteIntent(context, APP_INSTALL_ID, APP_INSTALL_TAG))
                .setContentIntent(contentIntent(context, APP_INSTALL_ID, APP_INSTALL_TAG));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }
        displayNotification(context, APP_INSTALL_TAG, APP_INSTALL_ID, builder.build());
    }

    public void showLockScreenNotification(Context context) {

        logger.finetrace("showLockScreenNotification");

        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);

        // The temporary code comes from context.getString and follows the device configuration,
        // while the surrounding text uses the stored locale. No actions, content or delete intent
        // are attached; being ongoing, it stays until dismissNotification cancels LOCK_SCREEN_TAG
        // with LOCK_SCREEN_ID.
        builder.setContentTitle(String.format(StringUtils.getLocaleStringResource(locale, R.string.lock_screen_notification_title, context), context.getString(R.string.adclear_temp_code)))
                .setContentText(String.format(StringUtils.getLocaleStringResource(locale, R.string.lock_screen_notification_content, context), context.getString(R.string.adclear_temp_code)))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(StringUtils.getLocaleStringResource(locale, R.string.lock_screen_notification_content, context), context.getString(R.string.adclear_temp_code))))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), launcherIconRes))
                .setSmallIcon(logoIconRes)
                .setDefaults(Notification.DEFAULT_ALL)
                // Make this notification ongoing so it can’t be dismissed by the user
                .setOngoing(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }

        displayNotification(context, LOCK_SCREEN_TAG, LOCK_SCREEN_ID, builder.build());
    }

    public void showYouTubeNotification(Context context, boolean approveCert) {
        logger.finetrace("showYouTubeNotification");
        // Nothing is posted when the named accessibility service is enabled and approveCert is
        // true; if either condition fails, a warning is built and posted.
        if (!Utils.isAccessibilitySettingsEnabled(context, "com.pelvitec.vpnui.service.BaseAccessibilityService") || !approveCert) {

            android.support.v4.app.NotificationCompat.Action button;

            // Every branch below assigns both strings, so these empty defaults never reach the
            // notification.
            String title = "";
            String message = "";
            Bundle extras = new Bundle();

            //create close button 
            PendingIntent closeIntent = dismissIntent(context, YOUTUBE_ID, YOUTUBE_TAG);
            button = new android.support.v4.app.NotificationCompat.Action(logoIconRes, StringUtils.getLocaleStringResource(locale, R.string.options, context), closeIntent);

            // With approveCert the choice depends on the exact SDK level: N_MR1 gets the no-block
            // text, N depends on the installed package's version, and any other level gets the
            // generic warning.
            if (approveCert) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    title = StringUtils.getLocaleStringResource(locale, R.string.youtube_warning_title, context);
                    message = StringUtils.getLocaleStringResource(locale, R.string.youtube_no_block, context);
                    extras.putString(FAQ_RESOURCE_ID, FAQ_YOUTUBE_ABOVE_7);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    PackageManager pm = context.getPackageManager();
                    // Stays -1 when the package is not installed, which then falls into the
                    // lower-version branch below.
                    int versionCode = -1;
                    try {
                        // Flags 0 asks for basic package info only; versionCode is the integer
                        // version the package declares.
                        PackageInfo packageInfo = pm.getPackageInfo("com.google.android.youtube", 0);
                        versionCode = packageInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        logger.error(e);
                    }

                    // Example: a package missing from the device leaves -1, not above the
                    // threshold, so the generic warning and FAQ_ADS_IN_CHROME are used; any
                    // versionCode above 112955184 selects the block-version text and
                    // FAQ_YOUTUBE_7.
                    if (versionCode > 112955184) {
                        logger.debug("versionCode greater: " + versionCode);
                        title = StringUtils.getLocaleStringResource(locale, R.string.youtube_warning_title, context);
                        message = StringUtils.getLocaleStringResource(locale, R.string.youtube_block_version, context);
                        extras.putString(FAQ_RESOURCE_ID, FAQ_YOUTUBE_7);
                    } else {
                        logger.debug("versionCode less: " + versionCode);
                        title = StringUtils.getLocaleStringResource(locale, R.string.youtube_warning_title, context);
                        message = StringUtils.getLocaleStringResource(locale, R.string.youtube_warning_text, context);
                        extras.putString(FAQ_RESOURCE_ID, FAQ_ADS_IN_CHROME);
                    }


                } else {
                    title = StringUtils.getLocaleStringResource(locale, R.string.youtube_warning_title, context);
                    message = StringUtils.getLocaleStringResource(locale, R.string.youtube_warning_text, context);
                    extras.putString(FAQ_RESOURCE_ID, FAQ_ADS_IN_CHROME);
                }
            } else {
                // Without approveCert, N_MR1 still gets the no-block text, while N and every other
                // level ask for the certificate install and set INSTALL_CERT_ARG.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    title = StringUtils.getLocaleStringResource(locale, R.string.youtube_warning_title, context);
                    message = StringUtils.getLocaleStringResource(locale, R.string.youtube_no_block, context);
                    extras.putString(FAQ_RESOURCE_ID, FAQ_YOUTUBE_ABOVE_7);
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {

                    title = StringUtils.getLocaleStringResource(locale, R.string.youtube_warning_title, context);
                    message = StringUtils.getLocaleStringResource(locale, R.string.youtube_install_cert_message, context);
                    extras.putBoolean(INSTALL_CERT_ARG, true);
                } else {

                    title = StringUtils.getLocaleStringResource(locale, R.string.youtube_warning_title, context);
                    message = StringUtils.getLocaleStringResource(locale, R.string.youtube_install_cert_message, context);
                    extras.putBoolean(INSTALL_CERT_ARG, true);
                }
            }

            //create learn more button
            PendingIntent saveIntent = showUiIntentWithExtras(context, YOUTUBE_ID, YOUTUBE_TAG, extras);
            // The learn-more button carries whichever FAQ key or INSTALL_CERT_ARG the branch above
            // put in extras.
            android.support.v4.app.NotificationCompat.Action button2 = new android.support.v4.app.NotificationCompat.Action(logoIconRes, StringUtils.getLocaleStringResource(locale, R.string.learn_more, context), saveIntent);

            android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);
            // Close is added before learn-more, so it shows first.
            builder.setContentTitle(title)
                    .setContentText(message)
                    .addAction(button)
                    .addAction(button2)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), launcherIconRes))
                    .setSmallIcon(logoIconRes)
                    .setDeleteIntent(deleteIntent(context, YOUTUBE_ID, YOUTUBE_TAG))
                    .setContentIntent(contentIntent(context, YOUTUBE_ID, YOUTUBE_TAG));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.setPriority(Notification.PRIORITY_HIGH);
            }

            displayNotification(context, YOUTUBE_TAG, YOUTUBE_ID, builder.build());
        }
    }

    public void showUpdateNotification(Context context,
                                       String title,
                                       String message,
                                       boolean needsDownload,
                                       String version,
                                       String link) {
        // Title and message are logged in full at fine-trace level.
        logger.finetrace("showUpdateNotification, title: " + title + ", content: " + message);
        /*
          Building the Notification action bundle for grabbing additional information
         */
        Bundle extras = new Bundle();
        // needs_download, version and download_url travel in the main button's intent together
        // with the shared type, id and tag.
        extras.putBoolean("needs_download", needsDownload);
        extras.putString("version", version);
        extras.putString("download_url", link);

        /*
        Create the first button label, the TAG will be the same to simplify logic
         */
        String btn1Label = needsDownload ?
                StringUtils.getLocaleStringResource(
                        locale,
                        R.string.download_btn,
                        context)
                        .toUpperCase(locale) :
                StringUtils.getLocaleStringResource(
                        locale,
                        R.string.release_notes_btn,
                        context)
                        .toUpperCase(locale);

        /*
         Building the Main Button, the user needs to be able to download the update
         or view the release notes
         */
        PendingIntent btn1Intent = showUiIntentWithExtras(
                context,
                UPDATE_ID,
                UPDATE_TAG,
                extras);
        // One button serves both cases; only its label changes with needsDownload, and the extras
        // tell the receiver which case applies. Labels are upper-cased with the stored locale, so
        // that language's case rules apply.
        android.support.v4.app.NotificationCompat.Action btn1 = new
                android.support.v4.app.NotificationCompat.Action(
                logoIconRes,
                btn1Label,
                btn1Intent);

        /*
            Building the cancellation button, the tag will be the same as both a
            downloading and release notes tag when the user cancels the action
         */
        PendingIntent closeIntent = dismissIntent(context, UPDATE_ID, UPDATE_TAG);
        // The cancel label is the platform's own string read through context.getString, not
        // resolved through the stored locale like the other labels.
        android.support.v4.app.NotificationCompat.Action btn2 =
                new android.support.v4.app.NotificationCompat.Action(
                        logoIconRes,
                        context.getString(android
                                .R.string
                                .cancel),
                        closeIntent);

        /*
         Constructing the Notification Builder for the Notification
         */
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app
                .NotificationCompat.Builder(context);
        // Cancel is added before the main button, so it shows first; auto-cancel removes the
        // notification when its body is tapped, and it posts at maximum priority with default
        // sound, vibration and lights.
        builder.setContentTitle(title)
                .setContentText(message)
                .setLargeIcon(
                        BitmapFactory.decodeResource(context
                                .getResources(),
                                launcherIconRes))
                .setSmallIcon(logoIconRes)
                .setOngoing(false)
                .addAction(btn2)
                .addAction(btn1)
                .setDeleteIntent(
                        deleteIntent(
                                context,
                                UPDATE_ID,
                                UPDATE_TAG))
                .setContentIntent(
                        contentIntent(
                                context,
                                UPDATE_ID,
                                UPDATE_TAG))
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                     .setAutoCancel(true);

        displayNotification(context, UPDATE_TAG, UPDATE_ID, builder.build());
    }

    public void showFirewallNotification(Context context, String packageName, String applicationName) {
        logger.finetrace("showFirewallNotification");
        android.support.v4.app.NotificationCompat.Action allowOnce;

        // Allow once is a broadcast carrying APP and PERMANENT_UNBLOCK false, so it acts without
        // opening any screen; allow always instead opens the UI with PACKAGE_NAME, APP_NAME and
        // PERMANENT_UNBLOCK true.
        Intent allowOnceIntent = new Intent("com.pelvitec.proxy.ACTION_TEMP_DISABLE_FIREWALL_APP");
        allowOnceIntent.putExtra(APP, packageName);
        allowOnceIntent.putExtra(PERMANENT_UNBLOCK, false);
        // Broadcast PendingIntents are matched apart from activity and service ones, so request
        // code 0 here does not clash with the block-app service intent.
        PendingIntent btn1Intent = PendingIntent.getBroadcast(context, 0, allowOnceIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        allowOnce = new android.support.v4.app.NotificationCompat.Action(
                logoIconRes,
                StringUtils.getLocaleStringResource(locale, R.string.firewall_notification_once, context),
                btn1Intent);

        //create always allow button
        Bundle extras = new Bundle();
        extras.putString(PACKAGE_NAME, packageName);
        extras.putString(APP_NAME, applicationName);
        extras.putBoolean(PERMANENT_UNBLOCK, true);
        PendingIntent saveIntent = showUiIntentWithExtras(context, APP_FIREWALL_ID, APP_FIREWALL_TAG, extras);
        android.support.v4.app.NotificationCompat.Action allowAlways = new android.support.v4.app.NotificationCompat.Action(logoIconRes, StringUtils.getLocaleStringResource(locale, R.string.firewall_notification_always, context), saveIntent);

        // Only the title takes the application name; the description string is used as is.
        String title = String.format(StringUtils.getLocaleStringResource(locale, R.string.firewall_notification_title, context), applicationName);
        String message = StringUtils.getLocaleStringResource(locale, R.string.firewall_notification_description, context);
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);
        // No setDefaults call is made here, so no default sound, vibration or lights are
        // requested.
        builder.setContentTitle(title)
                .setContentText(message)
                .addAction(allowOnce)
                .addAction(allowAlways)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), launcherIconRes))
                .setSmallIcon(logoIconRes)
                .setDeleteIntent(deleteIntent(context, APP_FIREWALL_ID, APP_FIREWALL_TAG))
                .setContentIntent(contentIntent(context, APP_FIREWALL_ID, APP_FIREWALL_TAG));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }
        if (Utils.isLollipopAndAbove()) {
            // An empty pattern means no vibration steps; it is set only on Lollipop and above.
            builder.setVibrate(new long[0]);
        }

        displayNotification(context, APP_FIREWALL_TAG, APP_FIREWALL_ID, builder.build());
    }

    public Notification createPersistForegroundNotification(Context context, int vpnStatus, int reason) {
        Notification notification;
        logger.debug("createPersistForegroundNotification: vpnStatus: " + vpnStatus + ", reason: " + reason);

        // Only status 1 counts as enabled; every other value, unknown ones included, builds the
        // disabled notification with the reason text from Constants.
        if (vpnStatus == 1) {
            notification = createEnabledNotification(context);
        } else {
            notification = createDisableNotification(context, StringUtils.getLocaleStringResource(locale, R.string.vpn_disabled_title, context), Constants.getVpnDisabledReasonString(context, reason), StringUtils
                    .getLocaleStringResource(locale, R.string.vpn_disconnection_submessage, context), reason);
        }
        return notification;
    }

    public Notification createEnabledNotification(Context context) {
        logger.debug("createEnabledNotification");

        android.support.v4.app.NotificationCompat.Action button;

        final String title = StringUtils.getLocaleStringResource(locale, R.string.vpn_enabled_title, context);
        final String message = StringUtils.getLocaleStringResource(locale, R.string.vpn_info_enable_device_admin, context);

        //create activate button
        PendingIntent refreshIntent = showUiIntent(context, GLOBAL_VPN_STATUS_ID, VPN_ENABLE_TAG);
        // Its action opens the UI under VPN_ENABLE_TAG, which is what separates its intents from
        // the disabled notification sharing GLOBAL_VPN_STATUS_ID.
        button = new android.support.v4.app.NotificationCompat.Action(logoIconRes, StringUtils.getLocaleStringResource(locale, R.string.enable_device_admin_text, context), refreshIntent);

        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);
        // A transparent small icon and minimum priority keep it unobtrusive; no ongoing flag or
        // defaults are set.
        builder.setContentTitle(title)
                .setContentText(message)
                .addAction(button)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), launcherIconRes))
                .setSmallIcon(android.R.color.transparent)
                .setPriority(Notification.PRIORITY_MIN) //no sound, always at bottom
                .setDeleteIntent(deleteIntent(context, GLOBAL_VPN_STATUS_ID, VPN_ENABLE_TAG))
                .setContentIntent(contentIntent(context, GLOBAL_VPN_STATUS_ID, VPN_ENABLE_TAG));

        // Built but not posted; the caller decides how to show it.
        return builder.build();
    }

    public Notification createDisableNotification(Context context, String strTitle, String strText, String strSubText, int reason) {
        Notification notification;
        logger.debug("createDisableNotification, title: " + strTitle + ", strText: " + strText + ", subText: " + strSubText + ", reason: " + reason);

        android.support.v4.app.NotificationCompat.Action button;

        //create activate button
        PendingIntent refreshIntent = showUiIntent(context, GLOBAL_VPN_STATUS_ID, VPN_DISABLE_TAG);
        button = new android.support.v4.app.NotificationCompat.Action(logoIconRes, StringUtils.getLocaleStringResource(locale, R.string.enable_vpn_button_text, context), refreshIntent);

        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);
        // Everything set here is common to both outcomes; small icon, priority, ongoing and
        // auto-cancel are chosen below from the reason.
        builder.setContentTitle(strTitle)
                .setContentText(strText)
                .addAction(button)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), launcherIconRes))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDeleteIntent(deleteIntent(context, GLOBAL_VPN_STATUS_ID, VPN_DISABLE_TAG))
                .setContentIntent(contentIntent(context, GLOBAL_VPN_STATUS_ID, VPN_DISABLE_TAG));

        // Reasons 0, 1, 2 and 14 give a quiet, dismissable notification with a second,
        // Options-labelled button that fires the dismiss intent; any other reason gives an ongoing
        // maximum-priority alert with only the enable button. Example: reason 14 yields two
        // actions and auto-cancel, reason 3 one action that cannot be swiped away.
        if ((reason == 1) ||
                (reason == 2) ||
                (reason == 0) ||
                (reason == 14)) {

            //create close button
            PendingIntent closeIntent = dismissIntent(context, GLOBAL_VPN_STATUS_ID, VPN_DISABLE_TAG);
            android.support.v4.app.NotificationCompat.Action button2 = new android.support.v4.app.NotificationCompat.Action(logoIconRes, StringUtils.getLocaleStringResource(locale, R.string.options, context), closeIntent);

            builder
                    .setSmallIcon(android.R.color.transparent)
                    .addAction(button2)
                    .setPriority(Notification.PRIORITY_MIN) //no sound, always at bottom
                    .setOngoing(false)
                    .setAutoCancel(true);
        } else {
            builder
                    .setSmallIcon(R.drawable.seven_logo_white)
                    .setPriority(Notification.PRIORITY_MAX) //make sound and appear as heads-up notification
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setOngoing(true) //prevent user from dismissing notification
                    .setAutoCancel(false);
        }

        notification = builder.build();

        return notification;
    }

    private PendingIntent contentIntent(Context context, int id, String notificationTag) {

        // Attached as the body-tap intent; it shares its request code with the delete and dismiss
        // intents of the same id and tag, so its own action string is what keeps them apart.
        Intent localIntent3 = new Intent("com.pelvitec.asimov.adclear.ACTION_CONTENT_NOTIFICATION");
        localIntent3.putExtra(NOTIFICATION_TYPE, TYPE_CONTENT);
        localIntent3.putExtra(NOTIFICATION_ID, id);
        localIntent3.putExtra(NOTIFICATION_TAG, notificationTag);

        return PendingIntent.getActivity(context, requestCode(id, notificationTag), localIntent3, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private PendingIntent deleteIntent(Context context, int id, String notificationTag) {

        // Attached as the delete intent, which the system fires when the user clears the
        // notification; TYPE_DELETE marks that case.
        Intent localIntent4 = new Intent("com.pelvitec.asimov.adclear.ACTION_DELETE_NOTIFICATION");
        localIntent4.putExtra(NOTIFICATION_TYPE, TYPE_DELETE);
        localIntent4.putExtra(NOTIFICATION_ID, id);
        localIntent4.putExtra(NOTIFICATION_TAG, notificationTag);

        return PendingIntent.getActivity(context, requestCode(id, notificationTag), localIntent4, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public void updateLocale(Locale newLocale, Context context) {
        //if the locale is different then cancel all notifications
        if (locale == null ? newLocale != null : !locale.equals(newLocale)) {
            // The null-aware test treats a change from null to a value as a change, but two nulls
            // as none. Posted notifications hold text in the old language, hence the cancelAll
            // that clears this app's notifications.
            locale = newLocale;
            getNotificationManager(context).cancelAll();
        }

    }

    /**
     * Basic interface to serve apps needing notification behavior.
     */
    public static interface NotificationHelperEvents {
        void onNotificationClicked(Intent intent);

        void onNotificationDismissed(Intent intent);

        void onDismissNotification(Intent intent);

        void onNotificationUIAction(Intent intent);
    }
}
