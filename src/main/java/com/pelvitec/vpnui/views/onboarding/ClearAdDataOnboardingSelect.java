/*
 * Onboarding page that lists installed apps whose data or cache needs clearing and offers a button
 * into the system accessibility settings. onCreateView inflates the layout, wires the button and
 * starts a LoadAppsTask. The task fetches and filters the app list off the UI thread and fills the
 * card list in onPostExecute. A newer task replaces any earlier one, and onDestroy cancels the
 * current one. Each time the page becomes visible, an explanatory SimpleDialogFragment is shown,
 * and the dialogShown and dialogHandled flags are kept in the saved instance state. onResume hides
 * the button and confirms to the user once the accessibility service is enabled.
 */
package com.pelvitec.vpnui.views.onboarding;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.common.SSLAppInfo;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;
import com.pelvitec.util.StringUtils;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.service.BaseAccessibilityService;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.views.cards.AppCard;
import com.pelvitec.vpnui.views.dialogs.SimpleDialogFragment;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Lists installed apps that need ad data or cache cleared. A button opens accessibility settings
 * so the app's accessibility service can be enabled.
 */
public class ClearAdDataOnboardingSelect extends BaseOnboarding {

    private Logger logger = Logger.getLogger(ClearAdDataOnboardingSelect.class);
    private Boolean dialogShown = false;
    private Boolean dialogHandled = false;
    /**
     * Static, so every instance and task shares it. onActivityCreated refreshes it from the
     * fragment's context, and fetchApps falls back to Z7Shared.context while it is still null.
     */
    private static PackageManager packageManager;

    Button installCertButton;

    public ClearAdDataOnboardingSelect() { super(); }

    /**
     * This is the list the adapter wraps. It is cleared or filled only in onPreExecute and
     * onPostExecute, which run on the UI thread.
     */
    private List<Card> cards = new ArrayList<>();
    /**
     * Holds the latest task, so a recreated view or onDestroy can cancel it.
     */
    private LoadAppsTask loadAppsTask;

    /**
     * The fragment's cards list is cleared on the UI thread; each task builds its own cards in the
     * background, which are copied into that list and handed to the adapter in onPostExecute.
     */
    public class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        View rootView;
        CardArrayAdapter adapter;
        CardListView cardList;
        View progressView;
        /**
         * Because this starts as an empty list, a task cancelled before its first fetch builds no
         * cards.
         */
        private List<SSLAppInfo> apps = Collections.emptyList();
        /**
         * Only doInBackground adds to this list, so the shared cards list is never changed off the
         * UI thread.
         */
        private final List<Card> loadedCards = new ArrayList<>();

