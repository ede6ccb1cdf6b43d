package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

@RunWith(RobolectricTestRunner.class)
public class InstallFirefoxCertificateTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Test
    public void firefoxGetsTheCertificateFromTheLocalInstallerPage() throws Exception {
        AppHost.startBackEnd();
        Application app = RuntimeEnvironment.getApplication();
        // the certificate is installed in the system, and Firefox is installed
        Certificate root = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(
                ServiceAPIManager.getInstance().getInstallCAIntent().getByteArrayExtra("CERT")));
        KeyStore trusted = KeyStore.getInstance("JKS");
        trusted.load(null, null);
        trusted.setCertificateEntry("user", root);
        File store = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(store)) {
            trusted.store(out, "trusted".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        ServiceAPIManager.getInstance().reloadAcceptedIssuers();
        ComponentName firefox = new ComponentName("org.mozilla.firefox", "org.mozilla.firefox.App");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(firefox);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(firefox, web);

        ActivityController<InstallFirefoxCertificate> screen = Robolectric.buildActivity(InstallFirefoxCertificate.class).setup();
        screen.get().findViewById(R.id.learn_more_btn).performClick();

        Intent chooser = shadowOf(screen.get()).getNextStartedActivity();
        Intent page = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(firefox, page.getComponent());
        try (InputStream served = new URL(page.getDataString()).openStream()) {
            assertEquals(root, CertificateFactory.getInstance("X.509").generateCertificate(served));
        }
        // back from the browser, the screen is done
        screen.pause().resume();
        assertTrue(screen.get().isFinishing());
    }
}
