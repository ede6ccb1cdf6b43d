package com.pelvitec.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProxyDeviceAdminReceiverTest {

    @Test
    public void grantingAdminRunsTheServiceInBackgroundAndRevokingInForeground() {
        Application app = ProxyHost.proxyProcess();
        ServiceController<VPNProxyService> controller = Robolectric.buildService(VPNProxyService.class).create();
        ShadowService service = shadowOf(controller.get());
        ComponentName admin = new ComponentName(app, ProxyDeviceAdminReceiver.class);

        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(admin));
        ProxyHost.run(0);
        Intent start = ProxyHost.nextProxyStart();
        assertTrue(start.getBooleanExtra("RESTART_AS_FOREGROUND", false));
        controller.withIntent(start).startCommand(0, 1);
        assertEquals(VPNStatusNotification.Global_Notificatoin_Id, service.getLastForegroundNotificationId());
        Intent predicted = last(shadowOf(app).getBroadcastIntents(),
                "com.pelvitec.asimov.ocengine.userevent.REPORT_APP_UNINSTALL_PREDICTING");
        assertEquals("AdClear", predicted.getStringExtra("KEY_APP_NAME"));

        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        ProxyHost.run(0);
        start = ProxyHost.nextProxyStart();
        assertTrue(start.getBooleanExtra("RESTART_AS_BACKGROUND", false));
        controller.withIntent(start).startCommand(0, 2);
        assertTrue(service.isForegroundStopped());
    }

    private static Intent last(List<Intent> sent, String action) {
        Intent found = null;
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }
}
