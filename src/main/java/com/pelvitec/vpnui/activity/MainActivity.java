/*
 * Drives the main screen: a navigation drawer plus four cards for VPN state, block statistics, top
 * blocked apps and feature switches, all fed from ServiceAPIManager and Z7Prefs. onCreate builds
 * the drawer and cards, then either turns the VPN on or starts the intro dialog chain; onResume
 * runs a fixed sequence of one-time prompts, waits for the service connection and refreshes every
 * card. Dialogs are fragments identified by their tag strings, and each button or checkbox answer
 * returns through a callback that dispatches on that tag. VPN changes go through vpnHelper, and
 * its enable and disable events come back through onVPNEnabled and onVPNDisabled to redraw the VPN
 * card.
 */
package com.pelvitec.vpnui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationMode;
import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.OCEnginePrefs;
import com.pelvitec.asimov.update.downloader.DownloaderService;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Constants;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.service.BaseAccessibilityService;
import com.pelvitec.vpnui.util.APKUpdateHelper;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.Z7Prefs;
import com.pelvitec.vpnui.views.cards.BlockStatsCard;
import com.pelvitec.vpnui.views.cards.ExpandDescription;
import com.pelvitec.vpnui.views.cards.ExpandSwitchCard;
import com.pelvitec.vpnui.views.cards.FeaturesCard;
import com.pelvitec.vpnui.views.cards.TopBlockAppsCard;
import com.pelvitec.vpnui.views.dialogs.CheckBoxDialogFragment;
import com.pelvitec.vpnui.views.dialogs.GeneralDialogFragment;
import com.pelvitec.vpnui.views.dialogs.RadioButtonDialog;
import com.thefinestartist.finestwebview.FinestWebView;

import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.base.BaseCard;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * Serves as the listener for the drawer menu, snackbar actions, the VPN card switch, the feature
 * switches and three dialog types, so most user input on this screen ends up in one of its
 * callback methods.
 */
