package com.pelvitec.vpnui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelvitec.util.NotificationHelper;
import com.pelvitec.vpnui.activity.ManageCertificate;
import com.pelvitec.vpnui.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The HTTPS-filtering notification, each of its four intents handled by NotificationHelperActivity:
 * the body and "install" open the certificate screen and clear the notification, the other button
 * opens the notification settings, a swipe only records the dismissal.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperActivityTest {
    private static final String TAG = "com.pelvitec.adclear.https_notify";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void eachNotificationIntentOpensTheScreenItNames() throws Exception {
        Notification notification = show();
        assertNull("swiped away: nothing opens", opened(notification.deleteIntent));
        assertNotNull(shadowOf(manager).getNotification(TAG, 30164));

        Intent settings = opened(notification.actions[0].actionIntent);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("NotificationsFragment", settings.getStringExtra("FRAGMENT_EXTRA"));
        assertNull(shadowOf(manager).getNotification(TAG, 30164));

        notification = show();
        assertEquals(ManageCertificate.class.getName(), opened(notification.actions[1].actionIntent).getComponent().getClassName());
        assertNull(shadowOf(manager).getNotification(TAG, 30164));

        notification = show();
        assertEquals(ManageCertificate.class.getName(), opened(notification.contentIntent).getComponent().getClassName());
        assertNull(shadowOf(manager).getNotification(TAG, 30164));
    }

    private Notification show() {
        NotificationHelper.getInstance().showHTTPSNotification(app, "News");
        return shadowOf(manager).getNotification(TAG, 30164);
    }

    /** Sends the notification's intent; Android starts the activity it resolves to; returns what that opens. */
    private Intent opened(PendingIntent pending) throws Exception {
        pending.send();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationHelperActivity.class.getName(),
                app.getPackageManager().resolveActivity(sent, 0).activityInfo.name);
        NotificationHelperActivity activity = Robolectric.buildActivity(NotificationHelperActivity.class, sent).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }
}
