package com.pelvitec.asimov.update;

import static com.pelvitec.asimov.update.UpdateTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.pelvitec.asimov.update.downloader.DownloaderService;
import com.pelvitec.asimov.update.installer.InstallerService;
import com.pelvitec.asimov.update.poll.PollingUpgradeCheckService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugHelperServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachActionReachesItsService() {
        Uri data = Uri.parse("file:///data/local/tmp/asimov_upgrade.apk");

        assertStarted(PollingUpgradeCheckService.class, Intent.ACTION_BOOT_COMPLETED, null, debug("BOOT", null));
        assertStarted(DownloaderService.class, DownloaderService.ACTION_DOWNLOAD_PACKAGE, data, debug("DOWNLOAD", data));
        assertStarted(InstallerService.class, InstallerService.ACTION_INSTALL_PACKAGE, data, debug("INSTALL", data));
    }

    private Intent debug(String action, Uri data) {
        Robolectric.buildService(DebugHelperService.class, new Intent(action, data)).create().startCommand(0, 1);
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        return started[0];
    }

    private static void assertStarted(Class<?> service, String action, Uri data, Intent started) {
        assertEquals(service.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getAction());
        assertEquals(data, started.getData());
    }
}
