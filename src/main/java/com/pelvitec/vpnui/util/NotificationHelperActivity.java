/*
 * Receives the intents fired by this app's notifications and turns each one into a screen to open,
 * a VPN call or a notification-manager update, then closes itself at once. onCreate checks that
 * the type, id and tag extras are present and routes by type to one of the four
 * NotificationHelper.NotificationHelperEvents callbacks. The click and UI-action callbacks then
 * route again by notification tag to shared private handlers, and most of those handlers start a
 * target activity before removing the notification through NotificationHelper. Every lifecycle
 * override forwards to the application object, which onCreate stores in the app field.
 */
package com.pelvitec.vpnui.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelvitec.util.Logger;
import com.pelvitec.util.NotificationHelper;
import com.pelvitec.vpnui.activity.AppDetails;
import com.pelvitec.vpnui.activity.BlankSettingsActivity;
import com.pelvitec.vpnui.activity.EnableDeviceAdminFromNotification;
import com.pelvitec.vpnui.activity.HomeScreenActivity;
import com.pelvitec.vpnui.activity.ManageCertificate;
import com.pelvitec.vpnui.activity.ReleaseNotesActivity;
import com.pelvitec.vpnui.activity.SettingsActivity;
import com.pelvitec.vpnui.activity.VPNBaseActivity;
import com.pelvitec.vpnui.app.AsimovApplication;
import com.pelvitec.vpnui.views.fragments.FAQFragment;

import org.parceler.Parcels;

/**
 * Activity which receives intents from system Notifications based on user
 * actions: push notification click, push notification actions click, push
 * notification swiped or notification dismiss
 */
public class NotificationHelperActivity extends VPNBaseActivity implements NotificationHelper.NotificationHelperEvents
{
    private static final Logger log = Logger.getLogger(NotificationHelperActivity.class);
    private static final String simpleName = NotificationHelperActivity.class.getSimpleName();
    public static String NOTIFY_HOMESCREEN_SHOW_RELEASENOTE = "show_releasenote";
    public static String JUMP_TO_SETTINGSABOUTFRAGMENT = "jump_to_settingsaboutfragment";
    /**
     * Assigned first in onCreate and read by every lifecycle override below, including onDestroy,
     * so it must be set before any of those can run.
     */
    private AsimovApplication app;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored before the extras are checked: when the check fails, finish() inside onCreate
        // sends Android straight to onDestroy, and onDestroy forwards through app.
        app = (AsimovApplication)getApplication();
        app.onActivityCreated(this, savedInstanceState);


        // Only checks that the extras exist; their values are checked again inside each handler,
        // where a missing tag or an id of -1 stops the work.
        Intent currentIntent = getIntent();
        // Make sure we have all the info we need
        if ((currentIntent == null)  ||  !currentIntent.hasExtra("NOTIFICATION_TYPE")  ||
                !currentIntent.hasExtra("NOTIFICATION_ID")  ||
                !currentIntent.hasExtra("NOTIFICATION_TAG"))  {

            log.error("Invalid parameters for notification");
            finish();
            return;
        }


        // TYPE_CONTENT is a body click, TYPE_DELETE a swipe or clear, TYPE_DISMISS the dismiss
        // button and TYPE_SHOW a button on the notification; any other type is only logged.
        switch (currentIntent.getStringExtra("NOTIFICATION_TYPE")) {
            case "TYPE_CONTENT":
                onNotificationClicked(currentIntent);
                break;
            case "TYPE_DELETE":
                onNotificationDismissed(currentIntent);
                break;
            case "TYPE_DISMISS":
                onDismissNotification(currentIntent);
                break;
            case "TYPE_SHOW":
                onNotificationUIAction(currentIntent);
                break;
            default:
                log.error("Unhandled type: " + currentIntent.getStringExtra("NOTIFICATION_TYPE"));
        }

