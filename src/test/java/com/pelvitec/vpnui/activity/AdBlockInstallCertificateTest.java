package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;

import com.pelvitec.adclear.R;
import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.vpnui.util.Z7Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class AdBlockInstallCertificateTest {

    @Test
    public void guidedInstallHandsTheEnginesCertificateToTheSystemInstaller() throws Exception {
        Application app = OldScreens.withServices();
        // the device has a screen lock, which Android asks for before it installs a certificate
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        AdBlockInstallCertificate activity = Robolectric.buildActivity(AdBlockInstallCertificate.class).setup().get();

        activity.findViewById(R.id.installCertButton).performClick();
        ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the engine's certificate install intent", install);

        shadowOf(activity).receiveResult(install.intent, Activity.RESULT_OK, null);
        OldScreens.idle();
        assertTrue(Z7Prefs.isCertInstalled(app));
    }
}
