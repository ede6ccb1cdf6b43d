package com.pelvitec.vpnui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.util.NotificationHelper;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class EnableBlockServiceTest {

    @Test
    public void theInstallNotificationsBlockButtonBlocksTheAppAndRestartsTheVpn() throws Exception {
        AppHost.startBackEnd();
        Application app = RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(null);
        ServiceAPIManager.getInstance().enableOptimization();
        AppHost.run(1000);
        ShadowVpnBuilder before = ShadowVpnBuilder.established;
        NotificationHelper.getInstance().showAppBlockNotification(app, app.getPackageName(), "AdClear");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(notifications).getNotification("com.pelvitec.adclear.appinstall", 30162);

        // the block button: Android starts the service its intent names
        Intent block = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
        ResolveInfo target = app.getPackageManager().resolveService(block, 0);
        assertEquals(EnableBlockService.class.getName(), target.serviceInfo.name);
        EnableBlockService service = Robolectric.buildService(EnableBlockService.class,
                block.setClassName(app, target.serviceInfo.name)).create().startCommand(0, 1).get();
        AppHost.run(1000);

        assertTrue(ServiceAPIManager.getInstance().getAdBlockedApps().contains(app.getPackageName()));
        assertNotSame(before, ShadowVpnBuilder.established);
        assertEquals(null, shadowOf(notifications).getNotification("com.pelvitec.adclear.appinstall", 30162));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
