package com.pelvitec.asimov.ocengine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvitec.asimov.ocengine.EnginePreferenceProvider;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.asimov.ocengine.TableAppPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationWarningHelperTest {

    private static int shown() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().size();
    }

    @Test
    public void warnsOfYouTubeHttpsAppsAndNewAppsOnlyWhenTheyApply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EngineProcess.startEngine();
        EngineProcess.installApp("com.example.bank", 10130);
        EngineProcess.installApp("com.example.news", 10131);
        TableAppPackage.getInstance().updateRec("com.example.bank", true);
        // the proxy reports the VPN up
        app.sendBroadcast(new Intent("com.pelvitec.proxy.NOTIFY_VPN_STATUS").putExtra("com.pelvitec.proxy.VPN_STATUS_EXTRA", 1));
        EngineProcess.await("VPN start time", () -> EnginePreferenceProvider.getInstance().getVPNStartTime() > 0);
        Thread.sleep(5);

        // with app alerts off nothing is shown
        OCEngine.setAppAdBlocked("com.google.android.youtube", true);
        ApplicationWarningHelper.handleYoutubeRunning();
        assertEquals(0, shown());

        EnginePreferenceProvider.getInstance().setShowAppAlertNotificationEnable(true);
        ApplicationWarningHelper.handleYoutubeRunning();
        assertEquals(1, shown());
        assertTrue(EnginePreferenceProvider.getInstance().isYoutubeCertExplainationShown());

        // an HTTPS app the user blocks ads in, without the certificate: once a VPN session
        OCEngine.setAppAdBlocked("com.example.bank", true);
        ApplicationWarningHelper.handleHTTPSApp("com.example.bank");
        assertEquals(2, shown());
        assertTrue(TableAppPackage.getInstance().getHTTPSNotifyTime("com.example.bank") > 0);
        ApplicationWarningHelper.handleHTTPSApp("com.example.bank");
        assertEquals(2, shown());

        // a newly installed app with no ad network found: the user is asked to protect it
        EngineProcess.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.news")));
        assertEquals(3, shown());
    }
}