        // Runs after every branch, so this activity never stays on screen; an activity a handler
        // started is already launched and outlives it.
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each lifecycle override calls super first and then mirrors the event to the application
        // under the same name.
        app.onActivityResumed(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        app.onActivityStarted(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        app.onActivityStopped(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        app.onActivityPaused(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        app.onActivityDestroyed(this);
    }

    /**
     * Called when the user clicks on UI actions such as buttons displayed on
     * the notification.
     */
    @Override
    public void onNotificationUIAction(Intent intent)
    {
        log.debug("onNotificationUIAction: " + com.pelvitec.util.Utils.getIntentInfo(intent));

        // Routing matches onNotificationClicked for the firewall, YouTube, HTTPS and update tags,
        // but here the VPN tags run their own actions instead of opening the home screen.
        String tag = intent.getStringExtra("NOTIFICATION_TAG");
        int id = intent.getIntExtra("NOTIFICATION_ID", -1);

        switch (tag) {
            case "com.pelvitec.adclear.appfirewall":
                handleFirewallNotification(intent);
                break;
            case "com.pelvitec.adclear.youtube_notify":
                handleYouTubeNotification(intent);
                break;
            case "com.pelvitec.adclear.https_notify":
                handleHttpsNotification(intent);
                break;
            case "VPN_DISABLE_TAG":
                handleVpnDisableNotification(intent);
                break;
            case "VPN_ENABLE_TAG":
                handleVpnEnableNotification(intent);
                break;
            case "com.pelvitec.adclear.update_notify":
                handleUpdateNotification(intent);
                break;
            default:
                log.error("Unhandled UIAction: " +  tag);
        }
    }

    private void handleUpdateNotification(Intent intent) {
        log.debug("handleUpdateNotification: " + com.pelvitec.util.Utils.getIntentInfo(intent));

        // The version and download_url extras are copied as they are, so the release-notes screen
        // gets null for any extra the notification did not carry.
        Intent startIntent = new Intent(this, ReleaseNotesActivity.class);
        startIntent.putExtra("version", intent.getStringExtra("version"));
        startIntent.putExtra("download_url", intent.getStringExtra("download_url"));

        // Starts the release-notes screen first and then removes the notification by a fixed tag
        // and id, not by the NOTIFICATION_ID carried in the intent.
        startActivity(startIntent);

        // remove notification
        NotificationHelper.getInstance().dismissNotification(this, "com.pelvitec.adclear.update_notify", 30166);
    }

    /**
     * Handles user action for vpn enablation notification
     * @param intent The intent to be dispatched
     */
    private void handleVpnEnableNotification(Intent intent)
    {
        log.debug("handleVPNEnableNotification: " + com.pelvitec.util.Utils.getIntentInfo(intent));
        // Opens the device-admin screen and leaves the notification in place, unlike the update
        // and HTTPS handlers.
        Intent unblockNotificationIntent = new Intent(this, EnableDeviceAdminFromNotification.class);
        startActivity(unblockNotificationIntent);
    }

    /**
     * Handles user action for vpn disable notification
     * @param intent The intent to be dispatched
     */
    private void handleVpnDisableNotification(Intent intent) {
        log.debug("handleVPNDisableNotification: " + com.pelvitec.util.Utils.getIntentInfo(intent));
        // The action on the disable notification calls enable() on the inherited vpnHelper and
        // starts no activity.
        vpnHelper.enable();

    }

    /**
     * Handles action to start Manage Certificates activity
     * @param intent The intent to be dispatched
     */
    private void handleHttpsNotification(Intent intent) {
        log.debug("handleHTTPSNotification: " + com.pelvitec.util.Utils.getIntentInfo(intent));

        // Opens certificate management, then removes the HTTPS notification by its fixed tag and
        // id.
        Intent httpsSettingsIntent = new Intent(this, ManageCertificate.class);
        startActivity(httpsSettingsIntent);

        // remove notification
        NotificationHelper.getInstance().dismissNotification(this, "com.pelvitec.adclear.https_notify",
                30164);
    }

    /**
     * Handles required action notification
     * @param intent The intent to be dispatched
     */
    private void handleYouTubeNotification(Intent intent) {
        log.debug("handleYouTubeNotification: " + com.pelvitec.util.Utils.getIntentInfo(intent));

        String tag = intent.getStringExtra("NOTIFICATION_TAG");
        // Reads the tag and id again because this handler is reached from both
        // onNotificationClicked and onNotificationUIAction.
        int id = intent.getIntExtra("NOTIFICATION_ID", -1);

        // Make sure we have all the info we need
        if (TextUtils.isEmpty(tag) || (id == -1)) {

            log.error("Invalid notification parameters, id: " + id + ", tag" + tag);
            return;
        }

        Intent startIntent = null;

        // A true INSTALL_CERT_ARG takes precedence over RESOURCE_ID, so a notification carrying
        // both opens certificate management.
        if (intent.hasExtra("INSTALL_CERT_ARG") &&
                intent.getBooleanExtra("INSTALL_CERT_ARG", false)) {

            // start the certificate install activity page
            startIntent = new Intent(this, ManageCertificate.class);
        }
        else {

            if (intent.hasExtra("RESOURCE_ID")) {

                String fragmentClassName;
                // Example: RESOURCE_ID "FAQ_ADS_IN_CHROME" selects FAQFragment, which is then
                // shown inside BlankSettingsActivity.
                String resourceStr = intent.getStringExtra("RESOURCE_ID");

                // Use the resource id to open different fragment
                switch (resourceStr) {

                    // All three known ids currently resolve to the same fragment class; each is
                    // kept as its own case so it can point somewhere else.
                    case "FAQ_YOUTUBE_7":
                        fragmentClassName = FAQFragment.class.getName();
                        break;

                    case "FAQ_YOUTUBE_ABOVE_7":
                        fragmentClassName = FAQFragment.class.getName();
                        break;
                    case "FAQ_ADS_IN_CHROME":
                        fragmentClassName = FAQFragment.class.getName();
                        break;
                    default:
                        // An unknown resource id returns before dismissNotification, so that
                        // notification stays visible.
                        log.error("Unhandled resource id: " + resourceStr);
                        return;
                }


                startIntent = new Intent(this, BlankSettingsActivity.class);

                // Open the FAQ Fragment
                startIntent.putExtra("FRAG_CLASSNAME", fragmentClassName);
            }
            else {

                // Without either extra nothing is opened, but the notification is still removed so
                // it does not linger.
                log.error("Unhandled notification intent");
                NotificationHelper.getInstance().dismissNotification(this, tag, id);
                return;
            }
        }

        // startIntent is non-null here because every path that leaves it null has already
        // returned.
        startActivity(startIntent);

        // remove notification
        NotificationHelper.getInstance().dismissNotification(this, tag, id);

    }

    /**
     * Handles firewall notification intents
     * @param intent The intent to be dispatched
     */
    private void handleFirewallNotification(Intent intent) {
        log.debug("handleFirewallNotification: " + com.pelvitec.util.Utils.getIntentInfo(intent));

        String tag = intent.getStringExtra("NOTIFICATION_TAG");
        int id = intent.getIntExtra("NOTIFICATION_ID", -1);

        // Make sure we have all the info we need
        if (TextUtils.isEmpty(tag) || (id == -1)) {

            log.error("Invalid notification parameters, id: " + id + ", tag" + tag);
            return;
        }

        // Absent extras default to false; when false the method does nothing else and the
        // notification remains.
        Boolean permanentUnblock = intent.getBooleanExtra("PERMANENT_UNBLOCK", false);

        if (permanentUnblock) {

            String packageName = intent.getStringExtra("PACKAGE_NAME");
            String appName = intent.getStringExtra("APP_NAME");

            // Make sure we have all the info we need
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appName)) {

                log.error("Invalid parameters for firewallNotification packageName: " + packageName + " , label: " + appName);
                return;
            }

            Intent unblockNotificationIntent = new Intent(this, AppDetails.class);
            // The app model is built from the package name and label, then wrapped with Parceler
            // so AppDetails can receive it as the APP extra.
            unblockNotificationIntent.putExtra("APP", Parcels.wrap(Utils.createAppModel(packageName, appName)));
            unblockNotificationIntent.putExtra("PERMANENT_UNBLOCK", true);
            startActivity(unblockNotificationIntent);

            // remove notification
            NotificationHelper.getInstance().dismissNotification(this, tag, id);

        }

    }

    /**
     * Handles notification click intents
     */
    @Override
    public void onNotificationClicked(Intent intent)
    {
        log.debug("onNotificationClicked: " + com.pelvitec.util.Utils.getIntentInfo(intent));

        String tag = intent.getStringExtra("NOTIFICATION_TAG");
        int id = intent.getIntExtra("NOTIFICATION_ID", -1);

        // Make sure we have all the info we need
        if (TextUtils.isEmpty(tag)  || (id == -1)) {

            log.error("Invalid notification parameters, id: " + id + ", tag" + tag);
            return;
        }

        // The helper is told about the click before routing, so it hears of every click with a
        // valid tag and id, including tags that match no case below.
        NotificationHelper.getInstance().handleNotificationClicked(this, tag, id);


        switch (tag) {
            case "com.pelvitec.adclear.appfirewall":
                handleFirewallNotification(intent);
                break;
            case "com.pelvitec.adclear.youtube_notify":
                handleYouTubeNotification(intent);
                break;
            case "com.pelvitec.adclear.https_notify":
                handleHttpsNotification(intent);
                break;
            case "VPN_DISABLE_TAG":
                // Clicking the body of either VPN notification opens the home screen, whereas
                // their buttons run the VPN-specific handlers.
                openMainPage();
                break;
            case "VPN_ENABLE_TAG":
                openMainPage();
                break;
            case "com.pelvitec.adclear.update_notify":
                handleUpdateNotification(intent);
                break;
            default:
                log.error("Unhandled UIAction: " +  tag);
        }
    }

    /**
     * Starts HomeScreenActivity with a plain intent and no extras.
     */
    public void openMainPage() {
        Intent launchHomescreen = new Intent(this, HomeScreenActivity.class);
        startActivity(launchHomescreen);
    }

    @Override
    public void onNotificationDismissed(Intent intent) {
        log.debug("onNotificationDismissed: " + com.pelvitec.util.Utils.getIntentInfo(intent));

        String tag = intent.getStringExtra("NOTIFICATION_TAG");
        int id = intent.getIntExtra("NOTIFICATION_ID", -1);

        // Make sure we have all the info we need
        if (TextUtils.isEmpty(tag) || (id == -1)) {

            log.error("Invalid notification parameters, id: " + id + ", tag" + tag);
            return;
        }

        // A swipe only reports to the helper; no activity is started and nothing else is dismissed
        // here.
        NotificationHelper.getInstance().handleUserDismissedNotification(this, tag, id);
    }

    /**
     * Handles action for the dismiss button on push notifications and opens up
     * the settings activity.
     */
    @Override
    public void onDismissNotification(Intent intent)
    {
        log.debug("onDismissNotification: " + com.pelvitec.util.Utils.getIntentInfo(intent));

        String tag = intent.getStringExtra("NOTIFICATION_TAG");
        int id = intent.getIntExtra("NOTIFICATION_ID", -1);

        // Make sure we have all the info we need
        if (TextUtils.isEmpty(tag) || (id == -1)) {

            log.error("Invalid notification parameters, id: " + id + ", tag" + tag);
            return;
        }

        // Open settings page

        LOG.debug("Opening notification settings");
        Intent settings = new Intent(this, SettingsActivity.class);
        // Asks SettingsActivity to show its notifications section by passing the fragment name as
        // an extra.
        settings.putExtra("FRAGMENT_EXTRA", "NotificationsFragment");
        startActivity(settings);


        // Remove notification
        NotificationHelper.getInstance().dismissNotification(this, tag, id);
    }
}
