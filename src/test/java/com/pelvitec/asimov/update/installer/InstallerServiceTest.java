package com.pelvitec.asimov.update.installer;

import static com.pelvitec.asimov.update.UpdateTestSupport.await;
import static com.pelvitec.asimov.update.UpdateTestSupport.buildApk;
import static com.pelvitec.asimov.update.UpdateTestSupport.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class InstallerServiceTest {

    @Rule public TemporaryFolder builds = new TemporaryFolder();
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void buildOfThisAppIsOfferedToTheUser() throws Exception {
        File apk = download(app.getPackageName());

        install(apk);

        assertEquals(apk.getAbsolutePath(), sent(app, "android.intent.action.OC_UPGRADE").getStringExtra("key_apk_path"));
        Notification offer = notifications.getActiveNotifications()[0].getNotification();
        assertEquals("Tap to install the new version.", shadowOf(offer).getContentText());
        Intent installIntent = shadowOf(offer.contentIntent).getSavedIntent();
        assertEquals("content", installIntent.getData().getScheme()); // a file:// URI can't leave the app
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, installIntent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("com.pelvitec.asimov.ocengine.FAKESERVICE", shadowOf(shadowOf(
                (AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation)
                .getSavedIntent().getAction());
    }

    @Test
    public void buildOfAnotherAppIsRefused() throws Exception {
        install(download("com.example.other"));

        assertNull(sent(app, "android.intent.action.OC_UPGRADE"));
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    private File download(String packageName) throws Exception {
        File apk = app.getFileStreamPath("asimov_upgrade.apk");
        Files.copy(buildApk(builds.getRoot(), packageName, "3.1.0").toPath(), apk.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return apk;
    }

    private void install(File apk) {
        InstallerService service = Robolectric.buildService(InstallerService.class,
                new Intent(InstallerService.ACTION_INSTALL_PACKAGE, Uri.fromFile(apk))).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf()); // done on its worker thread
    }
}
