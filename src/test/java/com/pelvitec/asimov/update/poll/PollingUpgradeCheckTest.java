package com.pelvitec.asimov.update.poll;

import static com.pelvitec.asimov.update.UpdateTestSupport.await;
import static com.pelvitec.asimov.update.UpdateTestSupport.buildApk;
import static com.pelvitec.asimov.update.UpdateTestSupport.runNextService;
import static com.pelvitec.asimov.update.UpdateTestSupport.sent;
import static com.pelvitec.asimov.update.UpdateTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void userForcedUpdateDownloadsTheNewerBuildAndHandsItToTheInstaller() throws Exception {
        buildApk(builds.getRoot(), app.getPackageName(), "3.1.0");

        app.sendBroadcast(new Intent("com.pelvitec.asimov.USER_FORCE_UPDATE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        runNextService(app);  // PollingUpgradeCheckService
        runNextService(app);  // DownloaderService
        await(() -> sent(app, DownloaderService.ACTION_NEW_APK_READY) != null);

        File apk = app.getFileStreamPath(DownloaderService.UPGRADE_FILE_NAME);
        assertEquals("3.1.0", app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).versionName);
        Intent install = shadowOf(app).getNextStartedService();
        assertEquals(InstallerService.class.getName(), install.getComponent().getClassName());
        assertEquals(InstallerService.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals(apk.getPath(), install.getData().getPath());
    }
}
