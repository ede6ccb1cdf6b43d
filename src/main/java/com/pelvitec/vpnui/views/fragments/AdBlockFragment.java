/*
 * Ad-blocking screen that fills three bound views with cards: an ad-blocker toggle showing blocked
 * counts and filter-list details, an HTTPS filtering toggle, and a list of top blocked apps loaded
 * by a LoadAppsTask. onViewCreated and enableFeature both go through createCards, which shows the
 * HTTPS and top-apps cards only while ad blocking is on and otherwise swaps them for a
 * feature-disabled card. onResume consumes a one-time ARG_HINT argument to show a tip dialog or a
 * tap-target hint, or offers first-run tips guarded by Z7Prefs flags, and then refreshes the
 * cards. The tip dialogs are held in fields so onDestroyView can dismiss them.
 */
package com.pelvitec.vpnui.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.BlockedApp;
import com.pelvitec.conf.BlockType;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.activity.AppManagement;
import com.pelvitec.vpnui.activity.HomeScreenActivity;
import com.pelvitec.vpnui.activity.SSLRequiredAppList;
import com.pelvitec.vpnui.activity.SettingsActivity;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.util.AppPackageProvider;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.Z7Prefs;
import com.pelvitec.vpnui.views.cards.MaterialCheckboxFeatureCard;
import com.pelvitec.vpnui.views.cards.MaterialListAppCard;
import com.pelvitec.vpnui.views.dialogs.TipsDialog;
import com.pelvitec.vpnui.views.dialogs.TipsDialogBuilder;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * LOG, className, vpnHelper and loadAppsTask are not declared here and come from
 * FeatureBaseFragment.
 */
public class AdBlockFragment extends FeatureBaseFragment {
    /**
     * Each tag is both an ARG_HINT value matched in onResume and the tag of the matching dialog,
     * which the dialog's button handlers log to analytics.
     */
    public static final String ADBLOCK_TIP_TAG = "adblockTag";
    public static final String ADBLOCK_SETUP_CORRECTLY_TAG = "adblockSetupCorrectlyTag";
    public static final String HTTPS_FILTERING_TIP_TAG = "httpsFitleringTag";
    /**
     * Bound by AdBlockFragment_ViewBinding and set back to null on unbind, which is why the create
     * methods check these views for null.
     */
    @BindView(R.id.adblock_card)
    View adblockCardView;
    @BindView(R.id.https_card) View httpsCardView;
    @BindView(R.id.top_blocked_apps_card) View topBlockedAppCardView;

    /**
     * Card wrappers over the bound views; each stays null until its create method runs, and
     * onResume skips refreshing a null card.
     */
    MaterialCheckboxFeatureCard adblockCard;
    MaterialCheckboxFeatureCard httpsCard;
    MaterialListAppCard topBlockedAppsCard;

    /**
     * Held so the button handlers can dismiss their own dialog and onDestroyView can close any
     * that are still open.
     */
    TipsDialog adblockTipDialog = null;
    TipsDialog httpsTipDialog = null;
    TipsDialog adblockSetupDialog = null;

    /**
     * The hint is read in onResume: a value equal to one of the tag constants triggers that tip,
     * and any other value, including "", takes the first-run default branch.
     */
    public static AdBlockFragment newInstance(String hint){
        Bundle args = new Bundle();
        args.putString("ARG_HINT", hint);
        AdBlockFragment fragment = new AdBlockFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With no arguments, onResume skips the whole hint switch, so not even the first-run tip
     * dialogs are offered.
     */
    public static AdBlockFragment newInstance(){
        AdBlockFragment fragment = new AdBlockFragment();
        return fragment;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createCards();
    }

    /**
     * Each call wraps the same view in a new card object, replacing the previous adblockCard.
     */
    private void createAdBlockCard(){
        if (adblockCardView != null) {

            adblockCardView.setVisibility(View.VISIBLE);


            adblockCard = new MaterialCheckboxFeatureCard(getContext(), adblockCardView);
            adblockCard.setTitle(getString(R.string.ad_blocker));

            adblockCard.setDescription(buildAdBlockDescription());
            adblockCard.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_block_ads_icon), com.pelvitec.util.R.color.colorPrimary);
            // The checkbox starts from the stored setting; a tap logs the new state, saves it and
            // calls vpnHelper.restart().
            adblockCard.setCheckBoxEnabled(Utils.isAdBlockingEnabled(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox box = (CheckBox) v;
                    AnalyticsLogger.logContentSelected(className, "AdBlockChange: "+box.isChecked());
                    LOG.debug("Ad block status in UI is "+ box.isChecked());

                    Utils.setAdBlockingEnabled(box.isChecked());
                    vpnHelper.restart();
                }
            });

