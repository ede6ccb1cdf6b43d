package com.pelvitec.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class VPNStatusNotificationTest {

    @Test
    public void aVpnThatCannotStartShowsWhyAndARunningOneGoesToTheForeground() throws Exception {
        Application app = ProxyHost.proxyProcess();
        ServiceController<VPNProxyService> controller = Robolectric.buildService(VPNProxyService.class).create();
        VPNProxyService service = controller.get();

        ShadowVpnBuilder.failNext = new IllegalStateException("another VPN holds the interface");
        service.enableOptimization();
        ProxyHost.run(100);
        assertArrayEquals(new int[] {2, 11}, ProxyHost.lastStatus());
        Notification off = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(VPNStatusNotification.Global_Notificatoin_Id);
        assertEquals("AdClear is off", off.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("The VPN could not start: another VPN is in the way.",
                off.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Enable protection", off.actions[0].title.toString());
        assertTrue((off.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        service.enableOptimization();  // tried again, the VPN starts
        ProxyHost.run(100);
        controller.withIntent(ProxyHost.nextProxyStart()).startCommand(0, 1);
        Notification on = shadowOf(service).getLastForegroundNotification();
        assertEquals(VPNStatusNotification.Global_Notificatoin_Id, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("AdClear is on", on.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Enable device admin", on.actions[0].title.toString());
    }
}
