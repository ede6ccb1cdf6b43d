package com.pelvitec.vpnui.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.core.Bootstrap;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.stubs.splash.SplashImageServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GetSplashImageServiceTest {
    /** The port the splash URL resources name. */
    private static final int PORT = 8092;
    private static final long DAY = 24 * 3600 * 1000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SplashImageServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static void check(int width, int height) {
        Intent intent = new Intent("com.pelvitec.asimov.CHECK_SPLASH_IMG")
                .putExtra("screen_size_width", width).putExtra("screen_size_height", height);
        Robolectric.buildService(GetSplashImageService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void fetchesTheImageForTheScreenSizeOnceWhileItIsCurrent() throws Exception {
        long now = System.currentTimeMillis();
        String phone = "1080x1920_" + (now - DAY) + "_" + (now + DAY) + ".png";
        Files.write(new File(folder.getRoot(), phone).toPath(), new byte[] {1, 2, 3});
        Files.write(new File(folder.getRoot(), "720x1280_" + (now - DAY) + "_" + (now + DAY) + ".png").toPath(), new byte[] {4});
        Files.write(new File(folder.getRoot(), "1080x1920_" + (now - 2 * DAY) + "_" + (now - DAY) + ".png").toPath(), new byte[] {5});
        server = new SplashImageServer(folder.getRoot(), PORT);
        Z7Shared.setContextIfNull(RuntimeEnvironment.getApplication());
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        final String key = RuntimeEnvironment.getApplication().getString(R.string.key_remote_splash_image);

        check(1080, 1900);
        EngineProcess.await("the splash image", () -> phone.equals(prefs.getString(key, "")));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(Bootstrap.getDataDir(), phone).toPath()));
        assertEquals(now - DAY, prefs.getLong(RuntimeEnvironment.getApplication()
                .getString(R.string.key_remote_spalsh_image_effective_time), 0));
        assertEquals(now + DAY, prefs.getLong(RuntimeEnvironment.getApplication()
                .getString(R.string.key_remote_spalsh_image_expired_time), 0));

        // asked again, the server names the same image: it is not downloaded again
        check(1080, 1920);
        EngineProcess.await("the second query", () -> server.queries.get() == 2);
        Thread.sleep(500);
        assertEquals(1, server.downloads.get());
    }
}
