package com.pelvitec.vpnui.activity;

import static com.pelvitec.asimov.update.UpdateTestSupport.buildApk;
import static com.pelvitec.asimov.update.UpdateTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.stubs.update.UpdateServer;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.util.APKUpdateHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
/** About's manual update check, through the update job, the update server stand-in and the release notes. */
public class AboutUpdateCheckTest {

    @Rule public TemporaryFolder builds = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Z7Shared.context = app;
    }

    @Test
    public void aboutShowsTheVersionAndItsUpdateCheckEndsWithoutANewerBuildAndFetchesOneAndShowsItsReleaseNotes() throws Exception {
        startApp(app);
        buildApk(builds.getRoot(), app.getPackageName(), "0.0.1");
        UpdateServer server = AppHost.updateServer(builds.getRoot());
        try {
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            String version = ((TextView) about.findViewById(R.id.version_info).findViewById(R.id.description)).getText().toString();
            assertTrue(version, version.endsWith("Version: " + Z7Shared.getVersionName()));

            // only an older build: the check ends and its dialog closes
            about.findViewById(R.id.release_notes).findViewById(R.id.learn_more_btn).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            AppHost.runDueJobs();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            buildApk(builds.getRoot(), app.getPackageName(), "99.0.0");
            Files.write(new File(builds.getRoot(), "99.0.0.properties").toPath(),
                    "releaseNote=Faster filtering.".getBytes(StandardCharsets.UTF_8));
            about.findViewById(R.id.release_notes).findViewById(R.id.learn_more_btn).performClick();
            AppHost.runDueJobs(); // the check finds 99.0.0 and the screen asks for its download
            AppHost.runDueJobs(); // the download

            Intent notes = shadowOf(about).getNextStartedActivity();
            assertEquals(ReleaseNotesActivity.class.getName(), notes.getComponent().getClassName());
            ReleaseNotesActivity shown = Robolectric.buildActivity(ReleaseNotesActivity.class, notes).setup().get();
            assertEquals("Version 99.0.0", ((TextView) shown.findViewById(R.id.version)).getText().toString());
            assertEquals("Faster filtering.", ((TextView) shown.findViewById(R.id.release_notes)).getText().toString());
            shown.findViewById(R.id.fab).performClick();
            Intent install = shadowOf(shown).getNextStartedActivityForResult().intent;
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aCheckStartedElsewhereFindingAnUpdateWhileAboutIsOpenFetchesItWithoutCrashingAbout() throws Exception {
        startApp(app);
        buildApk(builds.getRoot(), app.getPackageName(), "99.0.0");
        UpdateServer server = AppHost.updateServer(builds.getRoot());
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();
        try {
            AboutActivity about = screen.get();
            APKUpdateHelper.getInstance().forceUpdateCheck(); // as the home screen's check button does
            AppHost.runDueJobs(); // the check finds 99.0.0 and About, which never showed its dialog, hears of it
            AppHost.runDueJobs(); // the download

            assertFalse(about.isFinishing());
            assertEquals(ReleaseNotesActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        } finally {
            screen.destroy(); // About leaves, and with it its update listener
            server.stop();
        }
    }
}
