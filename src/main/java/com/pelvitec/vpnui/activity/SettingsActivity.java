/*
 * Shows a stack of preference screens inside one fragment container. The launch intent's
 * FRAGMENT_EXTRA picks the first screen, and without it the main list opens. Each click on a
 * screen either pushes another nested fragment through replaceFragments or starts a separate
 * activity. The fragments share the host through casts to SettingsActivity, which they use to set
 * the toolbar title on resume and to reach vpnHelper. Settings are read and written through the
 * UIPreferenceProvider, ServiceAPIManager and AppPackageProvider singletons. The per-app screens
 * read a wrapped model under "APP" from the launch intent and hand an updated copy back through
 * setResult.
 */
package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.instabug.library.invocation.InstabugInvocationMode;
import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.util.AppManageViewModel;
import com.pelvitec.vpnui.util.AppPackageProvider;
import com.pelvitec.vpnui.util.LocaleHelper;
import com.pelvitec.vpnui.util.NightModeHelper;
import com.pelvitec.vpnui.util.OCDeviceAdminUtil;
import com.pelvitec.vpnui.util.ReportingHelper;
import com.pelvitec.vpnui.util.Utils;

import org.parceler.Parcels;

/**
 * Every nested fragment below casts getActivity() to SettingsActivity in onResume or in its click
 * handlers. Attaching one of them to any other activity therefore fails with ClassCastException as
 * soon as it resumes or handles a click.
 */
public class SettingsActivity extends VPNBaseActivity {

    /**
     * All nested fragments pass this static name as the source of their analytics events, so
     * events from every screen carry the same name and differ only in the key text.
     */
    public static final String className = SettingsActivity.class.getSimpleName();

