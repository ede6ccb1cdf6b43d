package com.pelvitec.vpnui.networkmeasure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.client.core.Z7Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;

import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkMeasureActivityTest {

    private static Map<String, String> rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listViewNetworkMeasure);
        Map<String, String> rows = new LinkedHashMap<String, String>();
        for (int i = 0; i < list.getCount(); i++) {
            NetworkInfoItem item = (NetworkInfoItem) list.getAdapter().getItem(i);
            rows.put(item.label.trim(), item.value);
        }
        return rows;
    }

    @Test
    public void listShowsTheCurrentNetworkAndFollowsIt() {
        Application app = RuntimeEnvironment.getApplication();
        Z7Shared.setContextIfNull(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator("46001");
        CellInfo cell = CellInfoLteBuilder.newBuilder()
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setTac(4660).setCi(0x12345).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build()).build();
        shadowOf(tm).setAllCellInfo(Collections.singletonList(cell));
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        Activity screen = Robolectric.buildActivity(NetworkMeasureActivity.class).setup().get();
        Map<String, String> rows = rows(screen);
        assertEquals("460", rows.get("MCC"));
        assertEquals("01", rows.get("MNC"));
        assertEquals("31.23", rows.get("LATITUDE"));
        assertEquals("121.47", rows.get("LONGITUDE"));
        assertEquals("LTE", rows.get("CELL_TYPE"));
        assertEquals("4660", rows.get("AREA_CODE"));
        assertEquals(String.valueOf(0x12345), rows.get("CELLID"));
        assertEquals("-95", rows.get("LTE_RSRP"));
        assertEquals(String.valueOf(0x123), rows.get("LTE_ENBID"));

        // a second later the list shows what changed
        shadowOf(tm).setNetworkOperator("310260");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("310", rows(screen).get("MCC"));
        assertEquals("260", rows(screen).get("MNC"));
    }
}
