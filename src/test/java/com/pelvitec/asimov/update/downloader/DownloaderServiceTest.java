package com.pelvitec.asimov.update.downloader;

import static com.pelvitec.asimov.update.UpdateTestSupport.await;
import static com.pelvitec.asimov.update.UpdateTestSupport.awaitStarted;
import static com.pelvitec.asimov.update.UpdateTestSupport.buildApk;
import static com.pelvitec.asimov.update.UpdateTestSupport.runStarted;
import static com.pelvitec.asimov.update.UpdateTestSupport.sent;
import static com.pelvitec.asimov.update.UpdateTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** The older updater's download service: what it reports, retries, keeps and waits for. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {

    @Rule public TemporaryFolder builds = new TemporaryFolder();
    private Application app;
    private UpdateServer server;
    private File saved;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startApp(app);
        server = new UpdateServer(builds.getRoot(), 0);
        buildApk(builds.getRoot(), app.getPackageName(), "3.0.0"); // the client's own version
        saved = app.getFileStreamPath(DownloaderService.UPGRADE_FILE_NAME);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void forcedCheckFindingNothingIsRetriedAsOftenAsAsked() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        check(new Intent(DownloaderService.ACTION_DOWNLOAD_PACKAGE, Uri.parse(server.url()))
                .putExtra(DownloaderService.FORCE_DOWNLOAD, true).putExtra(DownloaderService.RETRY_COUNT, 1));
        await(() -> sent(app, DownloaderService.ACTION_NO_APK_UPDATE) != null);

        ShadowAlarmManager.ScheduledAlarm retry = alarms.getNextScheduledAlarm();
        Intent again = shadowOf(retry.operation).getSavedIntent();
        assertEquals(0, again.getIntExtra(DownloaderService.RETRY_COUNT, -1));
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(retry.operation);
        shadowOf(app).clearBroadcastIntents();

        check(again);
        await(() -> sent(app, DownloaderService.ACTION_NO_APK_UPDATE) != null);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void savedBuildNoNewerThanTheAppIsDropped() throws Exception {
        Files.copy(buildApk(builds.newFolder(), app.getPackageName(), "2.9.0").toPath(), saved.toPath());
        assertNull(DownloaderService.fetchUpgradeAPKVersion(app));

        check(new Intent(DownloaderService.ACTION_DOWNLOAD_PACKAGE, Uri.parse(server.url())));

        await(() -> sent(app, DownloaderService.ACTION_NO_APK_UPDATE) != null);
        assertFalse(saved.exists());
    }

    @Test
    public void savedNewerBuildIsInstalledWhenTheServerHasNothingNewer() throws Exception {
        Files.copy(buildApk(builds.newFolder(), app.getPackageName(), "3.1.0").toPath(), saved.toPath());
        assertEquals("3.1.0", DownloaderService.fetchUpgradeAPKVersion(app));

        check(new Intent(DownloaderService.ACTION_DOWNLOAD_PACKAGE, Uri.parse(server.url())));

        await(() -> sent(app, DownloaderService.ACTION_NEW_APK_READY) != null);
        assertEquals(Uri.fromFile(saved), awaitStarted(app, InstallerService.class).getData());
    }

    @Test
    public void savedBuildWithTwoDigitMajorVersionIsKeptAndInstalled() throws Exception {
        Files.copy(buildApk(builds.newFolder(), app.getPackageName(), "10.0.0").toPath(), saved.toPath());

        check(new Intent(DownloaderService.ACTION_DOWNLOAD_PACKAGE, Uri.parse(server.url())));

        await(() -> sent(app, DownloaderService.ACTION_NEW_APK_READY) != null
                || sent(app, DownloaderService.ACTION_NO_APK_UPDATE) != null);
        assertTrue("the saved 10.0.0 build was deleted", saved.exists());
        assertEquals("10.0.0", DownloaderService.fetchUpgradeAPKVersion(app));
        assertEquals(Uri.fromFile(saved), awaitStarted(app, InstallerService.class).getData());
    }

    @Test
    public void noDownloadWhileRoaming() {
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        mobile.setRoaming(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);

        check(new Intent(DownloaderService.ACTION_DOWNLOAD_PACKAGE, Uri.parse(server.url()))
                .putExtra(DownloaderService.FOREGROUND_DOWNLAD, true));

        await(() -> sent(app, DownloaderService.ACTION_DOWNLOAD_FAILED) != null);
        assertNull(sent(app, DownloaderService.ACTION_NO_APK_UPDATE));
    }

    @Test
    public void lowStorageHoldsTheCheckUntilStorageIsOk() throws Exception {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        check(new Intent(DownloaderService.ACTION_DOWNLOAD_PACKAGE, Uri.parse(server.url())));
        await(() -> new DeviceStorageStatus(app).isWaitingForStorageOkEvent());

        // the system drops the sticky low-storage broadcast; the host has no way but its own map
        Map<String, Intent> sticky = ReflectionHelpers.getField(
                Shadow.extract(InstrumentationRegistry.getInstrumentation()), "stickyIntents");
        sticky.remove(Intent.ACTION_DEVICE_STORAGE_LOW);
        app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_OK));
        shadowOf(Looper.getMainLooper()).idle();
        runStarted(app, DownloaderService.class);

        await(() -> sent(app, DownloaderService.ACTION_NO_APK_UPDATE) != null);
        assertFalse(new DeviceStorageStatus(app).isWaitingForStorageOkEvent());
    }

    private void check(Intent intent) {
        Robolectric.buildService(DownloaderService.class, intent).create().startCommand(0, 1);
    }
}
