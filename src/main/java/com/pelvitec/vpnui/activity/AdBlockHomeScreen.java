/*
 * Drives the home screen of an ad-blocking VPN: a power button turns the VPN on or off, a circle
 * animation and a counter show its state and the number of ads blocked, and a navigation drawer
 * leads to settings, filters, help, feedback and connection-issue reporting. A tap calls
 * toggleVpn, which may ask for confirmation; switchVpn then sets awaitingVpnChange, shows progress
 * and asks vpnHelper to enable or disable. The onVPNEnabled or onVPNDisabled hook hands off to
 * handleVpnStateChange, which hides progress, plays the matching animation or shows the failure
 * reason, and clears the flag. The vpnEnabled field records which animation last ran, so
 * enableAnimation and disableAnimation only play on a real change. Two hidden tap counters unlock
 * advanced options from the drawer header and skip the tutorial overlay.
 */
package com.pelvitec.vpnui.activity;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationMode;
import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.LocationConnectionResult;
import com.pelvitec.asimov.update.downloader.DownloaderService;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.pushmessage.service.PushMessageService;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Constants;
import com.pelvitec.util.Logger;
import com.pelvitec.util.StringUtils;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.APKUpdateHelper;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.Z7Prefs;
import com.pelvitec.vpnui.views.Circle;
import com.pelvitec.vpnui.views.CircleAngleAnimation;
import com.pelvitec.vpnui.views.dialogs.CheckBoxDialogFragment;
import com.pelvitec.vpnui.views.dialogs.GeneralDialogFragment;

/**
 * This is the main activity for AdBlock VPN App, it's a entry for user 
 * which let them to open/close VPN, view advertisement blocked number 
 * and show intro tips for the usage.
 */
