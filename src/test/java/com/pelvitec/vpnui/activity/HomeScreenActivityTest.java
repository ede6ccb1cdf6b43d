package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.views.fragments.FeatureDisabledFragment;
import com.pelvitec.vpnui.views.fragments.HomeScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The protection switch on the home screen: on asks for VPN consent, then the proxy builds the
 * VPN and the screen shows it on; off shows why protection is off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class HomeScreenActivityTest {

    @Test
    public void switchTurnsProtectionOnAfterConsentAndOff() throws Exception {
        AppHost.startBackEnd();
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        SwitchCompat protection = (SwitchCompat) ((Toolbar) home.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.vpn_switch).getActionView();
        assertFalse(protection.isChecked());
        assertTrue(home.currentFragment instanceof FeatureDisabledFragment);

        tap(protection);
        Intent consent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertNotNull("Android asks the user to allow the VPN", consent);
        ShadowVpnService.setPrepareResult(null);
        shadowOf(home).receiveResult(consent, Activity.RESULT_OK, null);
        AppHost.run(1000);

        assertEquals(1, ServiceAPIManager.getInstance().getLatestVPNStatus());
        assertNotNull("the VPN interface is up", ShadowVpnBuilder.established);
        assertTrue(protection.isChecked());
        assertTrue(home.currentFragment instanceof HomeScreenFragment);

        tap(protection);
        AppHost.run(1000);
        assertEquals(2, ServiceAPIManager.getInstance().getLatestVPNStatus());
        assertFalse(protection.isChecked());
        assertTrue(home.currentFragment instanceof FeatureDisabledFragment);
        assertEquals(home.getString(R.string.vpn_disabled_by_user),
                ((TextView) home.currentFragment.getView().findViewById(R.id.reason)).getText().toString());
    }

    /** A finger on the switch, then the click it makes. */
    private static void tap(SwitchCompat view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.performClick();
    }
}
