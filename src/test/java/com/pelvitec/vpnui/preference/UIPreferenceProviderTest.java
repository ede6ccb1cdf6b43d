package com.pelvitec.vpnui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The UI settings' rules: only the known night modes are kept; manual and custom DNS exclude each other. */
@RunWith(RobolectricTestRunner.class)
public class UIPreferenceProviderTest {

    @Test
    public void unknownNightModeIsRefusedAndTheDnsChoicesExcludeEachOther() {
        UIPreferenceProvider preferences = UIPreferenceProvider.getInstance();
        assertEquals("automatic until chosen", 0, preferences.getNightMode());
        preferences.setNightMode(2);
        preferences.setNightMode(5);
        assertEquals(2, preferences.getNightMode());

        preferences.setManualDNSSet(true);
        preferences.setCustomDNSSet(true);
        assertTrue(preferences.isCustomDNSSet());
        assertFalse(preferences.isManualDNSSet());
        preferences.setManualDNSSet(true);
        assertFalse(preferences.isCustomDNSSet());
    }
}
