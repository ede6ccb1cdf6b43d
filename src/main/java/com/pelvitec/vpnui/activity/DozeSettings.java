/*
 * Hosts the doze settings screen, where a preference fragment edits the default doze block state,
 * opens a bulk-change dialog and offers a reset, while a background task applies those changes to
 * every SSL app the service reports. The dialog's positive button packs the chosen setting, status
 * and category into a Bundle and starts the task in LOAD_DOZE_SSL_APPS mode. The reset preference
 * starts it in LOAD_FIREWALL_SSL_APPS mode instead. The task fetches the SSL apps, writes block
 * states through ServiceAPIManager, shows a message and restarts the VPN when doze and VPN are
 * enabled. Every task run sets appsUpdated, and that flag is returned to the caller when the user
 * navigates back.
 */
package com.pelvitec.vpnui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.OCEnginePrefs;
import com.pelvitec.asimov.ocengine.common.SSLAppInfo;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.DozeApp;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.views.dialogs.BulkChangeDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class DozeSettings extends SettingsBaseActivity implements BulkChangeDialogFragment.OnDialogFragmentClickListener {

    /**
     * Static, so it is shared by all instances; the task writes it just before passing it to
     * showMessage in the reset branch.
     */
    private static String notificationMessage;
    private static final String TAG = "DozeSettings";
    /**
     * Key of the boolean extra in the result intent, carrying appsUpdated back to the activity
     * that started this screen.
     */
    public static final String  APP_UPDATE_ARG = "updateAppsArg";
    /**
     * Set to true from the task's background thread once the SSL app list has been fetched, and
     * read only when the result is built on back navigation.
     */
    private boolean             appsUpdated = false;
    /**
     * The two mode values select the branch taken in LoadAppsTask.applyToApps.
     */
    protected static final int  LOAD_DOZE_SSL_APPS = 7;
    protected static final int  LOAD_FIREWALL_SSL_APPS = 5;
    /**
     * Most recent task started, either from the dialog callback here or from the fragment's reset
     * preference.
     */
    private LoadAppsTask        loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_activity_layout);
        getToolbar(getString(R.string.doze_default_settings), true);
        getFragmentManager().beginTransaction().replace(R.id.preference_content,
                new DozeSettingsFragment()).commit();
    }

    @Override
    public void onPosBtnClicked(BulkChangeDialogFragment dialog, int preference, int status, int category) {
        // The dialog's status index maps as 0 to true and 1 to false; any other index also leaves
        // false.
        boolean flag = false;
        switch (status) {
            case 0:
                flag = true;
                break;
            case 1:
                flag = false;
                break;
        }
        Bundle args = new Bundle();
        args.putInt("preference", preference);
        args.putBoolean("status", flag);
        args.putInt("category", category);
        AnalyticsLogger.logContentSelected(TAG, "bulkUpdate pref: " + preference + " ,categ: " + category + " ,status: " + flag);
        // The package manager is passed because this mode must sort apps into system and user apps
        // in filterDozeApps.
        loadTask = new LoadAppsTask(LOAD_DOZE_SSL_APPS, this, args, getPackageManager());
        loadTask.execute();
    }

    @Override
    public void onNegBtnClicked(BulkChangeDialogFragment dialog) {
        // Cancelling only dismisses the dialog; no task is started.
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * -1 is the value of Activity.RESULT_OK; the intent reports whether any task ran while the
     * screen was open.
     */
    private void setUpdateResult() {
        Intent intent = new Intent();
        intent.putExtra(APP_UPDATE_ARG, appsUpdated);
        setResult(-1, intent);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity; the toolbar home button also goes
        // through here, so it returns the same result.
        setUpdateResult();
        super.onBackPressed();
    }

    public static class DozeSettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_doze_settings);

            setupDefaultPreferences();
        }

        /**
         * Both checkboxes are first loaded from the stored defaults, then the Wi-Fi one is removed
         * from its category, so only the cellular checkbox is visible. findPreference returns null
         * if a key is missing from pref_doze_settings.
         */
        private void setupDefaultPreferences() {
            CheckBoxPreference cellularDataPref = (CheckBoxPreference) findPreference("pref_cellular_data");
            CheckBoxPreference wifiDataPref = (CheckBoxPreference) findPreference("pref_wifi_data");
            cellularDataPref.setChecked(OCEnginePrefs.getDozeMobileDefault());
            wifiDataPref.setChecked(OCEnginePrefs.getDozeWifiDefault());
            PreferenceCategory category = (PreferenceCategory) findPreference("default_settings_category");
            category.removePreference(wifiDataPref);
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // Either checkbox writes its checked state to both the mobile and the Wi-Fi default,
            // so the two defaults always end up equal after a click.
            switch (preference.getKey()) {
            case "pref_wifi_data":
            case "pref_cellular_data":
                CheckBoxPreference checkboxPreference = (CheckBoxPreference) preference;
                OCEnginePrefs.setDozeMobileDefault(checkboxPreference.isChecked());
                OCEnginePrefs.setDozeWifiDefault(checkboxPreference.isChecked());
                LOG.debug("pref_wifi_data: " + checkboxPreference.isChecked());
                LOG.debug("pref_cellular_data: " + checkboxPreference.isChecked());
                AnalyticsLogger.logContentSelected(TAG, "pref_wifi_data: " + checkboxPreference.isChecked());
                AnalyticsLogger.logContentSelected(TAG, "pref_cellular_data: " + checkboxPreference.isChecked());
                break;
            case "pref_update_settings":
                BulkChangeDialogFragment dialogFragment = 
                    BulkChangeDialogFragment.newInstance(getString(R.string.doze_bulk), getString(R.string.doze_bulk_content), 
                            getString(R.string.ok), getString(com.pelvitec.proxy.R.string.cancel), R.array.doze_settings,
                            R.array.settings_status, R.array.app_categories, true);
                if (!getActivity().isFinishing()) {
                    AnalyticsLogger.logContentSelected(TAG, "pref_update_settings");
                    dialogFragment.showAllowingStateLoss(getFragmentManager(), "dialogBulkDozeChange");
                }
                break;
            case "pref_reset_firewall_settings":
                // Requires the hosting activity to be DozeSettings; the task goes in this mode
                // through the two-argument constructor, so args and packageManager stay null,
                // which this mode does not read.
                DozeSettings activity = (DozeSettings) getActivity();
                activity.loadTask = new LoadAppsTask(LOAD_FIREWALL_SSL_APPS, getActivity());
                activity.loadTask.execute();
                AnalyticsLogger.logContentSelected(TAG, "pref_reset_firewall_settings");
            }
            // True is returned for every key, marking the click as handled even for keys not
            // listed above.
            return true;
        }

    }

    private static class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        int             mode;
        Context         context;
        /**
         * Null unless the four-argument constructor is used; only the LOAD_DOZE_SSL_APPS branch
         * reads them.
         */
        Bundle          args                = null;
        PackageManager  packageManager      = null;

        LoadAppsTask(int mode, Context context) {
            this.mode = mode;
            this.context = context;
        }

        LoadAppsTask(int mode, Context context, Bundle args, PackageManager packageManager) {
            this.mode = mode;
            this.context = context;
            this.args = args;
            this.packageManager = packageManager;
        }

        @Override
        protected Void doInBackground(Void... params) {
            boolean ready = true;

            LOG.debug("LoadAppsTask doInBackground.");

            // If fetching the SSL apps throws, the task waits 500 ms and tries again with no limit
            // on attempts. ready also stays false when the sleep itself fails. applyToApps catches
            // its own exceptions, so failures while applying do not cause a retry.
            do {
                ready = true;
                LOG.debug("LoadAppsTask doInBackground getting.");

                try {
                    List<SSLAppInfo> sslApps = ServiceAPIManager.getInstance().getAllSslApps();
                    ((DozeSettings) context).appsUpdated = true;
                    applyToApps(sslApps);
                } catch (Exception e1) {
                    LOG.error("Exception found, waiting...", e1);
                    try {
                        Thread.sleep(500);
                        ready = false;
                    } catch (Exception e2) {
                        LOG.error(e1);
                        ready = false;
                    }
                }
            } while (!ready);

            LOG.debug("LoadAppsTask doInBackground return.");

            return null;
        }

        private void applyToApps(List<SSLAppInfo> sslApps) {
            try {
                switch (mode) {
                // Reset passes the package name of every SSL app to setTrafficBlockedApps for
                // setting 3 and then for setting 2. These are the mobile and Wi-Fi codes described
                // at changeBlockStatus.
                case LOAD_FIREWALL_SSL_APPS:
                    List<String> sslAppsList = toAppNames(sslApps);
                    ServiceAPIManager.getInstance().setTrafficBlockedApps(sslAppsList, 3);
                    ServiceAPIManager.getInstance().setTrafficBlockedApps(sslAppsList, 2);
                    DozeSettings dozeSettings = (DozeSettings) context;
                    notificationMessage = context.getString(R.string.doze_settings_notification);
                    dozeSettings.showMessage(notificationMessage, 0);
                    dozeSettings.restartVPN();
                    break;
                case LOAD_DOZE_SSL_APPS:
                    // A missing or empty Bundle only logs an error; no app is changed and no
                    // message is shown.
                    if (args != null && !args.isEmpty()) {
                        int preference = args.getInt("preference");
                        boolean status = args.getBoolean("status");
                        int category = args.getInt("category");
                        updateDozeApps(sslApps, preference, category, status);
                    } else {
                        LOG.error("Bundle is empty");
                    }
                    break;
                }
            } catch (Exception e) {
                // Errors here are logged and swallowed, so doInBackground still ends normally.
                LOG.error(e.toString());
            }
        }
        
        /**
         * Obtain a list of package names of ssl apps
         */
        private List<String> toAppNames(List<SSLAppInfo> sslApps) {
            // Order follows the input list; appName holds the package name, which is what
            // filterDozeApps passes to getApplicationInfo.
            List<String> sslAppNames = new ArrayList<String>();
            for (SSLAppInfo sslApp : sslApps) {
                sslAppNames.add(sslApp.appName);
            }
            return sslAppNames;
        }

        /**
         * Update doze settings for list of application
         */
        private void updateDozeApps(List<SSLAppInfo> sslApps, int preferenceName, int appsCategory, boolean status) {
            LOG.debug("updateDozeApps, preference:  " + preferenceName + ", category: " + appsCategory
                    + ", status: " + status);
            // Preference indexes 0 and 1 both set mobile (3) and then Wi-Fi (2) to the same
            // status. Any other index changes nothing, yet the message is still shown and the VPN
            // restart still runs.
            List<DozeApp> dozeApps = filterDozeApps(sslApps, appsCategory);
            switch (preferenceName) {
            case 0:
            case 1:
                changeBlockStatus(dozeApps, 3, status);
                changeBlockStatus(dozeApps, 2, status);
                break;
            }
            DozeSettings dozeSettings = (DozeSettings) context;
            dozeSettings.showMessage("Updating app's preferences", 0);
            dozeSettings.restartVPN();
        }

        /**
         * Filter from all ssl apps and application in needed category
         * @param category: 0 - user apps, 1 - system apps, 2 - all apps
         */
        List<DozeApp> filterDozeApps(List<SSLAppInfo> sslApps, int category) {
            // Retries work like doInBackground: after an exception the task sleeps 500 ms and
            // tries again with no limit.
            List<DozeApp> dozeApps = new ArrayList<>();
            boolean ready;
            do {
                ready = true;
                LOG.debug("LoadAppsTask doInBackground getting.");
                try {
                    // Clearing at the start of each attempt keeps apps added before a failure from
                    // being added twice.
                    dozeApps.clear();
                    // Both blocked lists are fetched once per attempt, then each app's package
                    // name is looked up in them with contains.
                    List<String> appsBlockedMobile = ServiceAPIManager.getInstance().getTrafficBlockedApps(3);
                    List<String> appsBlockedWifi = ServiceAPIManager.getInstance().getTrafficBlockedApps(2);

                    for (SSLAppInfo sslApp : sslApps) {
                        boolean isBlockedWifi = appsBlockedWifi.contains(sslApp.appName);
                        boolean isBlockedMob = appsBlockedMobile.contains(sslApp.appName);
                        boolean isSystem = false;
                        ApplicationInfo appInfo = null;
                        try {
                            appInfo = packageManager.getApplicationInfo(sslApp.appName, PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e1) {
                            LOG.error(e1);
                            continue;
                        }
                        // A non-updated system app is system. An updated system app is system only
                        // when it has no launch intent. For example, an updated system app with a
                        // launcher entry counts as a user app.
                        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                                if (packageManager.getLaunchIntentForPackage(sslApp.appName) == null) {
                                    LOG.finetrace("app has no launch intent: " + sslApp.appName);
                                    /*
                                     * No launcher entry, treat as system app.
                                     */
                                    isSystem = true;
                                } else {
                                    LOG.finetrace("app is updated system: " + sslApp.appName);
                                }
                            } else {
                                LOG.finetrace("app is system: " + sslApp.appName);
                                isSystem = true;
                            }
                        }
                        LOG.finetrace("App: " + sslApp.appName + ", isSystem: " + isSystem);
                        // Category 0 keeps user apps, 1 keeps system apps and 2 keeps every app.
                        // Any other value keeps none and yields an empty list.
                        if ((isSystem && category == 1) || !isSystem && category == 0 || category == 2) {
                            LOG.finetrace("App: " + sslApp.appName + " in block wifi: " + isBlockedWifi + " in block mobile: "
                                    + isBlockedMob + " isSystem: " + isSystem);
                            dozeApps.add(new DozeApp(sslApp.appName, sslApp.appLabel, isBlockedMob, isBlockedWifi));
                        }
                    }
                } catch (Exception e1) {
                    LOG.error("Exception found, waiting...", e1);
                    try {
                        Thread.sleep(500);
                        ready = false;
                    } catch (Exception e2) {
                        LOG.error(e1);
                        ready = false;
                    }
                }
            } while (!ready);
            return dozeApps;
        }

        /**
         * Change block mode for application
         * @param dozeApps: list of doze apps
         * @param settingType: MOBILE - 3, WI-FI - 2
         * @param status: BLOCK / UNBLOCK 
         */
        void changeBlockStatus(List<DozeApp> dozeApps, int settingType, boolean status) {
            // Each app is updated on its own; a failure is logged and the loop moves on to the
            // next app.
            for (DozeApp dozeApp : dozeApps) {
                try {
                    String packageName = dozeApp.getPackageName();
                    LOG.finetrace("Updating app: " + packageName + ", setting: " + settingType + ", status " + status);
                    ServiceAPIManager.getInstance().changeTrafficBlockedApp(packageName, settingType, status);
                } catch (Exception e1) {
                    LOG.error("Cannot update app " + e1.toString());
                }
            }
        }
    }

    public void restartVPN() {
        // The restart runs only when both doze and the VPN are enabled; otherwise nothing happens.
        if (Utils.isDozeEnabled() && Utils.isVPNEnabled()) {
            vpnHelper.restart();
            LOG.debug("restarting VPN due to block status change");
            AnalyticsLogger.logItemViewed(mClassname, "vpn_restart for block status change");
        }
    }
}
