package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Looper;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ReportIssueActivityTest {

    @Test
    public void aConnectionProblemGoesToTheBugReporterWithTheNetworkDump() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Z7Shared.context = app;
        // the device's networks, each with its link
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        for (Network network : connectivity.getAllNetworks()) {
            shadowOf(connectivity).setLinkProperties(network, new LinkProperties());
        }
        ReportIssueActivity screen = Robolectric.buildActivity(ReportIssueActivity.class).setup().get();
        PreferenceFragmentCompat categories = (PreferenceFragmentCompat) screen.getSupportFragmentManager()
                .findFragmentById(R.id.content);

        categories.findPreference("connection_issue").performClick();

        File report = new File(app.getFilesDir(), "instabug/report-1.txt");
        long end = System.currentTimeMillis() + 30000;
        while (!report.exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String sent = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("tags: [connection_issue]"));
        assertTrue(sent, sent.contains("attachments: [crcs.zip, user_db.zip, dumpsys.zip]"));
        try (ZipFile dump = new ZipFile(new File(app.getFilesDir(), "dumpsys.zip"))) {
            String connection = new String(readAll(dump, "dumpsys/conn_issue.txt"), StandardCharsets.UTF_8);
            assertTrue(connection, connection.contains("Test host: localhost"));
        }
    }

    private static byte[] readAll(ZipFile zip, String entry) throws Exception {
        return zip.getInputStream(zip.getEntry(entry)).readAllBytes();
    }
}
