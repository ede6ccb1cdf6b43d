/*
 * Builds the home screen from several cards. There is an update card with a table row for a
 * pending update and an optional warning card. Firewall, snooze and ad blocking each get either a
 * checkbox card when the feature is on or an offer card when it is off. onAttach counts SSL apps
 * that still need HTTPS filtering, and onCreateView uses that count to decide whether the
 * certificate warning appears. The fragment registers with APKUpdateHelper in onCreate and
 * unregisters in onDestroy; the update callbacks refresh the update card and close the download
 * dialog. Toggling a checkbox stores the setting and restarts the VPN through vpnHelper.
 */
package com.pelvitec.vpnui.views.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.SSLAppInfo;
import com.pelvitec.conf.BlockType;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.AppSelection;
import com.pelvitec.vpnui.activity.FirewallAppSelection;
import com.pelvitec.vpnui.activity.ReleaseNotesActivity;
import com.pelvitec.vpnui.activity.SSLRequiredAppList;
import com.pelvitec.vpnui.activity.SettingsActivity;
import com.pelvitec.vpnui.activity.WebViewActivity;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.util.APKUpdateHelper;
import com.pelvitec.vpnui.util.AppPackageProvider;
import com.pelvitec.vpnui.util.FAQObject;
import com.pelvitec.vpnui.util.LocaleHelper;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.VPNHelper;
import com.pelvitec.vpnui.views.cards.MaterialCheckboxFeatureCard;
import com.pelvitec.vpnui.views.viewholders.HSUpdateViewHolder;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HomeScreenFragment extends BaseFragment
        implements APKUpdateHelper.APKUpdateListener, APKUpdateHelper.ForceAPKUpdateListener {
    private static final Logger logger = Logger.getLogger(HomeScreenFragment.class);
    HomeScreenUpdateCard updateCard;
    HomeScreenWarningCard warningCard;
    HomeScreenFeatureCard firewallFeatureCard;
    HomeScreenFeatureCard snoozeFeatureCard;
    MaterialCheckboxFeatureCard adBlockCard;
    /**
     * Kept from onCreateView so that HomeScreenUpdateCard.refresh can inflate its update row
     * later, outside that call.
     */
    LayoutInflater layoutInflater;
    ViewGroup container;
    /**
     * Number of SSL apps that still require HTTPS filtering, set in onAttach. It stays 0 if that
     * lookup fails, and then the certificate warning is not chosen.
     */
    int sslAppCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself.
        final View fragIntroductionView = inflater.inflate(getLayoutResourceId(), container, false);
        this.layoutInflater = inflater;
        this.container = container;

        // Binds updateTable, which refresh later fills with the update row; each card object binds
        // its own views separately.
        ButterKnife.bind(this, fragIntroductionView);

        updateCard = new HomeScreenUpdateCard(fragIntroductionView.findViewById(R.id.update_card));

        // The certificate warning comes first. It shows only when no certificate is installed and
        // at least one app needs HTTPS filtering. Both branches use the same warning_card view, so
        // at most one warning card is created.
        if (!Utils.isCertInstalled() && sslAppCount > 0){
            warningCard = new HomeScreenWarningCard(fragIntroductionView.findViewById(R.id.warning_card), "HTTPS_INSTALL");
        } else {
            // This warning needs Android N or later, the English locale and
            // isThirdPartyViralAppInstalled returning false. If any test fails, no warning card is
            // built on this pass.
            if (com.pelvitec.util.Utils.isNougatAndAbove() && LocaleHelper.getInstance().getLocale().equals(LocaleHelper.ENGLISH_LOCALE) && !Utils.isThirdPartyViralAppInstalled(fragIntroductionView.getContext())){
                warningCard = new HomeScreenWarningCard(fragIntroductionView.findViewById(R.id.warning_card), "PARALLEL_INSTALL");
                warningCard.setTitle(getString(R.string.parallel_space_warning_title));
                warningCard.setDescription(getString(R.string.parallel_space_warning_content));

                // Replaces the constructor's default listener, which opens the SSL app list.
                warningCard.setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tries the store app's market link first; when no activity can handle it,
                        // the web page is opened in a browser instead.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lbe.parallel.intl")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://parallelspace-app.com/")));
                        }

                    }
                });
            }
        }

        // Each feature shows one of its two cards: the checkbox card when enabled, or the offer
        // card when disabled.
        if (Utils.isFirewallEnabled()) {
            setupFirewallCard(fragIntroductionView.findViewById(R.id.firewall_card));
        } else{
            setupFirewallFeatureCard(fragIntroductionView.findViewById(R.id.firewall_feature_card));
        }

        if (Utils.isDozeEnabled()) {
            setupSnoozeCard(fragIntroductionView.findViewById(R.id.snooze_card));
        } else{
            setupSnoozeFeatureCard(fragIntroductionView.findViewById(R.id.snooze_feature_card));
        }


        if (Utils.isAdBlockingEnabled()) {
            setupAdBlockCard(fragIntroductionView.findViewById(R.id.adblock_card));
        } else{
            setupAdBlockFeatureCard(fragIntroductionView.findViewById(R.id.adblock_feature_card));
        }

        return fragIntroductionView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate and onCreateView, so sslAppCount is ready when the warning
        // card is chosen.
        try {
            List<SSLAppInfo> sslApps = ServiceAPIManager.getInstance().getAllSslApps();
            // Removes entries through the iterator, which avoids ConcurrentModificationException.
            // What remains are apps for which isHTTPSFilteringRequired is true; for example, five
            // SSL apps of which two need filtering give sslAppCount 2.
            Iterator<SSLAppInfo> it = sslApps.iterator();

            while (it.hasNext()) {
                if (!Utils.isHTTPSFilteringRequired(it.next().appName)) {
                    it.remove();
                }
            }
            sslAppCount = sslApps.size();
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Shows the ad-blocking offer card. Its enable button turns ad blocking on, hides the offer
     * and builds the checkbox card through getView(), which is set by the time a click can happen.
     */
    private void setupAdBlockFeatureCard(View rootView) {
        rootView.setVisibility(View.VISIBLE);
        adBlockFeatureCard = new HomeScreenFeatureCard(rootView);
        adBlockFeatureCard.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.setAdBlockingEnabled(true);
                adBlockFeatureCard.hide();
            }
        });

        adBlockFeatureCard.setTitle(getString(R.string.ad_block_feature_title));
        adBlockFeatureCard.setDescription(getString(R.string.ad_block_feature_content));
        adBlockFeatureCard.setImage(ContextCompat.getDrawable(getActivity(), R.drawable.onboarding_adblocker));
        adBlockFeatureCard.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.setAdBlockingEnabled(true);
                adBlockFeatureCard.hide();
                setupAdBlockCard(getView().findViewById(R.id.adblock_card));
            }
        });
    }

    /**
     * Builds the snooze checkbox card. A checkbox click stores the new doze state, logs it and
     * restarts the VPN. A tap elsewhere on the card opens AppSelection with ARG_APP_TYPE 3.
     */
    private void setupSnoozeCard(View rootView) {
        rootView.setVisibility(View.VISIBLE);
        snoozeCard = new MaterialCheckboxFeatureCard(getContext(), rootView);
        snoozeCard.setTitle(getString(R.string.snooze));
        snoozeCard.setDescription(getSnoozeDescription());
        snoozeCard.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_brightness_3_black_24dp), com.pelvitec.util.R.color.colorPrimary);
        snoozeCard.setCheckBoxEnabled(Utils.isDozeEnabled(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckBox toggles itself before calling the click listener, so isChecked already
                // holds the new value.
                CheckBox box = snoozeCard.getCheckboxView();

                Utils.setDozeEnabled(box.isChecked());

                AnalyticsLogger.logContentSelected(className, "SnoozeChange: " + box.isChecked());

                logger.debug("Snooze status in UI is " + box.isChecked());

                vpnHelper.restart();
            }
        });
        snoozeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AppSelection.class);
                intent.putExtra("ARG_APP_TYPE", 3);
                startActivity(intent);
            }
        });
    }

    /**
     * Splits today's active time in milliseconds into hours plus the remaining minutes and
     * seconds. For example, 3,723,000 ms gives toHours 1, toMinutes 62 % 60 = 2 and toSeconds 3723
     * % 60 = 3, which is "1 h, 2 min, 3 sec". Hours are not wrapped, so 25 hours shows as 25 h.
     */
    private String getSnoozeDescription() {
        long timeToday = UIPreferenceProvider.getInstance().getSnoozeActiveTimeToday();

        String time = String.format("%d h, %d min, %d sec",
                TimeUnit.MILLISECONDS.toHours(timeToday),
                TimeUnit.MILLISECONDS.toMinutes(timeToday) % 60,
                TimeUnit.MILLISECONDS.toSeconds(timeToday) % 60
        );

        logger.debug("Snooze active time: " + timeToday + " formatted: " + time);

        // The blocked-app count is 0 while doze is off, so a disabled snooze card reports no
        // blocked apps without querying AppPackageProvider.
        return getString(R.string.snooze_card_description, time,
                UIPreferenceProvider.getInstance().isDozeEnabled() ?
                        AppPackageProvider.getInstance().getBlockedApps(2).size() : 0);
    }

    /**
     * Shows the snooze offer card. Its enable button turns doze on, hides the offer and builds the
     * snooze checkbox card in the fragment's view.
     */
    private void setupSnoozeFeatureCard(View rootView) {
        rootView.setVisibility(View.VISIBLE);
        snoozeFeatureCard = new HomeScreenFeatureCard(rootView.findViewById(R.id.snooze_feature_card));
        snoozeFeatureCard.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.setDozeEnabled(true);
                snoozeFeatureCard.hide();
            }
        });

        snoozeFeatureCard.setTitle(getString(R.string.snooze_feature_title));
        snoozeFeatureCard.setDescription(getString(R.string.snooze_feature_content));
        snoozeFeatureCard.setImage(ContextCompat.getDrawable(getActivity(), R.drawable.snooze_onboarding));
        snoozeFeatureCard.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.setDozeEnabled(true);
                snoozeFeatureCard.hide();
                setupSnoozeCard(getView().findViewById(R.id.snooze_card));
            }
        });
    }

    /**
     * Each checkbox card is set only after its setup method runs, either from onCreateView or from
     * an offer card's button; until then it is null, which onResume checks for adBlockCard.
     */
    private MaterialCheckboxFeatureCard firewallCard;
    private MaterialCheckboxFeatureCard snoozeCard;
    private HomeScreenFeatureCard adBlockFeatureCard;
    /**
     * Works like setupSnoozeCard for the firewall. The checkbox logs, stores the new state and
     * restarts the VPN, and a tap on the card opens FirewallAppSelection.
     */
    private void setupFirewallCard(View rootView) {
        rootView.setVisibility(View.VISIBLE);
        firewallCard = new MaterialCheckboxFeatureCard(getContext(), rootView);
        firewallCard.setTitle(getString(R.string.firewall));
        firewallCard.setDescription(getFirewallDescription());
        firewallCard.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_security_black_24dp), com.pelvitec.util.R.color.colorPrimary);
        firewallCard.setCheckBoxEnabled(Utils.isFirewallEnabled(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox box = firewallCard.getCheckboxView();

                AnalyticsLogger.logContentSelected(className, "FirewallChange: " + box.isChecked());

                logger.debug("Firewall status in UI is " + box.isChecked());

                Utils.setFirewallEnabled(box.isChecked());

                vpnHelper.restart();
            }
        });
        firewallCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FirewallAppSelection.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Fills the description with the current network's label and the number of apps blocked on
     * that network. For example, on Wi-Fi with the firewall on and 4 apps from getBlockedApps(0),
     * it passes the Wi-Fi label and 4. With the firewall off it passes 0 without querying.
     */
    private String getFirewallDescription() {
        return getString(R.string.firewall_card_description,
                getNetworkType() == 0 ? getString(R.string.wifi) : getString(R.string.cellular),
                UIPreferenceProvider.getInstance().isFirewallEnabled() ? AppPackageProvider.getInstance().getBlockedApps(getNetworkType()).size() : 0);
    }

    /**
     * Shows the firewall offer card; its enable button turns the firewall on, hides the offer and
     * builds the firewall checkbox card in its place.
     */
    private void setupFirewallFeatureCard(View rootView) {
        rootView.setVisibility(View.VISIBLE);
        firewallFeatureCard = new HomeScreenFeatureCard(rootView);
        firewallFeatureCard.setTitle(getString(R.string.firewall_feature_title));
        firewallFeatureCard.setDescription(getString(R.string.firewall_feature_content));
        firewallFeatureCard.setImage(ContextCompat.getDrawable(getActivity(), R.drawable.firewall_onboarding));
        firewallFeatureCard.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.setFirewallEnabled(true);
                firewallFeatureCard.hide();
                setupFirewallCard(getView().findViewById(R.id.firewall_card));
            }
        });
    }

    /**
     * Set by startApkDownload and cleared by the next download success or failure callback. Only a
     * download started from this screen opens the release notes or shows the failure toast.
     */
    private boolean downloadRequested = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, which runs before onCreateView, so vpnHelper is set before any
        // checkbox listener exists.
        vpnHelper = new VPNHelper(getActivity());

        // Registers for update callbacks; onDestroy removes the registration so the helper stops
        // calling this fragment.
        APKUpdateHelper.getInstance().addListener(this);

        String action = getActivity().getIntent().getAction();

        // A launch intent with ACTION_START_DOWNLOAD starts a download only when its download_url
        // equals the non-empty URL stored by APKUpdateHelper. Any other URL is logged and nothing
        // is downloaded, so the download always uses the stored URL.
        if (!TextUtils.isEmpty(action) && action.equals("ACTION_START_DOWNLOAD")){
            String requestedUrl = getActivity().getIntent().getStringExtra("download_url");
            String storedUrl = APKUpdateHelper.getStoredURL();
            if (!TextUtils.isEmpty(storedUrl) && TextUtils.equals(requestedUrl, storedUrl)) {
                startApkDownload(getActivity().getIntent().getStringExtra("version"), storedUrl);
            } else {
                logger.error("Download URL does not match the stored update URL");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        APKUpdateHelper.getInstance().removeListener(this);
    }

    /**
     * Updates the changing text each time the screen returns: the update card, the ad-block counts
     * and the warning card. The warning card hides once its condition is met, and the null checks
     * skip cards that were never built.
     */
    @Override
    public void onResume() {
        super.onResume();

        logger.info("APK available: " + APKUpdateHelper.getInstance().isAPKAvailable());

        updateCard.refresh();

        if (adBlockCard != null){
            adBlockCard.setDescription(getAdBlockDescription());
        }

        if (warningCard != null){
            warningCard.refreshVisibility();
        }
    }

    // 0 for Wi-Fi, 1 for any other network
    private int getNetworkType() {
        return Utils.isNetworkWiFi(getContext()) ? 0 : 1;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.adclear_name);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.homescreen_fragment_layout;
    }

    /**
     * Builds the ad-block checkbox card. Unlike the other two checkbox cards, its listener reads
     * the state from the clicked view, so setCheckBoxEnabled must attach it to the CheckBox itself
     * or the cast fails. A tap on the card opens SettingsActivity with FRAGMENT_EXTRA
     * "AdBlockingFragment".
     */
    private void setupAdBlockCard(View rootView) {
        rootView.setVisibility(View.VISIBLE);
        adBlockCard = new MaterialCheckboxFeatureCard(getContext(), rootView);
        adBlockCard.setTitle(getString(R.string.ad_blocker));
        adBlockCard.setDescription(getAdBlockDescription());
        adBlockCard.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_block_ads_icon), com.pelvitec.util.R.color.colorPrimary);
        adBlockCard.setCheckBoxEnabled(Utils.isAdBlockingEnabled(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox box = (CheckBox) v;
                AnalyticsLogger.logContentSelected(className, "AdBlockChange: " + box.isChecked());

                logger.debug("Ad block status in UI is " + box.isChecked());

                Utils.setAdBlockingEnabled(box.isChecked());

                vpnHelper.restart();
            }
        });
        adBlockCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SettingsActivity.class);
                intent.putExtra("FRAGMENT_EXTRA", "AdBlockingFragment");
                startActivity(intent);
            }
        });
    }

    /**
     * Counts ads and domains blocked from time 0 to now, which covers all recorded history, and
     * adds the active filter count. If the filter count call throws, 0 is shown and the error is
     * logged.
     */
    private String getAdBlockDescription() {
        long currentTime = Utils.getTimeNow();
        long totalAdsBlocked = AppPackageProvider.getInstance().getTotalBlocked(BlockType.TYPE_EASYLIST_BLOCKED_AD.getValue(), 0, currentTime);
        long totalDomainsBlocked = AppPackageProvider.getInstance().getTotalBlocked(BlockType.TYPE_DNS_BLOCKED.getValue(), 0, currentTime);
        int totalFiltersActive = 0;
        try {
            totalFiltersActive = ServiceAPIManager.getInstance().getActiveFiltersCount();
        } catch (Exception e) {
            logger.error(e);
        }
        return getString(R.string.adblock_card_home_screen, totalAdsBlocked, totalDomainsBlocked, totalFiltersActive);
    }

    @Override
    public void onAPKAvailableForDownload(String version, String downloadURL) {
        logger.info("onAPKAvailableForDownload version: " + version + ", downloadURL: " + downloadURL);

        updateCard.refresh();
    }

    @Override
    public void onAPKDownloaded() {
        logger.info("onAPKDownloaded");

        updateCard.refresh();
    }

    /**
     * Both check outcomes end the spinner started by the card's check button before refreshing, so
     * the button comes back whether or not an update was found.
     */
    @Override
    public void onAPKCheckSuccess(String version, String downloadURL) {
        logger.finetrace("onAPKCheckSuccess version: " + version + ", downloadURL: " + downloadURL);

        updateCard.setProgressVisible(false);

        updateCard.refresh();
    }

    @Override
    public void onAPKCheckFail() {
        logger.error("onAPKCheckFail");

        updateCard.setProgressVisible(false);

        updateCard.refresh();
    }


    private ProgressDialog progressDialog;
    /**
     * Dismisses the dialog from startApkDownload if there is one. For a download this fragment
     * asked for, it opens the release notes once and clears the flag, so a later download started
     * elsewhere does not open them again.
     */
    @Override
    public void onAPKDownloadSuccess() {
        logger.finetrace("onAPKDownloadSuccess");

        updateCard.refresh();

        if (progressDialog != null){
            progressDialog.dismiss();
        }

        if (downloadRequested){
            startActivity(new Intent(getActivity(), ReleaseNotesActivity.class));
            downloadRequested = false;
        }
    }

    @Override
    public void onAPKDownloadFail() {
        // Failure counterpart of onAPKDownloadSuccess: it dismisses the dialog the same way, but a
        // requested download shows a toast instead of the release notes.
        logger.error("onAPKDownloadFail");

        updateCard.refresh();

        if (progressDialog != null){
            progressDialog.dismiss();
        }

        if (downloadRequested){
            Toast.makeText(getActivity(), "Could not download the update", Toast.LENGTH_LONG).show();
            downloadRequested = false;
        }
    }

    /**
     * Update status card. refresh rebuilds its text, icon and button from APKUpdateHelper state
     * and keeps at most one update row in updateTable. It uses the fragment's layoutInflater,
     * container and getActivity(), so refresh needs the fragment attached with its view created.
     */
    class HomeScreenUpdateCard {
        @BindView(com.pelvitec.util.R.id.title)TextView title;
        @BindView(R.id.description) TextView description;
        @BindView(R.id.button) ImageButton button;
        @BindView(R.id.progress) ProgressBar progressBar;
        final View view;
        /**
         * Created on the first refresh that finds an update, then reused by later refreshes.
         */
        HSUpdateViewHolder updateRow;

        HomeScreenUpdateCard(View view) {
            ButterKnife.bind(this, view);
            this.view = view;
        }

        private void setTitleWithColor(String title, int color){
            this.title.setText(title);
            this.title.setTextColor(color);
        }

        private void setDescription(String description) {
            this.description.setText(description);
        }

        private void setButtonIcon(Drawable icon){
            this.button.setImageDrawable(icon);
        }

        private void setButtonClickListener(View.OnClickListener listener){
            this.button.setOnClickListener(listener);

        }

        /**
         * Picks one of three states: update downloaded, update available but not downloaded, or no
         * update.
         */
        public void refresh() {
            if (APKUpdateHelper.getInstance().isAPKAvailable()) {
                if (updateRow == null){
                    updateRow = new HSUpdateViewHolder(layoutInflater.inflate(R.layout.home_screen_update_row, container, false));
                } else{
                    // Detaching the reused row before re-adding it at the end keeps a single row
                    // in the table; adding a view that still has a parent throws
                    // IllegalStateException.
                    updateTable.removeView(updateRow.getView());
                }

                updateRow.setContainerListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().startActivity(new Intent(getActivity(), ReleaseNotesActivity.class));
                    }
                });

                updateRow.setTitle(getActivity().getApplication().getPackageManager().getApplicationLabel(getActivity().getApplicationInfo()).toString());
                updateRow.setDescription(getString(R.string.homescreen_update_description,
                        APKUpdateHelper.getStoredVersion(),
                        APKUpdateHelper.getTimeSinceUpdateFound(getActivity())));

                // Downloaded state: the info button opens the FAQ page, and the row's button
                // launches the installer intent through the activity with request code 5000.
                if (APKUpdateHelper.isAPKDownloaded(getActivity())) {
                    setTitleWithColor(getString(R.string.home_screen_install_title), ContextCompat.getColor(getActivity(), R.color.md_red_400));
                    setDescription(getString(R.string.update_installation));
                    setButtonIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_info_outline_black_24dp));
                    setButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), WebViewActivity.class);
                            intent.putExtra("url", getString(R.string.faq_url));
                            intent.putExtra("title", getString(R.string.adclear_name));
                            startActivity(intent);
                        }
                    });
                    updateRow.setButtonText(getString(com.pelvitec.proxy.R.string.install_btn));
                    updateRow.setButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().startActivityForResult(APKUpdateHelper.getInstance().getUpdateIntent(getActivity()), 5000);

                        }
                    });
                } else {
                    // Available but not downloaded: the info button opens the auto-download help
                    // dialog, and the row's button starts a download with the stored version and
                    // URL.
                    setTitleWithColor(getString(R.string.homescreen_update_pending, 1), ContextCompat.getColor(getActivity(), R.color.md_red_400));
                    setDescription(getString(R.string.auto_download_description, getString(R.string.on).toLowerCase()));
                    setButtonIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_info_outline_black_24dp));
                    setButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FAQObjectHelpWrapper helpDialog = FAQObjectHelpWrapper.getInstance(FAQObject.ITEM_ID.UPGRADE_AUTO_DOWNLOAD.toString());
                            FragmentActivity activity = getActivity();
                            // getActivity() returns null once the fragment is detached, so the
                            // dialog is shown only while it is attached.
                            if (activity != null) {
                                helpDialog.show(activity.getSupportFragmentManager(), "upgrade_dialog");
                            }
                        }
                    });
                    updateRow.setButtonText(getString(com.pelvitec.proxy.R.string.download_btn));
                    updateRow.setButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startApkDownload(APKUpdateHelper.getStoredVersion(), APKUpdateHelper.getStoredURL());
                        }
                    });
                }

                updateRow.setIcon(ContextCompat.getDrawable(getActivity(), com.pelvitec.proxy.R.mipmap.ic_launcher));

                updateTable.addView(updateRow.getView());

            } else {
                // No update: the check button forces a new check and shows the spinner until
                // onAPKCheckSuccess or onAPKCheckFail hides it.
                setTitleWithColor(getString(R.string.home_screen_no_updates), ContextCompat.getColor(getActivity(), R.color.md_green_400));
                setDescription(getString(R.string.home_screen_update_check_desc, APKUpdateHelper.getTimeSinceLastUpdateCheck(getActivity())));

                setButtonIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_update_black_24dp));
                setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        APKUpdateHelper.getInstance().forceUpdateCheck();
                        setProgressVisible(true);
                    }
                });
            }
        }

        /**
         * Shows either the spinner or the button, never both, so the button can't be pressed again
         * while a check is running.
         */
        void setProgressVisible(boolean visible) {
            if (visible) {
                progressBar.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Warning card with a pulsing icon, made visible on creation. Its default title uses
     * sslAppCount, and its button opens SSLRequiredAppList; callers may replace the title,
     * description and listener. tag selects the condition that refreshVisibility checks.
     */
    class HomeScreenWarningCard {
        @BindView(com.pelvitec.util.R.id.image)ImageView image;
        @BindView(R.id.button) Button button;
        @BindView(com.pelvitec.util.R.id.title)TextView title;
        @BindView(R.id.description) TextView description;

        private final View cardView;
        private final String tag;

        HomeScreenWarningCard(View view, String tag){
            ButterKnife.bind(this, view);
            cardView = view;
            view.setVisibility(View.VISIBLE);
            this.tag = tag;

            // Fades the icon from opaque to transparent over 1000 ms. REVERSE with INFINITE
            // repeats then fades it back in, so each full pulse takes 2 seconds.
            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(1000);
            fadeOutAnimation.setInterpolator(new LinearInterpolator());
            fadeOutAnimation.setRepeatCount(Animation.INFINITE);
            fadeOutAnimation.setRepeatMode(Animation.REVERSE);
            image.startAnimation(fadeOutAnimation);
            title.setText(getString(R.string.home_screen_ssl_adblock_warning, sslAppCount));
            button.setText(R.string.fix_now);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivity(new Intent(getActivity(), SSLRequiredAppList.class));
                }
            });
        }

        public void setTitle(String s) {
            title.setText(s);
        }

        public void setDescription(String s) {
            description.setText(s);
        }

        private void setButtonClickListener(View.OnClickListener listener){
            this.button.setOnClickListener(listener);
        }

        /**
         * Hiding is one-way: nothing here shows the card again, and a tag other than the two
         * listed leaves it as it is.
         */
        private void refreshVisibility(){
            switch (tag){
                case "HTTPS_INSTALL":
                    if (Utils.isCertInstalled()) {
                        hide();
                    }
                    break;
                case "PARALLEL_INSTALL":
                    if (Utils.isAppInstalled(getActivity(), "com.lbe.parallel.intl")){
                        hide();
                    }
                    break;
            }
        }

        private void hide(){
            cardView.setVisibility(View.GONE);
        }
    }

    /**
     * Offer card for a disabled feature. The close button only hides it and changes no setting;
     * the caller's enable listener does the enabling.
     */
    class HomeScreenFeatureCard {
        @BindView(com.pelvitec.util.R.id.image) ImageView image;
        @BindView(com.pelvitec.util.R.id.title) TextView title;
        @BindView(R.id.description) TextView description;
        @BindView(R.id.close_button) ImageButton closeButton;
        @BindView(R.id.button) Button enableButton;

        private final View cardView;

        HomeScreenFeatureCard(View view){
            ButterKnife.bind(this, view);
            cardView = view;
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });

            enableButton.setText(getString(R.string.enable_btn));
        }

        private void setButtonClickListener(View.OnClickListener listener){
            this.enableButton.setOnClickListener(listener);
        }

        private void hide(){
            cardView.setVisibility(View.GONE);
        }

        private void setImage(Drawable drawable) {
            this.image.setImageDrawable(drawable);
        }

        private void setTitle(String s) {
            title.setText(s);
        }

        private void setDescription(String s) {
            description.setText(s);
        }
    }

    private VPNHelper vpnHelper;

    public static HomeScreenFragment newInstance() {
        Bundle args = new Bundle();
        HomeScreenFragment fragment = new HomeScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marks the download as requested by this screen and asks APKUpdateHelper to download. It then
     * shows an indeterminate dialog that the user can't cancel, which stays up until
     * onAPKDownloadSuccess or onAPKDownloadFail dismisses it.
     */
    private void startApkDownload(String version, String url) {
        logger.info("Start download");

        downloadRequested = true;

        APKUpdateHelper.getInstance().forceDownload(version, url);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.downloading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Bound by ButterKnife.bind in onCreateView; HomeScreenUpdateCard.refresh adds the update row
     * here and removes it again.
     */
    @BindView(R.id.update_table) TableLayout updateTable;
}
