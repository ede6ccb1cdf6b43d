package com.pelvitec.vpnui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.service.quicksettings.Tile;

import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.vpnui.activity.HomeScreenActivity;
import com.pelvitec.vpnui.app.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The quick-settings tile: shows the VPN state; a tap without VPN consent opens home to ask for
 * it, with consent it turns the VPN on and off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class TileServiceTest {

    @Test
    public void tileShowsAndTogglesTheVpn() {
        AppHost.startBackEnd();
        TileService service = Robolectric.buildService(TileService.class).create().get();
        service.onStartListening();
        Tile tile = service.getQsTile();
        assertEquals(Tile.STATE_INACTIVE, tile.getState());

        service.onClick();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("com.pelvitec.asimov.adclear.ACTION_START_VPN", false));

        ShadowVpnService.setPrepareResult(null);
        service.onClick();
        AppHost.run(1000);
        assertEquals(Tile.STATE_ACTIVE, tile.getState());

        service.onClick();
        AppHost.run(1000);
        assertEquals(Tile.STATE_INACTIVE, tile.getState());
        service.onStopListening();
    }
}
