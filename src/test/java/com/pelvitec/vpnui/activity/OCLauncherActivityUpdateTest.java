package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.pelvitec.stubs.update.UpdateServer;
import com.pelvitec.vpnui.app.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Launch with an update waiting on the server: the first update check offers it before anything opens. */
@RunWith(RobolectricTestRunner.class)
public class OCLauncherActivityUpdateTest {
    @Rule public TemporaryFolder builds = new TemporaryFolder();

    @Test
    public void anAvailableUpdateIsOfferedFirst() throws Exception {
        AppHost.startBackEnd();
        new File(builds.getRoot(), "3.1.0.apk").createNewFile();
        UpdateServer server = AppHost.updateServer(builds.getRoot());
        try {
            OCLauncherActivity launcher = Robolectric.buildActivity(OCLauncherActivity.class).setup().get();
            AppHost.runDueJobs();

            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Update available", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
            assertEquals("Version 3.1.0 is available. Download it now?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertNull(shadowOf(launcher).peekNextStartedActivity());

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppHost.run(0);
            assertEquals(Onboarding.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedDownloadOfTheOfferedUpdateMovesOnToTheNextScreen() throws Exception {
        AppHost.startBackEnd();
        File build = new File(builds.getRoot(), "3.2.0.apk"); // not 3.1.0: the engine keeps the update it last stored
        build.createNewFile();
        UpdateServer server = AppHost.updateServer(builds.getRoot());
        try {
            OCLauncherActivity launcher = Robolectric.buildActivity(OCLauncherActivity.class).setup().get();
            AppHost.runDueJobs();

            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            build.delete(); // the server no longer has the build: the download fails
            AppHost.run(1000); // the download job comes due
            AppHost.runDueJobs();

            Intent next = shadowOf(launcher).getNextStartedActivity();
            assertNotNull("the launcher stayed on its screen after the failed download", next);
            assertEquals(Onboarding.class.getName(), next.getComponent().getClassName());
            assertTrue(launcher.isFinishing());
        } finally {
            server.stop();
        }
    }
}