public class MainActivity extends VPNBaseActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        BaseActivity.OnSnackbarActionClickListener,
        ExpandSwitchCard.OnCardSwitch,
        FeaturesCard.onFeatureChange,
        CheckBoxDialogFragment.OnDialogFragmentClickListener, GeneralDialogFragment.OnDialogFragmentClickListener
        , RadioButtonDialog.OnChoiceSelected {

    /**
     * Each dialog tag below is passed to showAllowingStateLoss when the dialog is shown and is
     * matched again in onPosBtnClicked and onNegBtnClicked, so renaming one means changing both
     * places.
     */
    public static final String AUTO_CLEAR_AD_DIALOG = "dialogAutoClearData";
    public static final String VPN_INTRO_DIALOG = "dialogVPNIntro";
    public static final String CONFIRM_DISABLE_DIALOG = "dialogConfirmDisableVPN";
    public static final String ONE_DAY_SURVEY_DIALOG = "dialogOneDaySurvey";
    public static final String INSTALL_SURVEY_DIALOG = "dialogInstallSurvey";
    public static final String BATTERY_INTRO_DIALOG = "dialogBatteryIntro";
    private static final long FOUR_HOURS_MILLIS = TimeUnit.HOURS.toMillis(4);
    /**
     * Id given to the VPN switch card; onPosSwitch and onNegSwitch compare the card id against it
     * to pick the VPN branch.
     */
    private final String vpnCardTag = "vpnCardTag";
    /**
     * Selects the statistics range in updateStatisticsCard: 0 daily, 1 since last week, 2 since
     * last month, 3 all time; any other value leaves the card unchanged.
     */
    int statsViewType = 0;
    private ExpandSwitchCard vpnSwitchCard;
    private FeaturesCard featuresCard;
    private BlockStatsCard blockStatsCard;
    private TopBlockAppsCard topBlockAppsCard;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Read once in onCreate and false if the service call throws; it gates the auto-clear dialog
     * and picks upgrade time instead of install time for the survey timer.
     */
    private boolean legacyUser;
    /**
     * Cleared once advanced options are unlocked, either already in onCreate or by the seventh
     * header tap, after which taps are ignored.
     */
    private boolean hitCountingEnabled = true;
    /**
     * A deadline rather than the time of the last tap: each tap sets it to now plus 5000 ms, and a
     * tap arriving after it restarts the count.
     */
    private long lastHitTime = -1;
    private int hitCount = 0;
    private MenuItem advancedOptionsItem;

    /**
     * Setup order matters: the layout must be set before any findViewById, and the VPN card must
     * exist before updateVPNCard and before the auto-enable or intro step at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_swipe);
        // Shows the terms dialog only until it has been agreed to; the rest of onCreate keeps
        // running underneath it.
        showTermsDialog();
        logLegacyNotificationStatus();
        findViewById(R.id.progressView).setVisibility(View.GONE);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View header = getLayoutInflater().inflate(R.layout.nav_header_main, navigationView, false);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeaderTapped();
            }
        });
        navigationView.addHeaderView(header);
        TextView version = (TextView) header.findViewById(R.id.versionInfo);
        version.setText(String.valueOf(getResources().getInteger(R.integer.build_version)));
        // Sets up the toolbar field from the base class, which the drawer toggle above and the
        // navigation click listener below rely on.
        getToolbar("", true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logContentSelected(mClassname, "openDrawer");
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_menu_white_24dp));
        actionBar.show();
        // If the service call fails, the user is treated as not legacy, so legacy-only prompts
        // stay hidden and the survey timer uses the install time.
        try {
            legacyUser = ServiceAPIManager.getInstance().getLegacyUser();
        } catch (Exception e) {
            legacyUser = false;
            LOG.error("Could not check legacy status", e);
        }
        // The expandable part of the VPN card holds the "learn more" text; updateVPNCard shows or
        // hides its button depending on certificate state.
        ExpandDescription expandDescription = new ExpandDescription(this, getString(R.string.vpn_card_learn_more));
        vpnSwitchCard = new ExpandSwitchCard(this, this);
        vpnSwitchCard.addCardExpand(expandDescription);
        vpnSwitchCard.setId(vpnCardTag);
        CardHeader vpnCardHeader = new CardHeader(this);
        vpnCardHeader.setTitle(getString(R.string.card_vpn_title));
        vpnCardHeader.setButtonOverflowVisible(true);
        // Overflow menu on the VPN card: one item goes to the connection report flow, the other
        // opens a new chat, and a failure there is logged and shown as a toast instead of
        // crashing.
        vpnCardHeader.setPopupMenu(R.menu.vpn_card_menu, new CardHeader.OnClickCardHeaderPopupMenuListener() {
            @Override
            public void onMenuItemClick(BaseCard card, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.report_conn_issue:
                        AnalyticsLogger.logContentSelected(mClassname, "vpnCardHeader menu, R.id.report_conn_issue");
                        reportConnectionIssue();
                        break;
                    case R.id.get_help:
                        AnalyticsLogger.logContentSelected(mClassname, "vpnCardHeader menu, R.id.get_help");
                        try {
                            Instabug.invoke(InstabugInvocationMode.NEW_CHAT);
                        } catch (Exception e) {
                            LOG.error("Could not invoke instabug", e);
                            Toast.makeText(Z7Shared.context, Z7Shared.context.getString(R.string.instabug_error), Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        });
        vpnSwitchCard.addCardHeader(vpnCardHeader);
        CardViewNative vpnCardView = (CardViewNative) findViewById(R.id.vpn_switch_card);
        vpnCardView.setCard(vpnSwitchCard);

        // Fills the VPN card right away with the state known now; onResume and the
        // service-connection wait refresh it again later.
        updateVPNCard();
        blockStatsCard = new BlockStatsCard(this);
        CardHeader blockStatsHeader = new CardHeader(this);
        blockStatsHeader.setTitle(getString(R.string.card_statistics_title));
        blockStatsHeader.setButtonOverflowVisible(true);
        blockStatsHeader.setPopupMenu(R.menu.stats_card_menu, new CardHeader.OnClickCardHeaderPopupMenuListener() {
            @Override
            public void onMenuItemClick(BaseCard card, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.filtering_log:
                        AnalyticsLogger.logContentSelected(mClassname, "blockStatsCardHeader menu, " +
                                "R.id.filtering_log");
                        startActivity(new Intent(getApplicationContext(), FilterLog.class));
                        break;
                    case R.id.view_type:
                        AnalyticsLogger.logContentSelected(mClassname, "blockStatsCardHeader menu, R" +
                                ".id.view_type");
                        // Preselects the current range by its position in the VIEW_TYPE enum;
                        // onChoiceSelected maps the chosen index back through the same values()
                        // order.
                        RadioButtonDialog radioButtonDialog =
                                RadioButtonDialog.newInstance(null, BlockStatsCard.getViewTitleList()
                                        , Arrays.asList(BlockStatsCard.VIEW_TYPE.values()).
                                                indexOf(BlockStatsCard.getCurrentView()));
                        // The tag "dialogBlockCountView" is what onChoiceSelected uses to send the
                        // answer to the statistics card rather than the top-apps card.
                        radioButtonDialog.showAllowingStateLoss(getFragmentManager(), "dialogBlockCountView");
                        break;
                }
            }
        });
        blockStatsCard.addCardHeader(blockStatsHeader);
        // Set card in the cardView
        CardViewNative statsCardView = (CardViewNative) findViewById(R.id.block_stats_card);
        statsCardView.setCard(blockStatsCard);

        topBlockAppsCard = new TopBlockAppsCard(this);
        CardHeader topBlockAppsCardHeader = new CardHeader(this);
        topBlockAppsCardHeader.setTitle(getString(R.string.top_blocked_apps));
        topBlockAppsCardHeader.setButtonOverflowVisible(true);
        topBlockAppsCardHeader.setPopupMenu(R.menu.top_apps_menu, new CardHeader.OnClickCardHeaderPopupMenuListener() {
            @Override
            public void onMenuItemClick(BaseCard card, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.manage_apps:
                        AnalyticsLogger.logContentSelected(mClassname, "topBlockAppsCardHeader menu, " +
                                "R.id.manage_apps");
                        startActivity(new Intent(getApplicationContext(), AppManagement.class));
                        break;
                    case R.id.view_type:
                        RadioButtonDialog radioButtonDialog =
                                RadioButtonDialog.newInstance(null, TopBlockAppsCard.getViewTitleList()
                                        , Arrays.asList(TopBlockAppsCard.VIEW_TYPE.values()).
                                                indexOf(TopBlockAppsCard.getCurrentView()));
                        // Tag "dialogTopBlockAppsView" routes the answer in onChoiceSelected to
                        // the top blocked apps card.
                        radioButtonDialog.showAllowingStateLoss(getFragmentManager(), "dialogTopBlockAppsView");
                        break;
                }
            }
        });
        topBlockAppsCard.addCardHeader(topBlockAppsCardHeader);
        // Set card in the cardView
        CardViewNative topBlockedApps = (CardViewNative) findViewById(R.id.top_apps_card);
        topBlockedApps.setCard(topBlockAppsCard);

        // Passing this as the second argument makes the activity receive onAdBlockChange,
        // onDozeChange and onFirewallChange from the card's switches.
        featuresCard = new FeaturesCard(this, this);
        // Set card in the cardView
        CardViewNative featuresCardView = (CardViewNative) findViewById(R.id.features_card);
        featuresCardView.setCard(featuresCard);

        boolean enabled = Z7Prefs.isViewLogEnabled(getApplicationContext());
        // Once view logging is already on, header taps stop counting and the hidden advanced
        // options menu item is shown directly.
        hitCountingEnabled = !enabled;
        if (enabled) {
            LOG.finetrace("Advanced options available in onCreate");
            advancedOptionsItem = navigationView.getMenu().findItem(R.id.advanced_options);
            advancedOptionsItem.setVisible(true);
        }

        // After the intro has been completed, the VPN is turned back on at launch only if it is
        // off and the service does not report that the user switched it off; a failing service
        // call is only logged.
        if (Z7Prefs.getVPNIntroComplete(this)) {
            //Update VPN status
            try {
                boolean vpnStatus = Utils.isVPNEnabled();
                if (!vpnStatus && !ServiceAPIManager.getInstance().isDisabledByUser()) {
                    AnalyticsLogger.logItemViewed(mClassname, "enable_vpn_on_open");
                    vpnHelper.enable();
                }
            } catch (Exception e) {
                LOG.error(e);
            }

        } else {
            // First run: the intro chain continues in onPosBtnClicked, going VPN intro, then
            // battery intro, then enabling the VPN.
            showVpnIntroDialog();
        }
    }

    /**
     * The null check covers calls to updateStatisticsCard made before onCreate has created the
     * card.
     */
    private void updateBlockCount(long blockCount) {
        if (blockStatsCard != null)
            blockStatsCard.setBlockCount(blockCount);
    }

    /**
     * Builds a non-cancelable dialog whose text carries two clickable links; agreement is saved
     * only when the positive button is tapped, so the dialog comes back on every launch until
     * then.
     */
    private void showTermsDialog() {
        if (!Z7Prefs.isTermsAgreed(getApplicationContext())) {
            SpannableString spanOne = new SpannableString(getString(R.string.by_continuing));
            // Span offsets are character positions in the by_continuing string, [0,4) for terms
            // and [9,13) for privacy, so any translation of that resource must keep the link words
            // at exactly those positions.
            spanOne.setSpan(new LinkSpan(LinkSpan.TYPE_TERMS), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanOne.setSpan(new LinkSpan(LinkSpan.TYPE_PRIVACY), 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView termsContent = new TextView(this);
            termsContent.setPadding(24, 16, 24, 16);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                termsContent.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            termsContent.setHighlightColor(ContextCompat.getColor(this, R.color.actionButton));
            termsContent.setText(spanOne);
            // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
            termsContent.setMovementMethod(LinkMovementMethod.getInstance());

            AlertDialog.Builder adb;
            // From SDK 22 the app dialog theme is used; older devices fall back to the platform
            // light theme.
            if (Build.VERSION.SDK_INT >= 22) {
                adb = new AlertDialog.Builder(this, R.style.DialogTheme);
            } else {
                adb = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            }

            adb.setTitle(getString(R.string.attention))
                    .setIcon(ContextCompat.getDrawable(this, com.pelvitec.asimov.R.drawable.logo))
                    .setView(termsContent)
                    .setPositiveButton(getString(R.string.got_it_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Z7Prefs.setTermsAgreed(getApplicationContext());
                            AnalyticsLogger.logContentSelected(mClassname, "terms_agreed");
                        }
                    });
            AlertDialog alertDialog = adb.create();
            // Not cancelable, so back and outside taps do not dismiss it; only the positive
            // button, which records agreement, closes it.
            alertDialog.setCancelable(false);
            // getWindow() can return null, and in that case the exception is logged and the dialog
            // is still shown without the extra flag.
            try {
                alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } catch (NullPointerException e) {
                LOG.error(e);
            }
            AnalyticsLogger.logItemViewed(mClassname, "show_terms_dialog");
            alertDialog.show();
        }

    }

    /**
     * Logs the notification setting only for legacy users; any service failure is logged and
     * otherwise ignored.
     */
    private void logLegacyNotificationStatus() {
        try {
            if (ServiceAPIManager.getInstance().getLegacyUser())
                LOG.info("Legacy user notification setting: " +
                        String.valueOf(ServiceAPIManager.getInstance().getShowNotificationEnable()));
        } catch (Exception e) {
            LOG.error("Could not check legacy notifications", e);
        }
    }

    /**
     * Reads the disabled reason first, defaulting to 0 if the service call throws, then writes
     * title, description, switch and partial state from the live VPN and certificate status.
     */
    public void updateVPNCard() {
        int reason = 0;
        try {
            reason = ServiceAPIManager.getInstance().getVPNDisabledReason();
        } catch (Exception e) {
            LOG.error("Can not get latest vpn status", e);
        }

        AnalyticsLogger.logItemViewed(mClassname, "updateVPNCard: " + reason);

        if (Utils.isVPNEnabled()) {
            vpnSwitchCard.setTitle(getString(R.string.adclear_enabled_status_title));
            vpnSwitchCard.setDescription(getString(R.string.adclear_is_filtering));
            vpnSwitchCard.setEnableSwitch(true);
            // When the VPN is on but no certificate is installed, the card shows the partial-block
            // text with partial state 3 and the learn-more button; with a certificate, partial
            // state 0 and no button.
            if (!Utils.isCertInstalled()) {
                vpnSwitchCard.setDescription(getString(R.string.adclear_partial_block_status));
                vpnSwitchCard.setPartialSwitch(3);
                vpnSwitchCard.setLearnMoreBtnVisibility(View.VISIBLE);
            } else {
                vpnSwitchCard.setPartialSwitch(0);
                vpnSwitchCard.setLearnMoreBtnVisibility(View.GONE);
            }
        } else {
            vpnSwitchCard.setTitle(getString(R.string.adclear_disabled_status_title));
            // With the VPN off, the description comes from the disabled reason code, so a reason
            // of 0 from a failed service call still produces some text through Constants.
            vpnSwitchCard.setDescription(Constants.getVpnDisabledReasonString(this, reason));
            vpnSwitchCard.setPartialSwitch(1);
            vpnSwitchCard.setLearnMoreBtnVisibility(View.GONE);
            vpnSwitchCard.setEnableSwitch(false);
        }
    }

    /**
     * The version string is used only for analytics; tapping the bar starts the installer intent
     * and hides the bar until a later onResume shows it again.
     */
    private void showUpgradeMessageBar(String version) {
        AnalyticsLogger.logItemViewed(mClassname, "showPromptUpgradeMessageBar: " + version);
        final View msgBarLayout = findViewById(R.id.msg_bar_layout);
        msgBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installUpgradeApk();
                msgBarLayout.setVisibility(View.GONE);
            }
        });
        msgBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Turning the switch on before the intro is complete restarts the intro dialogs instead of
     * enabling the VPN.
     */
    @Override
    public void onPosSwitch(ExpandSwitchCard aCard) {
        switch (aCard.getId()) {
            case vpnCardTag:
                if (Z7Prefs.getVPNIntroComplete(this)) {
                    AnalyticsLogger.logContentSelected(mClassname, "user_enable_vpn");
                    vpnHelper.enable();
                } else {
                    showVpnIntroDialog();
                }

                break;

            default:
                LOG.error("Unknown type of card");
                break;
        }
    }

    /**
     * The confirmation dialog appears only while the stored warning flag is true; once the user
     * has ticked its checkbox, turning the switch off disables the VPN directly.
     */
    @Override
    public void onNegSwitch(ExpandSwitchCard aCard) {
        switch (aCard.getId()) {
            case vpnCardTag:
                boolean showDisableDialog = Z7Prefs.isDisabledFromAdclearOrNotificationBarWarningShow(Z7Shared.context);
                if (showDisableDialog) {
                    showDisableVpnDialog();
                } else {
                    AnalyticsLogger.logContentSelected(mClassname, "user_disable_vpn");
                    vpnHelper.disable();
                }
                break;

            default:
                LOG.error("Unknown type of card");
                break;
        }
    }

    /**
     * The reason argument goes unused here; updateVPNCard fetches the current reason from the
     * service itself.
     */
    @Override
    public void onVPNDisabled(int reason) {
        updateVPNCard();
    }

    @Override
    public void onVPNEnabled() {
        updateVPNCard();
    }

    /**
     * All six conditions must hold: pre-N Android, the target package installed, the dialog not
     * yet shown, clear-ad enabled, the accessibility service not yet enabled, and a certificate
     * installed.
     */
    public boolean showClearDataDialog() {
        boolean isClearDataDialogShown = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                && com.pelvitec.util.Utils.isPackageInstalled(getString(com.pelvitec.util.R.string.youtube_package_name))
                && !Z7Prefs.isAutoClearAdDialogShown(this) && OCEnginePrefs.isClearAdUserEnabled()
                && !Utils.isAccessibilitySettingsEnabled(Z7Shared.context, BaseAccessibilityService.class.getCanonicalName())
                && isCertInstalled()) {
            isClearDataDialogShown = true;
        }
        // The dialog itself appears only for legacy users, yet the return value reports whether
        // the conditions held, whatever the user type.
        if (isClearDataDialogShown && legacyUser) {
            GeneralDialogFragment generalDialog = GeneralDialogFragment.newInstance(
                    getString(R.string.pref_title_ad_clear),
                    getString(R.string.auto_clear_ad_dialog_content),
                    getString(R.string.yes),
                    getString(R.string.no),
                    false);
            if (!isFinishing()) {
                // The shown flag is written before showing and only when the activity is not
                // finishing, so a finishing activity does not use up the one-time prompt.
                Z7Prefs.setAutoClearAdDialogShown(this, true);
                generalDialog.showAllowingStateLoss(getFragmentManager(), AUTO_CLEAR_AD_DIALOG);
            }
        }
        return isClearDataDialogShown;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Returns true for the two handled items and defers everything else to the base class so its
     * items keep working.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean ret = false;
        switch (item.getItemId()) {
            case R.id.menu_item_faq:
                Intent webPage = new Intent(getApplicationContext(), WebViewActivity.class);
                webPage.putExtra("url", getString(R.string.faq_url));
                webPage.putExtra("title", "乐网");
                startActivity(webPage);
                ret = true;
                break;
            case R.id.menu_item_share:
                AnalyticsLogger.logContentSelected(mClassname, "onOptionsItemSelected, menu_item_share");
                // Shares a plain-text message with the total blocked count substituted for {0} in
                // both the text and chooser title; if the service call fails, the count shown is
                // 0.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");

                // From Lollipop, the share flow opens as its own document in recents.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                }
                long totalBlocked = 0;
                try {
                    totalBlocked = ServiceAPIManager.getInstance().getTotalAdsBlocked();
                } catch (Exception e) {
                    LOG.error("Could not share total blocked", e);
                }
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharing_title));
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_content)
                        .replace("{0}", String.valueOf(totalBlocked)));

                startActivity(Intent.createChooser(share, getString(R.string.sharing_chooser)
                        .replace("{0}", String.valueOf(totalBlocked))));
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Back closes an open drawer first; only with the drawer closed does the activity handle back
     * normally.
     */
    @Override
    public void onBackPressed() {
        AnalyticsLogger.logContentSelected(mClassname, "onBackPressed");
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Always returns true, so every tapped item is marked as selected; only the uninstall entry
     * closes the drawer explicitly before leaving.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.action_about: {
                AnalyticsLogger.logContentSelected(mClassname, "onNavigationItemSelected, " +
                        "R.id.action_about");
                Intent about = new Intent(this, About.class);
                startActivity(about);
                break;
            }
            case R.id.report_problem: {
                AnalyticsLogger.logContentSelected(mClassname, "onNavigationItemSelected, " +
                        "R.id.feedback");
                reportProblem();
                break;
            }
            case R.id.action_settings: {
                AnalyticsLogger.logContentSelected(mClassname, "onNavigationItemSelected, " +
                        "R.id.action_settings");
                Intent settings = new Intent(this, SettingsActivity.class);
                startActivity(settings);
                break;
            }
            case R.id.add_filters: {
                AnalyticsLogger.logContentSelected(mClassname, "onNavigationItemSelected, " +
                        "R.id.add_filters");
                Intent addFilters = new Intent(this, AdBlockAdditionalFilters.class);
                startActivity(addFilters);
                break;
            }
            case R.id.faq:
                Intent webPage = new Intent(getApplicationContext(), WebViewActivity.class);
                webPage.putExtra("url", getString(R.string.faq_url));
                webPage.putExtra("title", "乐网");
                startActivity(webPage);
                break;
            // This id comes from the library's resources, not the app's own R, so it matches the
            // feedback item that the library supplies.
            case com.instabug.all.R.id.feedback:
                AnalyticsLogger.logContentSelected(mClassname, "onNavigationItemSelected, R.id.feedback");
                sendFeedback();
                break;
            case R.id.uninstall:
                AnalyticsLogger.logContentSelected(mClassname, "onNavigationItemSelected, R.id.uninstall");
                Intent uninstall = new Intent(this, UninstallActivity.class);
                startActivity(uninstall);
                drawerLayout.closeDrawer(Gravity.START);

                break;
            // Opens the chat list; a failure is logged and shown as a toast instead of crashing.
            case R.id.menu_item_chat:
                AnalyticsLogger.logContentSelected(mClassname, "onNavigationItemSelected, R.id" +
                        ".menu_item_chat");
                try {
                    Instabug.invoke(InstabugInvocationMode.CHATS_LIST);
                } catch (Exception e) {
                    LOG.error("Could not invoke instabug", e);
                    Toast.makeText(Z7Shared.context, Z7Shared.context.getString(R.string.instabug_error), Toast.LENGTH_LONG).show();
                }
                break;
        }
        return true;
    }

    /**
     * which is an index into VIEW_TYPE.values(), so the title lists given to the dialogs must keep
     * the enum's order or the wrong view is chosen.
     */
    @Override
    public void onChoiceSelected(RadioButtonDialog dialog, int which) {
        switch (dialog.getTag()) {
            case "dialogTopBlockAppsView":
                if (topBlockAppsCard != null)
                    topBlockAppsCard.setCurrentView(TopBlockAppsCard.VIEW_TYPE.values()[which]);
                break;
            case "dialogBlockCountView":
                if (blockStatsCard != null)
                    blockStatsCard.setCurrentView(BlockStatsCard.VIEW_TYPE.values()[which]);
                break;
            default:
                LOG.error("Unhandled dialog tag: " + dialog.getTag());
        }
    }

    /**
     * Exceptions from the service calls are logged and leave the previous count on the card.
     */
    public void updateStatisticsCard() {
        try {
            switch (statsViewType) {
                case 0:
                    updateBlockCount(ServiceAPIManager.getInstance().getDailyAdsBlocked());
                    break;
                case 1:
                    updateBlockCount(ServiceAPIManager.getInstance().getTotalAdsBlocked(Utils.getTimeLastWeek()));
                    break;
                case 2:
                    updateBlockCount(ServiceAPIManager.getInstance().getTotalAdsBlocked(Utils.getTimeLastMonth()));
                    break;
                case 3:
                    updateBlockCount(ServiceAPIManager.getInstance().getTotalAdsBlocked());
                    break;
            }
        } catch (Exception e) {
            LOG.error("Error updating statistics card", e);
        }
    }

    private void refreshTopBlockApps() {
        topBlockAppsCard.updateStats();
    }

    /**
     * Order of steps: the survey check, then the admin dialog or, only if that was not shown, the
     * clear-data dialog, so at most one of those two appears per resume; then the connection wait,
     * certificate sync, upgrade check and a card refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkOneDaySurvey();
        if (!showAdminModeDialogIfNeeded())
            showClearDataDialog();
        waitForServiceConnection();
        syncCertInstalledPref();
        checkUpgradeVersion();
        // Refreshes with whatever the service reports now; if the service is not yet connected,
        // the wait above refreshes again once it is.
        refreshCards();
    }

    private void refreshCards() {
        updateVPNCard();
        refreshTopBlockApps();
        updateStatisticsCard();
    }

    /**
     * Shown once, on pre-N devices that have a certificate installed and report a protected
     * device; the flag is saved only when the dialog is actually shown.
     */
    private boolean showAdminModeDialogIfNeeded() {
        boolean ret = false;
        if (!Z7Prefs.isAdminModeDialogShown(this)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                && isCertInstalled()
                && Utils.isDeviceProtected(this)) {
            ret = true;
        }
        if (ret) {
            GeneralDialogFragment alert = GeneralDialogFragment.newInstance(
                    getString(R.string.dialog_title_skip_screen_lock),
                    getString(R.string.dialog_msg_skip_screen_lock),
                    getString(R.string.yes),
                    getString(R.string.no),
                    false);
            if (!isFinishing()) {
                Z7Prefs.setAdminModeDialogShown(this, true);
                // The positive answer for this tag opens certificate management with request code
                // 7777, handled in onActivityResult.
                alert.showAllowingStateLoss(getFragmentManager(), "deviceAdminDialogShown");
            }
        }
        return ret;
    }

    /**
     * Does nothing beyond logging if the manager is missing or already connected; otherwise polls
     * on a background thread and refreshes the cards once the connection appears.
     */
    private void waitForServiceConnection() {
        if (ServiceAPIManager.getInstance() != null) {
            if (!ServiceAPIManager.getInstance().isConnected()) {
                // Runs on THREAD_POOL_EXECUTOR rather than the serial default, so this polling
                // task does not hold up other AsyncTasks.
                new AsyncTask<Void, Void, Void>() {

                    long startTime, endTime, elapsedTime;

                    @Override
                    protected void onPreExecute() {
                        // Start and end are taken on the UI thread in onPreExecute and
                        // onPostExecute; for example, start 1000 ms and end 1350 ms logs an
                        // elapsed time of 350.
                        startTime = DateTime.now().getMillis();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Polls until the service is connected; loops forever if it never connects
                        while (!ServiceAPIManager.getInstance().isConnected()) {
                            try {
                                // An interrupt is logged and the loop keeps polling, so
                                // interruption does not end the wait.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                LOG.error("isConnected interrupted exception", e);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        endTime = DateTime.now().getMillis();
                        elapsedTime = (endTime - startTime);
                        LOG.debug("Service connection to UI took: " + elapsedTime);
                        AnalyticsLogger.logServiceConnectionUITime(elapsedTime);
                        // Skips the refresh when the activity is finishing.
                        if (!isFinishing()) {
                            refreshCards();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else
                LOG.debug("Service connected to UI");
        } else {
            LOG.error("ServiceAPIManager == null in MainActivity");
        }
    }

    /**
     * Only writes the preference and logs the event when the stored value differs from the device,
     * so the analytics event fires once per change, not on every resume.
     */
    private void syncCertInstalledPref() {
        if (Z7Prefs.isCertInstalled(this) != Utils.isCertInstalled()) {
            Z7Prefs.setCertInstalled(this, Utils.isCertInstalled());
            AnalyticsLogger.logCertificateEvent(Utils.isCertInstalled());
        }

    }

    /**
     * A null version means there is no pending upgrade and the bar stays as it is.
     */
    private void checkUpgradeVersion() {
        String version = DownloaderService.fetchUpgradeAPKVersion(this);
        LOG.debug("New version string:" + version);
        if (version != null) {
            showUpgradeMessageBar(version);
        }
    }

    /**
     * Legacy users are timed from their upgrade time and others from install time; both are passed
     * to showOneDaySurvey as epoch milliseconds.
     */
    private void checkOneDaySurvey() {
        AnalyticsLogger.logItemViewed(mClassname, "showOneDaySurvey");
        if (!legacyUser) {
            showOneDaySurvey(UIPreferenceProvider.getInstance().getInstallTime());
        } else {
            showOneDaySurvey(OCEnginePrefs.getUpgradeTime());
        }
    }

    private void showOneDaySurvey(long startTime) {
        // Hours are truncated: a start time 30 hours ago gives 30 and qualifies, 23 hours 59
        // minutes gives 23 and does not.
        long installTime = DateTime.now().getMillis() - startTime;
        long elapsedHours = TimeUnit.MILLISECONDS.toHours(installTime);

        // Shown only once per user, and only while surveys are still allowed.
        if (elapsedHours >= 24 && !Z7Prefs.getDaySurveyDialogShown(this) && Z7Prefs.getShowSurveys(this)) {
            GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance(
                    getString(R.string.survey_dialog_title),
                    "Would you want to participate in one time survey?",
                    getString(R.string.yes),
                    getString(R.string.no));
            if (!isFinishing()) {
                generalDialogFragment.showAllowingStateLoss(getFragmentManager(), ONE_DAY_SURVEY_DIALOG);
                // Marked as shown only after it is actually shown, so an activity that is
                // finishing does not use up the prompt.
                Z7Prefs.setDaySurveyDialogShown(this, true);
            }
        }
    }

    /**
     * The answer and checkbox state come back through the three CheckBoxDialogFragment callbacks
     * under CONFIRM_DISABLE_DIALOG.
     */
    private void showDisableVpnDialog() {
        CheckBoxDialogFragment dialog = CheckBoxDialogFragment.newInstance(
                getString(R.string.disable_vpn_dialog_title),
                getString(R.string.disable_vpn_from_adclear_dialog_content),
                getString(R.string.yes),
                getString(R.string.no),
                false,
                getString(R.string.disable_vpn_from_adclear_dialog_reminder));

        if (!isFinishing()) {
            dialog.showAllowingStateLoss(getFragmentManager(), CONFIRM_DISABLE_DIALOG);
        }
    }

    @Override
    public void onPosBtnClicked(CheckBoxDialogFragment dialog) {
        switch (dialog.getTag()) {
            case CONFIRM_DISABLE_DIALOG:
                AnalyticsLogger.logContentSelected(mClassname, "user_disable_vpn_from_dialog");
                vpnHelper.disable();
                break;
            default:
                LOG.error("Unknown dialog tag: " + dialog.getTag());
                break;
        }
    }

    /**
     * Declining keeps the VPN running, so the switch is set to the opposite of its current checked
     * state, returning it to on after the user slid it off.
     */
    @Override
    public void onNegBtnClicked(CheckBoxDialogFragment dialog) {
        switch (dialog.getTag()) {
            case CONFIRM_DISABLE_DIALOG:
                vpnSwitchCard.setEnableSwitch(!vpnSwitchCard.getChecked());
                break;
            default:
                LOG.error("Unknown dialog tag: " + dialog.getTag());
                break;
        }
    }

    /**
     * Ticking the box stores false for the warning flag both in Z7Prefs and in the service, so
     * onNegSwitch stops asking; unticking stores true again. A service failure is logged and
     * leaves only the local preference updated.
     */
    @Override
    public void onCheckBoxClicked(CheckBoxDialogFragment dialog, boolean checked) {
        switch (dialog.getTag()) {
            case CONFIRM_DISABLE_DIALOG:
                Z7Prefs.setDisabledFromAdclearOrNotificationBarWarningShow(Z7Shared.context, !checked);
                try {
                    ServiceAPIManager.getInstance().setDisabledFromAdclearOrNotificationBarWarningShow(!checked);
                } catch (Exception e) {
                    LOG.error("Failed");
                }
                break;
            default:
                LOG.error("Unknown dialog tag: " + dialog.getTag());
                break;
        }

    }

    /**
     * Builds the survey link with the device id as both u and i and the build version as a; if the
     * id cannot be read it stays empty, and the link is still opened.
     */
    private void openSurveyUrl(String baseUrl) {
        String deviceId = "";
        try {
            deviceId = ServiceAPIManager.getInstance().getDeviceId();
        } catch (Exception e) {
            LOG.error("Error in getDeviceId", e);
        }

        Uri url = Uri.parse(baseUrl + "?u=" + deviceId + "&i=" + deviceId + "&a=" + getResources()
                .getInteger(R.integer.build_version));

        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        startActivity(intent);
    }

    private void installUpgradeApk() {
        startActivity(APKUpdateHelper.getInstance().getUpdateIntent(this));
    }

    /**
     * Intro chain: a positive answer on the VPN intro opens the battery intro, and a positive
     * answer there marks the intro complete and enables the VPN.
     */
    @Override
    public void onPosBtnClicked(GeneralDialogFragment dialog) {
        switch (dialog.getTag()) {
            case VPN_INTRO_DIALOG:
                showBatteryIntroDialog();
                break;
            case BATTERY_INTRO_DIALOG:
                Z7Prefs.setVPNIntroComplete(this, true);
                AnalyticsLogger.logContentSelected(mClassname, "enable_vpn_after_intro");
                vpnHelper.enable();
                break;
            case ONE_DAY_SURVEY_DIALOG:
                AnalyticsLogger.logItemViewed(mClassname, "show_one_day_survey");
                openSurveyUrl(getString(R.string.url_one_day_survey));
                // Only the one-day survey is dismissed here; the other dialogs are left to close
                // in their own way.
                dialog.dismissAllowingStateLoss();
                break;
            case INSTALL_SURVEY_DIALOG:
                AnalyticsLogger.logItemViewed(mClassname, "show_install_survey");
                openSurveyUrl(getString(R.string.url_immediate_survey));
                break;
            case AUTO_CLEAR_AD_DIALOG:
                // Both branches turn the user setting on; when the accessibility permission is
                // missing, the user is sent to ClearAdDataList instead of getting the success
                // toast.
                if (Utils.isAccessibilitySettingsEnabled(Z7Shared.context, BaseAccessibilityService.class.getCanonicalName())) {
                    AnalyticsLogger.logContentSelected(mClassname, "enable_clear_ad_service_dialog");
                    LOG.finetrace("Have accessibility permissions");
                    OCEnginePrefs.setClearAdUserEnabled(true);
                    Toast.makeText(Z7Shared.context, getString(R.string.clear_ad_data_enabled_success)
                            , Toast.LENGTH_LONG).show();
                } else {
                    AnalyticsLogger.logContentSelected(mClassname, "enable_clear_ad_service_permission_dialog");
                    LOG.finetrace("Get accessibility permissions");
                    OCEnginePrefs.setClearAdUserEnabled(true);
                    startActivity(new Intent(this, ClearAdDataList.class));
                }
                break;
            case "deviceAdminDialogShown":
                AnalyticsLogger.logItemViewed(mClassname, "show_device_admin_dialog");
                Intent manageCert = new Intent(this, ManageCertificate.class);
                manageCert.putExtra("fromMainActivity", true);
                // Request code 7777 must match the check in onActivityResult, which reports the
                // removed screen lock and then offers the clear-data dialog.
                startActivityForResult(manageCert, 7777);
                break;
            default:
                LOG.error("Unknown dialog tag: " + dialog.getTag());
        }
    }


    /**
     * Declining either intro dialog marks the intro incomplete and sets the switch off, so the
     * next switch-on or launch starts the intro again.
     */
    @Override
    public void onNegBtnClicked(GeneralDialogFragment dialog) {
        switch (dialog.getTag()) {
            case VPN_INTRO_DIALOG:
                Z7Prefs.setVPNIntroComplete(this, false);
                vpnSwitchCard.setEnableSwitch(false);
                break;
            case BATTERY_INTRO_DIALOG:
                Z7Prefs.setVPNIntroComplete(this, false);
                vpnSwitchCard.setEnableSwitch(false);
                break;
            case ONE_DAY_SURVEY_DIALOG:
                dialog.dismissAllowingStateLoss();
                break;
            case INSTALL_SURVEY_DIALOG:
                dialog.dismissAllowingStateLoss();
                // Declining the install survey also turns all surveys off, which blocks the
                // one-day survey as well.
                Z7Prefs.setShowSurveys(this, false);
                break;
            case AUTO_CLEAR_AD_DIALOG:
                dialog.dismissAllowingStateLoss();
                break;
            case "deviceAdminDialogShown":
                dialog.dismissAllowingStateLoss();
                // onResume skipped the clear-data dialog because this admin dialog was shown, so
                // it is offered here once this one is declined.
                showClearDataDialog();
                break;
            default:
                LOG.error("Unknown dialog tag: " + dialog.getTag());
        }
    }

    /**
     * Both intro dialogs skip showing when the activity is finishing, leaving the intro incomplete
     * so it is offered again later.
     */
    private void showVpnIntroDialog() {
        GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance(
                getString(R.string.tutorial_vpn_title),
                getString(R.string.tutorial_vpn_content),
                getString(R.string.got_it_button),
                getString(R.string.btn_cancel));
        if (!isFinishing())
            generalDialogFragment.showAllowingStateLoss(getFragmentManager(), VPN_INTRO_DIALOG);
    }

    private void showBatteryIntroDialog() {
        GeneralDialogFragment generalDialogFragment = GeneralDialogFragment.newInstance(
                getString(R.string.tutorial_battery_usage_title),
                getString(R.string.tutorial_battery_usage_content),
                getString(R.string.got_it_button),
                getString(R.string.btn_cancel));
        if (!isFinishing())
            generalDialogFragment.showAllowingStateLoss(getFragmentManager(), BATTERY_INTRO_DIALOG);

    }

    // Seven taps on the drawer header, each within 5 seconds of the last, enable the advanced options
    private void onHeaderTapped() {
        if (hitCountingEnabled) {
            LOG.finetrace("Counting hits");
            // Example: taps at 0 s, 2 s and 4 s keep the count rising to 3 because each arrives
            // before the deadline; a tap at 10 s is past the 9 s deadline, so the count resets and
            // becomes 1.
            if (lastHitTime < System.currentTimeMillis())
                hitCount = 0;
            hitCount++;
            lastHitTime = System.currentTimeMillis() + 5000;
            if (hitCount >= 7) {
                AnalyticsLogger.logContentSelected(mClassname, "enable_advanced_options");
                // Caps the count and stops counting, then saves the view-log preference so
                // onCreate reveals the menu item directly on later launches.
                hitCount = 7;
                hitCountingEnabled = false;
                showMessage(getString(R.string.advanced_options_enable), Snackbar.LENGTH_SHORT);
                Z7Prefs.EanbledViewLog(getApplicationContext());
                advancedOptionsItem = navigationView.getMenu().findItem(R.id.advanced_options);
                advancedOptionsItem.setVisible(true);
            }
        }
    }

    /**
     * Saves the switch state, redraws the card and restarts a running VPN; unlike the doze and
     * firewall handlers it does not check for selected apps.
     */
    @Override
    public void onAdBlockChange(FeaturesCard card) {
        Utils.setAdBlockingEnabled(card.adblockSwitch.isChecked());
        card.updateCardStatus();
        restartVpnIfEnabled();
        AnalyticsLogger.logContentSelected(mClassname, "AdBlockChange: " + Utils.isAdBlockingEnabled());
        LOG.debug("Ad block status in UI is " + Utils.isAdBlockingEnabled());
    }

    @Override
    public void onDozeChange(FeaturesCard card) {
        Utils.setDozeEnabled(card.dozeSwitch.isChecked());
        card.updateCardStatus();
        card.notifyDataSetChanged();
        // Turning doze on with no apps selected shows a snackbar whose action opens the doze app
        // list.
        if (card.dozeSwitch.isChecked()) {
            checkFeatureAppsSelected(2);
        }
        restartVpnIfEnabled();
        AnalyticsLogger.logContentSelected(mClassname, "onDozeChange: " + Utils.isDozeEnabled());
        LOG.debug("Doze status in UI is " + Utils.isDozeEnabled());
    }

    @Override
    public void onFirewallChange(FeaturesCard card) {
        Utils.setFirewallEnabled(card.firewallSwitch.isChecked());
        card.updateCardStatus();
        card.notifyDataSetChanged();
        // Turning the firewall on with no apps selected shows a snackbar whose action opens the
        // firewall app list.
        if (card.firewallSwitch.isChecked()) {
            checkFeatureAppsSelected(1);
        }
        restartVpnIfEnabled();
        AnalyticsLogger.logContentSelected(mClassname, "onFirewallChange: " + Utils.isFirewallEnabled());
        LOG.debug("Firewall status in UI is " + Utils.isFirewallEnabled());
    }

    // featureId 1 is the firewall, 2 is doze
    private void checkFeatureAppsSelected(int featureId) {
        // Gathers the apps from two service lists per feature (0 and 1 for the firewall, 2 and 3
        // for doze) and shows a snackbar only when both are empty; any other featureId returns
        // silently.
        try {
            List appIdentityList = new ArrayList<>();
            switch (featureId) {
                case 1:
                    appIdentityList.addAll(
                            ServiceAPIManager.getInstance().getTrafficBlockedApps(0));
                    appIdentityList.addAll(
                            ServiceAPIManager.getInstance().getTrafficBlockedApps(1));
                    break;
                case 2:
                    appIdentityList.addAll(
                            ServiceAPIManager.getInstance().getTrafficBlockedApps(2));
                    appIdentityList.addAll(
                            ServiceAPIManager.getInstance().getTrafficBlockedApps(3));
                    break;
                default:
                    return;
            }

            if (appIdentityList.isEmpty()) {
                if (featureId == 1) {
                    // The tag given here is what onActionBtnClicked matches to open the right app
                    // management screen.
                    showMessageWithAction(getString(R.string.message_no_apps_selected,
                            getString(R.string.firewall)), getString(R.string.select_btn), Snackbar.LENGTH_LONG,
                            "firewallMessageTag");
                } else {
                    showMessageWithAction(getString(R.string.message_no_apps_selected,
                            getString(R.string.doze)), getString(R.string.select_btn), Snackbar.LENGTH_LONG,
                            "dozeMessageTag");
                }
            }
        } catch (Exception e) {
            LOG.error("Cannot display feature restart vpn snackbar, feature: " + featureId, e);
        }
    }

    /**
     * Restarts only when the VPN is running; if it is off, the new setting is simply stored.
     */
    private void restartVpnIfEnabled() {
        LOG.debug("Restart VPN");
        if (Utils.isVPNEnabled()) {
            vpnHelper.restart();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.finetrace("onActivityResult");
        // Handles only the certificate-management request started from the admin dialog; any other
        // request code goes to the base class.
        if (requestCode == 7777) {
            // The success toast appears only when a certificate is installed and the device is no
            // longer protected; the clear-data dialog is offered either way.
            if (isCertInstalled() && !Utils.isDeviceProtected(this)) {
                Toast.makeText(this, "Screen lock is successfully removed", Toast.LENGTH_LONG).show();
            }
            showClearDataDialog();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActionBtnClicked(String tag) {
        // Tags come from checkFeatureAppsSelected; unknown tags are ignored.
        switch (tag) {
            case "firewallMessageTag":
                startActivity(new Intent(this, FirewallAppManagement.class));
                break;
            case "dozeMessageTag":
                startActivity(new Intent(this, DozeAppManagement.class));
                break;
            default:
                break;
        }

    }

    /**
     * Clickable span for the terms dialog; the type given at construction picks which URL string
     * opens, and a value matching neither type does nothing.
     */
    static class LinkSpan extends ClickableSpan {

        static int TYPE_TERMS = 0;
        static int TYPE_PRIVACY = 1;
        private int linkType;

        LinkSpan(int type) {
            linkType = type;
        }

        @Override
        public void onClick(View textView) {
            if (linkType == TYPE_TERMS) {
                openLink(Z7Shared.context.getString(R.string.url_terms));
            } else if (linkType == TYPE_PRIVACY) {
                openLink(Z7Shared.context.getString(R.string.url_privacy));
            }
        }

        /**
         * Opens the URL in an in-app web view built on Z7Shared.context, with the icon menu hidden
         * and the title left blank rather than taken from the page.
         */
        private void openLink(String url) {
            AnalyticsLogger.logItemViewed("FinestWebView", url);
            new FinestWebView.Builder(Z7Shared.context).showIconMenu(false).titleDefault("").updateTitleFromHtml(false).show(url);
        }
    }
}
