package com.pelvitec.asimov.update;

import static com.pelvitec.asimov.update.UpdateTestSupport.awaitStarted;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Service;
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

        debug("BOOT", null, PollingUpgradeCheckService.class, Intent.ACTION_BOOT_COMPLETED);
        debug("DOWNLOAD", data, DownloaderService.class, DownloaderService.ACTION_DOWNLOAD_PACKAGE);
        debug("INSTALL", data, InstallerService.class, InstallerService.ACTION_INSTALL_PACKAGE);
    }

    private void debug(String action, Uri data, Class<? extends Service> reached, String itsAction) {
        Robolectric.buildService(DebugHelperService.class, new Intent(action, data)).create().startCommand(0, 1);
        Intent started = awaitStarted(app, reached);
        assertEquals(itsAction, started.getAction());
        assertEquals(data, started.getData());
    }
}
