package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.statistic.OptimizationReportProvider;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.Z7Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class MainActivityTest {

    @Test
    public void cardsShowStatisticsAndOpenScreens() throws Exception {
        android.app.Application app = OldScreens.withServices();
        Z7Prefs.setTermsAgreed(app);
        Z7Prefs.setVPNIntroComplete(app, true);
        OptimizationReportProvider.getInstance().addDCBlocked(1, "com.example.news", "ads.example", 1);
        OptimizationReportProvider.getInstance().addDCBlocked(1, "com.example.news", "ads.example", 1);
        OptimizationReportProvider.getInstance().addDCBlocked(1, "com.example.game", "ads.example", 1);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        OldScreens.idle();

        assertEquals("3", ((TextView) activity.findViewById(R.id.ad_block_count)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.app1_blocked)).getText().toString());
        // the VPN switch card turns protection on, then off
        Z7Prefs.setDisabledFromAdclearOrNotificationBarWarningShow(app, false);
        activity.findViewById(R.id.card_switch).performClick();
        OldScreens.idle();
        assertFalse(ServiceAPIManager.getInstance().isDisabledByUser());
        activity.findViewById(R.id.card_switch).performClick();
        OldScreens.idle();
        assertTrue(ServiceAPIManager.getInstance().isDisabledByUser());

        activity.findViewById(R.id.firewall_button).performClick();
        assertEquals(FirewallAppManagement.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
