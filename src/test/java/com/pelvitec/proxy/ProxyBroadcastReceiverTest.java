package com.pelvitec.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class ProxyBroadcastReceiverTest {

    @Test
    public void bootAsksForTheVpnAgainAndAConnectivityChangeRefreshesItsStatus() throws Exception {
        Application app = ProxyHost.proxyProcess();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ProxyHost.run(0);
        Intent boot = ProxyHost.nextProxyStart();
        assertTrue(boot.getBooleanExtra("ON_REBOOT_ACTION", false));
        ServiceController<VPNProxyService> controller =
                Robolectric.buildService(VPNProxyService.class, boot).create().startCommand(0, 1);
        ProxyHost.run(10000);
        assertArrayEquals(new int[] {2, 14}, ProxyHost.lastStatus());
        assertEquals(2, ProxyPreferenceProvider.getInstance().getOptimizationForceDisableReason());
        Notification prompt = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(VPNStatusNotification.Global_Notificatoin_Id);
        assertEquals("Allow AdClear's VPN connection again after the restart.",
                prompt.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        controller.get().enableOptimization();
        ProxyHost.run(100);
        ProxyHost.nextProxyStart();  // the service goes to the foreground once the VPN is on
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ProxyHost.run(0);
        Intent change = ProxyHost.nextProxyStart();
        assertTrue(change.getBooleanExtra("CONNECTIVITY_ACTION", false));
        assertNotNull(change.getParcelableExtra("ORIGINAL_INTENT"));
        controller.withIntent(change).startCommand(0, 2);
        assertTrue("the VPN is on: the service asks for the foreground again",
                ProxyHost.nextProxyStart().getBooleanExtra("RESTART_AS_FOREGROUND", false));
    }
}
