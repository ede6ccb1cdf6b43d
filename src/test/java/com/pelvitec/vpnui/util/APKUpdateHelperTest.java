package com.pelvitec.vpnui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelvitec.util.prefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The rules the update card rests on: which build is newer, and how old a found update reads. */
@RunWith(RobolectricTestRunner.class)
public class APKUpdateHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void versionsCompareNumericallyPartByPart() {
        assertEquals(1, APKUpdateHelper.versionCompare("3.10", "3.9"));
        assertEquals(-1, APKUpdateHelper.versionCompare("3.1", "3.1.0"));
        assertEquals(0, APKUpdateHelper.versionCompare("3.1.0", "3.1.0"));
    }

    @Test
    public void anUpdateIsOnlyANewerBuildAndItsAgeReadsInWholeUnits() {
        assertFalse("nothing found yet", APKUpdateHelper.getInstance().isAPKAvailable());
        SharedPrefs.putStringPreference("update_version", "3.0.0");
        assertFalse("the installed version", APKUpdateHelper.getInstance().isAPKAvailable());
        SharedPrefs.putStringPreference("update_version", "3.0.1");
        assertTrue(APKUpdateHelper.getInstance().isAPKAvailable());

        assertEquals("just now", APKUpdateHelper.getTimeSinceUpdateFound(app));
        assertEquals("1 minutes ago", foundAgo(TimeUnit.SECONDS.toMillis(90)));
        assertEquals("a day and a half is still counted in hours", "36 hours ago", foundAgo(TimeUnit.HOURS.toMillis(36)));
        assertEquals("3 days ago", foundAgo(TimeUnit.DAYS.toMillis(3)));
    }

    private String foundAgo(long millis) {
        SharedPrefs.putLongPreference("update_found_time", System.currentTimeMillis() - millis);
        return APKUpdateHelper.getTimeSinceUpdateFound(app);
    }
}
