package com.pelvitec.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class PacketBlockerTest {
    private static final String GAME = "com.example.game";

    @Test
    public void blockedAppsFollowTheScreenTheForegroundAppAndAllowOnce() throws Exception {
        Application app = ProxyHost.proxyProcess();
        ProxyHost.installApp(GAME, 10200);
        ProxyPreferenceProvider.getInstance().setFirewallEnabled(true);
        ProxyPreferenceProvider.getInstance().setDozeEnabled(true);
        VPNProxyService service = Robolectric.buildService(VPNProxyService.class).create().get();
        service.enableOptimization();
        ProxyHost.run(100);

        // the user blocks the game on mobile data, the network in use, and while the screen is off
        AppPackageProvider.getInstance().setAppBlocked(GAME, 1, true);
        AppPackageProvider.getInstance().setAppBlocked(GAME, 2, true);
        ProxyHost.run(0);
        PacketBlocker blocker = PacketBlocker.getInstance();
        assertArrayEquals(new int[] {10200}, blocker.getFirewallBlockedUids());
        assertArrayEquals("the screen is on", new int[0], blocker.getSnoozeBlockedUids());

        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ProxyHost.run(0);
        assertArrayEquals(new int[] {10200}, blocker.getSnoozeBlockedUids());
        assertTrue("snooze starts a minute after the screen goes off",
                blocker.dozeTimer.getDelay(TimeUnit.SECONDS) > 50);
        shadowOf(power).setIsInteractive(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ProxyHost.run(0);
        assertTrue("back on within the minute: no snooze", blocker.dozeTimer.isCancelled());

        // the blocked game comes to the front: the user is asked whether to let it through
        app.sendBroadcast(new Intent("com.pelvitec.proxy.NOTIFY_FOREGROUND_APP_CHANGE")
                .putExtra("com.pelvitec.proxy.FOREGROUND_APP_PACKAGE", GAME));
        ProxyHost.run(0);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification asked = notifications.getNotification("com.pelvitec.adclear.appfirewall", 30165);
        assertNotNull(asked);

        asked.actions[0].actionIntent.send();  // "Allow once"
        ProxyHost.run(0);
        assertArrayEquals(new int[0], blocker.getFirewallBlockedUids());
        assertNull(notifications.getNotification("com.pelvitec.adclear.appfirewall", 30165));
    }
}
