/*
 * Drives the Snooze feature screen: a checkbox card that switches snooze on or off and summarizes
 * today's snooze time, plus a top-blocked-apps card that is filled by a background LoadAppsTask.
 * onViewCreated calls createCards, which builds the snooze card and then shows either the apps
 * card or a disabled-feature card, depending on Utils.isDozeEnabled. onResume reads the optional
 * "ARG_HINT" argument to open a tip dialog or a tap-target hint, then refreshes both cards. The
 * dialogs and the hint act only when featureCard exists, so they depend on setupSnoozeCard having
 * run with a bound view.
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
import com.pelvitec.vpnui.activity.AppSelection;
import com.pelvitec.vpnui.activity.HomeScreenActivity;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.util.AppPackageProvider;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.Z7Prefs;
import com.pelvitec.vpnui.views.cards.MaterialCheckboxFeatureCard;
import com.pelvitec.vpnui.views.cards.MaterialListAppCard;
import com.pelvitec.vpnui.views.dialogs.TipsDialog;
import com.pelvitec.vpnui.views.dialogs.TipsDialogBuilder;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SnoozeFragment extends FeatureBaseFragment {

    /**
     * Values that newInstance(String) stores under "ARG_HINT"; onResume switches on them to choose
     * which tip to show.
     */
    public static final String SNOOZE_TIP_TAG = "snoozeTag";
    public static final String SNOOZE_ENABLED_TIP_TAG = "snoozeEnabledTipTag";

    @BindView(R.id.snooze_card) View snoozeCardView;
    @BindView(R.id.top_blocked_apps_card) View topBlockedAppCardView;
    MaterialCheckboxFeatureCard featureCard;
    MaterialListAppCard topAppsCard;
    /**
     * Holds at most one running load; createCards and updateTopBlockedAppsCard cancel the previous
     * task before they replace it.
     */
    public LoadAppsTask loadAppsTask;
    /**
     * Tip dialogs are kept in fields so that their button handlers and onDestroyView can dismiss
     * them.
     */
    TipsDialog enabledTipDialog = null;
    TipsDialog beforeTipDialog = null;

    /**
     * The hint is read on the next onResume and removed once it has been acted on.
     */
    public static SnoozeFragment newInstance(String snoozeHint) {
        Bundle args = new Bundle();
        args.putString("ARG_HINT", snoozeHint);
        SnoozeFragment fragment = new SnoozeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static SnoozeFragment newInstance() {
        return new SnoozeFragment();
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createCards();
    }

    /**
     * Also callable from outside, so it cancels any earlier load before it may start a new one.
     */
    public void createCards() {
        setupSnoozeCard();

        if (Utils.isDozeEnabled()) {

            if (loadAppsTask != null) {
                loadAppsTask.cancel(true);
            }

            // Checks for any snooze-blocked packets from time 0 up to now, but the task started
            // below only loads the last day's range.
            boolean hasBlockedApps = AppPackageProvider.getInstance()
                .getTotalBlocked(BlockType.TYPE_PKTBLOCKED_SNOOZE.getValue(), 0L,
                    Utils.getTimeNow())>0;
            if (hasBlockedApps) {
                loadAppsTask =
                    new LoadAppsTask(this, 3, Utils.getTimeLastDay(),
                        Utils.getTimeNow());
                loadAppsTask.execute();
            }
            // With blocked apps present, the card is put into its loading state and has no list
            // yet; with none, it is initialized at once with a null list and the default
            // description.
            createTopBlockAppsCard(null, hasBlockedApps);
        } else {
            topBlockedAppCardView.setVisibility(View.GONE);
            // With snooze off, the apps list is hidden and replaced by a card that says the
            // feature is disabled.
            showFeatureDisableCard(getString(R.string.snooze_is_disabled),
                ContextCompat.getDrawable(getContext(), R.drawable.ic_brightness_3_black_24dp));
        }
    }

    private void setupSnoozeCard() {
        if (snoozeCardView != null) {
            snoozeCardView.setVisibility(View.VISIBLE);

            featureCard = new MaterialCheckboxFeatureCard(getContext(), snoozeCardView);
            featureCard.setTitle(getString(R.string.snooze));
            featureCard.setDescription(buildDescription());
            featureCard.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_brightness_3_black_24dp),
                com.pelvitec.util.R.color.colorPrimary);
            // Toggling the checkbox stores the new snooze state, logs it and restarts the VPN
            // through vpnHelper, so the change takes effect straight away.
            featureCard.setCheckBoxEnabled(Utils.isDozeEnabled(), new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        CheckBox checkboxView = featureCard.getCheckboxView();
                        Utils.setDozeEnabled(checkboxView.isChecked());
                        AnalyticsLogger.logContentSelected(className, "SnoozeChange: " + checkboxView.isChecked());
                        LOG.debug("Snooze status in UI is " + checkboxView.isChecked());
                        vpnHelper.restart();
                    }
                });
            // Tapping the card body opens AppSelection with app type 3, which is the same screen
            // the enabled-tip dialog's positive button opens.
            featureCard.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(getContext(), AppSelection.class);
                    intent.putExtra("ARG_APP_TYPE", 3);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Formats today's active snooze time as hours, minutes and seconds, taking the minute and
     * second parts modulo 60; for example, 3,725,000 ms becomes "1 H, 2 M, 5 S". The app count is
     * the size of getBlockedApps(2) when doze is enabled, and 0 otherwise.
     */
    private String buildDescription() {
        long snoozeActiveTimeToday = UIPreferenceProvider.getInstance().getSnoozeActiveTimeToday();
        String formatedTime = String.format("%d H, %d M, %d S",
            TimeUnit.MILLISECONDS.toHours(snoozeActiveTimeToday),
            TimeUnit.MILLISECONDS.toMinutes(snoozeActiveTimeToday) % 60,
            TimeUnit.MILLISECONDS.toSeconds(snoozeActiveTimeToday) % 60
            );
        LOG.debug("Snooze active time: " + snoozeActiveTimeToday + " formatted: " + formatedTime);
        return getString(R.string.snooze_card_description,
            formatedTime,
            UIPreferenceProvider.getInstance().isDozeEnabled() ?
                AppPackageProvider.getInstance().getBlockedApps(2).size() : 0);
    }

    /**
     * The apps card is created once and reused, while its title, action, icon and loading state
     * are applied again on each call.
     */
    @Override public void createTopBlockAppsCard(List<BlockedApp> blockedApps, boolean isLoading) {
        if (topBlockedAppCardView != null) {
            topBlockedAppCardView.setVisibility(View.VISIBLE);

            if (topAppsCard == null) {
                topAppsCard = new MaterialListAppCard(getContext(), topBlockedAppCardView);
            }

            topAppsCard.setTitle(getString(R.string.top_blocked_apps));
            topAppsCard.setActionButton(getString(R.string.more), new View.OnClickListener() {
                @Override public void onClick(View view) {
                    Intent intent = new Intent(getContext(), AppManagement.class);
                    startActivity(intent);
                }
            });
            topAppsCard.setLoading(isLoading);
            topAppsCard.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_insert_chart_black_24dp),
                ContextCompat.getColor(getContext(), com.pelvitec.util.R.color.colorPrimary));

            // The list is passed to init only when loading has finished; a null list also gets the
            // fallback description.
            if (!isLoading) {
                topAppsCard.init(blockedApps, this, 3);

                if (blockedApps == null) {
                    topAppsCard.setDescription(getString(R.string.top_blocked_card_description));
                }
            }
        }
    }

    /**
     * Does nothing until the apps card exists, and it replaces any running load with one for the
     * requested time range.
     */
    @Override public void updateTopBlockedAppsCard(long startTime, long endTime) {
        if (topAppsCard != null) {
            if (loadAppsTask != null) {
                loadAppsTask.cancel(true);
            }
            loadAppsTask =
                new LoadAppsTask(this, 3, startTime, endTime);
            loadAppsTask.execute();
        }
    }

    @Override public int getLayoutResourceId() {
        return R.layout.snooze_fragment_layout;
    }

    /**
     * Simulates a tap on the checkbox, so it goes through the same handler as a user tap,
     * including the VPN restart.
     */
    @Override public void enableFeature() {
        if (featureCard != null) {
            featureCard.getCheckboxView().performClick();
        }
    }

    /**
     * Dismisses any tip dialog that is still showing so that none outlives the fragment's view,
     * and it drops the references.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        if (beforeTipDialog != null) {
            beforeTipDialog.dismiss();
            beforeTipDialog = null;
        }
        if (enabledTipDialog != null) {
            enabledTipDialog.dismiss();
            enabledTipDialog = null;
        }
    }

    @Override public void onResume() {
        super.onResume();
        // A tagged hint is removed once shown, so it is not shown again on the next resume. The
        // default branch is limited by the stored flag.
        if (getArguments() != null && !getArguments().isEmpty() && getActivity() != null) {
            // The default branch runs when arguments exist but the hint matches neither tag; it
            // shows the before-tip only once, because showBeforeTipDialog sets the stored flag,
            // and only while snooze is off.
            switch (getArguments().getString("ARG_HINT", "")) {
                case SNOOZE_ENABLED_TIP_TAG:
                    showSnoozeAlreadyOnDialog(getContext());
                    getArguments().remove("ARG_HINT");
                    break;
                case SNOOZE_TIP_TAG:
                    showCheckboxHint((HomeScreenActivity) getActivity());
                    getArguments().remove("ARG_HINT");
                    break;
                default:
                    if (!Z7Prefs.getSnoozeTipShown(getContext()) && !Utils.isDozeEnabled()) {
                        showBeforeTipDialog((HomeScreenActivity) getActivity());
                    }
                    break;
            }
        }

        // Refreshing here updates both cards after the user returns from another screen, for
        // example AppSelection.
        if (topAppsCard != null) {
            topAppsCard.refreshCard(BlockType.TYPE_PKTBLOCKED_SNOOZE.getValue());
        }
        if (featureCard != null) {
            featureCard.setDescription(buildDescription());
        }
    }

    /**
     * Offers to pick apps to snooze when snooze is already on, and it logs an error instead when
     * the fragment cannot show it.
     */
    public void showSnoozeAlreadyOnDialog(Context context) {

        if (context != null && !isDetached() && featureCard != null) {

             enabledTipDialog = new TipsDialogBuilder(context,
                    getString(R.string.snooze_hint_dialog), SNOOZE_TIP_TAG)
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_brightness_3_black_24dp))
                    .setNegativeButton(getString(R.string.no_thanks))
                    .setPositiveButton(getString(R.string.snooze_apps)).build();

            enabledTipDialog.setOnNegativeButtonClick(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    enabledTipDialog.dismiss();
                    AnalyticsLogger.logContentSelected(enabledTipDialog.getTag(), "onNegativeBtn");
                }
            });
            enabledTipDialog.setOnPositiveButtonClick(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    enabledTipDialog.dismiss();
                    AnalyticsLogger.logContentSelected(enabledTipDialog.getTag(), "onPositiveBtn");
                    Intent intent = new Intent(view.getContext(), AppSelection.class);
                    intent.putExtra("ARG_APP_TYPE", 3);
                    startActivity(intent);
                }
            });
            enabledTipDialog.show();
        } else {
            LOG.error("Fragment is detached");
        }
    }

    /**
     * Explains snooze before it is enabled; "show me how" chains into the checkbox tap-target
     * hint.
     */
    private void showBeforeTipDialog(final HomeScreenActivity activity) {

        if (activity != null && !isDetached() && featureCard != null) {

            beforeTipDialog = new TipsDialogBuilder(activity,
                    getString(R.string.snooze_hint_before_dialog), SNOOZE_TIP_TAG)
                    .setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_brightness_3_black_24dp))
                    .setNegativeButton(getString(R.string.no_thanks))
                    .setPositiveButton(getString(R.string.show_me_how)).build();

            beforeTipDialog.setOnNegativeButtonClick(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    beforeTipDialog.dismiss();
                    AnalyticsLogger.logContentSelected(beforeTipDialog.getTag(), "onNegativeBtn");
                }
            });
            beforeTipDialog.setOnPositiveButtonClick(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    beforeTipDialog.dismiss();
                    AnalyticsLogger.logContentSelected(beforeTipDialog.getTag(), "onPositiveBtn");
                    showCheckboxHint(activity);
                }
            });
            beforeTipDialog.show();
            // The flag is set as soon as the dialog shows, whichever button is pressed later, so
            // the default branch in onResume will not offer it again.
            Z7Prefs.setSnoozeTipShown(activity, true);
        } else {
            LOG.error("Fragment is detached");
        }

    }

    /**
     * Highlights the checkbox through the activity's hint overlay, and tapping the highlighted
     * target clicks the checkbox for the user.
     */
    private void showCheckboxHint(HomeScreenActivity activity) {
        if (activity != null && !isDetached() && featureCard != null) {
            TapTargetView.Listener tapTargetViewListener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    featureCard.clickCheckbox();
                }
            };
            activity.showHint(featureCard.getCheckboxView(), getString(R.string.snooze_hint_title),
                    getString(R.string.snooze_hint_content), tapTargetViewListener);
        } else {
            LOG.error("Fragment is detached");
        }
    }
}