        LoadAppsTask(View aRootView) {
            rootView = aRootView;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cards.clear();
            cardList = (CardListView) rootView.findViewById(R.id.cardList);
            progressView = rootView.findViewById(R.id.progressView);
            progressView.setVisibility(View.VISIBLE);
        }
        @Override
        protected Void doInBackground(Void... params) {
            logger.finetrace("Getting apps");
            // The loop makes up to 10 fetches and sleeps 2 seconds after each of the first nine
            // failures, so a list that never arrives is given up after about 18 seconds plus fetch
            // time. The pre-increment makes the first failure count 1 and the tenth count 10.
            // Cancellation is checked before each attempt, and an interrupted sleep is logged and
            // then retried.
            Boolean running = true;
            Integer numberOfAttempts = 0;
            while (running && !isCancelled()) {
                if (this.fetchApps()) {
                    running = false;
                    logger.finetrace("Got apps");
                } else if (++numberOfAttempts == 10) {
                    running = false;
                    logger.error("Could not get apps");
                } else {
                    try {
                        logger.finetrace("Try to get apps again");
                        Thread.sleep(TimeUnit.SECONDS.toMillis(2));
                    } catch (InterruptedException e) {
                        logger.error(e);
                    }
                }
            }

            for (SSLAppInfo appInfo : apps) {
                Drawable applicationIcon;
                String applicationLabel;
                try {
                    // An app whose icon or label cannot be loaded, or whose label is empty, is
                    // logged and left out rather than shown as a blank card.
                    applicationIcon = packageManager.getApplicationIcon(packageManager.getApplicationInfo(appInfo.appName, 0));
                    applicationLabel = ServiceAPIManager.getInstance().getAppLabel(appInfo.appName);
                    if (StringUtils.isEmpty(applicationLabel) || applicationIcon == null) {
                        throw new IllegalArgumentException("Invalid app input for: " + appInfo);
                    }
                } catch (Exception e) {
                    logger.error("Could not get app: " + appInfo, e);
                    continue;
                }

                AppCard appCard = new AppCard(getContext(), applicationLabel, applicationIcon, appInfo.appName);
                loadedCards.add(appCard);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A cancelled task leaves the list alone, so a task replaced in onCreateView cannot
            // overwrite the newer view's cards.
            if (!isCancelled()) {
                super.onPostExecute(aVoid);
                cards.clear();
                cards.addAll(loadedCards);
                // A new adapter is built over the fragment's list each time and bound to the card
                // list of the view this task was created for.
                adapter = new CardArrayAdapter(getContext(), cards);
                cardList.setAdapter(adapter);
                progressView.setVisibility(View.GONE);
            }
        }

        /**
         * Returns true only if at least one app survives the filter. A non-empty list whose apps
         * are all filtered out therefore counts as a failure, and the whole list is fetched again
         * on the next attempt. The list from getAllSslApps is filtered in place with
         * Iterator.remove, so it must be modifiable.
         */
        private boolean fetchApps() {
            if (packageManager == null) {
                packageManager = Z7Shared.context.getPackageManager();
            }

            try {
                apps = ServiceAPIManager.getInstance().getAllSslApps();
                if (apps == null || apps.isEmpty()) {
                    throw new IllegalStateException("appPackages == null");
                }
            } catch (Exception e) {
                logger.error("Failed to get list", e);
                return false;
            }

            for (Iterator<SSLAppInfo> appPackagesIter = apps.iterator(); appPackagesIter.hasNext(); ) {
                String appPkg = appPackagesIter.next().appName;
                ApplicationInfo applicationInfo;
                // Apps that need neither a data clear nor a cache clear are dropped first, before
                // any package manager lookup.
                if (!Utils.isClearDataRequired(appPkg) && !Utils.isClearCacheRequired(appPkg)) {
                    appPackagesIter.remove();
                    continue;
                }
                // See if the app is installed
                try {
                    // NameNotFoundException means the package is not installed, so the app is
                    // dropped with only a trace log. Any other failure is logged as an error and
                    // also drops the app.
                    applicationInfo = packageManager.getApplicationInfo(appPkg, 0);
                    if (applicationInfo == null) {
                        throw new IllegalStateException("applicationInfo == null");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    logger.finetrace(e.toString());
                    appPackagesIter.remove();
                    continue;
                } catch (Exception e) {
                    logger.error("Unexpected exception while getting applicationInfo", e);
                    appPackagesIter.remove();
                    continue;
                }

                // System apps are kept only if they are updated system apps that can be launched
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    // For example, a preinstalled app that was never updated is dropped, while the
                    // same app after an update is kept if it has a launcher entry. Apps without
                    // FLAG_SYSTEM skip this check and stay in the list.
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        Intent launchIntent = packageManager.getLaunchIntentForPackage(appPkg);
                        if (launchIntent == null) {
                            logger.finetrace("app has no launch intent: " + appPkg);
                            appPackagesIter.remove();
                            continue;
                        } else {
                            logger.finetrace("app is updated system: " + appPkg);
                        }
                    } else {
                        logger.finetrace("app is not updated system app: " + appPkg);
                        appPackagesIter.remove();
                    }
                }
            }

            return apps.size() >= 1;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_clear_ad_select, container, false);
        layoutContainer = (RelativeLayout) view.findViewById(R.id.main_layout);
        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);


        // The app bar takes the page's background color so the two match.
        appBarLayout.setBackgroundColor(getDefaultBackgroundColor());
        installCertButton = (Button) view.findViewById(R.id.btn_install_cert);

        installCertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onResume hides this button once the accessibility service is enabled there.
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(intent);
                // The toast is raised right after the settings screen is started, so the message
                // appears while the user is in the settings.
                Toast.makeText(Z7Shared.context, R.string.clear_ad_data_message, Toast.LENGTH_LONG).show();

            }
        });

        // A recreated view gets a fresh task. The old task still holds the previous root view, so
        // it is cancelled without interrupting its thread and stops at its next cancellation
        // check.
        if (loadAppsTask != null) {
            loadAppsTask.cancel(false);
        }
        loadAppsTask = new LoadAppsTask(view);
        // Running on the thread pool keeps this task's retry sleeps from holding up other
        // AsyncTasks queued on the default serial executor.
        loadAppsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This branch needs the fragment to be attached, because it calls getString and
        // getActivity. A new dialog is built each time the page becomes visible. None is shown
        // while the activity is finishing, yet dialogShown is still set.
        if (isVisibleToUser) {

            final SimpleDialogFragment fragment = SimpleDialogFragment.newInstance(
                    getString(R.string.clear_ad_data_list_desc),
                    getString(R.string.got_it_button));
            if (!getActivity().isFinishing()) {
                fragment.showAllowingStateLoss(getActivity().getFragmentManager(), CLEAR_AD_DATA_DIALOG);
            }
            dialogShown = true;

        } else {
            // Hiding the page resets both flags, so the next time it becomes visible starts from a
            // clean state.
            dialogShown = false;
            dialogHandled = false;
        }
    }

    @ColorInt
    @Override
    public int getDefaultBackgroundColor() {
        return ContextCompat.getColor(getContext(), R.color.sysWhite);
    }

    @Override
    public boolean isPolicyRespected() {
        // Always returns true, so this page sets no condition on moving on, and
        // onUserIllegallyRequestedNextPage below does nothing.
        return true;
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {

    }

    /**
     * Lets code outside this class record the dialog's outcome. The value is saved with the
     * instance state and reset to false whenever the page is hidden.
     */
    public void setDialogHandled(Boolean dialogHandled) {
        this.dialogHandled = dialogHandled;
    }

    /**
     * The tag under which setUserVisibleHint adds the explanatory dialog to the activity's
     * fragment manager.
     */
    public static final String CLEAR_AD_DATA_DIALOG = "clearAdDataDialog";

    @Override
    public void onResume() {
        super.onResume();

        // The visibility check makes the success toast appear only on the first resume after the
        // service is enabled, not on every later resume. The service is looked up by
        // BaseAccessibilityService's canonical class name.
        if (installCertButton.getVisibility() == View.VISIBLE &&  Utils.isAccessibilitySettingsEnabled(getActivity(), BaseAccessibilityService.class.getCanonicalName())) {
            installCertButton.setVisibility(View.GONE);
            Toast.makeText(getActivity(), R.string.clear_ad_data_enabled_success, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // These keys must match the ones read back in onActivityCreated.
        outstate.putBoolean("dialogShown", dialogShown);
        outstate.putBoolean("dialogHandled", dialogHandled);
    }

    @Override
    public void onDestroy() {
        if (loadAppsTask != null) {
            // cancel(false) does not interrupt a sleep in progress. The background loop notices at
            // its next isCancelled check, and onPostExecute then skips updating the list.
            loadAppsTask.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView has already started the task, so a first task can reach
        // fetchApps before this assignment and use the Z7Shared.context fallback instead.
        packageManager = getContext().getPackageManager();
        if (savedInstanceState != null) {
            // Restores the flags saved in onSaveInstanceState; a missing key reads as false.
            dialogShown = savedInstanceState.getBoolean("dialogShown");
            dialogHandled = savedInstanceState.getBoolean("dialogHandled");
        }
    }
}
