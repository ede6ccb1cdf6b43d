package com.pelvitec.vpnui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.vpnui.activity.ManageCertificate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The UI's services, started by the intents the engine, the proxy and the notifications send. */
@RunWith(RobolectricTestRunner.class)
public class UIServicesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Z7Shared.context = app;
    }

    @Test
    public void youTubeReminderShowsItsTextAndATapWithoutCertificateOpensTheCertificateScreen() {
        Intent fromEngine = new Intent("com.pelvitec.asimov.adclear.START_YOUTUBE_REMINDER")
                .putExtra("ReminderContent", "Install the certificate to block YouTube ads");
        ServiceController<YoutubeReminderService> controller = start(YoutubeReminderService.class, fromEngine);

        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        assertEquals(1, shown.size());
        TextView reminder = shown.get(0).findViewById(R.id.reminder_text);
        assertEquals("Install the certificate to block YouTube ads", reminder.getText().toString());

        long now = SystemClock.uptimeMillis();
        reminder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        reminder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ManageCertificate.class.getName(), opened.getComponent().getClassName());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void ipv6NoticeFromTheProxyEndsItselfOnceHandled() {
        Intent fromProxy = new Intent("com.pelvitec.asimov.adclear.NOTIFY_IPV6").setPackage(app.getPackageName());
        ServiceController<NotifyIPV6> controller = start(NotifyIPV6.class, fromProxy);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    /** Android resolves the intent through the manifest and starts what it names */
    private <T extends android.app.Service> ServiceController<T> start(Class<T> service, Intent intent) {
        ResolveInfo target = app.getPackageManager().resolveService(intent, 0);
        assertEquals(service.getName(), target.serviceInfo.name);
        return Robolectric.buildService(service, intent.setClassName(app, target.serviceInfo.name)).create().startCommand(0, 1);
    }
}
