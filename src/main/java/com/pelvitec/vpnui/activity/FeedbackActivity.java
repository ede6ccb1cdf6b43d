/*
 * Runs a diagnostic scan each time the screen resumes and shows one card per problem found, or a
 * no-issues view with a way to report a problem. onResume hides any existing cards and starts
 * LoadAppStatusTask, which checks in the background for certificate and HTTPS handling, apps with
 * ads left unblocked, recommended filter lists, the VPN disabled reason and app updates,
 * publishing a status string at each step. The update step waits on updateCheckPending, which
 * onCreate sets when it forces an update check and the APKUpdateHelper callbacks clear.
 * onPostExecute then fills the bound card views through the task's activity reference. Card
 * buttons, VPN callbacks and checkCards hide cards and fall back to the no-issues view once none
 * is visible.
 */
package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.EasyListInfo;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.adapters.FeedbackAppListAdapter;
import com.pelvitec.vpnui.adapters.FeedbackEasylistAdapter;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.APKUpdateHelper;
import com.pelvitec.vpnui.util.AppViewModel;
import com.pelvitec.vpnui.util.ReportingHelper;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.VPNHelper;
import com.pelvitec.vpnui.util.Z7Prefs;
import com.pelvitec.vpnui.views.cards.FeedbackCard;
import com.pelvitec.vpnui.views.cards.FeedbackListCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that lists detected problems. It receives VPN state callbacks, and it receives APK update
 * callbacks only to learn when the forced update check has finished.
 */
