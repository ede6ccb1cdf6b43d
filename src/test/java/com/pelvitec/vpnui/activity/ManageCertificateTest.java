package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

@RunWith(RobolectricTestRunner.class)
public class ManageCertificateTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        AppHost.startBackEnd();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Test
    public void installsTheEnginesCertificateShowsItInstalledAndRemovesIt() throws Exception {
        // the device has a screen lock
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        ManageCertificate screen = Robolectric.buildActivity(ManageCertificate.class).setup().get();
        Button install = screen.findViewById(R.id.modifyCertButton);
        assertEquals(screen.getString(R.string.install_trusted_certificate), install.getText().toString());

        install.performClick();
        ShadowActivity.IntentForResult installer = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("android.credentials.INSTALL", installer.intent.getAction());
        // Android's certificate installer: the user confirms and the certificate becomes trusted
        trust(installer.intent.getByteArrayExtra("CERT"));
        shadowOf(screen).receiveResult(installer.intent, Activity.RESULT_OK, null);
        awaitFinishing(screen);
        assertTrue(ServiceAPIManager.getInstance().isCACertInstalled());

        ActivityController<ManageCertificate> again = Robolectric.buildActivity(ManageCertificate.class).setup();
        Button remove = again.get().findViewById(R.id.modifyCertButton);
        assertEquals(again.get().getString(R.string.remove_trusted_certificate), remove.getText().toString());
        assertEquals(again.get().getString(R.string.remove_trusted_certificate), again.get().getSupportActionBar().getTitle());

        remove.performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(again.get()).getNextStartedActivity().getAction());
        again.pause().stop();
        // the user removes it in the security settings
        trust(null);
        app.sendBroadcast(new Intent("android.security.STORAGE_CHANGED"));
        AppHost.run(0);
        again.restart().resume();
        AppHost.run(0);
        assertTrue(again.get().isFinishing());
        assertFalse(ServiceAPIManager.getInstance().isCACertInstalled());
    }

    private void awaitFinishing(Activity screen) {
        long end = System.currentTimeMillis() + 10000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            AppHost.run(100);
            AppHost.sleep(50);
        }
        assertTrue(screen.isFinishing());
    }

    /** the device's trusted certificates: the given one, or none of the app's */
    private void trust(byte[] certificate) throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        if (certificate != null) {
            store.setCertificateEntry("user", CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certificate)));
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "trusted".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
    }
}
