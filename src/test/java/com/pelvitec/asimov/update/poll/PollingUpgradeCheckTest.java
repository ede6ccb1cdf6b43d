package com.pelvitec.asimov.update.poll;

import static com.pelvitec.asimov.update.UpdateTestSupport.await;
import static com.pelvitec.asimov.update.UpdateTestSupport.awaitStarted;
import static com.pelvitec.asimov.update.UpdateTestSupport.buildApk;
import static com.pelvitec.asimov.update.UpdateTestSupport.runStarted;
import static com.pelvitec.asimov.update.UpdateTestSupport.sent;
import static com.pelvitec.asimov.update.UpdateTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pelvitec.asimov.update.configuration.UpdateConfigurationCreator;
import com.pelvitec.asimov.update.downloader.DownloaderService;
import com.pelvitec.asimov.update.installer.InstallerService;
import com.pelvitec.stubs.update.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PollingUpgradeCheckTest {

    @Rule public TemporaryFolder builds = new TemporaryFolder();
    private Application app;
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startApp(app);
        server = new UpdateServer(builds.getRoot(), 0);
        UpdateConfigurationCreator.getUpdateConfiguration(app).edit().setUpdateUri(server.url()).commit();
    }

    @Test
    public void pollWaitsForWifiOutsideRoaming() throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        wifi.setRoaming(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        poll(new Intent(PollingUpgradeCheckService.ACTION_TIMER_EXPIRED)); // its own alarm
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            assertNotEquals(DownloaderService.class.getName(), started.getComponent().getClassName());
        }

        wifi.setRoaming(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        runStarted(app, PollingUpgradeCheckService.class);

        assertDownloadStartedFrom(server.url());
    }

    @Test
    public void urlSentToTheUpdaterIsTheOneItChecks() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));

        app.sendBroadcast(new Intent(PollingUpgradeCheckService.ACTION_UPDATE_URL_CHANGED).setPackage(app.getPackageName())
                .putExtra(PollingUpgradeCheckService.INSTALLER_UPDATE_URL, "http://localhost:1/other"));
        shadowOf(Looper.getMainLooper()).idle();
        runStarted(app, PollingUpgradeCheckService.class);

        assertDownloadStartedFrom("http://localhost:1/other");
        assertEquals("http://localhost:1/other",
                UpdateConfigurationCreator.getUpdateConfiguration(app).getPolledUpdateURI());
    }

    private void poll(Intent intent) {
        PollingUpgradeCheckService service = Robolectric.buildService(PollingUpgradeCheckService.class,
                intent.setClass(app, PollingUpgradeCheckService.class)).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
    }

    private void assertDownloadStartedFrom(String url) {
        assertEquals(url, awaitStarted(app, DownloaderService.class).getData().toString());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void userForcedUpdateDownloadsTheNewerBuildAndHandsItToTheInstaller() throws Exception {
        buildApk(builds.getRoot(), app.getPackageName(), "3.3.0");

        app.sendBroadcast(new Intent("com.pelvitec.asimov.USER_FORCE_UPDATE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        runStarted(app, PollingUpgradeCheckService.class);
        runStarted(app, DownloaderService.class);
        await(() -> sent(app, DownloaderService.ACTION_NEW_APK_READY) != null);

        File apk = app.getFileStreamPath(DownloaderService.UPGRADE_FILE_NAME);
        assertEquals("3.3.0", app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).versionName);
        Intent install = awaitStarted(app, InstallerService.class);
        assertEquals(InstallerService.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals(apk.getPath(), install.getData().getPath());
    }
}
