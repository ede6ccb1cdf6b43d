package com.pelvitec.asimov.update.adclear;

import static com.pelvitec.asimov.update.UpdateTestSupport.buildApk;
import static com.pelvitec.asimov.update.UpdateTestSupport.runJob;
import static com.pelvitec.asimov.update.UpdateTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.stubs.update.UpdateServer;
import com.pelvitec.util.prefs.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class APKUpdateCheckJobTest {

    @Rule public TemporaryFolder builds = new TemporaryFolder();
    private Application app;
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startApp(app);
        // the port R.string.installer_upgrade_url names, which another run on this machine may hold
        long end = System.currentTimeMillis() + 120_000;
        while (server == null) {
            try {
                server = new UpdateServer(builds.getRoot(), 18089);
            } catch (BindException e) {
                assertTrue("port 18089 stays taken", System.currentTimeMillis() < end);
                Thread.sleep(500);
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void forcedCheckAnnouncesNewerBuildAndSchedulesItsDownload() throws Exception {
        buildApk(builds.getRoot(), app.getPackageName(), "3.1.0");

        runJob(app, UpdateJobHelper.scheduleUpdateCheckNow());

        Intent available = broadcast("com.pelvitec.update.ACTION_UPDATE_AVAILABLE");
        assertEquals("3.1.0", available.getStringExtra("version"));
        assertTrue(available.getStringExtra("download_url").endsWith("/builds/3.1.0.apk"));
        Intent complete = broadcast("com.pelvitec.update.ACTION_FORCED_CHECK_COMPLETE");
        assertTrue(complete.getBooleanExtra("updateCheckSuccess", false));
        assertEquals("3.1.0", complete.getStringExtra("version"));
        assertTrue(UpdateJobHelper.isDownloadJobScheduled());
        assertEquals("3.1.0", SharedPrefs.getStringPreference(SharedPrefs.KEY_UPDATE_VERSION, ""));
        assertEquals(available.getStringExtra("download_url"), SharedPrefs.getStringPreference(SharedPrefs.KEY_DOWNLOAD_URL, ""));
    }

    @Test
    public void periodicCheckNotifiesTheUser() throws Exception {
        buildApk(builds.getRoot(), app.getPackageName(), "3.2.0");

        runJob(app, UpdateJobHelper.scheduleUpdateCheckPoll());

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Version 3.2.0 is available.", shadowOf(shown).getContentText());
        assertEquals(null, broadcast("com.pelvitec.update.ACTION_FORCED_CHECK_COMPLETE"));
    }

    @Test
    public void nothingNewerIsNotAnnounced() throws Exception {
        buildApk(builds.getRoot(), app.getPackageName(), "3.0.0");

        runJob(app, UpdateJobHelper.scheduleUpdateCheckNow());

        assertEquals(null, broadcast("com.pelvitec.update.ACTION_UPDATE_AVAILABLE"));
        assertTrue(broadcast("com.pelvitec.update.ACTION_FORCED_CHECK_COMPLETE")
                .getBooleanExtra("updateCheckSuccess", false));
        assertTrue(!UpdateJobHelper.isDownloadJobScheduled());
    }

    @Test
    public void anUpdateStoredWithoutReleaseNoteIsStillCheckedNextTime() throws Exception {
        buildApk(builds.getRoot(), app.getPackageName(), "3.1.0");
        runJob(app, UpdateJobHelper.scheduleUpdateCheckNow());
        // as saved from an answer that had no release note
        SharedPrefs.putStringPreference(SharedPrefs.KEY_RELEASE_NOTES, null);
        shadowOf(app).clearBroadcastIntents();

        runJob(app, UpdateJobHelper.scheduleUpdateCheckNow());

        assertTrue(broadcast("com.pelvitec.update.ACTION_FORCED_CHECK_COMPLETE")
                .getBooleanExtra("updateCheckSuccess", false));
    }

    private Intent broadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
