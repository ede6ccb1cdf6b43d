package com.pelvitec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.client.core.Z7Shared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Z7Shared.context = app;
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Intent intentOf(android.app.PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void vpnDisabledNotificationTellsTheReasonAndOffersToTurnProtectionOn() {
        NotificationHelper helper = NotificationHelper.getInstance();
        helper.displayNotification(app, NotificationHelper.VPN_DISABLE_TAG, NotificationHelper.GLOBAL_VPN_STATUS_ID,
                helper.createPersistForegroundNotification(app, 2, Constants.VPN_DISABLED_REASON.VPN_DISABLED_BY_USER));

        Notification n = notifications.getNotification(NotificationHelper.VPN_DISABLE_TAG, NotificationHelper.GLOBAL_VPN_STATUS_ID);
        assertEquals("AdClear is off", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("You turned protection off.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Enable protection", n.actions[0].title.toString());
        assertEquals("com.pelvitec.asimov.adclear.ACTION_SHOW_UI_NOTIFICATION", intentOf(n.actions[0].actionIntent).getAction());
        assertEquals("com.pelvitec.asimov.adclear.ACTION_DISMISS_NOTIFICATION", intentOf(n.actions[1].actionIntent).getAction());
        assertEquals("com.pelvitec.asimov.adclear.ACTION_CONTENT_NOTIFICATION", intentOf(n.contentIntent).getAction());
        assertEquals("com.pelvitec.asimov.adclear.ACTION_DELETE_NOTIFICATION", intentOf(n.deleteIntent).getAction());
        // a user's own choice gives a quiet notification the user may clear
        assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);

        // a failure keeps the notification on screen
        Notification failure = helper.createPersistForegroundNotification(app, 2,
                Constants.VPN_DISABLED_REASON.VPN_DISABLED_ESTABLISH_ERROR);
        assertTrue((failure.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("The VPN could not start.", failure.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void firewallNotificationAllowsTheAppOnceOrAlways() {
        NotificationHelper.getInstance().showFirewallNotification(app, "com.example.game", "Game");

        Notification n = notifications.getNotification(NotificationHelper.APP_FIREWALL_TAG, NotificationHelper.APP_FIREWALL_ID);
        assertEquals("Game wants to use the network", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent once = intentOf(n.actions[0].actionIntent);
        assertEquals("com.pelvitec.proxy.ACTION_TEMP_DISABLE_FIREWALL_APP", once.getAction());
        assertEquals("com.example.game", once.getStringExtra(NotificationHelper.APP));
        assertFalse(once.getBooleanExtra(NotificationHelper.PERMANENT_UNBLOCK, true));
        Intent always = intentOf(n.actions[1].actionIntent);
        assertEquals("com.pelvitec.asimov.adclear.ACTION_SHOW_UI_NOTIFICATION", always.getAction());
        assertTrue(always.getBooleanExtra(NotificationHelper.PERMANENT_UNBLOCK, false));
        assertEquals("Game", always.getStringExtra(NotificationHelper.APP_NAME));
    }
}
