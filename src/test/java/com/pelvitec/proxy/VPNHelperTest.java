package com.pelvitec.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.pelvitec.asimov.install.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class VPNHelperTest {
    /** one proxy process for the class: its singletons outlive a test */
    private static VPNProxyService service;

    @Before
    public void proxyProcess() {
        if (service == null) {
            ProxyHost.proxyProcess();
            service = Robolectric.buildService(VPNProxyService.class).create().get();
        }
        // the services each test's app asked for as it came up; the tests look at the starts that follow
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    private static ShadowVpnBuilder establish(VPNHelper helper) {
        ShadowVpnBuilder.established = null;
        helper.establishVpn(service.new Builder());
        return ShadowVpnBuilder.established;
    }

    @Test
    public void userDnsServersReplaceTheSystemOnesAndOnlyIpv4OnesGetAHostRoute() {
        ProxyPreferenceProvider.getInstance().enableDnsProxy(true);
        ProxyPreferenceProvider.getInstance().setUserDnsServer1("192.0.2.53");
        ProxyPreferenceProvider.getInstance().setUserDnsServer2("2001:db8::53");
        ShadowVpnBuilder vpn = establish(new VPNHelper(service));

        assertEquals(Arrays.asList("192.0.2.53", "2001:db8::53"), vpn.dnsServers);
        List<String> routes = new ArrayList<>(Arrays.asList(
                service.getResources().getStringArray(R.array.bypass_private_route)));
        routes.addAll(Arrays.asList("0.0.0.0/0", "192.168.42.0/23", "192.168.49.0/24", "192.0.2.53/32"));
        assertTrue(vpn.routes.containsAll(routes));
        assertFalse(vpn.routes.contains("2001:db8::53/128"));
        assertEquals("an IPv6 route goes with an IPv6 address",
                vpn.addresses.contains("2001:db8:3c4d:1:1::/128"), vpn.routes.contains("::/0"));

        ProxyPreferenceProvider.getInstance().enableDnsProxy(false);
        assertTrue(establish(new VPNHelper(service)).dnsServers.isEmpty());
    }

    @Test
    public void theAdBlockListDecidesWhichAppsUseTheVpnExceptInDoze() throws Exception {
        for (String app : new String[] {"com.a", "com.zero", "com.b", "com.c", "com.google.android.youtube"}) {
            ProxyHost.installApp(app, 10000 + app.length());
        }
        // the engine's ad-block list: "package;uid" lines; uid 0 and short lines are skipped, and
        // a bad uid ends the list
        try (FileWriter out = new FileWriter(new File(Configuration.getOCHomePath(), "ads_app.cfg"))) {
            out.write("com.a;10100\ncom.zero;0\nshort\ncom.b;10101\ncom.bad;x\ncom.c;10102\n");
        }
        assertEquals(Arrays.asList("com.a", "com.b"), establish(new VPNHelper(service)).allowedApps);
        Intent clear = ProxyHost.nextStart("com.pelvitec.asimov.ocengine.OCEngineService");
        assertTrue(clear.getBooleanExtra("CLEAR_ADS", false));
        assertEquals(Arrays.asList("com.a", "com.b"), clear.getStringArrayListExtra("adBlockAppPackages"));

        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsDeviceIdleMode(true);
        assertEquals(Arrays.asList("com.google.android.youtube"), establish(new VPNHelper(service)).allowedApps);
        shadowOf(power).setIsDeviceIdleMode(false);
    }

    @Test
    public void aThirdIllegalStateInARowAsksForARebootUntilTheVpnIsEstablished() {
        VPNHelper helper = new VPNHelper(service);
        int[] codes = new int[4];
        for (int i = 0; i < 3; i++) {
            ShadowVpnBuilder.failNext = new IllegalStateException();
            establish(helper);
            codes[i] = helper.getErrorCode();
        }
        establish(helper);
        codes[3] = helper.getErrorCode();
        assertEquals("[11, 11, 15, 0]", Arrays.toString(codes));
        ShadowVpnBuilder.failNext = new IllegalStateException();
        establish(helper);
        assertEquals("the count starts over", 11, helper.getErrorCode());
    }
}
