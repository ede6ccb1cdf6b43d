package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class IPv6BlockAppManagementTest {

    /** The app names the list shows. */
    private static List<String> shown(RecyclerView list) {
        UiTestSupport.idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.app_name);
            if (name != null && row.getVisibility() == View.VISIBLE) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.app_name);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void blockingIPv6IsStoredFilteredAndRestartsTheVpn() throws Exception {
        UiTestSupport.services();
        UiTestSupport.startVpn();
        UiTestSupport.installApp("com.example.alpha", "Alpha");
        UiTestSupport.installApp("com.example.beta", "Beta");
        ActivityController<IPv6BlockAppManagement> controller = Robolectric.buildActivity(IPv6BlockAppManagement.class).setup();
        final IPv6BlockAppManagement screen = controller.get();
        final RecyclerView list = screen.recyclerView;
        UiTestSupport.await("apps", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(list).contains("Beta");
            }
        });

        // per-app switches work once blocking is on for all apps
        list.getChildAt(0).findViewById(R.id.switch_block_all).performClick();
        assertTrue(ServiceAPIManager.getInstance().isIPV6BlockingEnabled());
        UiTestSupport.await("apps reloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, "Alpha") != null && row(list, "Alpha").findViewById(R.id.switch_button).isEnabled();
            }
        });
        row(list, "Alpha").findViewById(R.id.switch_button).performClick();
        assertTrue(ServiceAPIManager.getInstance().getTrafficBlockedApps(4).contains("com.example.alpha"));

        screen.spinner.setSelection(1);
        assertEquals(java.util.Arrays.asList("Alpha"), shown(list));
        screen.spinner.setSelection(2);
        assertTrue(shown(list).contains("Beta"));
        assertTrue(!shown(list).contains("Alpha"));
        screen.spinner.setSelection(0);
        UiTestSupport.idle();
        screen.searchTextChange("BET");
        UiTestSupport.await("search", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(list).equals(java.util.Arrays.asList("Beta"));
            }
        });

        ShadowVpnBuilder before = ShadowVpnBuilder.established;
        controller.pause();
        UiTestSupport.awaitLoopers("VPN restarted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowVpnBuilder.established != before;
            }
        });
        assertNotSame(before, ShadowVpnBuilder.established);
    }
}
