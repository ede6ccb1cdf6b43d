package com.pelvitec.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class VPNStatusPollingTest {

    @Test
    public void afterARevokeThePollingAlarmBringsTheVpnBackAndStops() throws Exception {
        Application app = ProxyHost.proxyProcess();
        VPNProxyService service = Robolectric.buildService(VPNProxyService.class).create().get();
        service.enableOptimization();
        ProxyHost.run(100);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        service.onRevoke();
        ProxyHost.run(0);
        assertArrayEquals("paused", new int[] {2, 19}, ProxyHost.lastStatus());

        fire(alarms);  // the status check 10 s after the revoke finds no tun and starts polling
        assertEquals(1, alarms.getScheduledAlarms().size());
        fire(alarms);  // the first poll
        ProxyHost.run(100);
        assertArrayEquals(new int[] {1, 0}, ProxyHost.lastStatus());
        assertTrue("polling stops once the VPN is back", alarms.getScheduledAlarms().isEmpty());
    }

    private static void fire(ShadowAlarmManager alarms) throws Exception {
        alarms.getNextScheduledAlarm().operation.send();
        ProxyHost.run(0);
    }
}
