package com.pelvitec.asimov.update.push.sms;

import static com.pelvitec.asimov.update.UpdateTestSupport.await;
import static com.pelvitec.asimov.update.UpdateTestSupport.buildApk;
import static com.pelvitec.asimov.update.UpdateTestSupport.runStarted;
import static com.pelvitec.asimov.update.UpdateTestSupport.sent;
import static com.pelvitec.asimov.update.UpdateTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.util.Base64;

import com.pelvitec.asimov.update.downloader.DownloaderService;
import com.pelvitec.asimov.update.downloader.profile.Profile;
import com.pelvitec.security.SecurityUtil;
import com.pelvitec.stubs.update.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SmsBroadcastReceiverTest {

    @Rule public TemporaryFolder builds = new TemporaryFolder();
    private Application app;
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startApp(app);
        server = new UpdateServer(builds.getRoot(), 0);
        buildApk(builds.getRoot(), app.getPackageName(), "3.2.0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pushedEncryptedUrlIsDownloaded() throws Exception {
        // the key an earlier update request sent to the server, which encrypts the URL with it
        Profile profile = new Profile(app, "3.0.0");
        profile.storePrivateKey();
        byte[] url = SecurityUtil.encrypt(DownloaderService.parseHexBinary(profile.getKey()),
                server.url().getBytes(StandardCharsets.UTF_8));
        String body = "//OCDL" + Base64.encodeToString(url, Base64.NO_WRAP) + "//LDCO";

        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).setPackage(app.getPackageName())
                .putExtra("pdus", new Object[] {deliverPdu(body)}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
        runStarted(app, DownloaderService.class);
        await(() -> sent(app, DownloaderService.ACTION_NEW_APK_READY) != null);

        assertEquals("3.2.0", app.getPackageManager().getPackageArchiveInfo(
                app.getFileStreamPath(DownloaderService.UPGRADE_FILE_NAME).getPath(), 0).versionName);
    }

    /** A GSM SMS-DELIVER PDU carrying the body as 8-bit data. */
    private static byte[] deliverPdu(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] head = {0x00, 0x04, 0x0B, (byte) 0x91, 0x64, 0x07, 0x05, 0x10, 0x32, (byte) 0xF4, 0x00, 0x04,
                0x52, 0x10, 0x21, 0x41, 0x51, 0x02, 0x00};
        byte[] data = body.getBytes(StandardCharsets.US_ASCII);
        pdu.write(head, 0, head.length);
        pdu.write(data.length);
        pdu.write(data, 0, data.length);
        return pdu.toByteArray();
    }
}
