package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.design.widget.NavigationView;

import com.pelvitec.adclear.R;
import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.vpnui.app.AsimovApplication;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.Z7Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(application = AsimovApplication.class, shadows = ShadowVpnBuilder.class)
public class AdBlockHomeScreenTest {

    @Test
    public void bigButtonTurnsProtectionOnAndTheDrawerOpensItsScreens() throws Exception {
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
    }
}