public class AdBlockHomeScreen extends VPNBaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, OnShowcaseEventListener,
        CheckBoxDialogFragment.OnDialogFragmentClickListener, GeneralDialogFragment.OnDialogFragmentClickListener {

    /**
     * Dialog fragment created by showErrorDialog; the behaviour defined here tells the host
     * activity when the dialog is dismissed, so resolveLocationError may try again on a later
     * start.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        public ErrorDialogFragment() {
        }
    
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            throw new RuntimeException("This function should not be called");
        }

        /**
         * Casts the host to this activity, so the fragment must only be attached to this screen;
         * dismissal clears resolvingError through onDialogDismissed.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            ((AdBlockHomeScreen) getActivity()).onDialogDismissed();
        }
    }
    private static String URL_KEY = "url";
    private static String TITLE_KEY = "title";

    /**
     * Static; set in onCreate to this class's simple name and passed as both the screen and class
     * argument of each logContentView call.
     */
    private static String screenName;
    private DrawerLayout drawerLayout;
    private Context context;
    private AdBlockConnIssueReport connIssueReport;
    /**
     * Records which state animation last played, not the live VPN state: enableAnimation runs only
     * while this is false, disableAnimation only while it is true, and each flips it. Callers that
     * must force a replay set it to the opposite value first.
     */
    boolean vpnEnabled = false;
    /**
     * True from switchVpn until handleVpnStateChange finishes; while set, updateAdsBlockedCount
     * leaves the button and circle alone so an intermediate state does not override the pending
     * result, and the VPN hooks know this screen requested the change.
     */
    boolean awaitingVpnChange = false;

    private TextView adsCountView;
    private TextView statusView;
    private View labelView;
    private TextView titleLabel;
    private ImageView infoImage;
    private View progressView;
    private ImageButton vpnButton;
    private ShowcaseView showcaseView;
    /**
     * Index of the next tutorial page shown by onClick; it grows by one on every click and is
     * never reset here.
     */
    private int tutorialStep = 0;
    private Drawable enabledIcon;
    private Drawable disabledIcon;
    /**
     * Filled by the A/B-test callback registered in onCreate; while null or empty,
     * updateCertStatus falls back to the default not-installed string.
     */
    private String certStatusText;

    /** True while a location connection error is being resolved. */
    private boolean resolvingError = false;

    /**
     * Starts locked; onCreate unlocks it when the view-log preference is on, and
     * countAdvancedOptionsTaps unlocks it after seven quick taps on the drawer header.
     */
    private boolean advancedOptionsLocked = true;
    private MenuItem advancedOptionsItem;
    private int advancedTapCount = 0;
    /**
     * Time in milliseconds after which the next header tap starts a new count; -1 means no tap
     * yet, so the first tap always starts from zero.
     */
    private long advancedTapWindowEnd = -1;

    /**
     * Cleared once the tutorial has been skipped by taps, so later blocked touches are no longer
     * counted.
     */
    private boolean skipCountingEnabled = true;
    private int skipTapCount = 0;
    private long skipTapWindowEnd = -1;
    /**
     * Direction of the pending switch, taken from the live VPN state in switchVpn and compared
     * with the new state in handleVpnStateChange to detect failure.
     */
    private boolean enabling;
    NavigationView navView;
    /**
     * Set when feedback is sent from the drawer so repeated taps start only one feedback flow;
     * onResume clears it when the screen comes back.
     */
    private boolean feedbackPending = false;
    /**
     * Disables the power button while a switch is pending, so a second tap cannot start another
     * enable or disable before the first one reports back.
     */
    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        vpnButton.setEnabled(false);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
        vpnButton.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, and context must be assigned
        // before screenName is derived from it.
        setContentView(R.layout.activity_main_swipe);
        context = this;
        screenName = context.getClass().getSimpleName();
        LOG.finetrace("onCreate");
        // Seeds the animation flag from the live state; updateAdsBlockedCount overwrites it before
        // each animation, so the first state shown still animates.
        vpnEnabled = Utils.isVPNEnabled();

        getToolbar("", false);

        drawerLayout = findViewById(R.id.drawer_layout);

        // The toggle links the toolbar's navigation icon with the drawer; syncState sets the icon
        // to match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        progressView = findViewById(R.id.progressView);
        progressView.setVisibility(View.GONE);
        infoImage = (ImageView) findViewById(R.id.infoImage);
        titleLabel = (TextView) findViewById(R.id.txt_main_label);
        labelView = findViewById(R.id.labelView);
        statusView = (TextView) findViewById(R.id.lblStatusVPN);
        enabledIcon = ContextCompat.getDrawable(this, R.drawable.ic_power_settings_new_white_18dp);
        disabledIcon = ContextCompat.getDrawable(this, R.drawable.ic_power_settings_new_black_18dp);

        adsCountView = findViewById(R.id.mainLabel);
        vpnButton = findViewById(R.id.vpn_button);

        // The message from this callback is only stored, not applied; the label picks it up the
        // next time updateCertStatus runs.
        PushMessageService.abTesting(R.xml.remote_config_defaults, new PushMessageService.ABTestOnCompleteListener() {
            @Override
            public void onComplete(String message) {
                certStatusText = message;
            }
        });

        vpnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVpn();
            }
        });

        toolbar.setNavigationOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logContentView(screenName, screenName, "Opened navigation drawer");
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        navView = findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);

        // The header is inflated separately and added to the drawer so it can take the click
        // listener that counts taps toward unlocking advanced options.
        View header = getLayoutInflater().inflate(R.layout.nav_header_main, navView, false);
        navView.addHeaderView(header);

        TextView version = header.findViewById(R.id.versionInfo);
        // Shows the build version integer from resources as the header's version text.
        version.setText(String.valueOf(getResources().getInteger(R.integer.build_version)));
        header.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                countAdvancedOptionsTaps();
            }
        });

        // A stored view-log flag means advanced options were unlocked before, so the menu entry is
        // shown at once and tap counting is turned off.
        boolean viewLogEnabled = Z7Prefs.isViewLogEnabled(getApplicationContext());
        advancedOptionsLocked = !viewLogEnabled;
        if (viewLogEnabled){
            LOG.finetrace("Advanced options available in onCreate");
            advancedOptionsItem = navView.getMenu().findItem(R.id.advanced_options);
            advancedOptionsItem.setVisible(true);
        }

        final RelativeLayout msgBarLayout = (RelativeLayout) findViewById(R.id.msg_bar_layout);
        msgBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                installUpgrade("bar");
            }
        });

        // The uninstall and chat entries are hidden when the screen is created, so their drawer
        // cases only run if something else makes them visible.
        Menu navMenu = navView.getMenu();
        MenuItem itemUninstall = navMenu.findItem(R.id.uninstall);
        MenuItem itemChat = navMenu.findItem(R.id.menu_item_chat);
        itemUninstall.setVisible(false);
        itemChat.setVisible(false);
        // A stored last-disable reason, recognised by differing from the default 50000, brings up
        // a reminder; its positive button opens the system application settings and its negative
        // button only closes the dialog.
        final SharedPreferences pref = context.getSharedPreferences("com.pelvitec.adclear.china", Context.MODE_PRIVATE);
        int reason = pref.getInt("KEY_LATEST_DISABLE_REASON", 50000);
        if (reason != 50000) {
            new AlertDialog.Builder(context)
                    .setTitle(getString(R.string.reminder_title))
                    .setMessage(getString(R.string.reminder_content))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                           Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                           startActivity(intent);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        Z7Prefs.setSWInstalltime(this);

        showVPNTutorial();

        // A non-null version string means an upgrade package is available: the message bar is
        // shown, and the upgrade dialog appears only when at least 14,400,000 ms (four hours) have
        // passed since the last one. For example, a dialog recorded at time T is shown again only
        // on a creation at T plus four hours or later.
        String newVersionString = DownloaderService.fetchUpgradeAPKVersion(this);
        LOG.debug("New version string:" + newVersionString);
        if (newVersionString != null) {
            msgBarLayout.setVisibility(View.VISIBLE);
            if (System.currentTimeMillis() >= Z7Prefs.getLastUpgradeAlertTime(this) + 14400000L) {
                showUpgradeDialog(newVersionString);
            }

        }  else {
            msgBarLayout.setVisibility(View.GONE);
        }

        // When the service is not yet connected the count cannot be read, so a background task
        // polls until it connects and then refreshes the count on the main thread; when already
        // connected, the refresh in onResume covers it.
        if (ServiceAPIManager.getInstance() != null) {

            if (!ServiceAPIManager.getInstance().isConnected()) {
                AsyncTask<Void, Void, Void> connectTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPostExecute(Void result) {
                        LOG.debug("onPostExecute()");
                        updateAdsBlockedCount();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Checks every 100 ms with no time limit; an interrupt is only logged and
                        // the loop keeps waiting.
                        while (!ServiceAPIManager.getInstance().isConnected()) {
                            try {
                                Thread.sleep(100);

                            } catch (InterruptedException e) {
                                if (Logger.isError()) {
                                    LOG.error("isConnected interrupted exception", e);
                                }
                            }
                        }

                        return null;
                    }
                };
                // Runs on the shared thread pool so this wait does not hold up other tasks queued
                // on the default serial AsyncTask executor.
                connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            LOG.error("ServiceAPIManager == null");
        }

        PushMessageService.subscribeToTopic();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LOG.finetrace("onDestroy " + screenName);

        // Releases the connection-issue report only if reportConnectionIssue created one.
        if (connIssueReport != null)
            connIssueReport.onDestory();
    }

    /**
     * Reads the live VPN state rather than vpnEnabled, since vpnEnabled tracks animations. Turning
     * off goes through a confirmation dialog when the warning preference is set; turning on goes
     * straight to switchVpn.
     */
    private void toggleVpn(){
        AnalyticsLogger.logContentView(screenName, screenName, "VPN Button Clicked");

        boolean state = Utils.isVPNEnabled();

        if (state) {
            LOG.debug("Switch turned off: disabling vpn");

            if (Z7Prefs.isDisabledFromAdclearOrNotificationBarWarningShow(Z7Shared.context)) {
                showDisableVpnDialog();
            } else {
                switchVpn();
            }
        } else {
            LOG.debug("Switch turned on: enabling vpn");
            vpnEnabled = true;
            switchVpn();
        }
    }

    /**
     * enabling is derived from the live state again here, so calls from the confirmation dialog,
     * onResume and the tutorial act on the state at the moment of the call. The result arrives
     * later through onVPNEnabled or onVPNDisabled.
     */
    private void switchVpn() {
        awaitingVpnChange = true;
        showProgress();
        enabling = !Utils.isVPNEnabled();
        if (enabling) {
            AnalyticsLogger.logContentView(screenName, screenName, "Calling enableSavings");
            vpnHelper.enable();
        } else {
            AnalyticsLogger.logContentView(screenName, screenName, "Calling disableVPN");
            vpnHelper.disable();
        }
    }

    /**
     * The buttons reach onPosBtnClicked or onNegBtnClicked and the checkbox reaches
     * onCheckBoxClicked for CheckBoxDialogFragment. Nothing is shown once the activity is
     * finishing, and allowing state loss lets the dialog be shown even after instance state is
     * saved.
     */
    private void showDisableVpnDialog() {
        CheckBoxDialogFragment dialog = CheckBoxDialogFragment.newInstance(getString(R.string.disable_vpn_dialog_title),
                getString(R.string.disable_vpn_from_adclear_dialog_content),
                getString(R.string.yes),
                getString(R.string.no),
                false,
                getString(R.string.disable_vpn_from_adclear_dialog_reminder));
        if (!isFinishing()) {
            dialog.showAllowingStateLoss(getFragmentManager(), "dialogConfirmDisableVPN");
        }
    }

    /**
     * The message is the version line formatted with the new version, followed by the changes
     * text. The alert time is stored only when the dialog is actually shown, which is what the
     * four-hour check in onCreate compares against; the tag "upgradeDialog" routes the positive
     * button to installUpgrade.
     */
    private void showUpgradeDialog(String versionString) {
        GeneralDialogFragment dialog =
                GeneralDialogFragment.newInstance( getString(R.string.updata_alert_title),
                        String.format(getString(R.string.updata_alert_message_version), versionString) + getString(R.string.update_alert_message_changes),
                        getString(R.string.update_alert_positive_button),
                        getString(R.string.update_alert_negative_button));

        if (!isFinishing()) {
            dialog.showAllowingStateLoss(getFragmentManager(), "upgradeDialog");
            Z7Prefs.setLastUpgradeAlertTime(this, System.currentTimeMillis());
        }
    }

    @Override
    public void onNegBtnClicked(CheckBoxDialogFragment dialog) {
        dialog.dismissAllowingStateLoss();
    }

    /**
     * switchVpn here disables the VPN, or enables it if the VPN went off while the dialog was
     * open.
     */
    @Override
    public void onPosBtnClicked(CheckBoxDialogFragment dialog) {
        LOG.debug("User has chosen to disable the VPN");

        switchVpn();
        dialog.dismissAllowingStateLoss();
    }

    /**
     * A checked box stores false, so the next disable skips the confirmation in toggleVpn; the
     * same flag is pushed to the service, and a failure there is logged while the local preference
     * stays set.
     */
    @Override
    public void onCheckBoxClicked(CheckBoxDialogFragment dialog, boolean checked) {
        // If check is false, it will be true
        Z7Prefs.setDisabledFromAdclearOrNotificationBarWarningShow(Z7Shared.context, !checked);
        try {
            ServiceAPIManager.getInstance().setDisabledFromAdclearOrNotificationBarWarningShow(!checked);

        } catch (Exception e) {
            LOG.error("Failed to set DisabledFromAdclearOrNotificationBarWarningShow flag.");

        }
    }

    /**
    * Updates the certificate status label.
    */
    private void updateCertStatus() {

        // With a certificate installed the label shows the protection text and is not clickable;
        // without one it shows the info icon, hides the status text, and opens certificate
        // management when tapped.
        if (Utils.isCertInstalled()){
            titleLabel.setText(getString(R.string.protection));
            labelView.setOnClickListener(null);
            infoImage.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);

        } else {
            statusView.setVisibility(View.GONE);
            infoImage.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(certStatusText)) {
                titleLabel.setText(R.string.cert_not_installed_home);
            } else {
                titleLabel.setText(certStatusText);
            }
            labelView.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logContentView(screenName, screenName, "advanced_protection_label_click");
                    startActivity(new Intent(context, ManageCertificate.class));
                }
            });
        }
    }

    /**
     * Same label state as the installed-certificate branch of updateCertStatus, but without
     * checking the certificate; showDisabledState uses it so a disabled VPN never shows the
     * certificate prompt.
     */
    private void showProtectedState() {
        titleLabel.setText(getString(R.string.protection));
        labelView.setOnClickListener(null);
        infoImage.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the button icon and green status text, then lets updateCertStatus choose the label, so
     * an enabled VPN shows the certificate prompt when none is installed.
     */
    private void showEnabledState() {
        vpnButton.setImageDrawable(enabledIcon);
		statusView.setText(getString(R.string.enabled));
		statusView.setTextColor(ContextCompat.getColor(context, R.color.circle_green));

        // Restore the label text
        updateCertStatus();
    }

    private void showDisabledState() {
        vpnButton.setImageDrawable(disabledIcon);
		statusView.setText(getString(R.string.disabled));
		statusView.setTextColor(ContextCompat.getColor(context, R.color.sysRed));
        showProtectedState();
    }

    /**
     * Takes a View so it matches the signature Android requires for a layout onClick handler; the
     * view argument is unused.
     */
    public void launchAdStatsActivity(View view) {
        startActivity(new Intent(this, AppADStatsActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unknown item ids fall through to the base class; the share and FAQ items are consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue = true;
        int iID = item.getItemId();
        LOG.debug("Item selected: " + iID);

        switch (iID) {
            case R.id.menu_item_share:
                AnalyticsLogger.logContentView(screenName, screenName, "Sharing_AdClear");
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // FLAG_ACTIVITY_NEW_DOCUMENT exists only from Lollipop, so older versions send the
                // share intent without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                }
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharing_title));
                // Both the message and the chooser title replace "{0}" with the counter's current
                // text, so if the count animation is still running the number shared is whatever
                // is shown at that moment.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_content).replace("{0}", adsCountView.getText()));
                startActivity( Intent.createChooser(sharingIntent, getString(R.string.sharing_chooser).replace("{0}", adsCountView.getText())) );
                break;
            case R.id.menu_item_faq:
                showWebview(getString(com.pelvitec.util.R.string.app_name),
                        getString(R.string.faq_url));
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Each start may begin resolving a stored location-service error; resolvingError keeps a
     * resolution already in progress from being started twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        resolveLocationError();
    }

    @Override
    protected void onResume() {

        // Clearing feedbackPending here lets the drawer send feedback again once the user returns
        // from the feedback flow.
        if (feedbackPending){
            feedbackPending = false;
        }
        super.onResume();
        
        // Track user bringing app to foreground only if VPN is not yet enabled.
        if (!Utils.isVPNEnabled()) {
            AnalyticsLogger.logContentView(screenName, screenName, "VPN_Enabled_Activating_App");
        }

        try
        {
            // Turns the VPN on automatically when the service reports the user has not disabled
            // it, it is off, and the tutorial overlay is not showing. Any exception in these
            // checks is logged and the ads count is still refreshed below.
            if (!ServiceAPIManager.getInstance().isDisabledByUser() && !Utils.isVPNEnabled() && !showcaseView.isShowing() )
            {
                switchVpn();
            }
        } catch (Exception e) {
            LOG.error("SERVICE API ERROR", e);
        }

        updateAdsBlockedCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        if (!Utils.isVPNEnabled()) {
            AnalyticsLogger.logContentView(screenName, screenName, "VPN_Disabled_Deactivating_App");
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it leave the screen.
        if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
            this.drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Base-class hook; when this screen requested the change, handleVpnStateChange settles the
     * pending switch first, and updateAdsBlockedCount can then drive the animation because
     * awaitingVpnChange is already cleared.
     */
    @Override
    public void onVPNEnabled() {
        super.onVPNEnabled();

        if (this.awaitingVpnChange)
            handleVpnStateChange();

        updateAdsBlockedCount();
    }

    /**
     * Same flow as onVPNEnabled; the reason argument goes to the base class, while the error shown
     * to the user is read again from Utils in handleVpnStateChange.
     */
    @Override
    public void onVPNDisabled(int reason) {
        super.onVPNDisabled(reason);
        
        if (this.awaitingVpnChange)
            handleVpnStateChange();

        updateAdsBlockedCount();
    }

    /**
     * Success means the live state now matches the direction switchVpn requested. vpnEnabled is
     * set to the opposite value first so that enableAnimation or disableAnimation is sure to play.
     */
    private void handleVpnStateChange() {
        hideProgress();
        LOG.debug("enabling: " + enabling);
        LOG.debug("Utils.isVPNEnabled(): " + Utils.isVPNEnabled());
        // For example, enabling true with the VPN now on plays the enable animation; enabling true
        // with the VPN still off takes the failure branch.
        if (enabling == Utils.isVPNEnabled()) {
            if (enabling) {
                vpnEnabled = false;
                enableAnimation();
            } else {
                vpnEnabled = true;
                disableAnimation();
            }
        } else {
            LOG.debug("Could not enable VPN");
            AnalyticsLogger.logContentView(screenName, screenName, "Could not enable VPN");
            // Could not enable VPN.
            int errorCode = Utils.getVPNDisabledReason();
            LOG.debug("Not enable reason: " + errorCode);
            // A snackbar appears only for codes other than 0, 1 and 19, and only when the reason
            // text for that code is not empty.
            if (errorCode != 0 && errorCode != 1 && errorCode != 19) {
                LOG.debug("Show snackbar");
                String errorMessage = Constants.getVpnDisabledReasonString(getApplicationContext(), errorCode);
                // Show the message only when there's some message to be shown.
                if (!errorMessage.isEmpty()) {
                    showMessage(errorMessage, Snackbar.LENGTH_LONG);
                }
            }
        }
        // Cleared in every case, so the next updateAdsBlockedCount may drive the animation again.
        awaitingVpnChange = false;
    }

    /**
     * If advanced options are still invisible, check if they should be shown.
     */
    private void countAdvancedOptionsTaps() {
        // Logged on every header tap, even when options are already unlocked.
        AnalyticsLogger.logContentView(screenName, screenName, "Enabled_Advanced_Options");
        if (advancedOptionsLocked){
            LOG.finetrace("Counting hits");
            // Worked example: taps at 0, 2 and 4 seconds give counts 1, 2 and 3, with the window
            // ending at 9 seconds; a tap at 10 seconds is past the window, so the count restarts
            // and becomes 1. Seven taps, each within five seconds of the previous one, unlock the
            // options.
            if (advancedTapWindowEnd < System.currentTimeMillis()){
                advancedTapCount = 0;
            }
            advancedTapCount++;
            advancedTapWindowEnd = System.currentTimeMillis() + 5000L;
            // The count is capped at seven and counting stops since advancedOptionsLocked becomes
            // false; the unlock is stored through the view-log preference, which onCreate reads to
            // show the entry directly next time.
            if (advancedTapCount >= 7){
                advancedTapCount = 7;
                advancedOptionsLocked = false;
                showMessage(getString(R.string.advanced_options_enable), Snackbar.LENGTH_SHORT);
                Z7Prefs.EanbledViewLog(getApplicationContext());
                advancedOptionsItem = navView.getMenu().findItem(R.id.advanced_options);
                advancedOptionsItem.setVisible(true);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every item is reported as handled. Only the FAQ and uninstall entries close the drawer
        // here; the others leave it as it is while the new screen opens.
        switch (item.getItemId()){
            case R.id.menu_item_chat :
                Instabug.invoke(InstabugInvocationMode.CHATS_LIST);
                break;

            case com.instabug.all.R.id.feedback :
                // Stops repeated taps from starting a second feedback flow before onResume clears
                // the flag.
                if (!feedbackPending) {
                    feedbackPending = true;
                    sendFeedback();
                }
                break;
            case R.id.faq :
                showWebview(getString(com.pelvitec.util.R.string.app_name),
                        getString(R.string.faq_url));
                this.drawerLayout.closeDrawer(Gravity.START);
                break;

            case R.id.add_filters:
                Intent intent = new Intent(this, AdBlockAdditionalFilters.class);
                startActivity(intent);
                break;

            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.action_about:
                startActivity(new Intent(this, About.class));
                break;
            case R.id.uninstall:
                Intent i = new Intent(this, UninstallActivity.class);
                startActivity(i);
                this.drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.report_conn_issue:
                reportConnectionIssue();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void reportConnectionIssue() {
        // The report object is created once and reused for later reports, so the Instabug tag is
        // added only on the first report of this activity; onDestroy releases it.
        if (this.connIssueReport == null)
        {
            this.connIssueReport = new AdBlockConnIssueReport(this);
            Instabug.addTags("Connection issue");
        }
        this.connIssueReport.report(false);
    }

    /**
     * Plays the state animation from the live VPN state unless a switch is pending, then animates
     * the counter from zero to the service's total over one second. If the service is unavailable
     * or throws, the error goes to crash reporting and the counter shows the initial string.
     */
    private void updateAdsBlockedCount() {
        // ignore this attempt if we're still waiting for VPN state changes to complete
        if (!awaitingVpnChange) {
            // vpnEnabled is set to the opposite value first so that the matching animation always
            // plays, even if it already ran.
            if (Utils.isVPNEnabled()) {
                vpnEnabled = false;
                enableAnimation();
            } else {
                vpnEnabled = true;
                disableAnimation();
            }
        }

        try {
            int totalAdsFilteredCount = ServiceAPIManager.getInstance().getTotalAdsBlocked().intValue();

            final ValueAnimator numberAnimator = new ValueAnimator();
            numberAnimator.setObjectValues(0, totalAdsFilteredCount);
            numberAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    adsCountView.setText(String.valueOf(animation.getAnimatedValue()));
                }
            });
            // Rounds the linear interpolation to a whole number; for example, going from 0 to 250,
            // fraction 0.5 gives 125 and fraction 0.333 gives 83.25, rounded to 83.
            numberAnimator.setEvaluator(new TypeEvaluator<Integer>() {
                @Override
                public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                    return Math.round(startValue + (endValue - startValue) * fraction);
                }
            });
            numberAnimator.setDuration(1000);
            numberAnimator.start();

            // Analytics receives the total on each refresh, not only when it changes.
            AnalyticsLogger.logAdCount(totalAdsFilteredCount);
        } catch (Exception e) {
            ServiceAPIManager.logCrashlyticsException(e);
            adsCountView.setText(getString(R.string.ads_blocked_initial_number));
        }

    }

    /**
     * Stores the error code under "dialog_error" in the fragment arguments; onDialogDismissed
     * later clears resolvingError.
     */
    private void showErrorDialog(int errorCode) {
        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        args.putInt("dialog_error", errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }

    /**
     * Called from ErrorDialogFragment when the dialog is dismissed.
     */
    public void onDialogDismissed() {
        resolvingError = false;
        LOG.finetrace("onDialogDismissed");
    }


    /**
     * Request code 1001 matches the resolution started in resolveLocationError. When Z7Prefs
     * allows another retry the flag is cleared and, on RESULT_OK, the service reconnects to
     * location; otherwise resolvingError stays set. Either way the result is consumed here and not
     * passed to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.debug("requestCode is " + requestCode + ", result is " + resultCode
                        + " data is " + data);
        if (requestCode == 1001) {
            if (Z7Prefs.canGoogleLocationConnectRetry(this)) {
                resolvingError = false;
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        ServiceAPIManager.getInstance().connectLocationService();
                    } catch (Exception e) {
                        ServiceAPIManager.logCrashlyticsException(e);
                        LOG.warn(e.getMessage());
                    }
                }
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void resolveLocationError() {

        // Three outcomes below: no stored result does nothing; a result with a resolution launches
        // it for request code 1001; a result without one shows the error dialog. Both launch cases
        // set resolvingError, so later starts skip this until onActivityResult or
        // onDialogDismissed clears it.
        if (resolvingError) {
            // Already attempting to resolve an error.
            LOG.finetrace("Already attempting to resolve an error.");


        } else {
            LocationConnectionResult connectionResult = null;
            try {
                // A failure to query the service is logged and treated as no result.
                connectionResult = ServiceAPIManager.getInstance().getLocationConnectionResult();
            } catch (Exception e) {
                ServiceAPIManager.logCrashlyticsException(e);
                LOG.warn(e.getMessage());
            }
            if (connectionResult == null) {
                LOG.finetrace("No ConnectionResult was found");
            } else {
                LOG.finetrace("LocationConnectionResult errorCode:" + connectionResult.getErrorCode() + ", resolution:" + connectionResult.getResolution());

                if (connectionResult.hasResolution()) {
                    try {
                        resolvingError = true;
                        startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), 1001, new Intent(), 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        // There was an error with the resolution intent. Try again.
                        try {
                            ServiceAPIManager.getInstance().connectLocationService();
                        } catch (Exception ex) {
                            ServiceAPIManager.logCrashlyticsException(ex);
                            LOG.warn(ex.getMessage());
                        }
                    }
                } else {
                    showErrorDialog(connectionResult.getErrorCode());
                    resolvingError = true;
                }
            }
        }
    }

    /**
     * Same five-second, seven-tap rule as countAdvancedOptionsTaps, fed by touches the tutorial
     * overlay blocks; reaching seven hides the overlay and sets the opacity of the button, circle
     * and share item to 1.
     */
    private void countSkipTutorialTaps() {
        if (skipCountingEnabled) {
            LOG.finetrace("Counting hits");
            if (skipTapWindowEnd < System.currentTimeMillis()){
                skipTapCount = 0;
            }
            skipTapCount++;
            skipTapWindowEnd = System.currentTimeMillis() + 5000L;
            if (skipTapCount >= 7){
                skipTapCount = 7;
                skipCountingEnabled = false;
                showMessage(getString(R.string.skip_tutorial), Snackbar.LENGTH_SHORT);
                showcaseView.hide();
                setViewsAlpha(1, vpnButton, findViewById(R.id.circle), findViewById(R.id.menu_item_share));
            }
        }
    }

    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {

    }

    @Override
    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {

    }

    @Override
    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
        // Each touch the overlay blocks counts toward skipping the tutorial.
        countSkipTutorialTaps();
    }

    public void showVPNTutorial() {
    }

    private void onTutorialFinished() {
    }

    @SuppressLint("NewApi")
    private void setViewsAlpha(float alpha, View... views) {
        // View.setAlpha exists only from Honeycomb, so older versions leave the views as they are;
        // null views are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            for (View v : views) {
                if (v != null) {
                    v.setAlpha(alpha);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each click shows the page for the current tutorialStep and then increments it. Pages 0,
        // 1 and 5 have no target, pages 2 to 4 highlight the power button, the circle and the
        // share item, and step 6 hides the overlay; later clicks only raise the counter.
        switch (tutorialStep) {
            case 0:
                AnalyticsLogger.logContentView(screenName, screenName, "Tutorial_AdClear_Wont_Block");
                showcaseView.setTarget(Target.NONE);
                showcaseView.setContentTitle(getResources().getString(R.string.tutorial_adclear_wont_block_title));
                showcaseView.setContentText(getResources().getString(R.string.tutorial_adclear_wont_block_content));
                break;

            case 1:
                AnalyticsLogger.logContentView(screenName, screenName, "Tutorial_Screen_Battery_Usage");
                showcaseView.setTarget(Target.NONE);
                showcaseView.setContentTitle(getString(R.string.tutorial_battery_usage_title));
                showcaseView.setContentText(getString(R.string.tutorial_battery_usage_content));
                break;

            case 2:
                AnalyticsLogger.logContentView(screenName, screenName, "Tutorial_VPN_Usage");
                showcaseView.setShowcase(new ViewTarget(vpnButton), true);
                showcaseView.setContentTitle(getResources().getString(R.string.tutorial_vpn_title));
                showcaseView.setContentText(getResources().getString(R.string.tutorial_vpn_content));
                break;

            case 3:
                // Turns the VPN on, if it is off, before the page about the ad count is shown.
                if (!Utils.isVPNEnabled()) {
                    switchVpn();
                }
                AnalyticsLogger.logContentView(screenName, screenName, "Tutorial_Screen_AdCount");
                showcaseView.setShowcase(new ViewTarget(findViewById(R.id.circle)), true);
                showcaseView.setContentTitle(getResources().getString(R.string.tutorial_adcount_title));
                showcaseView.setContentText(getResources().getString(R.string.tutorial_adcount_content));
                break;

            case 4:
                AnalyticsLogger.logContentView(screenName, screenName, "Tutorial_Screen_Share");
                showcaseView.setShowcase(new ViewTarget(findViewById(R.id.menu_item_share)), true);
                showcaseView.setContentTitle(getResources().getString(R.string.tutorial_sharing_title));
                showcaseView.setContentText(getResources().getString(R.string.tutorial_sharing_content));
                break;

            case 5:
                AnalyticsLogger.logContentView(screenName, screenName, "Tutorial_Screen_Outro");
                showcaseView.setTarget(Target.NONE);
                showcaseView.setContentTitle(getResources().getString(R.string.tutorial_more_support_title));
                showcaseView.setContentText(getResources().getString(R.string.tutorial_more_support_content));
                break;

            case 6:
                showcaseView.hide();
                setViewsAlpha(1, vpnButton, findViewById(R.id.circle), findViewById(R.id.menu_item_share));
                onTutorialFinished();
                break;

            default:
                break;
        }
        tutorialStep++;
    }

    @Override
    public void onPosBtnClicked(GeneralDialogFragment dialog) {
        // Survey confirmation dialog was shown to user
        if (dialog.getTag().equals("surveyDialog")) {
            String deviceId = "";
            try {
                deviceId = ServiceAPIManager.getInstance().getDeviceId();
            } catch (Exception e) {
                LOG.error("Error in getDeviceId", e);
            }
            int build_version = getResources().getInteger(R.integer.build_version);
            // The device id goes into both the u and i parameters and the build version into a; if
            // the id lookup failed, both are empty. For example, id abc and build 120 give the
            // survey URL followed by ?u=abc&i=abc&a=120.
            String url = getResources().getString(R.string.onboarding_survey_url) + "?u=" + deviceId + "&i=" + deviceId + "&a=" + build_version;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (dialog.getTag().equals("upgradeDialog")){
            installUpgrade("dialog");
        }
        dialog.dismissAllowingStateLoss();
    }

    /**
     * The source ("bar" or "dialog") only labels the analytics event; both callers open the same
     * update intent.
     */
    private void installUpgrade(String source) {
        AnalyticsLogger.logContentView(screenName, screenName, "click_to_upgrade_" + source);
        startActivity(APKUpdateHelper.getInstance().getUpdateIntent(this));
    }

    @Override
    public void onNegBtnClicked(GeneralDialogFragment dialog) {
        // Declining the survey shows a welcome snackbar; other dialogs are only dismissed.
        if (dialog.getTag().equals("surveyDialog")) {
            showMessage(getString(R.string.welcome), Snackbar.LENGTH_LONG);
        }
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Plays only when the last animation was the enabled one, so repeated calls do not restart it;
     * shows the disabled look, flips vpnEnabled, and runs a one-second CircleAngleAnimation with
     * angle 360.
     */
    protected void disableAnimation() {
        if(this.vpnEnabled) {
			showDisabledState();

			Circle circle = (Circle) findViewById(R.id.circle);
			this.vpnEnabled = false;
			circle.setEnabling(true);
			CircleAngleAnimation animation = new CircleAngleAnimation(circle, 360);
			animation.setDuration(1000);
			circle.startAnimation(animation);
        }
    }

    /**
     * Mirror of disableAnimation: plays only while vpnEnabled is false, shows the enabled look,
     * and passes false to setEnabling where the disable path passes true.
     */
    protected void enableAnimation() {
        if(this.vpnEnabled != true) {
            showEnabledState();

            Circle circle = (Circle) findViewById(R.id.circle);
            this.vpnEnabled = true;
            circle.setEnabling(false);
            CircleAngleAnimation animation = new CircleAngleAnimation(circle, 360);
            animation.setDuration(1000);
            circle.startAnimation(animation);
        }
    }
}
