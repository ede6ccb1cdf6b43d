package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** Ad-block selection (app type 0) goes through the engine's service, so it runs on its own (see UiTestSupport.services). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class AppSelectionAdBlockTest {

    @Test
    public void adBlockToggleChangesTheEnginesAdBlockedAppsAndTheAppsTheVpnTakes() throws Exception {
        UiTestSupport.services();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        UiTestSupport.installApp("com.example.shop", "Shop");
        AppHost.startRequestedServices(); // the engine hears of the new app
        final AppSelection activity = Robolectric.buildActivity(AppSelection.class).setup().get();
        UiTestSupport.await("app list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppSelectionTest.row(activity.recycleView, "Shop") != null;
            }
        });
        boolean blocked = ServiceAPIManager.getInstance().getAdBlockedApps().contains("com.example.shop");

        AppSelectionTest.row(activity.recycleView, "Shop").performClick();

        assertEquals(!blocked, ServiceAPIManager.getInstance().getAdBlockedApps().contains("com.example.shop"));
        UiTestSupport.startVpn();
        assertEquals(!blocked, ShadowVpnBuilder.established.allowedApps.contains("com.example.shop"));
    }
}
