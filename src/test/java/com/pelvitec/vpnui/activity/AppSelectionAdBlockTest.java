package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;

import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Ad-block selection (app type 0) goes through the engine's service, so it runs on its own (see UiTestSupport.services). */
@RunWith(RobolectricTestRunner.class)
public class AppSelectionAdBlockTest {

    @Test
    public void adBlockToggleChangesTheEnginesAdBlockedApps() throws Exception {
        UiTestSupport.services();
        UiTestSupport.installApp("com.example.shop", "Shop");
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
    }
}
