package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.support.design.widget.NavigationView;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.Z7Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class AdBlockHomeScreenTest {

    @Test
    public void bigButtonDrawerAndConnectionIssueReport() throws Exception {
        Application app = OldScreens.withServices();
        Z7Prefs.setDisabledFromAdclearOrNotificationBarWarningShow(app, false);
        final AdBlockHomeScreen activity = Robolectric.buildActivity(AdBlockHomeScreen.class).setup().get();

        // the user had turned protection off; the big button turns it on through the proxy
        ServiceAPIManager.getInstance().disableOptimization();
        OldScreens.idle();
        assertTrue(ServiceAPIManager.getInstance().isDisabledByUser());
        activity.findViewById(R.id.vpn_button).performClick();
        OldScreens.idle();
        assertFalse(ServiceAPIManager.getInstance().isDisabledByUser());

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.action_about, 0);
        assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the device's networks have their link properties, which the network dump reads
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : connectivity.getAllNetworks()) {
            LinkProperties link = ReflectionHelpers.callConstructor(LinkProperties.class);
            ReflectionHelpers.callInstanceMethod(link, "setInterfaceName",
                    ReflectionHelpers.ClassParameter.from(String.class, "wlan0"));
            shadowOf(connectivity).setLinkProperties(network, link);
        }
        drawer.getMenu().performIdentifierAction(R.id.report_conn_issue, 0);
        final File report = new File(app.getFilesDir(), "instabug/report-1.txt");
        EngineProcess.await("the connection issue report", () -> {
            OldScreens.idle();
            return report.isFile();
        });
        String sent = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("Connection issue"));
        assertTrue(sent, sent.contains("dumpsys.zip"));
    }
}
