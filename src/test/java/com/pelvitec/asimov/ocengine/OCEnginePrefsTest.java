package com.pelvitec.asimov.ocengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.pelvitec.client.core.Z7Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OCEnginePrefsTest {

    @Test
    public void settingsRoundTripThroughTheEnginePreferenceTable() {
        EngineProcess.init();
        EnginePreferenceProvider prefs = EnginePreferenceProvider.getInstance();

        prefs.setVersionCode(700505900);
        prefs.setLegacyUser(true);
        prefs.setFirewallEnabled(true);
        assertEquals(700505900, prefs.getVersionCode());
        assertTrue(prefs.getLegacyUser());
        assertTrue(prefs.isFirewallEnabled());
        // the value is a row of engine_preference, readable by every process through the provider
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(EngineContentProvider.CONTENT_PREFERENCE_URI,
                new String[] { "value" }, "key=?", new String[] { "VERSION_CODE" }, null);
        assertTrue(c.moveToFirst());
        assertEquals("700505900", c.getString(0));
        c.close();

        // the older API over the same table
        OCEnginePrefs.setDozeEnabled(true);
        assertTrue(OCEnginePrefs.isDozeEnabled());
        assertTrue(prefs.isDozeEnabled());
        // the snooze settings screen's mobile default is the engine's snooze default
        OCEnginePrefs.setDozeMobileDefault(false);
        assertFalse(prefs.getSnoozeDefault());
        assertFalse(OCEnginePrefs.getDozeMobileDefault());
    }

    @Test
    public void theOlderClientsVersionIsReadFromItsPreferencesFile() {
        EngineProcess.init();
        Z7Shared.context = RuntimeEnvironment.getApplication(); // this run's app, as in a new engine process
        // the older client kept its version code in its default preferences file
        RuntimeEnvironment.getApplication().getSharedPreferences("com.pelvitec.adclear.china_preferences",
                Context.MODE_PRIVATE).edit().putInt("VERSION_CODE", 200).commit();

        // the engine's start compares it with the app's version to detect the upgrade
        assertEquals(200, EnginePreferenceProvider.getInstance().getOldVersionCode());
        assertEquals(200, OCEnginePrefs.getOldVersionCode());
    }
}
