package com.pelvitec.asimov.update.adclear;

import static com.pelvitec.asimov.update.UpdateTestSupport.buildApk;
import static com.pelvitec.asimov.update.UpdateTestSupport.runJob;
import static com.pelvitec.asimov.update.UpdateTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.pelvitec.stubs.update.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class APKAutoDownloadJobTest {

    @Rule public TemporaryFolder builds = new TemporaryFolder();
    private Application app;
    private UpdateServer server;
    private String buildsUrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startApp(app);
        server = new UpdateServer(builds.getRoot(), 0);
        buildsUrl = server.url().replace("/update", "/builds/");
        buildApk(builds.getRoot(), app.getPackageName(), "3.1.0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadSavesTheBuildAndTellsTheApp() {
        runJob(app, UpdateJobHelper.scheduleDownloadNow("3.1.0", buildsUrl + "3.1.0.apk"));

        assertTrue(Utils.updateDownloaded(app, "3.1.0"));
        assertTrue(sent("com.pelvitec.update.ACTION_UPDATE_DOWNLOADED") != null);
        assertTrue(sent("com.pelvitec.update.ACTION_FORCED_DOWNLOAD_COMPLETE").getBooleanExtra("downloadSuccess", false));
    }

    @Test
    public void failedDownloadStaysScheduledUntilOneSucceeds() {
        // the poll waits for an idle device on an unmetered network
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));

        runJob(app, UpdateJobHelper.scheduleDownloadPoll("3.2.0", buildsUrl + "3.2.0.apk"));

        assertFalse(new File(app.getFilesDir(), Utils.UPGRADE_FILE_NAME).exists());
        assertEquals(null, sent("com.pelvitec.update.ACTION_UPDATE_DOWNLOADED"));
        assertTrue(UpdateJobHelper.isDownloadJobScheduled());
    }

    private Intent sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
