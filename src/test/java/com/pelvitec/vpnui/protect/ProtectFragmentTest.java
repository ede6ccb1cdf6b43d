package com.pelvitec.vpnui.protect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.TableBlockLogs;
import com.pelvitec.asimov.ocengine.common.AppProfileInfo;
import com.pelvitec.vpnui.activity.HomeScreen;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.VpnUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class ProtectFragmentTest {

    @Test
    public void protectTabListsTodaysBlockedAppsAndOpensOne() throws Exception {
        AppHost.startBackEnd();
        TableBlockLogs.getInstance().addBlockLog(10061, "com.example.news", "ads.example.com", 32, 1);
        TableBlockLogs.getInstance().addBlockLog(10061, "com.example.news", "pixel.example.net", 8, 1);
        TableBlockLogs.getInstance().addBlockLog(10062, "com.example.game", "track.example.org", 32, 1);

        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        final ListView days = (ListView) home.findViewById(R.id.list_day);
        EngineProcess.await("the protect tab's list", () -> {
            AppHost.run(0);
            return days.getCount() == 2;
        });
        assertEquals("2 applications blocked",
                ((TextView) home.findViewById(R.id.textViewSummary)).getText().toString());
        AppProfileInfo first = (AppProfileInfo) days.getAdapter().getItem(0);
        AppProfileInfo news = "com.example.news".equals(first.getAppName()) ? first
                : (AppProfileInfo) days.getAdapter().getItem(1);
        assertEquals(2, news.getProfileChanges().size());
        int row = news == first ? 0 : 1;
        assertEquals("2 blocked", ((TextView) days.getAdapter().getView(row, null, days)
                .findViewById(R.id.block_count)).getText().toString());

        days.performItemClick(days.getAdapter().getView(row, null, days), row, row);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ProtectDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.example.news", ((AppProfileInfo) detail.getParcelableExtra("appProfileInfo")).getAppName());
    }

    @Test
    public void connectOnTheDisconnectedPanelAsksForVpnConsent() throws Exception {
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.action.PREPARE"));
        AppHost.startBackEnd();
        ServiceAPIManager.getInstance().enableOptimization();
        AppHost.run(1000);
        VpnUtils.setTipShown(RuntimeEnvironment.getApplication(), 4);

        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        AppHost.run(1000);
        Button connect = (Button) home.findViewById(R.id.action_button);
        assertEquals("Connect", connect.getText().toString());
        connect.performClick();

        assertFalse("the VPN is not turned off", ServiceAPIManager.getInstance().isDisabledByUser());
        Intent consent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("android.net.vpn.action.PREPARE", consent.getAction());
    }
}
