package com.pelvitec.client.core.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.pelvitec.asimov.ocengine.util.OCEngineAlarmManagerReceiver;
import com.pelvitec.client.core.Z7Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Z7AlarmManagerImplTest {

    @Test
    public void firedAlarmRunsItsTaskOnceThroughTheReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Z7Shared.setContextIfNull(app);
        final CountDownLatch ran = new CountDownLatch(1);
        Z7Alarm alarm = new Z7AlarmImpl.Builder(Z7AlarmType.VPN_STATUS_CHECK, new Runnable() {
            @Override
            public void run() {
                ran.countDown();
            }
        }).triggerTime(System.currentTimeMillis() + 60000).build();

        Z7AlarmManagerImpl manager = Z7AlarmManagerImpl.getInstance();
        assertFalse(manager.schedule(alarm, OCEngineAlarmManagerReceiver.class));
        assertTrue(manager.isScheduled(alarm));

        ShadowAlarmManager shadowAlarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowAlarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.getType());

        // the system fires the alarm: its broadcast reaches the receiver named in the manifest
        scheduled.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertFalse("a one-shot alarm leaves the manager once fired", manager.isScheduled(alarm));
    }
}