public class FeedbackActivity extends SettingsBaseActivity implements
        VPNStatusReceiver.Callback,
        APKUpdateHelper.APKUpdateListener,
        APKUpdateHelper.ForceAPKUpdateListener {

    @BindView(R.id.app_bar)     AppBarLayout appBarLayout;
    @BindView(R.id.scan_status) TextView scanStatusTextView;
    @BindView(R.id.toolbar)     Toolbar toolbar;
    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.fab)         FloatingActionButton floatingActionButton;
    @BindView(R.id.card_container) LinearLayout cardContainerView;
    @BindView(R.id.report_issue_button) Button reportIssueButton;
    @BindView(R.id.loading_view) RelativeLayout loadingView;

    // Cards
    FeedbackListCard mainListCard;
    /**
     * Root views that the card wrappers are built on. The FeedbackCard and FeedbackListCard fields
     * are created only in LoadAppStatusTask, so each stays null until a scan finds the matching
     * issue.
     */
    @BindView(R.id.list_card_additonal) View listAdditionalCardView;
    @BindView(R.id.list_card) View listCardView;
    FeedbackListCard additionalListCard;
    @BindView(R.id.easylist_card) View easylistCardView;
    FeedbackListCard easylistCard;
    @BindView(R.id.vpn_card) View vpnCardView;
    FeedbackCard vpnCard;
    @BindView(R.id.update_card) View updateCardView;
    FeedbackCard updateCard;
    /**
     * Only the most recently started scan is kept here, and onDestroy cancels that one.
     */
    private LoadAppStatusTask loadTask;

    /**
     * Written by onCreate and by the update check callbacks, and polled by the background loop in
     * LoadAppStatusTask. The volatile keyword makes those writes visible to the polling thread.
     */
    private volatile boolean updateCheckPending = false;


    /**
     * Binds views and wires the floating button and the collapsing app bar. It then registers for
     * update callbacks and forces a check, so the result arrives in onAPKCheckSuccess or
     * onAPKCheckFail.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_activity);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        getToolbar(getString(R.string.pref_help_title), true);

        // setup initial button state
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), ReportIssueActivity.class);
                startActivity(i);
            }
        });

        // Keeps one way to send feedback on screen. For a scroll range of 300, an offset of -300
        // (fully collapsed) shows the toolbar item. An offset of 0 (fully expanded) hides it. Any
        // offset in between shows the item only if the floating button is not visible.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    setSendFeedbackVisible(true);
                } else if (verticalOffset == 0) {
                    setSendFeedbackVisible(false);
                } else {
                    setSendFeedbackVisible(floatingActionButton.getVisibility() == View.VISIBLE ? false : true);
                }
            }
        });

        // The listener is added before forceUpdateCheck so the check's result reaches this screen.
        // onDestroy removes it.
        APKUpdateHelper.getInstance().addListener(FeedbackActivity.this);
        updateCheckPending = false;
        // When an APK is already available, no check is forced and the flag stays false. The
        // background scan then skips its wait and reports the update at once.
        if (!APKUpdateHelper.getInstance().isAPKAvailable()) {
            LOG.debug("No update is detected, force checking");
            APKUpdateHelper.getInstance().forceUpdateCheck();
            updateCheckPending = true;
        }
    }

    /**
     * If the menu has not been inflated yet, findItem can return null. The resulting exception is
     * caught and logged instead of crashing the scroll handler.
     */
    private void setSendFeedbackVisible(boolean visible) {
        try {
            if (toolbar != null) {
                if (toolbar.getMenu() != null) {
                    toolbar.getMenu().findItem(R.id.send_feedback).setVisible(visible);
                }
            }
        } catch (Exception e) {
            LOG.error("Cannot get menu", e);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // When the disabled reason is 17, vpnHelper.enable() is called on every resume, before the
        // new scan starts.
        if (Utils.getVPNDisabledReason() == 17) {
            vpnHelper.enable();
        }

        // Hides the cards from the previous scan. onPostExecute rebuilds only the cards whose
        // issue is found again, so a resolved issue's card stays hidden.
        if (mainListCard != null) {
            mainListCard.hideSelf();
        }
        if (additionalListCard != null) {
            additionalListCard.hideSelf();
        }
        if (easylistCard != null) {
            easylistCard.hideSelf();
        }
        if (vpnCard != null) {
            vpnCard.hideSelf();
        }
        if (updateCard != null) {
            updateCard.hideSelf();
        }
        // A fresh task is created each time because an AsyncTask instance can execute only once.
        loadTask = new LoadAppStatusTask(FeedbackActivity.this);
        loadTask.execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu holds the send_feedback item whose visibility the app bar offset
        // listener toggles.
        getMenuInflater().inflate(R.menu.menu_feedback_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send_feedback) {
            Intent i = new Intent(this, ReportIssueActivity.class);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    // UI
    private void showScanning() {
        // Called from onPreExecute on the main thread. It shows the loading overlay with its
        // progress bar and status text, which updateProgress then rewrites for each scan step.
        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        scanStatusTextView.setVisibility(View.VISIBLE);
        scanStatusTextView.setText(R.string.scanning_for_issues);

        setToolbarTitle(getString(R.string.scanning));
    }


    /**
     * A count of 1 uses the singular title string and a count of 3 uses the plural one, and both
     * receive the count as a format argument. A count of 0 or less goes to showNoIssues instead.
     */
    private void showIssueCount(int count) {
        progressBar.setVisibility(View.GONE);
        if (count > 0) {
            if (count == 1) {
                setToolbarTitle(getString(R.string.issue_found, count));

            } else {
                setToolbarTitle(getString(R.string.issues_found, count));
            }

            // Hides the overlay so the cards below it can be seen.
            scanStatusTextView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        } else {
            showNoIssues();
        }
    }


    /**
     * No-issues state, reached from showIssueCount with zero issues and from checkCards once every
     * card is hidden. The loading view becomes a tap target that opens ReportIssueActivity. The
     * report button forwards its click with callOnClick, so both controls share one action.
     */
    private void showNoIssues() {
        setToolbarTitle(getString(R.string.no_issues_found));

        scanStatusTextView.setText(R.string.no_issues_found);
        scanStatusTextView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        reportIssueButton.setVisibility(View.VISIBLE);
        reportIssueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.callOnClick();
            }
        });

        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), ReportIssueActivity.class);
                startActivity(i);
            }
        });
    }


    /**
     * Looks up the collapsing toolbar on every call. If the view is missing or has another type,
     * the exception is logged and the title stays as it was.
     */
    private void setToolbarTitle(String title) {
        try{
            CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
            collapsingToolbar.setTitle(title);
        } catch (Exception e) {
            LOG.error("Cannot getSupportActionBar", e);
        }
    }


    /**
     * Receives the scan step text that onProgressUpdate passes on.
     */
    public void updateProgress(String progress) {
        scanStatusTextView.setText(progress);
    }


    @Override
    public void onAPKAvailableForDownload(String version, String url) {
        LOG.info("onAPKAvailableForDownload");
    }

    @Override
    public void onAPKDownloaded() {
        LOG.info("onAPKDownloaded");
    }

    /**
     * Clearing the flag lets the wait loop in doInBackground stop early. This callback only logs;
     * whether an update card appears depends on isAPKAvailable, which the task reads after the
     * wait.
     */
    @Override
    public void onAPKCheckSuccess(String version, String downloadURL) {
        LOG.info("onAPKCheckSuccess");
        updateCheckPending = false;
        // Logs that no newer version is offered when the version is null, equals
        // Z7Shared.getVersionName(), or comes without a download URL.
        if (version == null || version.equals(Z7Shared.getVersionName()) || downloadURL == null) {
            LOG.error("Update not available version: " + version + ", downloadURL: " + downloadURL);
        }
    }

    /**
     * A failed check also clears the flag, so the scan doesn't sit out the full wait.
     */
    @Override
    public void onAPKCheckFail() {
        LOG.error("onAPKCheckFail");
        updateCheckPending = false;
    }

    @Override
    public void onAPKDownloadSuccess() {
        LOG.info("onAPKDownloadSuccess");
    }

    @Override
    public void onAPKDownloadFail() {
        LOG.error("onAPKDownloadFail");
    }


    /**
     * Counts the visible children of the card container, and any visible child counts, not only
     * cards. For example, with three children where the easylist card was just hidden and the
     * other two are already gone, the count is 0 and the no-issues view appears.
     */
    public void checkCards() {
        int cardCount = 0;
        int count = cardContainerView.getChildCount();
        for (int i = 0; i < count; i++) {
            if (cardContainerView.getChildAt(i).getVisibility() == View.VISIBLE) {
                cardCount++;
            }
        }
        if (cardCount == 0) {
            showNoIssues();
        }
    }


    /**
     * When the VPN comes back while a VPN card exists, hides both the card and its bound view,
     * then checks whether any card is still showing.
     */
    @Override
    public void onVPNEnabled() {
        super.onVPNEnabled();
        LOG.debug("onVPNEnabled");

        if (vpnCard != null) {
            vpnCard.hideSelf();
            vpnCardView.setVisibility(View.GONE);
            checkCards();
        }
    }


    @Override
    public void onVPNDisabled(int reason) {
        super.onVPNDisabled(reason);
        LOG.debug("onVPNDisabled");
    }


    /**
     * Stops update callbacks to this destroyed screen. It cancels the current scan with
     * interruption, which ends the update wait loop through its InterruptedException branch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        APKUpdateHelper.getInstance().removeListener(this);
        loadTask.cancel(true);
    }



    /**
     * Static nested task that holds the activity in a field. doInBackground stores its results in
     * the task's fields, and onPostExecute reads them, because AsyncTask runs onPostExecute on the
     * main thread after the background work completes.
     */
    private static class LoadAppStatusTask extends AsyncTask<Activity, String, Void> {

        private FeedbackActivity activity;
        /**
         * Application context, used for strings, drawables and the VPN issue description.
         */
        private Context context;
        /**
         * Start as empty lists; doInBackground replaces them with the helper results.
         */
        List<AppViewModel> httpsApps = new ArrayList<>();
        List<AppViewModel> unblockApps = new ArrayList<>();
        List<EasyListInfo> easylists = new ArrayList<>();
        String vpnIssueDescription;

        /**
         * These flags decide which cards onPostExecute builds. httpsAppsFound and viralAppFound
         * are set in mutually exclusive branches, so at most one of them is true.
         */
        boolean httpsAppsFound,
                unblockAppsFound,
                easylistFound,
                vpnIssueFound,
                viralAppFound,
                updateFound;

        /**
         * Incremented once per issue category found, so it ranges from 0 to 5: HTTPS or
         * third-party apps, unblocked apps, filter lists, VPN, and update. For example, unblocked
         * apps plus an available update gives 2, which selects the plural title.
         */
        int issueCount = 0;
        int vpnDisabledReason = 0;

        LoadAppStatusTask(FeedbackActivity activity) {
            setActivity(activity);
            context = activity.getApplicationContext();
        }


        void setActivity(FeedbackActivity activity) {
            this.activity = activity;
        }


        /**
         * Runs on the main thread before the background work starts, so the scanning state appears
         * immediately.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.showScanning();
        }


        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Only the first published string is shown; each publishProgress call here passes
            // exactly one.
            activity.updateProgress(String.valueOf(progress[0]));
        }


        /**
         * Runs the checks one after another on a background thread. It writes only task fields;
         * every view change waits for onProgressUpdate or onPostExecute.
         */
        @Override
        protected Void doInBackground(Activity... params) {

            long startTime = System.currentTimeMillis();

            // HTTPS apps
            if (!Utils.isCertInstalled() || !Utils.isSSLEnabled()) {
                // When the certificate is missing or SSL is off, collects the apps that need HTTPS
                // filtering. A nonempty list counts as one issue.
                publishProgress(activity.getString(R.string.scan_https_apps));
                httpsApps = ReportingHelper.getInstance().getHTTPSRequiredApps(activity);
                if (!httpsApps.isEmpty()) {
                    httpsAppsFound = true;
                    issueCount++;
                }
            } else {
                // only available for android 7 or later
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // When the certificate is installed and SSL is on, this branch runs only on
                    // Android 7 or later and looks for apps that don't trust user certificates
                    // instead.
                    publishProgress(activity.getString(R.string.scan_third_party_apps));

                    // check apps user not trusted
                    httpsApps = ReportingHelper.getInstance().getUserCertNotTrustedApps();

                    // filter third party viral apps
                    if (!httpsApps.isEmpty() &&
                            (!Utils.isThirdPartyViralAppInstalled(activity) ||
                            (Utils.isThirdPartyViralAppInstalled(activity) &&
                                    !Z7Prefs.getVirtualAppWarningShown(activity)))) {

                        // The condition reduces to this: the list is nonempty, and either the app
                        // that isThirdPartyViralAppInstalled checks for is absent or its warning
                        // hasn't been acknowledged. Once the user acknowledges, later scans skip
                        // this issue for as long as that app stays installed.
                        viralAppFound = true;
                        issueCount++;
                    }
                }
            }

            // Unblocked Apps
            publishProgress(activity.getString(R.string.scan_unblock_apps));
            // A nonempty result counts as a single issue, however many apps it holds.
            unblockApps = ReportingHelper.getInstance().getUnblockAppsWithAds();
            if (!unblockApps.isEmpty()) {
                unblockAppsFound = true;
                issueCount++;
            }

            // Easylists
            publishProgress(activity.getString(R.string.scan_easylist));
            // Each nonempty list of recommended filter lists adds one issue, regardless of how
            // many lists it contains.
            easylists = ReportingHelper.getInstance().checkEasylists();
            if (!easylists.isEmpty()) {
                easylistFound = true;
                issueCount++;
            }

            // Check VPN
            publishProgress(activity.getString(R.string.scan_vpn));
            // The reason is kept for createVpnFixListener in onPostExecute. A null or empty
            // description means there is no VPN issue.
            vpnDisabledReason = Utils.getVPNDisabledReason();
            vpnIssueDescription = ReportingHelper.getInstance().getVPNIssueDescription(context, vpnDisabledReason);
            if (!TextUtils.isEmpty(vpnIssueDescription)) {
                vpnIssueFound = true;
                issueCount++;
            }

            // Check updates
            publishProgress(activity.getString(R.string.scan_updates));
            // Counts the one-second sleeps spent waiting for the update check.
            int count = 0;
            // Waits at most 12 one-second sleeps (count 0 through 11) for the update check started
            // in onCreate. The loop exits as soon as onAPKCheckSuccess or onAPKCheckFail clears
            // updateCheckPending. If the flag never clears, the scan continues after about 12
            // seconds. An InterruptedException is logged and the wait ends.
            while (activity.updateCheckPending && count <= 11) {
                try {
                    LOG.finetrace("Waiting on update: " + count);
                    count++;
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LOG.error("Cannot sleep in async task", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            LOG.debug("Checking update results");
            // Availability is read after the wait, so a check that finished during it can still
            // add the update issue. After a timeout, the helper's state at that moment is used.
            if (APKUpdateHelper.getInstance().isAPKAvailable()) {
                updateFound = true;
                issueCount++;
            }

            // Logs the scan duration in seconds; for example, 12500 ms is logged as 12.5.
            long elapsedTime = System.currentTimeMillis() - startTime;
            LOG.debug("LoadAppStatus doInBackground return in: " + elapsedTime/1000.0 + " seconds");
            return null;
        }


        /**
         * Runs on the main thread once the scan finishes and turns each found flag into a card.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The title is set before the early return, so a count of zero still switches to the
            // no-issues view.
            activity.showIssueCount(issueCount);

            if (issueCount == 0) {
                LOG.debug("No issues found, return");
                return;
            }

            // Both variants use the single main list card view. The title uses the full app count,
            // while the list shows the sublist getSublist returns for a limit of 5.
            if (httpsAppsFound || viralAppFound) {

                int httpsAppCount = httpsApps.size();
                String cardTitle = activity.getString(R.string.home_screen_ssl_adblock_warning, httpsAppCount);
                List<AppViewModel> subset = ReportingHelper.getInstance().getSublist(httpsApps, 5);
                if (httpsAppsFound) {
                    showListCard(cardTitle,
                            context.getString(R.string.adblock_https_bypass_description),
                            subset,
                            context.getString(R.string.view_more),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsLogger.logContentSelected(FeedbackActivity.class.getSimpleName(), "onOptionFixSelected, installCert");
                                    Intent intent = new Intent(activity, SSLRequiredAppList.class);
                                    activity.startActivity(intent);
                                }
                            });
                } else if (viralAppFound) {
                    // The button depends on whether the checked app is installed. If it is absent,
                    // the button opens a store listing. If it is present, an acknowledge button
                    // hides the card and records the acknowledgment.
                    String buttonText;
                    View.OnClickListener onClickListener;
                    if (!Utils.isThirdPartyViralAppInstalled(context)) {
                        buttonText = context.getString(R.string.install_now);
                        onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsLogger.logContentSelected(FeedbackActivity.class.getSimpleName(), "onOptionFixSelected, installThirdPartyApp");

                                // Opens the market URI first and falls back to a web page when no
                                // activity can handle that URI.
                                try {
                                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.lbe.parallel.intl")));
                                } catch (ActivityNotFoundException anf) {
                                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://parallelspace-app.com/")));
                                }
                            }
                        };
                    } else {
                        // The acknowledge path skips hiding when the activity or its main list
                        // card is null, but it always stores the preference.
                        buttonText = context.getString(R.string.got_it_button);
                        onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsLogger.logContentSelected(FeedbackActivity.class.getSimpleName(), "onOptionFixSelected, agreedThirdPartyApp");

                                if (activity != null && activity.mainListCard != null) {
                                    LOG.debug("Closing Third party card");
                                    activity.mainListCard.hideSelf();
                                    activity.checkCards();
                                }

                                // Stored after hiding, so the condition in the next scan's
                                // doInBackground no longer raises this issue.
                                Z7Prefs.setVirtualAppWarningShown(context, true);
                            }
                        };
                    }

                    showListCard(cardTitle,
                            context.getString(R.string.parallel_space_warning_content),
                            subset,
                            buttonText,
                            onClickListener);
                }
            }

            // The remaining cards are built in this order, each on its own bound view.
            if (unblockAppsFound) {
                showUnblockCard();
            }

            if (easylistFound) {
                showEasylistCard();
            }

            if (updateFound) {
                showUpdateCard();
            }

            if (vpnIssueFound) {
                // A null listener means the reason has no fix action, so the card is shown without
                // a button.
                View.OnClickListener onClickListener = createVpnFixListener(vpnDisabledReason);
                if (onClickListener == null) {
                    showVpnCard(vpnIssueDescription);
                } else {
                    showVpnCardWithButton(vpnIssueDescription,
                            context.getString(R.string.fix_now),
                            onClickListener);
                }
            }
        }


        private void showListCard(String cardTitle, String cardContent, List<AppViewModel> appModelList, String buttonText, View.OnClickListener onClickListener) {
            // Skips creating the card when there is no activity or it is finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            LOG.debug("Create card: " + cardTitle);

            // Create card
            activity.mainListCard = new FeedbackListCard(activity.listCardView);
            activity.mainListCard.setTitle(cardTitle);
            activity.mainListCard.setDescription(cardContent);

            // Show some data
            activity.mainListCard.setRecyclerView(new FeedbackAppListAdapter(appModelList, activity));


            // Show button
            activity.mainListCard.setButton(buttonText, onClickListener);
        }


        private void showUnblockCard() {
            // Create card
            activity.additionalListCard = new FeedbackListCard(activity.listAdditionalCardView);
            // The title uses the full count of unblocked apps, while the list shows the sublist
            // returned for a limit of 5.
            activity.additionalListCard.setTitle(activity.getString(R.string.apps_not_blocked, unblockApps.size()));
            activity.additionalListCard.setDescription(activity.getString(R.string.adblock_unblock_bypass_description));

            // Show some data
            List<AppViewModel> subset = ReportingHelper.getInstance().getSublist(unblockApps, 5);
            activity.additionalListCard.setRecyclerView(new FeedbackAppListAdapter(subset, activity));

            // Show button
            activity.additionalListCard.setButton(context.getString(R.string.fix_now), new View.OnClickListener() {
                // Opens AppManagement. This card stays visible until the next resume hides it and
                // the rescan decides again.
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logContentSelected(FeedbackActivity.class.getSimpleName(), "onOptionFixSelected, fixUnblockedApps");
                    Intent intent = new Intent(context, AppManagement.class);
                    activity.startActivity(intent);
                }
            });
        }


        private void showEasylistCard() {
            // Create card
            activity.easylistCard = new FeedbackListCard(activity.easylistCardView);
            // Unlike the app cards, the adapter receives every recommended list, not a sublist.
            activity.easylistCard.setTitle(activity.getString(R.string.additonal_filters_recomended, easylists.size()));
            activity.easylistCard.setDescription(activity.getString(R.string.recommended_easylists_content));

            // Show some data
            activity.easylistCard.setRecyclerView(new FeedbackEasylistAdapter(easylists, activity));

            // Show button
            activity.easylistCard.setButton(context.getString(R.string.fix_now), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logContentSelected(FeedbackActivity.class.getSimpleName(), "onOptionFixSelected, enableEasylists");

                    // Marks every recommended list active, sends them to the service, and then
                    // hides the card only if the update succeeded.
                    for (EasyListInfo easyList : easylists) {
                        // The flags are changed on the shared EasyListInfo objects before the
                        // service call, so they stay set in memory even if the call throws.
                        easyList.active = 1;
                    }

                    try {
                        LOG.debug("Updating easylists size: " + easylists.size());
                        ServiceAPIManager.getInstance().updateEasyListActive(easylists);
                    } catch (Exception e) {
                        LOG.error(e);
                        return;
                    }

                    if (activity != null && activity.easylistCard != null) {
                        activity.easylistCard.hideSelf();
                        activity.checkCards();
                    }
                }
            });
        }


        private void showUpdateCard() {
            // Create card
            activity.updateCard = new FeedbackCard(activity.updateCardView);
            // The update card is built from fixed strings and an icon only; nothing about the
            // version is shown.
            activity.updateCard.setTitle(context.getString(R.string.update_available));
            activity.updateCard.setDescription(context.getString(R.string.outdated_version));
            activity.updateCard.setIcon(ContextCompat.getDrawable (context, R.drawable.ic_apps_black_24dp));
            activity.updateCard.setContent(context.getString(R.string.new_update_description));

            // Show button
            activity.updateCard.setButton(context.getString(R.string.update_alert_positive_button), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logContentSelected(FeedbackActivity.class.getSimpleName(), "onOptionFixSelected, updateApp");
                    // Download state is checked when the button is clicked, not when the scan ran.
                    // A download that finishes after the scan therefore still takes the install
                    // path.
                    if (APKUpdateHelper.isAPKDownloaded(v.getContext())) {
                        activity.startActivityForResult(APKUpdateHelper.getInstance().getUpdateIntent(activity), 5001);
                    } else {
                        // APK not downloaded yet, open the home screen
                        v.getContext().startActivity(new Intent(v.getContext(), HomeScreenActivity.class));
                    }
                }
            });
        }


        /**
         * Card without a button, used directly when createVpnFixListener returns null.
         */
        private void showVpnCard(String description) {
            activity.vpnCard = new FeedbackCard(activity.vpnCardView);
            activity.vpnCard.setTitle(activity.getString(R.string.vpn_issue_detected_title));
            activity.vpnCard.setDescription(activity.getString(R.string.enable_vpn));
            activity.vpnCard.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_key_black_48dp));
            activity.vpnCard.setContent(description);
        }


        /**
         * Builds the plain card first, then attaches the button to it.
         */
        private void showVpnCardWithButton(String description, String buttonText, View.OnClickListener onClickListener) {
            showVpnCard(description);
            activity.vpnCard.setButton(buttonText, onClickListener);
        }


        /**
         * Maps the disabled reason to a click action. Unlisted reasons return null, and so does
         * reason 17 below Android 6 or when no PowerManager is available.
         */
        @Nullable
        private View.OnClickListener createVpnFixListener(int reason) {
            LOG.debug("getVPNCardOnClickListener reason: " + reason);
            // Created here so the restart listener can capture it.
            final VPNHelper vpnHelper = new VPNHelper(activity);

            View.OnClickListener fixListener = null;
            switch (reason) {
                case 17:

                    // Fetched once and captured by the listener, which queries it at click time.
                    final PowerManager powerManager = (PowerManager) activity.getSystemService(POWER_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager != null) {

                        fixListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent();
                                    String packageName = context.getPackageName();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                        // If the package already ignores battery optimizations,
                                        // opens the general battery optimization list. Otherwise
                                        // it asks the system to exempt this package, using a
                                        // package: URI. A failure to start either screen is
                                        // logged.
                                        if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
                                            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                                            AnalyticsLogger.logContentSelected(FeedbackActivity.class.getSimpleName(), "onOptionFixSelected, openBatteryOptimization");
                                        } else {
                                            AnalyticsLogger.logContentSelected(FeedbackActivity.class.getSimpleName(), "onOptionFixSelected, requestBatteryOptimization");
                                            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                            intent.setData(Uri.parse("package:" + packageName));
                                        }

                                        activity.startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    LOG.error("Cannot open display battery ignore request");
                                }
                            }
                        };
                    }

                    break;

                case 4:
                case 7:
                case 14:
                case 19:
                    // Reasons 4, 7, 14 and 19 share one action, which calls vpnHelper.enable().
                    fixListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsLogger.logContentSelected(FeedbackActivity.class.getSimpleName(), "onOptionFixSelected, restart vpn");
                            vpnHelper.enable();
                        }
                    };
                    break;

                case 16:

                    // Opens the Wi-Fi settings. If that fails, the error is logged and a short
                    // message is shown through showMessage.
                    fixListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsLogger.logContentSelected(FeedbackActivity.class.getSimpleName(), "onOptionFixSelected, openWifiSettings");
                            try {
                                activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            } catch (Exception e) {
                                LOG.error("Cannot open Wi-Fi settings", e);
                                activity.showMessage(context.getString(R.string.instabug_error), Toast.LENGTH_SHORT);
                            }
                        }
                    };
                    break;

                default:
                    break;
            }

            // Stays null when no case above assigned a listener.
            return fixListener;
        }

    }

}
