package com.pelvitec.vpnui.activity;

import static com.pelvitec.asimov.update.UpdateTestSupport.buildApk;
import static com.pelvitec.asimov.update.UpdateTestSupport.runStarted;
import static com.pelvitec.asimov.update.UpdateTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.Button;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.update.UpdateTestSupport;
import com.pelvitec.asimov.update.downloader.DownloaderService;
import com.pelvitec.asimov.update.poll.PollingUpgradeCheckService;
import com.pelvitec.stubs.update.UpdateServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Rule public TemporaryFolder builds = new TemporaryFolder();

    @Test
    public void updateCheckThroughTheOlderUpdaterReportsItsAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startApp(app);
        // the update server R.string.installer_upgrade_url names, with no build yet
        UpdateServer server = new UpdateServer(builds.getRoot(), 18089);
        try {
            About about = Robolectric.buildActivity(About.class).setup().get();
            Button check = about.findViewById(R.id.btn_check_update);

            checkNow(app, check);
            UpdateTestSupport.await(() -> about.textView != null);
            assertEquals(app.getString(R.string.has_new_version), about.textView.getText().toString());

            buildApk(builds.getRoot(), app.getPackageName(), "3.2.0");
            checkNow(app, check);
            UpdateTestSupport.await(() -> app.getString(R.string.btn_text_find_new_version).contentEquals(check.getText()));
            // the downloaded build goes to the installer through the app's file provider
            check.performClick();
            assertEquals("content", shadowOf(about).getNextStartedActivity().getData().getScheme());
        } finally {
            server.stop();
        }
    }

    static void checkNow(Application app, Button check) {
        check.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runStarted(app, PollingUpgradeCheckService.class);
        runStarted(app, DownloaderService.class);
    }
}
