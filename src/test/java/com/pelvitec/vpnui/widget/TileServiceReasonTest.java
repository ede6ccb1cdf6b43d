package com.pelvitec.vpnui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.service.quicksettings.Tile;

import com.pelvitec.vpnui.app.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tile's state from the VPN status: off for no data, power saving or a hotspot is unavailable, any other off inactive. */
@RunWith(RobolectricTestRunner.class)
public class TileServiceReasonTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void whyTheVpnIsOffDecidesTheTileState() {
        TileService service = Robolectric.buildService(TileService.class).create().get();
        service.onStartListening();
        Tile tile = service.getQsTile();

        assertEquals(Tile.STATE_UNAVAILABLE, stateAfter(tile, 2, 2));
        assertEquals(Tile.STATE_ACTIVE, stateAfter(tile, 1, 0));
        assertEquals(Tile.STATE_UNAVAILABLE, stateAfter(tile, 2, 7));
        assertEquals(Tile.STATE_INACTIVE, stateAfter(tile, 2, 19));
        assertEquals(Tile.STATE_UNAVAILABLE, stateAfter(tile, 2, 16));
        assertEquals(Tile.STATE_INACTIVE, stateAfter(tile, 2, 1));
    }

    private int stateAfter(Tile tile, int status, int reason) {
        app.sendBroadcast(new Intent("com.pelvitec.proxy.NOTIFY_VPN_STATUS")
                .putExtra("com.pelvitec.proxy.VPN_STATUS_EXTRA", status).putExtra("com.pelvitec.proxy.VPN_REASON_EXTRA", reason));
        AppHost.run(0);
        return tile.getState();
    }
}
