package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.OCEngine;
import com.pelvitec.conf.BlockType;
import com.pelvitec.proxy.ShadowVpnBuilder;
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
        // the engine tells of the ads it blocked
        EngineProcess.await("the engine's start", OCEngine::isOCEngineStarted);
        int ad = BlockType.TYPE_EASYLIST_BLOCKED_AD.getValue();
        OCEngine.notifydataBlocked(10123, "com.example.news", "ads.example", 1, ad);
        OCEngine.notifydataBlocked(10123, "com.example.news", "ads.example", 1, ad);
        OCEngine.notifydataBlocked(10124, "com.example.game", "ads.example", 1, ad);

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
