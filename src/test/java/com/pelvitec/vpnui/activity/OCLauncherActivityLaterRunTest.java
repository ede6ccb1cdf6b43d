package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.util.Z7Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch after the first run: straight to the home screen, with no update check to wait for. */
@RunWith(RobolectricTestRunner.class)
public class OCLauncherActivityLaterRunTest {

    @Test
    public void laterRunGoesStraightHome() {
        Application app = RuntimeEnvironment.getApplication();
        // what the first run left: its update check done, the onboarding seen
        UIPreferenceProvider.getInstance().setFirstUpdateCheck(false);
        Z7Prefs.setOnboardingShown(app, true);

        OCLauncherActivity launcher = Robolectric.buildActivity(OCLauncherActivity.class).setup().get();

        assertEquals(HomeScreenActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
