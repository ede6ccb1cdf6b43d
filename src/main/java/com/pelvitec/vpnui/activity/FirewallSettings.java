package com.pelvitec.vpnui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.OCEnginePrefs;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.Utils;

/**
 * Hosts the default firewall preferences given to newly installed apps, and the reset that lets
 * every app use cellular data and Wi-Fi again. The result tells the caller under APP_UPDATE_ARG
 * whether the apps' block states changed.
 */
public class FirewallSettings extends SettingsBaseActivity {

    private static final String TAG = "FirewallSettings";
    /**
     * Set once a reset has cleared the block lists; handed back to the caller on back press.
     */
    private boolean appsUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_activity_layout);
        getToolbar(getString(R.string.firewall_default_settings), true);
        getFragmentManager().beginTransaction().replace(R.id.preference_content,
                new DefaultSettingsFragment()).commit();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(DozeSettings.APP_UPDATE_ARG, appsUpdated);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Must be hosted by FirewallSettings, because the reset casts getActivity() to it.
     */
    public static class DefaultSettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_firewall_settings);
            ((CheckBoxPreference) findPreference("pref_cellular_data")).setChecked(OCEnginePrefs.getFirewallMobileDefault());
            ((CheckBoxPreference) findPreference("pref_wifi_data")).setChecked(OCEnginePrefs.getFirewallWifiDefault());
            ((CheckBoxPreference) findPreference("pref_notification")).setChecked(OCEnginePrefs.getFirewallNotifDefault());
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            AnalyticsLogger.logContentSelected(TAG, preference.getKey());
            switch (preference.getKey()) {
                case "pref_cellular_data":
                    OCEnginePrefs.setFirewallMobileDefault(((CheckBoxPreference) preference).isChecked());
                    break;
                case "pref_wifi_data":
                    OCEnginePrefs.setFirewallWifiDefault(((CheckBoxPreference) preference).isChecked());
                    break;
                case "pref_notification":
                    OCEnginePrefs.setFirewallNotifDefault(((CheckBoxPreference) preference).isChecked());
                    break;
                case "pref_reset_firewall_settings":
                    new ResetTask((FirewallSettings) getActivity()).execute();
                    break;
            }
            return true;
        }
    }

    /**
     * Empties the cellular (1) and Wi-Fi (0) block lists, then restarts a running VPN with the
     * firewall on so the change takes effect.
     */
    private static class ResetTask extends AsyncTask<Void, Void, Boolean> {
        private final FirewallSettings activity;

        ResetTask(FirewallSettings activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ServiceAPIManager.getInstance().resetTrafficBlockedApps(1);
                ServiceAPIManager.getInstance().resetTrafficBlockedApps(0);
                return true;
            } catch (Exception e) {
                LOG.error("Cannot reset the firewall block lists", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean reset) {
            if (reset) {
                activity.appsUpdated = true;
                if (Utils.isFirewallEnabled() && Utils.isVPNEnabled()) {
                    activity.vpnHelper.restart();
                }
            }
        }
    }
}