    /**
     * Intent extra holding a preference XML resource id. It is read only when FRAGMENT_EXTRA names
     * the more screen, and it only supplies the fallback that MoreFragment.LAYOUT_EXTRA can still
     * override.
     */
    public static final String LAYOUT_EXTRA = "MORE_LAYOUT_EXTRA";
    /**
     * Intent extra naming the screen to open first. Its value is matched against the tag constants
     * of the nested fragments in openFragmentByName.
     */
    public static final String FRAGMENT_EXTRA = "FRAGMENT_EXTRA";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_settings);
        getToolbar(getString(R.string.action_settings), true);

        final Intent intent = getIntent();
        // On recreation the fragment manager restores the fragments and the back stack itself.
        // Replacing again here would push a second copy of the start screen, so the code below
        // runs only on a fresh start.
        if (savedInstanceState != null) {
            return;
        }
        // hasExtra is true even when the extra was stored as null, and then getStringExtra hands
        // null to openFragmentByName.
        if (intent != null && intent.hasExtra(FRAGMENT_EXTRA)) {
            this.openFragmentByName(intent.getStringExtra(FRAGMENT_EXTRA));
        } else {
            replaceFragments(new SettingsFragment());
        }

    }

    /**
     * Maps a tag to a new fragment instance, and unknown tags fall back to the main settings list,
     * so every branch assigns prefFragment. fragmentName must not be null, because a switch on a
     * null String throws NullPointerException.
     */
    private void openFragmentByName(String fragmentName) {
        PreferenceFragmentCompat prefFragment = null;
        switch (fragmentName) {
            case HTTPSFilteringFragment.HTTPS_TAG:
                prefFragment = new HTTPSFilteringFragment();
                break;
            case AdBlockingFragment.ADBLOCK_TAG:
                prefFragment = new AdBlockingFragment();
                break;
            case FeedbackFragment.FEEDBACK_TAG:
                prefFragment = new FeedbackFragment();
                break;
            case TipsFragment.TIPS_TAG:
                prefFragment = new TipsFragment();
                break;
            case NotificationsFragment.NOTIFICATIONS_TAG:
                prefFragment = new NotificationsFragment();
                break;
            case MoreFragment.MORE_TAG:
                // Two keys can carry the layout. MORE_LAYOUT_EXTRA replaces the built-in default,
                // then MoreFragment.LAYOUT_EXTRA ("layoutExtra") overrides both. With only
                // MORE_LAYOUT_EXTRA set to the night mode layout, that layout opens. If
                // layoutExtra is also present, its value wins. With neither, pref_vpn_more is
                // used.
                Integer defaultLayout = R.xml.pref_vpn_more;
                Intent intent = getIntent();
                if (intent.hasExtra(LAYOUT_EXTRA)) {
                    defaultLayout = intent.getIntExtra(LAYOUT_EXTRA, R.xml.pref_vpn_more);
                }
                int layoutExtra = intent.getIntExtra(MoreFragment.LAYOUT_EXTRA, defaultLayout);
                prefFragment = MoreFragment.newInstance(layoutExtra);
                break;
            case DeviceMoreFragment.DEVICE_MORE_FRAGMENT:
                prefFragment = new DeviceMoreFragment();
                break;
            case FirewallSettingsFragment.FIREWALL_TAG:
                prefFragment = new FirewallSettingsFragment();
                break;
            case AppDetailsMoreFragment.APP_DETAILS_MORE_FRAGMENT_TAG:
                prefFragment = new AppDetailsMoreFragment();
                break;
            default:
                prefFragment = new SettingsFragment();
        }

        if (prefFragment != null) {
            replaceFragments(prefFragment);
        }
    }

    /**
     * Every screen, including the first one, is committed with addToBackStack(null), so the back
     * stack count equals the number of screens opened; onBackPressed depends on that count.
     * commit() runs asynchronously, and it throws IllegalStateException if called after the
     * activity has saved its state.
     */
    public void replaceFragments(final PreferenceFragmentCompat fragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Each fragment calls this from onResume, so the title follows whichever fragment comes back
     * to the front after a pop. Any exception, including one from a null inherited actionBar
     * field, is logged and leaves the old title showing.
     */
    public void setTitle(String title) {
        try {
            actionBar.setTitle(title);
        } catch (Exception e) {
            LOG.error("Cannot set title to actionBar", e);
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // A count of one means only the first screen is left, and popping it would leave an empty
        // container, so the activity finishes instead. Example: main list, then ad blocking, then
        // HTTPS filtering gives a count of 3. Back pops to ad blocking (2), then to the main list
        // (1), and the next back finishes.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = false;

        switch (id) {
            // The toolbar's up arrow goes through onBackPressed, so up and back walk the same
            // fragment stack instead of leaving the activity at once.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Root list shown when no FRAGMENT_EXTRA is given or the tag is unknown. It is the main route
     * to the other screens. Some keys push a nested fragment into the activity's container, and
     * the others start separate activities.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_settings, rootKey);
        }


        @Override
        public void onResume() {
            super.onResume();
            // The title is reset on every resume rather than only on creation, because popping the
            // back stack resumes this fragment after another screen has changed the title.
            SettingsActivity activity = (SettingsActivity) this.getActivity();
            activity.setTitle(getString(R.string.action_settings));
        }


        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // The base result is ignored and true is always returned, so every click counts as
            // handled here. Every clickable item in the layout needs a key, because a switch on a
            // null String throws NullPointerException.
            super.onPreferenceTreeClick(preference);
            AnalyticsLogger.logContentSelected(className, "onSettingsItemSelected: " + preference.getKey());
            switch (preference.getKey()) {
                case "ad_block":
                    ((SettingsActivity) getActivity()).replaceFragments(new AdBlockingFragment());
                    break;
                case "firewall":
                    startActivity(new Intent(getContext(), FirewallAppSelection.class));
                    break;
                case "more":
                    ((SettingsActivity) getActivity()).replaceFragments(MoreFragment.newInstance(R.xml.pref_vpn_more));
                    break;
                case "notifications":
                    ((SettingsActivity) getActivity()).replaceFragments(new NotificationsFragment());
                    break;
                case "language":
                    ((SettingsActivity) getActivity()).replaceFragments(MoreFragment.newInstance(R.xml.pref_language_settings));
                    break;
                case "device_admin":
                    // The action label reflects the current device admin state: the information
                    // screen offers disabling while admin is active and enabling otherwise. The
                    // same key, the texts and the icon travel in one InformationItem extra.
                    OCDeviceAdminUtil deviceAdminUtil = new OCDeviceAdminUtil(getActivity());
                    Intent intent = new Intent(getContext(), InformationActivity.class);
                    String actionTitle;
                    if (deviceAdminUtil.isActiveAdmin()) {
                        actionTitle = getString(R.string.disable_device_admin_title);
                    } else {
                        actionTitle = getString(com.pelvitec.proxy.R.string.enable_device_admin_text);
                    }
                    InformationActivity.InformationItem item = new InformationActivity.InformationItem(
                            getString(R.string.pref_device_admin_title),
                            getString(R.string.device_admin_required_title),
                            getString(R.string.device_admin_required_content),
                            actionTitle,
                            "device_admin",
                            R.drawable.ic_widgets_black_24dp
                    );
                    intent.putExtra("INFORMATION_ITEM_EXTRA", item);
                    startActivity(intent);
                    break;
                case "night_mode":
                    ((SettingsActivity) getActivity()).replaceFragments(MoreFragment.newInstance(R.xml.pref_night_mode));
                    break;
                case "device_more":
                    ((SettingsActivity) getActivity()).replaceFragments(new DeviceMoreFragment());
                    break;
                case "tips":
                    ((SettingsActivity) getActivity()).replaceFragments(new TipsFragment());
                    break;
                case "help":
                    ((SettingsActivity) getActivity()).replaceFragments(new FeedbackFragment());
                    break;
                case "about":
                    startActivity(new Intent(getContext(), AboutActivity.class));
                    break;
                case "uninstall":
                    startActivity(new Intent(getContext(), UninstallActivity.class));
                    break;
                case "manage_apps":
                    startActivity(new Intent(getContext(), AppManagement.class));
                    break;
                case "snooze":
                    // This screen passes 3 as ARG_APP_TYPE, while the ad-blocking screen passes 0
                    // for select_apps. AppSelection receives the value unchanged.
                    intent = new Intent(getContext(), AppSelection.class);
                    intent.putExtra("ARG_APP_TYPE", 3);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Reached from the main list's ad_block key or through ADBLOCK_TAG. The https_filtering key
     * pushes a nested fragment, and the other listed keys start activities.
     */
    public static class AdBlockingFragment extends PreferenceFragmentCompat {

        public static final String ADBLOCK_TAG = "AdBlockingFragment";

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_adblocking, rootKey);

        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            super.onPreferenceTreeClick(preference);

            AnalyticsLogger.logContentSelected(className, "onSettingsItemSelected: " + preference.getKey());
            // Keys not listed fall through with no action, but the click is still logged and
            // reported as handled. A null key throws NullPointerException, as in the main list.
            switch (preference.getKey()) {
                case "user_filters":
                    startActivity(new Intent(getActivity(), AdBlockUserFilters.class));
                    break;
                case "dns_block":
                    startActivity(new Intent(getContext(), DNSSelection.class));
                    break;
                case "filter_log":
                    startActivity(new Intent(getActivity(), FilterLog.class));
                    break;
                case "https_filtering":
                    ((SettingsActivity) getActivity()).replaceFragments(new HTTPSFilteringFragment());
                    break;
                case "select_apps":
                    Intent intent = new Intent(getContext(), AppSelection.class);
                    intent.putExtra("ARG_APP_TYPE", 0);
                    startActivity(intent);
                    break;
                case "easylists":
                    startActivity(new Intent(getContext(), EasyListActivity.class));
                    break;
            }
            return true;
        }


        @Override
        public void onResume() {
            super.onResume();
            // The title is set on resume for the same reason as in SettingsFragment: going back
            // from the HTTPS screen resumes this one.
            SettingsActivity activity = (SettingsActivity) this.getActivity();
            activity.setTitle(getString(R.string.ad_blocking));
        }
    }

    /**
     * The three preferences are looked up once and reshaped on every resume from the certificate
     * state. Returning from the certificate install or removal activity therefore shows the new
     * state without rebuilding the screen.
     */
    public static class HTTPSFilteringFragment extends PreferenceFragmentCompat {

        public static final String HTTPS_TAG = "HTTPSFilteringFragment";

        Preference installCertPreference;
        Preference firefoxCertPreference;
        Preference whiteListPreference;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_https_filtering, rootKey);
            // findPreference returns null for a key absent from pref_https_filtering, and onResume
            // would then throw NullPointerException on that field.
            this.installCertPreference = findPreference("pref_install_cert");
            this.firefoxCertPreference = findPreference("pref_firefox_cert");
            this.whiteListPreference = findPreference("ssl_white_list_filter");
        }

        @Override
        public void onResume() {
            super.onResume();
            SettingsActivity settingsActivity = (SettingsActivity) this.getActivity();
            settingsActivity.setTitle(getString(R.string.https_filtering));

            // Example: with the certificate installed and the browser check true, the first item
            // offers removal and both extra items are visible. With no certificate, the first item
            // offers installation and both extra items are hidden, whatever the browser check
            // says.
            if (Utils.isCertInstalled()) {
                installCertPreference.setTitle(getString(R.string.remove_trusted_certificate));
                installCertPreference.setSummary(getString(R.string.pref_remove_cert_hint));

                whiteListPreference.setVisible(true);
                firefoxCertPreference.setVisible(Utils.isFirefoxInstalled(getContext()));
            } else {
                installCertPreference.setTitle(getString(R.string.install_trusted_certificate));
                installCertPreference.setSummary(getString(R.string.pref_install_cert_hint));

                whiteListPreference.setVisible(false);
                firefoxCertPreference.setVisible(false);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            super.onPreferenceTreeClick(preference);
            AnalyticsLogger.logContentSelected(className, "onSettingsItemSelected: " + preference.getKey());

            switch (preference.getKey()) {
                case "pref_install_cert":
                    // The same item serves both install and removal; SSLRequiredAppList is started
                    // in either state, and only the title and summary set in onResume differ.
                    startActivity(new Intent(getActivity(), SSLRequiredAppList.class));
                    break;
                case "pref_firefox_cert":
                    startActivity(new Intent(getContext(), InstallFirefoxCertificate.class));
                    break;
                case "ssl_white_list_filter":
                    Intent intent = new Intent(getActivity(), AdBlockUserFilters.class);
                    // The tab index 2 is handed to AdBlockUserFilters unchanged. The same activity
                    // opens from the ad-blocking screen without this extra.
                    intent.putExtra("ARGS_SELECTED_TAB", 2);
                    startActivity(intent);
                    break;
            }
            return true;
        }
    }

    /**
     * The checkboxes mirror flags stored in UIPreferenceProvider. block_all acts as a master
     * switch: while on, it writes false to the other four flags and hides their checkboxes. When
     * turned off, it reloads the flags into the checkboxes and shows them. Because turning
     * block_all on overwrote the flags, turning it off again shows all four unchecked.
     */
    public static class NotificationsFragment extends PreferenceFragmentCompat {
        public static final String NOTIFICATIONS_TAG = "NotificationsFragment";

        CheckBoxPreference blockAllPreference;
        CheckBoxPreference appAlertsPreference;
        CheckBoxPreference vpnRebootPreference;
        CheckBoxPreference vpnStatusPreference;
        CheckBoxPreference firewallPreference;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_notifications, rootKey);

            // Each key must exist in pref_notifications as a CheckBoxPreference. Another type
            // throws ClassCastException here, and a missing key leaves a null field that fails
            // below.
            this.blockAllPreference = (CheckBoxPreference) findPreference("block_all");
            this.appAlertsPreference = (CheckBoxPreference) findPreference("app_alerts");
            this.vpnRebootPreference = (CheckBoxPreference) findPreference("vpn_reboot_dialog");
            this.vpnStatusPreference = (CheckBoxPreference) findPreference("vpn_status_updates");
            this.firewallPreference = (CheckBoxPreference) findPreference("firewall_notifications");

            // Set default state
            this.blockAllPreference.setChecked(UIPreferenceProvider.getInstance().getBlockAllNotifications());
            // Applied at once, so the visibility of the four dependent checkboxes matches the
            // stored master flag before the screen first appears.
            applyBlockAllState(this.blockAllPreference.isChecked());
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // A click reaches this handler after the checkbox has toggled itself, so isChecked()
            // already returns the new value that each case writes to the provider.
            super.onPreferenceTreeClick(preference);
            AnalyticsLogger.logContentSelected(className, "onSettingsItemSelected: " + preference.getKey());

            switch (preference.getKey()) {
                case "block_all":

                    boolean checked = this.blockAllPreference.isChecked();
                    UIPreferenceProvider.getInstance().setBlockAllNotifications(checked);
                    applyBlockAllState(checked);
                    break;
                case "app_alerts":
                    UIPreferenceProvider.getInstance().setShowAppAlertNotificationEnable(appAlertsPreference.isChecked());
                    break;
                case "vpn_status_updates":
                    UIPreferenceProvider.getInstance().setVPNReactivePromptEnabled(vpnStatusPreference.isChecked());
                    break;
                case "vpn_reboot_dialog":
                    UIPreferenceProvider.getInstance().setVPNAutoRestartEnabled(vpnRebootPreference.isChecked());
                    break;
                case "firewall_notifications":
                    // Without usage access the new value is not stored. The dialog either opens
                    // the system usage access settings or unchecks the box on cancel. After the
                    // user comes back, onResume rebuilds the checkbox from the stored flag and the
                    // permission.
                    if (!com.pelvitec.util.Utils.checkUsagePermissions()) {
                        showUsagePermissionDialog();
                    } else {
                        UIPreferenceProvider.getInstance().setFirewallNotificationsEnabled(firewallPreference.isChecked());
                    }
                    break;
                default:
                    break;
            }

            return true;
        }

        @Override
        public void onResume() {
            super.onResume();
            SettingsActivity activity = (SettingsActivity) this.getActivity();
            activity.setTitle(getString(R.string.pref_device_notifications_title));

            // While block_all is on, the firewall checkbox is hidden. Calling
            // updateFirewallPreference then would make it visible again on supported devices, so
            // the refresh is skipped.
            if (!UIPreferenceProvider.getInstance().getBlockAllNotifications()) {
                updateFirewallPreference();
            }
        }

        /**
         * Turning the master switch on writes false to all four dependent flags before hiding
         * their checkboxes, so those flags are lost rather than kept for later. Turning it off
         * goes through restoreNotificationPreferences, which reloads whatever the flags hold now.
         */
        private void applyBlockAllState(boolean state) {
            if (state) {
                UIPreferenceProvider.getInstance().setShowAppAlertNotificationEnable(false);
                UIPreferenceProvider.getInstance().setVPNAutoRestartEnabled(false);
                UIPreferenceProvider.getInstance().setVPNReactivePromptEnabled(false);
                UIPreferenceProvider.getInstance().setFirewallNotificationsEnabled(false);
                appAlertsPreference.setVisible(false);
                vpnRebootPreference.setVisible(false);
                vpnStatusPreference.setVisible(false);
                firewallPreference.setVisible(false);
            } else {
                restoreNotificationPreferences();
            }
        }

        /**
         * The firewall checkbox is left to updateFirewallPreference, because its visibility and
         * checked state also depend on device support and usage access.
         */
        private void restoreNotificationPreferences() {
            appAlertsPreference.setChecked(UIPreferenceProvider.getInstance().getShowAppAlertNotificationEnable());
            vpnRebootPreference.setChecked(UIPreferenceProvider.getInstance().getVPNAutoRestartEnabled());
            vpnStatusPreference.setChecked(UIPreferenceProvider.getInstance().getVPNReactivePromptEnabled());
            appAlertsPreference.setVisible(true);
            vpnRebootPreference.setVisible(true);
            vpnStatusPreference.setVisible(true);
            updateFirewallPreference();
        }

        /**
         * The checked state is the stored flag AND usage access. Example: with the flag true but
         * usage access revoked in system settings, the box shows unchecked while the flag stays
         * true. On unsupported devices the flag itself is forced to false and the box hidden.
         */
        private void updateFirewallPreference() {
            if (!Utils.isFirewallNotificationsSupported(getContext())) {
                this.firewallPreference.setVisible(false);
                UIPreferenceProvider.getInstance().setFirewallNotificationsEnabled(false);
            } else {
                this.firewallPreference.setVisible(true);
                boolean isChecked = UIPreferenceProvider.getInstance().getFirewallNotificationsEnabled() &&
                        com.pelvitec.util.Utils.checkUsagePermissions();
                this.firewallPreference.setChecked(isChecked);
            }
        }

        /**
         * When this dialog opens, the checkbox has already toggled on without its value being
         * stored. Both the cancel button and a failure to open settings uncheck it, so it does not
         * show a value that was never saved.
         */
        private void showUsagePermissionDialog() {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.usage_permissions_request_dialog_title))
                    .setMessage(getString(R.string.usage_permissions_request_dialog_content))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The action string names the system usage access settings screen.
                                // On a device without such a screen, starting it throws
                                // ActivityNotFoundException, which the catch below handles.
                                startActivityForResult(new Intent("android.settings.USAGE_ACCESS_SETTINGS"), 1);
                            } catch (Exception e) {
                                LOG.error("Cannot find USAGE_ACCESS_SETTINGS", e);
                                firewallPreference.setChecked(false);
                                Toast.makeText(getContext(), getString(R.string.instabug_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            firewallPreference.setChecked(false);
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * The faq key opens a web view with a URL and title taken from resources. The chat and
     * improvement keys hand the key and activity to ReportingHelper with the Instabug mode for the
     * chat list or for new feedback. The report_a_problem key starts FeedbackActivity.
     */
    public static class FeedbackFragment extends PreferenceFragmentCompat {

        public static final String FEEDBACK_TAG = "FeedbackFragment";

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_feedback, rootKey);
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            super.onPreferenceTreeClick(preference);
            AnalyticsLogger.logContentSelected(className, "onSettingsItemSelected: " + preference.getKey());
            String prefKey = preference.getKey();

            switch (prefKey) {
                case "faq":
                    // The application context only names the target component. The fragment's own
                    // startActivity still launches it from the host activity.
                    Intent intent = new Intent(getActivity().getApplicationContext(), WebViewActivity.class);

                    intent.putExtra("url", getString(R.string.faq_url));
                    intent.putExtra("title", getString(R.string.adclear_name));
                    startActivity(intent);
                    break;
                case "chat":
                    ReportingHelper.getInstance().reportChats(prefKey, getActivity(), InstabugInvocationMode.CHATS_LIST);
                    break;
                case "improvement":
                    ReportingHelper.getInstance().reportChats(prefKey, getActivity(), InstabugInvocationMode.NEW_FEEDBACK);
                    break;
                case "report_a_problem":
                    startActivity(new Intent(getContext(), FeedbackActivity.class));
                    break;
            }

            return true;
        }

        @Override
        public void onResume() {
            super.onResume();
            SettingsActivity settingsActivity = (SettingsActivity) this.getActivity();
            settingsActivity.setTitle(getString(R.string.pref_help_title));
        }
    }

    /**
     * On every resume, every top-level item is enabled only while the VPN is running, and if it is
     * not, a message with an enable button is shown. Clicks pick a hint tag from the current
     * feature state and open the home screen with that tag as ARG_HINT.
     */
    public static class TipsFragment extends PreferenceFragmentCompat {

        public static final String TIPS_TAG = "TipsFragment";

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_tips, rootKey);
        }

        @Override
        public void onResume() {
            super.onResume();
            SettingsActivity settingsActivity = (SettingsActivity) this.getActivity();
            settingsActivity.setTitle(getString(R.string.pref_help_tips_title));

            // Enable/disable buttons if vpn is enabled/disabled

            PreferenceScreen preferenceScreen = this.getPreferenceScreen();
            // Only direct children of the screen are counted and enabled; items nested inside a
            // group are not visited one by one.
            int count = preferenceScreen.getPreferenceCount();
            boolean vpnEnabled = Utils.isVPNEnabled();
            for (int i = 0; i < count; i++) {
                preferenceScreen.getPreference(i).setEnabled(vpnEnabled);
            }

            if (!vpnEnabled) {
                // The button launches HomeScreenActivity with the start-VPN flag set. Once the VPN
                // reports enabled, the next resume of this screen enables its items again. The -1
                // argument is passed through unchanged.
                settingsActivity.showMessageWithAction(getContext().getString(R.string.enable_vpn_warning), -1,
                        getString(R.string.enable_btn), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(v.getContext(), HomeScreenActivity.class);
                                    intent.putExtra("com.pelvitec.asimov.adclear.ACTION_START_VPN", true);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    LOG.error("Cannot start vpn", e);
                                    Toast.makeText(v.getContext(), getString(R.string.instabug_error), Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                );
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            super.onPreferenceTreeClick(preference);
            AnalyticsLogger.logContentSelected(className, "onSettingsItemSelected: " + preference.getKey());
            // action stays empty for keys not listed below, and then nothing is launched.
            String action = "";
            switch (preference.getKey()) {
                case "display_adblock_tip":
                case "display_https_filtering_tip":
                    // Trace: with ad blocking on, the certificate installed and SSL off, the first
                    // test fails on SSL, the second fails because ad blocking is on, and the third
                    // is true, so the HTTPS hint is chosen. With ad blocking off, the ad-blocking
                    // hint is chosen whatever the certificate state. If the checks return the same
                    // value on each call, one of the three branches always matches.
                    if (Utils.isAdBlockingEnabled() && Utils.isCertInstalled() && Utils.isSSLEnabled()) {
                        action = "adblockSetupCorrectlyTag";
                    } else if (!Utils.isAdBlockingEnabled()) {
                        action = "adblockTag";
                    } else if (!(Utils.isCertInstalled() && Utils.isSSLEnabled())) {
                        action = "httpsFitleringTag";
                    }
                    break;
                case "display_firewall_tip":
                    // Both firewall branches launch a hint, so this key always opens the home
                    // screen.
                    if (Utils.isFirewallEnabled()) {
                        action = "firewallEnabledTipTag";
                    } else {
                        action = "firewallHintDialog";
                    }
                    break;
                case "display_snooze_tip":
                    // As with the firewall tip, one of the two snooze hints is always chosen.
                    if (Utils.isDozeEnabled()) {
                        action = "snoozeEnabledTipTag";
                    } else {
                        action = "snoozeTag";
                    }
                    break;
            }

            // TextUtils.isEmpty treats null as empty too, so only a chosen tag starts the home
            // screen.
            if (!TextUtils.isEmpty(action)) {
                Intent intent = new Intent(getContext(), HomeScreenActivity.class);
                intent.putExtra("ARG_HINT", action);
                startActivity(intent);
            }

            return true;
        }

    }

    /**
     * Generic screen whose layout id comes from the caller. newInstance keeps the id in the
     * fragment arguments, which the framework restores after recreation. The title is derived from
     * the layout, and onResume binds stored values and change listeners for the known keys present
     * in that layout.
     */
    public static class MoreFragment extends PreferenceFragmentCompat {

        public static final String MORE_TAG = "MoreFragment";

        public static final String LAYOUT_EXTRA = "layoutExtra";

        String actionBarTitle = "";

        /**
         * Unboxing a null preferenceLayout throws NullPointerException at putInt.
         */
        public static MoreFragment newInstance(Integer preferenceLayout) {
            Bundle args = new Bundle();

            args.putInt(LAYOUT_EXTRA, preferenceLayout);

            MoreFragment fragment = new MoreFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Arguments exist only when the fragment is built through newInstance. An instance
            // made with the default constructor gets null here, and containsKey throws
            // NullPointerException.
            Bundle args = getArguments();

            Integer preferenceLayout = R.xml.pref_vpn_more; // default R.xml.pref_vpn_more
            if (args.containsKey(LAYOUT_EXTRA)) {
                preferenceLayout = args.getInt(LAYOUT_EXTRA, R.xml.pref_vpn_more);
            }
            setPreferencesFromResource(preferenceLayout, rootKey);

            setTitleForLayout(preferenceLayout);
        }

        /**
         * Layouts without a dedicated case, pref_vpn_more included, get the generic more title.
         * The title is kept in a field and applied in onResume, so it survives pops back to this
         * screen.
         */
        private void setTitleForLayout(Integer preferenceLayout) {
            switch (preferenceLayout) {
                case R.xml.pref_language_settings:
                    actionBarTitle = this.getString(R.string.pref_change_language);
                    break;
                case R.xml.pref_night_mode:
                    actionBarTitle = this.getString(R.string.night_mode);
                    break;
                case R.xml.pref_dns_blocking:
                    actionBarTitle = this.getString(R.string.dns_blocking);
                    break;
                default:
                    actionBarTitle = this.getString(R.string.more);
                    break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            SettingsActivity settingsActivity = (SettingsActivity) this.getActivity();
            settingsActivity.setTitle(actionBarTitle);

            PreferenceScreen preferenceScreen = this.getPreferenceScreen();
            // Binding runs on each resume, so values changed in other screens or activities are
            // reloaded. Each preference holds one change listener, so setting it again replaces
            // the old one rather than stacking it. Only top-level items are visited, and each must
            // have a key, because the switch on a null key throws NullPointerException.
            int count = preferenceScreen.getPreferenceCount();

            for (int i = 0; i < count; i++) {
                Preference preference = preferenceScreen.getPreference(i);
                bindPreference(preference);
            }
        }

        private void bindPreference(Preference preference) {
            switch (preference.getKey()) {
                case "ipv6_setting":
                    CheckBoxPreference pref = (CheckBoxPreference) preference;
                    // The listener returns true, so the checkbox keeps newValue. The VPN is then
                    // restarted through the host activity's vpnHelper so the running tunnel picks
                    // up the new global setting.
                    pref.setChecked(UIPreferenceProvider.getInstance().isIPV6BlockingEnabled());

                    pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {

                            AnalyticsLogger.logContentSelected(className, "onSettingsItemSelected: " + preference.getKey());
                            UIPreferenceProvider.getInstance().enableIPV6Blocking((Boolean) newValue);
                            ((SettingsActivity) getActivity()).vpnHelper.restart();
                            LOG.debug("Restart VPN due to IPv6 overall settings change");
                            return true;
                        }
                    });
                    break;
                case "pref_language":
                    ListPreference listPref = (ListPreference) preference;
                    // The stored language is written as the list value, and the summary shows the
                    // matching entry label. If no entry value matches, getEntry() returns null and
                    // the summary is cleared.
                    listPref.setValue(String.valueOf(UIPreferenceProvider.getInstance().getLanguage()));
                    listPref.setSummary(listPref.getEntry());

                    listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            AnalyticsLogger.logContentSelected(className, "onSettingsItemSelected: " + preference.getKey());
                            // changeLocale receives the position of the chosen value in the
                            // entry-value array, not the value itself; picking the third value
                            // passes 2. The summary is not updated in this listener.
                            int languageId = ((ListPreference) preference).findIndexOfValue((String) newValue);
                            LocaleHelper.getInstance().changeLocale(languageId);
                            return true;
                        }
                    });

                    break;
                case "pref_night_mode":
                    final ListPreference nightModePref = (ListPreference) preference;
                    // The stored night mode is set as the list value the same way as the language,
                    // and the summary shows its label.
                    nightModePref.setValue(String.valueOf(UIPreferenceProvider.getInstance().getNightMode()));
                    nightModePref.setSummary(nightModePref.getEntry());

                    nightModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            AnalyticsLogger.logContentSelected(className, "onSettingsItemSelected: " + preference.getKey());
                            int nightMode = ((ListPreference) preference).findIndexOfValue((String) newValue);
                            // The summary is updated inside applyNightMode, because the
                            // ListPreference stores the new value only after this listener returns
                            // true.
                            applyNightMode(nightMode, nightModePref);
                            return true;
                        }
                    });

                    break;
                case "dns_blocking":
                    boolean value = false;
                    try {
                        // DNS blocking is read as whether the "DNS service" name appears in the
                        // blocked-apps list. A failing call is logged and leaves the checkbox
                        // unchecked.
                        value = ServiceAPIManager.getInstance().getAdBlockedApps().contains("DNS service");
                    } catch (Exception e) {
                        LOG.error("Cannot get blocked apps", e);
                    }
                    final boolean enable = value;

                    CheckBoxPreference dnsPref = (CheckBoxPreference) preference;
                    dnsPref.setChecked(enable);
                    dnsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            boolean result = true;
                            try {
                                AnalyticsLogger.logContentSelected(className, "onSettingsItemSelected: " + preference.getKey());
                                // The listener runs before the checkbox stores its new value, so
                                // inverting the current state gives the value being set. Returning
                                // false on failure rejects the change, and the checkbox keeps its
                                // old state.
                                boolean checked = !((CheckBoxPreference) preference).isChecked();
                                ServiceAPIManager.getInstance().setAppAdBlocked("DNS service", checked);
                            } catch (Exception e) {
                                LOG.error("Cannot change DNS blocking", e);
                                result = false;
                            }
                            return result;
                        }
                    });
                    break;
                case "force_debug_log":
                    CheckBoxPreference debugLogPref = (CheckBoxPreference) this.findPreference("force_debug_log");
                    // Both default levels come from integer resources. Example: engine 5 and proxy
                    // 3 makes the option visible. With both at 4 or more it is hidden and no
                    // listener is attached.
                    int z7EngineLogLevel = Z7Shared.context.getResources().getInteger(com.pelvitec.proxy.R.integer.engine_default_log_level);
                    int z7ProxyLogLevel = Z7Shared.context.getResources().getInteger(com.pelvitec.proxy.R.integer.proxy_default_log_level);
                    // Show the debug log option if either the engine or the proxy default log level is below 4
                    boolean logsVisible = (z7EngineLogLevel < 4 || z7ProxyLogLevel < 4);
                    debugLogPref.setVisible(logsVisible);
                    if (logsVisible) {
                        debugLogPref.setChecked(Utils.isDebugLogEnabled());
                        debugLogPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                // The listener runs before the stored value changes, so checked is
                                // the old state and isEnabled equals newValue. A call whose new
                                // value matches the current state does nothing. The change is
                                // accepted even if forceDebugLog throws.
                                boolean checked = ((CheckBoxPreference) preference).isChecked();
                                boolean newValueChecked = (Boolean) newValue;
                                if (checked != newValueChecked) {
                                    AnalyticsLogger.logContentSelected(className, "onSettingsItemSelected: " + preference.getKey());
                                    boolean isEnabled = !((CheckBoxPreference) preference).isChecked();
                                    LOG.debug("force debug log: " + isEnabled);
                                    AnalyticsLogger.logContentSelected(className, "force_debug_log: " + isEnabled);
                                    try {
                                        ServiceAPIManager.getInstance().forceDebugLog(isEnabled);
                                    } catch (Exception e) {
                                        LOG.error("Failed to set show debug log enabled flag.", e);
                                    }
                                }
                                return true;
                            }
                        });
                    }
                    break;
                default:
                    break;
            }

        }

        /**
         * Does nothing when the chosen position equals the stored mode. Otherwise it stores the
         * position and reads it back for both AppCompatDelegate calls. It applies the mode to this
         * activity's delegate and as the app-wide default, sets the summary to the entry at that
         * position, and notifies NightModeHelper listeners so other screens can react.
         */
        private void applyNightMode(int nightMode, final ListPreference nightModePref) {
            if (UIPreferenceProvider.getInstance().getNightMode() == nightMode) {
                LOG.debug("night_mode_unchanged: " + nightMode);
            } else {
                UIPreferenceProvider.getInstance().setNightMode(nightMode);
                ((BaseActivity) getActivity()).getDelegate().setLocalNightMode(UIPreferenceProvider.getInstance().getNightMode());
                AppCompatDelegate.setDefaultNightMode(UIPreferenceProvider.getInstance().getNightMode());
                nightModePref.setSummary(nightModePref.getEntries()[nightMode]);
                NightModeHelper.getInstance().notifyListeners();
            }
        }

    }

    /**
     * Per-app firewall screen. It reads the app model from the host intent, shows one switch
     * blocking cellular data (network index 1) and one blocking Wi-Fi (index 0), and writes
     * changes to AppPackageProvider. It returns the updated model to the caller with RESULT_OK.
     */
    public static class FirewallSettingsFragment extends PreferenceFragmentCompat {
        public static final String FIREWALL_TAG = "FirewallSettingsFragment";

        private SwitchPreference cellDataPreference;
        private SwitchPreference wifiDataPreference;

        private AppManageViewModel viewModel;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Parcels.unwrap restores the AppManageViewModel that the caller wrapped under "APP".
            // The host intent must carry it, because every later step calls
            // viewModel.getPackageName().
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                viewModel = Parcels.unwrap(intent.getParcelableExtra("APP"));
            } else {
                getActivity().finish();
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.firewall_app_prefs, rootKey);
            this.cellDataPreference = (SwitchPreference) this.findPreference("block_cell_data");
            this.wifiDataPreference = (SwitchPreference) this.findPreference("block_wifi_data");
        }

        @Override
        public void onResume() {
            super.onResume();
            SettingsActivity activity = (SettingsActivity) this.getActivity();
            activity.setTitle(getString(R.string.firewall));

            // The dialog appears on each resume while the firewall is off globally. The two
            // refreshes that follow then disable both switches.
            showFirewallNotEnabledDialog();
            updateCellPreference();
            updateWifiPreference();
        }

        private void showFirewallNotEnabledDialog() {
            if (!UIPreferenceProvider.getInstance().isFirewallEnabled()) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.firewall_not_enabled)
                        .setMessage(R.string.firewall_not_enabled_message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(getActivity(), HomeScreenActivity.class);
                                intent.putExtra("ARG_HINT", "firewallHintDialog");
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .create()
                        .show();
            }
        }

        /**
         * With the firewall on globally, a forbidden app gets a disabled, unchecked switch with
         * the disabled description. Any other app gets an enabled switch showing its stored Wi-Fi
         * block state (index 0). With the firewall off, the switch is only disabled, and its
         * checked state and summary keep whatever they showed before.
         */
        private void updateWifiPreference() {
            if (UIPreferenceProvider.getInstance().isFirewallEnabled()) {
                boolean isFirewallForbidden = AppPackageProvider.getInstance().isFirewallForbidden(viewModel.getPackageName());

                this.wifiDataPreference.setEnabled(!isFirewallForbidden);
                if (!isFirewallForbidden) {
                    boolean isFirewallEnabled = AppPackageProvider.getInstance().getBlockedStatus(viewModel.getPackageName(), 0);

                    this.wifiDataPreference.setChecked(isFirewallEnabled);
                    this.wifiDataPreference.setSummary(getString(R.string.firewall_block_wifi_pref_summary));
                } else {
                    this.wifiDataPreference.setChecked(false);
                    this.wifiDataPreference.setSummary(getString(R.string.firewall_disabled_description));
                }
            } else {
                this.wifiDataPreference.setEnabled(false);
            }
        }

        private void updateCellPreference() {
            // This first read serves only the debug log. The same status is read again below when
            // the app is allowed a firewall.
            boolean isFirewallEnabled = AppPackageProvider.getInstance().getBlockedStatus(viewModel.getPackageName(), 1);
            LOG.debug("Set cell data checked: " + isFirewallEnabled);
            if (UIPreferenceProvider.getInstance().isFirewallEnabled()) {
                boolean isFirewallForbidden = AppPackageProvider.getInstance().isFirewallForbidden(viewModel.getPackageName());
                this.cellDataPreference.setEnabled(!isFirewallForbidden);

                if (!isFirewallForbidden) {
                    this.cellDataPreference.setChecked(AppPackageProvider.getInstance().getBlockedStatus(viewModel.getPackageName(), 1));
                    this.cellDataPreference.setSummary(getString(R.string.firewall_block_cell_pref_summary));
                } else {
                    this.cellDataPreference.setChecked(false);
                    this.cellDataPreference.setSummary(getString(R.string.firewall_disabled_description));
                }
            } else {
                this.cellDataPreference.setEnabled(false);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            super.onPreferenceTreeClick(preference);
            AnalyticsLogger.logContentSelected(className, "onSettingsItemSelected: " + preference.getKey());

            // Every item in firewall_app_prefs must be a SwitchPreference, or this cast throws
            // ClassCastException. The switch has already toggled, so isChecked() is the new block
            // state.
            SwitchPreference switchPreference = (SwitchPreference) preference;
            LOG.debug("Preference: " + preference.getKey() + ", value: " + switchPreference.isChecked() + ", package: " + viewModel.getPackageName());

            switch (preference.getKey()) {
                case "block_cell_data":
                    AppPackageProvider.getInstance().setAppBlocked(viewModel.getPackageName(), 1, switchPreference.isChecked());
                    viewModel.setIsFirewallMobileEnabled(switchPreference.isChecked());
                    break;
                case "block_wifi_data":
                    AppPackageProvider.getInstance().setAppBlocked(viewModel.getPackageName(), 0, switchPreference.isChecked());
                    viewModel.setIsFirewallWifiEnabled(switchPreference.isChecked());
                    break;
                default:
                    LOG.error("Unhandled pref key: " + preference.getKey());
                    break;
            }

            // The result is set on every click, each one replacing the last. The caller therefore
            // receives the model as it stands after the final change once this activity finishes.
            Intent intent = new Intent();
            intent.putExtra("APP", Parcels.wrap(viewModel));
            getActivity().setResult(Activity.RESULT_OK, intent);
            return true;
        }

    }

    /**
     * Per-app IPv6 block switch, stored under network index 4 in AppPackageProvider. Storing
     * happens at once only while IPv6 blocking is enabled for all apps. While it is off, a click
     * opens a dialog asking whether to turn it on globally.
     */
    public static class AppDetailsMoreFragment extends PreferenceFragmentCompat {
        public static final String APP_DETAILS_MORE_FRAGMENT_TAG = "AppDetailsMoreFragment";

        private SwitchPreference ipv6Preference;

        private AppManageViewModel viewModel;

        /**
         * Guard against opening a second dialog from showIpv6BlockingDialog. The click handler
         * resets it before each call, so each click while global blocking is off shows the dialog
         * once.
         */
        boolean dialogShown = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                viewModel = Parcels.unwrap(intent.getParcelableExtra("APP"));
            } else {
                getActivity().finish();
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.app_details_more_pref, rootKey);
            this.ipv6Preference = (SwitchPreference) this.findPreference("ipv6_block");
        }

        @Override
        public void onResume() {
            super.onResume();
            SettingsActivity activity = (SettingsActivity) this.getActivity();
            activity.setTitle(getString(R.string.more));

            updateIpv6Preference();
        }

        private void showIpv6BlockingDialog() {
            if (!UIPreferenceProvider.getInstance().isIPV6BlockingEnabled() && !dialogShown) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.ipv6_blocking_disabled)
                        .setMessage(R.string.ipv6_blocking_disabled_description)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Accepting turns IPv6 blocking on for all apps, stores this app's
                                // block and restarts the VPN so the change takes effect.
                                UIPreferenceProvider.getInstance().enableIPV6Blocking(true);
                                AppPackageProvider.getInstance().setAppBlocked(viewModel.getPackageName(), 4, ipv6Preference.isChecked());
                                ((SettingsActivity) getActivity()).vpnHelper.restart();
                                LOG.debug("Restart VPN due to IPv6 overall settings change");
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancel undoes the switch's own toggle by inverting it, so
                                // nothing is stored and the switch returns to its previous state.
                                ipv6Preference.setChecked(!ipv6Preference.isChecked());
                            }
                        })
                        .create()
                        .show();
                dialogShown = true;
            }
        }

        private void updateIpv6Preference() {
            if (UIPreferenceProvider.getInstance().isIPV6BlockingEnabled()) {
                // Despite its name, this holds the app's IPv6 block state. Any exception from the
                // lookup is logged and treated as not blocked.
                boolean isFirewallEnabled = false;
                try {
                    isFirewallEnabled = AppPackageProvider.getInstance().getBlockedStatus(viewModel.getPackageName(), 4);
                } catch (Exception e) {
                    LOG.error(e);
                }
                LOG.debug("Set ipv6 block checked: " + isFirewallEnabled);
                this.ipv6Preference.setChecked(isFirewallEnabled);
            } else {
                LOG.debug("Set ipv6 block to overall disabled");
                this.ipv6Preference.setChecked(false);
            }

            // Enabled in both branches so the switch can always be clicked. With global blocking
            // off, the click leads to the dialog instead of storing.
            this.ipv6Preference.setEnabled(true);
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            super.onPreferenceTreeClick(preference);
            SwitchPreference switchPreference = (SwitchPreference) preference;
            LOG.debug("Preference: " + preference.getKey() + ", value: " + switchPreference.isChecked() + ", package: " + viewModel.getPackageName());
            AnalyticsLogger.logContentSelected(className, "onSettingsItemSelected: " + preference.getKey());

            switch (preference.getKey()) {
                case "ipv6_block":
                    // With global blocking on, the new switch state is stored at once. With it
                    // off, nothing is stored until the dialog's OK, which stores the switch state
                    // as it is at that moment.
                    if (UIPreferenceProvider.getInstance().isIPV6BlockingEnabled()) {
                        AppPackageProvider.getInstance().setAppBlocked(viewModel.getPackageName(), 4, switchPreference.isChecked());
                    } else {
                        dialogShown = false;
                        showIpv6BlockingDialog();
                    }

                    break;
                default:
                    break;
            }

            // This fragment never changes the model, so the caller receives the same values it
            // sent; the result is set even while the dialog is still open.
            Intent intent = new Intent();
            intent.putExtra("APP", Parcels.wrap(viewModel));
            getActivity().setResult(Activity.RESULT_OK, intent);
            return true;
        }
    }

    /**
     * Device-level extras: a battery bug report entry and a widget setup screen.
     */
    public static class DeviceMoreFragment extends PreferenceFragmentCompat {

        public static final String DEVICE_MORE_FRAGMENT = "DeviceMoreFragment";

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_device_more, rootKey);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Checked on every resume, but once hidden the entry is never made visible again by
            // this code.
            if (!Utils.isBatteryReportingSupported(getContext())) {
                this.findPreference("generate_bugreport").setVisible(false);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            super.onPreferenceTreeClick(preference);
            AnalyticsLogger.logContentSelected(className, "onSettingsItemSelected: " + preference.getKey());

            switch (preference.getKey()) {
                case "generate_bugreport":
                    startActivity(new Intent(getContext(), BatteryReporting.class));
                    break;
                case "add_widget":
                    // Uses the same InformationActivity as the device_admin item, here with widget
                    // texts, the setup button label and the "add_widget" key.
                    Intent intent = new Intent(getContext(), InformationActivity.class);
                    InformationActivity.InformationItem item = new InformationActivity.InformationItem(
                            getString(R.string.pref_device_widget_title),
                            getString(R.string.pref_header_widget_summary),
                            getString(R.string.content_add_widget),
                            getString(R.string.setup_widget_btn),
                            "add_widget",
                            R.drawable.ic_widgets_black_24dp
                    );
                    intent.putExtra("INFORMATION_ITEM_EXTRA", item);
                    startActivity(intent);
                    break;
                default:
                    break;
            }

            return true;
        }
    }

}
