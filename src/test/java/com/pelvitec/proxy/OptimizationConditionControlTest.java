package com.pelvitec.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class OptimizationConditionControlTest {

    @Test
    public void batteryPowerSaveAndTheDataConnectionDecideWhetherTheVpnRuns() {
        Application app = ProxyHost.proxyProcess();
        ProxyPreferenceProvider.getInstance().saveOptimizationBatteryLevel(20);
        VPNProxyService service = Robolectric.buildService(VPNProxyService.class).create().get();
        service.enableOptimization();
        ProxyHost.run(100);
        int statuses = statusBroadcasts(app);

        // the state is looked at again only on battery, below the level set
        battery(app, 15, BatteryManager.BATTERY_PLUGGED_AC);
        battery(app, 20, 0);
        assertEquals(statuses, statusBroadcasts(app));
        battery(app, 15, 0);
        assertEquals(statuses + 1, statusBroadcasts(app));
        assertArrayEquals(new int[] {1, 0}, ProxyHost.lastStatus());

        // power saving stops the VPN on Android 6.0 only
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        ProxyHost.run(100);
        assertArrayEquals(new int[] {1, 0}, ProxyHost.lastStatus());

        // the data connection drops
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        OptimizationConditionControl control = OptimizationConditionControl.getInstance();
        control.connectionStateChanged(false, ConnectivityManager.TYPE_MOBILE);
        ProxyHost.run(100);
        assertArrayEquals("no data connection", new int[] {2, 2}, ProxyHost.lastStatus());
        control.connectionStateChanged(true, ConnectivityManager.TYPE_BLUETOOTH);
        assertEquals("a Bluetooth link carries no data", 2, control.getOptimizationDisableReason());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        control.connectionStateChanged(true, ConnectivityManager.TYPE_WIFI);
        ProxyHost.run(100);
        assertArrayEquals(new int[] {1, 0}, ProxyHost.lastStatus());
    }

    private static void battery(Application app, int level, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        ProxyHost.run(100);
    }

    private static int statusBroadcasts(Application app) {
        int count = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (ProxyHost.ACTION_VPN_STATUS.equals(sent.getAction())) {
                count++;
            }
        }
        return count;
    }
}
