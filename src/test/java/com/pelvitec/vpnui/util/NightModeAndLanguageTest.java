package com.pelvitec.vpnui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import com.pelvitec.adclear.R;
import com.pelvitec.conf.CommonPreferenceProvider;
import com.pelvitec.vpnui.activity.HomeScreenActivity;
import com.pelvitec.vpnui.activity.SettingsActivity;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The night-mode and language settings: each is stored and applied, and the open screens are
 * rebuilt in it.
 */
@RunWith(RobolectricTestRunner.class)
public class NightModeAndLanguageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void nightModeAndLanguageSettingsApply() {
        // where the home screen's night-mode tip leads
        Intent intent = new Intent(app, SettingsActivity.class).putExtra("FRAGMENT_EXTRA", "MoreFragment")
                .putExtra("layoutExtra", R.xml.pref_night_mode);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListPreference nightMode = (ListPreference) preferences(settings).findPreference("pref_night_mode");
        assertEquals("Automatic", nightMode.getSummary().toString());

        choose(nightMode, "On");
        AppHost.run(0);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, UIPreferenceProvider.getInstance().getNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue("rebuilt in the new mode", settings.isFinishing());
        assertEquals(SettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        assertTrue(home.getResources().getBoolean(R.bool.is_night_mode));

        intent.putExtra("layoutExtra", R.xml.pref_language_settings);
        SettingsActivity languages = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        choose((ListPreference) preferences(languages).findPreference("pref_language"), "العربية");
        AppHost.run(0);
        assertEquals("ar", LocaleHelper.getInstance().getLocale().getLanguage());
        assertTrue(CommonPreferenceProvider.getInstance().isLanguageOverride());
        assertEquals(3, CommonPreferenceProvider.getInstance().getLanguage());
        assertTrue("rebuilt in the new language", languages.isFinishing() && home.isFinishing());
        Configuration rebuilt = Robolectric.buildActivity(SettingsActivity.class, shadowOf(languages).getNextStartedActivity())
                .setup().get().getResources().getConfiguration();
        assertEquals("ar", rebuilt.getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, rebuilt.getLayoutDirection());
    }

    /** The user picks an entry of the list, as its dialog hands it on. */
    private static void choose(ListPreference preference, String entry) {
        String value = preference.getEntryValues()[Arrays.asList(preference.getEntries()).indexOf(entry)].toString();
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }

    private static PreferenceFragmentCompat preferences(SettingsActivity settings) {
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragmentCompat) {
                return (PreferenceFragmentCompat) fragment;
            }
        }
        throw new AssertionError("no preferences shown");
    }
}
