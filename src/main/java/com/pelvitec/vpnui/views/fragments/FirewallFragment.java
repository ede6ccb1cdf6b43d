/*
 * Builds the firewall screen from two cards. One has a checkbox that turns the firewall on or off
 * and restarts vpnHelper. The other lists the apps the firewall blocked most, filled by a
 * LoadAppsTask. createCards runs from onViewCreated and again from enableFeature: it sets up the
 * firewall card, then either starts loading blocked apps or hides the list and shows the
 * disabled-feature card. onResume uses a one-shot ARG_HINT argument to choose a tip dialog or
 * tap-target hint, then refreshes both cards. Each new LoadAppsTask cancels the one in
 * loadAppsTask first, and onDestroyView dismisses dialogs and clears the arguments.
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
import com.pelvitec.vpnui.activity.FirewallAppSelection;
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

public class FirewallFragment extends FeatureBaseFragment {

    /**
     * Values of ARG_HINT that onResume matches; FIREWALL_TIP_TAG is also the tag given to both tip
     * dialogs built below.
     */
    public static final String FIREWALL_TIP_TAG = "firewallHintDialog";
    public static final String FIREAWALL_ENABLED_TIP_TAG = "firewallEnabledTipTag";

    /**
     * Kept as fields so the button listeners can dismiss them and onDestroyView can close any
     * still showing.
     */
    TipsDialog hintDialog = null;
    TipsDialog enabledTipDialog = null;
    /**
     * Most recently started loader; each new load cancels it before replacing it.
     */
    public LoadAppsTask loadAppsTask;

    @BindView(R.id.firewall_card)
    View firewallCardView;

    @BindView(R.id.top_blocked_apps_card)
    View topBlockedAppCardView;

    /**
     * Wrappers around the bound views; topBlockedAppsCard is created lazily and nulled in
     * onDestroyView, so a null value means no list card exists for the current view.
     */
    MaterialCheckboxFeatureCard firewallCard;
    MaterialListAppCard topBlockedAppsCard;

    /**
     * The hint is stored under ARG_HINT and consumed by onResume; for example FIREWALL_TIP_TAG
     * shows the tap-target hint on the first resume, the key is then removed, the bundle becomes
     * empty and later resumes skip hint handling.
     */
    public static FirewallFragment newInstance(String hint) {
        Bundle args = new Bundle();
        args.putString("ARG_HINT", hint);
        FirewallFragment fragment = new FirewallFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * No arguments are set, so onResume never shows a hint for this instance.
     */
    public static FirewallFragment newInstance() {
        return new FirewallFragment();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.firewall_fragment_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createCards();
    }

    public void createCards() {
        setupFirewallCard();
        if (Utils.isFirewallEnabled()) {
            // Cancel any earlier loader before possibly starting a new one, so loadAppsTask refers
            // only to the newest task.
            if (loadAppsTask != null) {
                loadAppsTask.cancel(true);
            }
            // Counts firewall blocks from time 0 to now; if there are none, no loader starts and
            // the card is built with null apps and loading false, which makes it show the fallback
            // description instead of waiting forever on a spinner.
            boolean blockedOver0 = AppPackageProvider.getInstance().getTotalBlocked(BlockType.TYPE_PKTBLOCKED_FIREWALL.getValue(), 0, Utils.getTimeNow()) > 0;
            if (blockedOver0) {
                loadAppsTask = new LoadAppsTask(this, getNetworkStatsType(), Utils.getTimeLastDay(), Utils.getTimeNow());
                loadAppsTask.execute();
            }
            createTopBlockAppsCard(null, blockedOver0);
        } else {
            // With the firewall off, the list card is hidden and the base class shows its
            // disabled-feature card.
            topBlockedAppCardView.setVisibility(View.GONE);
            showFeatureDisableCard(
                    getString(R.string.firewall_is_disabled),
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_security_black_24dp));
        }
    }

    private void setupFirewallCard() {
        // The card is set up only when the view was bound; the dialog and hint methods test
        // firewallCard for the same reason.
        if (firewallCardView != null) {
            firewallCard = new MaterialCheckboxFeatureCard(getContext(), firewallCardView);
            firewallCard.setTitle(getString(R.string.firewall));
            firewallCard.setDescription(buildFirewallDescription());
            firewallCard.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_security_black_24dp), com.pelvitec.util.R.color.colorPrimary);
            // The checkbox state is saved through Utils.setFirewallEnabled and the VPN helper is
            // then restarted, in that order, so the restart sees the new setting.
            firewallCard.setCheckBoxEnabled(Utils.isFirewallEnabled(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = firewallCard.getCheckboxView();
                    AnalyticsLogger.logContentSelected(className, "FirewallChange: " + checkBox.isChecked());
                    LOG.debug("Firewall status in UI is " + checkBox.isChecked());
                    Utils.setFirewallEnabled(checkBox.isChecked());

                    vpnHelper.restart();
                }
            });

            // Tapping the card body, outside the checkbox, opens the per-app firewall selection.
            firewallCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), FirewallAppSelection.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Fills the description with the current network's label (WiFi when the index is 0) and the
     * number of blocked apps for that network index, or 0 when UIPreferenceProvider reports the
     * firewall off.
     */
    private String buildFirewallDescription() {

        return getString(R.string.firewall_card_description,
                getNetworkTypeIndex() == 0 ? getString(R.string.wifi) : getString(R.string.cellular),
                UIPreferenceProvider.getInstance().isFirewallEnabled() ? AppPackageProvider.getInstance().getBlockedApps(getNetworkTypeIndex()).size() : 0);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Fragments made by newInstance() have null arguments and skip this; the cast below
        // requires the host activity to be a HomeScreenActivity.
        if (getArguments() != null && !getArguments().isEmpty()) {
            if (getActivity() != null) {
                switch (getArguments().getString("ARG_HINT", "")) {
                    case FIREWALL_TIP_TAG:
                        showFirewallHint((HomeScreenActivity) getActivity());
                        getArguments().remove("ARG_HINT");
                        break;
                    case FIREAWALL_ENABLED_TIP_TAG:
                        showFirewallAlreadyOnDialog(getContext());
                        getArguments().remove("ARG_HINT");
                        break;
                    // Any other hint value shows the hint dialog unless the tip was already shown
                    // or the firewall is on; the key is kept, but showFirewallHintDialog sets the
                    // shown flag, so this fires at most once.
                    default:
                        if (!Z7Prefs.getFirewallTipShown(getContext()) && !Utils.isFirewallEnabled()) {
                            showFirewallHintDialog((HomeScreenActivity) getActivity());
                        }
                }
            }
        }

        // Re-read on each resume because the blocked-app data and count come from the providers'
        // current state.
        if (topBlockedAppsCard != null) {
            topBlockedAppsCard.refreshCard(BlockType.TYPE_PKTBLOCKED_FIREWALL.getValue());
        }

        if (firewallCard != null) {
            firewallCard.setDescription(buildFirewallDescription());
        }
    }

    /**
     * Does nothing until createCards has created the list card; otherwise replaces any running
     * loader with one for the given time range.
     */
    @Override
    public void updateTopBlockedAppsCard(long startTime, long finalTime) {
        if (topBlockedAppsCard != null) {
            if (loadAppsTask != null) {
                loadAppsTask.cancel(true);
            }

            loadAppsTask = new LoadAppsTask(this, getNetworkStatsType(), startTime, finalTime);
            loadAppsTask.execute();
        }
    }

    /**
     * Index 0 for WiFi, 1 otherwise; used for the description label and the blocked-app lookup,
     * unlike getNetworkStatsType.
     */
    private int getNetworkTypeIndex() {
        return Utils.isNetworkWiFi(getContext()) ? 0 : 1;
    }

    @Override
    public void createTopBlockAppsCard(List<BlockedApp> apps, boolean isLoading) {
        if (topBlockedAppCardView != null) {
            int networkFlag = getNetworkStatsType();
            topBlockedAppCardView.setVisibility(View.VISIBLE);
            if (topBlockedAppsCard == null) {
                topBlockedAppsCard = new MaterialListAppCard(getContext(), topBlockedAppCardView);
            }
            topBlockedAppsCard.setTitle(getString(R.string.top_blocked_apps));
            topBlockedAppsCard.setActionButton(getString(R.string.more), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), AppManagement.class);
                    startActivity(intent);
                }
            });
            topBlockedAppsCard.setLoading(isLoading);
            topBlockedAppsCard.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_insert_chart_black_24dp),
                    ContextCompat.getColor(getContext(), com.pelvitec.util.R.color.colorPrimary));
            if (!isLoading) {
                topBlockedAppsCard.init(apps, this, networkFlag);
                if (apps == null) {
                    topBlockedAppsCard.setDescription(getString(R.string.top_blocked_card_description));
                }
            }
        }
    }

    /**
     * Saves the enabled state first so the rebuild in createCards takes the enabled branch.
     */
    @Override
    public void enableFeature() {
        Utils.setFirewallEnabled(true);
        createCards();
    }

    /**
     * 1 for WiFi, 2 otherwise; passed to LoadAppsTask and the list card, not interchangeable with
     * getNetworkTypeIndex.
     */
    private int getNetworkStatsType() {
        return Utils.isNetworkWiFi(getContext()) ? 1 : 2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (hintDialog != null) {
            hintDialog.dismiss();
            hintDialog = null;
        }
        if (enabledTipDialog != null) {
            enabledTipDialog.dismiss();
            enabledTipDialog = null;
        }
        // Nulled so the next view gets a fresh card wrapper bound to its new view.
        topBlockedAppsCard = null;
        // Clearing the arguments stops a hint from showing again when the view is recreated.
        if (getArguments() != null) {
            getArguments().clear();
        }
    }


    public void showFirewallAlreadyOnDialog(Context context) {
        // Requires a set-up firewall card; any failed check is logged as detachment.
        if (context != null && !isDetached() && firewallCard != null) {
            enabledTipDialog = new TipsDialogBuilder(context, getString(R.string.firewall_hint_dialog), FIREWALL_TIP_TAG)
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_security_black_24dp))
                    .setNegativeButton(getString(R.string.no_thanks))
                    .setPositiveButton(getString(R.string.firewall_apps)).build();
            enabledTipDialog.setOnNegativeButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enabledTipDialog.dismiss();
                    AnalyticsLogger.logContentSelected(enabledTipDialog.getTag(), "onNegativeBtn");
                }
            });
            enabledTipDialog.setOnPositiveButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enabledTipDialog.dismiss();
                    AnalyticsLogger.logContentSelected(enabledTipDialog.getTag(), "onPositiveBtn");
                    startActivity(new Intent(view.getContext(), FirewallAppSelection.class));
                }
            });
            enabledTipDialog.show();
            // Marking the tip shown stops the default branch in onResume from later offering the
            // hint dialog.
            Z7Prefs.setFirewallTipShown(getContext(), true);
        } else {
            LOG.error("Fragment is detached");
        }
    }

    /**
     * Same guard as above; the positive button leads into the tap-target hint on the checkbox.
     */
    public void showFirewallHintDialog(HomeScreenActivity context) {
        if (context != null && !isDetached() && firewallCard != null) {
            hintDialog = new TipsDialogBuilder(context, getString(R.string.firewall_hint_before_dialog), FIREWALL_TIP_TAG)
                    .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_security_black_24dp))
                    .setNegativeButton(getString(R.string.no_thanks))
                    .setPositiveButton(getString(R.string.show_me_how)).build();
            hintDialog.setOnNegativeButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hintDialog.dismiss();
                    AnalyticsLogger.logContentSelected(hintDialog.getTag(), "onNegativeBtn");
                }
            });
            hintDialog.setOnPositiveButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFirewallHint(context);
                    hintDialog.dismiss();
                    AnalyticsLogger.logContentSelected(hintDialog.getTag(), "onPositiveBtn");
                }
            });
            hintDialog.show();
            Z7Prefs.setFirewallTipShown(context, true);
        } else {
            LOG.error("Fragment is detached");
        }
    }

    /**
     * Points the host activity's hint overlay at the firewall checkbox; tapping the highlighted
     * target forwards to clickCheckbox so the user can switch the firewall on from the hint.
     */
    public void showFirewallHint(HomeScreenActivity context) {
        if (context != null && !isDetached() && firewallCard != null) {
            TapTargetView.Listener listener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    firewallCard.clickCheckbox();
                }
            };
            context.showHint(firewallCard.getCheckboxView(), getString(R.string.firewall_hint_title), getString(R.string.firewall_hint_content), listener);
        } else {
            LOG.error("Fragment is detached");
        }
    }
}
