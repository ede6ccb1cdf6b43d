package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelvitec.adclear.R;
import com.pelvitec.stubs.update.UpdateServer;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.util.Z7Prefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch, first run: the first update check, then the onboarding, whose "get started" opens home. */
@RunWith(RobolectricTestRunner.class)
public class OCLauncherActivityTest {
    @Rule public TemporaryFolder builds = new TemporaryFolder();

    @Test
    public void firstRunGoesThroughOnboardingToHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.startBackEnd();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        OCLauncherActivity launcher = Robolectric.buildActivity(OCLauncherActivity.class, launch).setup().get();
        assertEquals("waits for the first update check", null, shadowOf(launcher).peekNextStartedActivity());

        // the check runs: the server has nothing newer
        UpdateServer server = AppHost.updateServer(builds.getRoot());
        try {
            AppHost.runDueJobs();
        } finally {
            server.stop();
        }
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Onboarding.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        Onboarding onboarding = Robolectric.buildActivity(Onboarding.class, next).setup().get();
        ViewPager slides = (ViewPager) onboarding.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        assertEquals(4, slides.getAdapter().getCount());
        onboarding.findViewById(R.id.terms_of_service).performClick();
        assertEquals(onboarding.getString(R.string.url_terms), shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        onboarding.findViewById(R.id.privacy_policy).performClick();
        assertEquals(onboarding.getString(R.string.url_privacy), shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        View getStarted = onboarding.findViewById(R.id.button);
        assertEquals(onboarding.getString(R.string.get_started_btn), ((android.widget.TextView) getStarted).getText().toString());
        getStarted.performClick();
        Intent home = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(Z7Prefs.getOnboardingShown(app));
    }
}
