/*
 * Shows a legal-information settings screen and routes taps on its entries. onCreate sets the
 * layout and toolbar, records the activity's simple class name, then puts a
 * LegalInformationFragment into the preference_content container. The fragment reads that name in
 * its own onCreate and uses it as the label for its AnalyticsLogger calls. Tapping the patents
 * entry passes a title and URL to the activity's showWebview, and the open-source entry starts the
 * Licenses activity.
 */
package com.pelvitec.vpnui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;

public class LegalInformation extends BaseActivity {

    /**
     * Read by LegalInformationFragment and used as the label for its analytics events.
     */
    public String className;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preference_activity_layout);
        getToolbar(getString(R.string.legal_information), true);

        // Set before the fragment transaction, so the name is in place when the fragment's
        // onCreate copies it.
        className = this.getClass().getSimpleName();

        // replace swaps out whatever fragment already fills preference_content, so the container
        // holds one LegalInformationFragment.
        getFragmentManager().beginTransaction()
                .replace(R.id.preference_content, new LegalInformationFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            // The toolbar's home arrow behaves like the back key; every other item goes to the
            // superclass.
            case android.R.id.home:
                super.onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * This fragment shows legal information's preference.
     */
    public static class LegalInformationFragment extends PreferenceFragment {

        private String activityClassName;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_legal_info);

            // The cast assumes the host is LegalInformation; any other host activity would throw
            // ClassCastException here.
            activityClassName = ((LegalInformation)getActivity()).className;
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // Stays true for every key, including ones no case matches, so each click is reported
            // as handled.
            boolean consumed = true;
            switch (preference.getKey()) {
                case "pref_patents":
                    AnalyticsLogger.logContentSelected(activityClassName, "onPreferenceTreeClick, pref_patents");
                    LegalInformation inf = ((LegalInformation) getActivity());
                    inf.showWebview("Patents", getString(R.string.url_patents));
                    break;
                case "pref_open_source_licenses":
                    AnalyticsLogger.logContentSelected(activityClassName, "onPreferenceTreeClick, pref_open_source_licenses");
                    startActivity(new Intent(getActivity()
                            .getApplicationContext(), Licenses.class));
                    break;
                default:
                    break;
            }
            return consumed;
        }
    }

}