            // Tapping the card body rather than its checkbox opens SettingsActivity with
            // "AdBlockingFragment" passed in FRAGMENT_EXTRA.
            adblockCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), SettingsActivity.class);
                    intent.putExtra("FRAGMENT_EXTRA", "AdBlockingFragment");
                    startActivity(intent);
                }
            });
        }
    }

    private String buildAdBlockDescription() {
        // Both totals cover the range from time 0 to now, unlike the top-apps list, which
        // createCards loads for the last day only.
        long now = Utils.getTimeNow();
        long blockedAds = AppPackageProvider.getInstance().
                getTotalBlocked(BlockType.TYPE_EASYLIST_BLOCKED_AD.getValue(), 0, now);

        long dnsBlocked = AppPackageProvider.getInstance().
                getTotalBlocked(BlockType.TYPE_DNS_BLOCKED.getValue(), 0, now);

        // Stays 0 when the filter-count call throws, so the description can still be formatted.
        int easyListCount = 0;

        try {
            easyListCount = ServiceAPIManager.getInstance().getActiveFiltersCount();
        } catch (Exception e) {
            LOG.error("Could not share total blocked", e);
        }
        DateTimeFormatter fmt = DateTimeFormat.longDateTime();
        LOG.debug("getLastEasylistUpdateTime's ret: "+UIPreferenceProvider.getInstance().getLastEasylistUpdateTime() + "DateTime.now().getMillis(): "+ DateTime.now().getMillis());
        // The stored update time is treated as epoch milliseconds, turned into local time in the
        // default zone and printed in the long date-time style.
        String easyListUpdateTime = fmt.print(new LocalDateTime(UIPreferenceProvider.getInstance().getLastEasylistUpdateTime()));


        // Format arguments in order: easylist-blocked ads, DNS-blocked count, active filter count,
        // formatted update time.
        return getString(R.string.adblock_card_description,
                blockedAds,
                dnsBlocked,
                easyListCount, easyListUpdateTime
        );
    }

    private void createHttpsCard() {
        if (httpsCardView != null) {

            // The toggle shows as on only when a certificate is installed and SSL filtering is
            // enabled; for example, an installed certificate with SSL off gives an unchecked box
            // and the off warning.
            boolean enable = Utils.isCertInstalled() && Utils.isSSLEnabled();
            String warn = (!enable) ? getString(R.string.card_https_filtering_off_warning) : "";

            httpsCardView.setVisibility(View.VISIBLE);

            httpsCard = new MaterialCheckboxFeatureCard(getContext(), httpsCardView);
            httpsCard.setTitle(getString(R.string.https_filtering));

            httpsCard.setWarning(warn);
            httpsCard.setDescription(getString(R.string.card_https_filtering_description));
            httpsCard.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_lock_black_24dp), com.pelvitec.util.R.color.colorPrimary);
            // With no certificate installed, a tap opens SSLRequiredAppList instead of saving
            // anything; only once a certificate exists does the tap save the checked state and
            // restart.
            httpsCard.setCheckBoxEnabled(enable, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (! Utils.isCertInstalled()) {
                        Intent intent = new Intent(v.getContext(), SSLRequiredAppList.class);
                        startActivity(intent);
                    }
                    else {
                        Utils.setSSLEnabled(((CheckBox) v).isChecked());
                        vpnHelper.restart();
                    }
                }
            });

            // The card body opens SettingsActivity with "HTTPSFilteringFragment" in
            // FRAGMENT_EXTRA.
            httpsCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(v.getContext(), SettingsActivity.class);
                    i.putExtra("FRAGMENT_EXTRA", "HTTPSFilteringFragment");
                    startActivity(i);
                }
            });
        }
    }


    @Override
    public void createTopBlockAppsCard(List<BlockedApp> blockedApps, boolean shouldShowLoading) {
        if (topBlockedAppCardView != null) {

            topBlockedAppCardView.setVisibility(View.VISIBLE);
            // Unlike the other two cards, this wrapper is created once and reused, so later calls
            // only refresh its title, action, loading state and contents.
            if (topBlockedAppsCard == null){
                topBlockedAppsCard = new MaterialListAppCard(getContext(), topBlockedAppCardView);
            }
            topBlockedAppsCard.setTitle(getString(R.string.top_blocked_apps));
            topBlockedAppsCard.setActionButton(getString(R.string.more), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), AppManagement.class);
                    startActivity(intent);
                }
            });
            topBlockedAppsCard.setLoading(shouldShowLoading);
            topBlockedAppsCard.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_insert_chart_black_24dp), ContextCompat.getColor(getContext(), com.pelvitec.util.R.color.colorPrimary));

            // While loading, init is not called, so the list keeps whatever it showed before.
            if (! shouldShowLoading){
                topBlockedAppsCard.init(blockedApps, this,0);
                // A null list, which createCards passes when nothing has ever been blocked, gets
                // the fallback description.
                if (blockedApps == null){
                    topBlockedAppsCard.setDescription(getString(R.string.top_blocked_card_description));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hint switch runs only when arguments exist, are non-empty and the fragment has an
        // activity; the casts assume that activity is a HomeScreenActivity.
        if (getArguments() != null && !getArguments().isEmpty() && getActivity() != null){
            String hint = getArguments().getString("ARG_HINT", "");

            switch (hint) {
                case ADBLOCK_TIP_TAG:
                    showAdblockHint((HomeScreenActivity) getActivity());
                    // Each matched hint is removed after use so a later resume does not show it
                    // again; an unmatched hint stays, so the default branch is checked on every
                    // resume.
                    getArguments().remove("ARG_HINT");
                    break;
                case ADBLOCK_SETUP_CORRECTLY_TAG:
                    showSetupCorrectlyDialog(getContext());
                    getArguments().remove("ARG_HINT");
                    break;
                case HTTPS_FILTERING_TIP_TAG:
                    showHttpsHint((HomeScreenActivity) getActivity());
                    getArguments().remove("ARG_HINT");
                    break;
                default:
                    // At most one first-run tip per resume: the ad-block tip when blocking is off
                    // and that tip has not been shown, otherwise the HTTPS tip when no certificate
                    // is installed and it has not been shown.
                    if (! Z7Prefs.getAdblockTipShown(getContext()) && !Utils.isAdBlockingEnabled()){
                        showAdblockTipDialog((HomeScreenActivity) getActivity());
                    }else if(! Z7Prefs.getHTTPSTipShown(getContext()) && !Utils.isCertInstalled()){
                        showHttpsTipDialog(getContext());
                    }
                    break;
            }
        }

        // These refreshes run on every resume, whether or not a hint was handled.
        if (topBlockedAppsCard != null) {
            topBlockedAppsCard.refreshCard(BlockType.TYPE_EASYLIST_BLOCKED_AD.getValue());
        }

        if (adblockCard != null){
            adblockCard.setDescription(buildAdBlockDescription());
        }

        if (httpsCard != null){
            // Recomputes the same certificate-and-SSL condition used when the card was built,
            // updating both the checkbox and the warning.
            httpsCard.setCheckboxStatus(Utils.isCertInstalled() && Utils.isSSLEnabled());
            httpsCard.setWarning((Utils.isCertInstalled() && Utils.isSSLEnabled()) ? "" : getString(R.string.card_https_filtering_off_warning));
        }

    }

    @Override
    public void enableFeature() {
        // Turning the setting on first makes createCards take its enabled branch.
        Utils.setAdBlockingEnabled(true);
        createCards();
    }

    public void createCards(){
        // The ad-block card is always built; the other two depend on the current setting.
        createAdBlockCard();
        if (Utils.isAdBlockingEnabled()){
            createHttpsCard();
            // Any earlier task is cancelled before possibly starting another.
            if (loadAppsTask != null){
                loadAppsTask.cancel(true);
            }

            // The last-day load starts only if any easylist ad has ever been blocked (total since
            // time 0 above zero), and the same flag sets the card's loading state; for example, a
            // total of 0 starts no task and calls createTopBlockAppsCard(null, false), showing the
            // fallback description.
            boolean hasBlockedApps = AppPackageProvider.getInstance().
                    getTotalBlocked(BlockType.TYPE_EASYLIST_BLOCKED_AD.getValue(), 0, Utils.getTimeNow()) > 0;

            if (hasBlockedApps){
                loadAppsTask = new LoadAppsTask(this, 0, Utils.getTimeLastDay(), Utils.getTimeNow());
                loadAppsTask.execute();
            }
            createTopBlockAppsCard(null, hasBlockedApps);
        }else{
            // The disabled branch hides the other two cards and shows the feature-disabled card
            // with the ad-block icon instead.
            httpsCardView.setVisibility(View.GONE);
            topBlockedAppCardView.setVisibility(View.GONE);
            showFeatureDisableCard(getString(R.string.adblocking_is_disabled), ContextCompat.getDrawable(getContext(), R.drawable.ic_block_ads_icon));
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.adblock_fragment_layout;
    }

    @Override
    public void updateTopBlockedAppsCard(long startTime, long endTime) {
        if (topBlockedAppsCard != null){

            if (loadAppsTask != null){
                loadAppsTask.cancel(true);
            }
            loadAppsTask = new LoadAppsTask(this,0, startTime, endTime);
            loadAppsTask.execute();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses and drops every tip dialog still held.
        if (adblockTipDialog!= null){
            adblockTipDialog.dismiss();
            adblockTipDialog = null;
        }

        if (httpsTipDialog != null){
            httpsTipDialog.dismiss();
            httpsTipDialog = null;
        }

        if (adblockSetupDialog != null){
            adblockSetupDialog.dismiss();
            adblockSetupDialog = null;
        }

        // Clearing the arguments means later onResume calls skip the hint switch, first-run tips
        // included.
        if (getArguments() != null) {
            getArguments().clear();
        }
    }

    private void showSetupCorrectlyDialog(Context context){
        // Needs a context, an attached fragment and an existing ad-block card; otherwise it only
        // logs an error.
        if (context != null && !isDetached() && adblockCard != null){
            adblockSetupDialog = new TipsDialogBuilder(context, getString(R.string.adblock_hint_setup_correctly), ADBLOCK_SETUP_CORRECTLY_TAG)
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_block_ads_icon))
                    .setNegativeButton(getString(R.string.no_thanks))
                    .setPositiveButton(getString(R.string.manage_apps))
                    .build();

            adblockSetupDialog.setOnNegativeButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handlers read the field and check it for null, so a click after
                    // onDestroyView has cleared it does nothing.
                    if (adblockSetupDialog != null) {
                        adblockSetupDialog.dismiss();
                        AnalyticsLogger.logContentSelected(adblockSetupDialog.getTag(), "onNegativeBtn");
                    }
                }
            });

            adblockSetupDialog.setOnPositiveButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adblockSetupDialog != null){
                        adblockSetupDialog.dismiss();
                        AnalyticsLogger.logContentSelected(adblockSetupDialog.getTag(), "onPositiveBtn");

                        Intent intent = new Intent(v.getContext(), AppManagement.class);
                        startActivity(intent);
                    }
                }
            });

            adblockSetupDialog.show();
        }else{
            LOG.error("Fragment is detached");
        }
    }

    private void showHttpsTipDialog(final Context context){
        // Requires the HTTPS card, which createCards builds only while ad blocking is enabled.
        if (context != null && !isDetached() && httpsCard != null){

            httpsTipDialog = new TipsDialogBuilder(context, getString(R.string.https_hint_dialog), HTTPS_FILTERING_TIP_TAG)
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_lock_black_24dp))
                    .setNegativeButton(getString(R.string.no_thanks))
                    .setPositiveButton(getString(R.string.show_me_how))
                    .build();

            httpsTipDialog.setOnNegativeButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    httpsTipDialog.dismiss();
                    AnalyticsLogger.logContentSelected(httpsTipDialog.getTag(), "onNegativeBtn");
                }
            });

            httpsTipDialog.setOnPositiveButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The positive action moves from this dialog to a tap-target hint on the HTTPS
                    // checkbox.
                    showHttpsHint((HomeScreenActivity) context);
                    httpsTipDialog.dismiss();
                    AnalyticsLogger.logContentSelected(httpsTipDialog.getTag(), "onPositiveBtn");
                }
            });

            httpsTipDialog.show();
            // The shown flag is set as soon as the dialog appears, whichever button is pressed
            // later, so onResume's default branch will not offer it again.
            Z7Prefs.setHTTPSTipShown(getContext(), true);
        }else{
            LOG.error("Fragment is detached");
        }
    }

    private void showHttpsHint(HomeScreenActivity activity){
        // Points a HomeScreenActivity hint at the HTTPS card's checkbox; tapping the target calls
        // clickCheckbox on that card.
        if (activity != null && !isDetached() && httpsCard != null){
            TapTargetView.Listener cancelListener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    httpsCard.clickCheckbox();
                }
            };
            activity.showHint(httpsCard.getCheckboxView(), getString(R.string.https_hint_title), getString(R.string.https_hint_content), cancelListener);
        }else{
            LOG.error("Fragment is detached");
        }
    }

    private void showAdblockTipDialog(final HomeScreenActivity activity){
        // Same flow as showHttpsTipDialog but for the ad-block card; the activity is passed in
        // because the positive action needs it for showAdblockHint.
        if (activity != null && !isDetached() && adblockCard != null){

            adblockTipDialog = new TipsDialogBuilder(activity, getString(R.string.adblock_hint_dialog), ADBLOCK_TIP_TAG)
                    .setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_block_ads_icon))
                    .setNegativeButton(getString(R.string.no_thanks))
                    .setPositiveButton(getString(R.string.show_me_how))
                    .build();

            adblockTipDialog.setOnNegativeButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adblockTipDialog.dismiss();
                    AnalyticsLogger.logContentSelected(adblockTipDialog.getTag(), "onNegativeBtn");
                }
            });

            adblockTipDialog.setOnPositiveButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAdblockHint(activity);
                    adblockTipDialog.dismiss();
                    AnalyticsLogger.logContentSelected(adblockTipDialog.getTag(), "onPositiveBtn");
                }
            });

            adblockTipDialog.show();
            // Marking this tip as shown makes the next first-run check in onResume move on to the
            // HTTPS tip.
            Z7Prefs.setAdblockTipShown(getContext(), true);
        }  else{
            LOG.error("Fragment is detached");
        }
    }

    private void showAdblockHint(HomeScreenActivity activity){
        // Tapping the highlighted target calls clickCheckbox on the ad-block card, so the tap both
        // closes the hint and acts on the checkbox it pointed at.
        if (activity != null && !isDetached() && adblockCard != null){

            TapTargetView.Listener cancelListener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    adblockCard.clickCheckbox();
                }
            };

            activity.showHint(adblockCard.getCheckboxView(), getString(R.string.adblock_hint_title), getString(R.string.adblock_hint_content), cancelListener);
        }  else{
            LOG.error("Fragment is detached");
        }
    }
}
