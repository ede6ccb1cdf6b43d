package com.pelvitec.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelvitec.asimov.install.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class VPNProxyServiceTest {

    @Test
    public void enablingThroughTheBinderBuildsTheVpnAndDisablingClosesIt() throws Exception {
        Application app = ProxyHost.proxyProcess();
        ProxyHost.installApp("com.example.news", 10123);
        // the engine's list of apps whose ads are blocked
        try (FileWriter out = new FileWriter(new File(Configuration.getOCHomePath(), "ads_app.cfg"))) {
            out.write("com.example.news;10123\n");
        }

        VPNProxyServiceAPIManager manager = ProxyHost.bindProxy(app);
        assertTrue(manager.isConnected());

        manager.enableOptimization();
        ProxyHost.run(100);
        assertEquals(1, manager.getLatestVPNStatus());
        assertArrayEquals(new int[] {1, 0}, ProxyHost.lastStatus());
        ShadowVpnBuilder vpn = ShadowVpnBuilder.established;
        assertTrue(vpn.addresses.contains("192.168.0.2/32"));
        assertTrue(vpn.routes.containsAll(Arrays.asList("0.0.0.0/0", "8.0.0.0/7", "192.168.42.0/23")));
        assertEquals(Arrays.asList("com.example.news"), vpn.allowedApps);
        assertTrue(vpn.tun.getFileDescriptor().valid());
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        assertTrue(actions.contains("android.appwidget.action.WIDGET_VPN_UPDATE"));

        manager.disableOptimization();
        ProxyHost.run(100);
        assertArrayEquals("off, by the user", new int[] {2, 1}, ProxyHost.lastStatus());
        assertEquals(2, manager.getLatestVPNStatus());
        assertTrue(manager.isDisabledByUser());
        assertFalse("the tun is closed", vpn.tun.getFileDescriptor().valid());
    }
}
