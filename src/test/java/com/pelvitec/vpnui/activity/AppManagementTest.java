package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.util.AppManageViewModel;
import com.pelvitec.vpnui.util.AppPackageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppManagementTest {

    private AppManageViewModel find(AppManagement list, String packageName) {
        for (AppManageViewModel app : list.allApps) {
            if (app.getPackageName().equals(packageName)) {
                return app;
            }
        }
        return null;
    }

    @Test
    public void appDetailsChangesReachTheListOnReturn() throws Exception {
        UiTestSupport.services();
        UiTestSupport.installApp("com.example.maps", "Maps");
        UiTestSupport.installApp("com.example.system", "System part", ApplicationInfo.FLAG_SYSTEM);
        Application app = RuntimeEnvironment.getApplication();
        final AppManagement list = Robolectric.buildActivity(AppManagement.class).setup().get();
        UiTestSupport.await("installed apps", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.recycleView.getAdapter() != null && list.recycleView.getChildCount() > 0;
            }
        });
        // system apps are hidden until asked for; the search matches title or package name
        assertEquals(1, list.recycleView.getAdapter().getItemCount());
        list.onOptionsItemSelected(new RoboMenuItem(R.id.toggle_system_apps));
        assertEquals(2, list.recycleView.getAdapter().getItemCount());
        list.onQueryTextChange("MAP");
        UiTestSupport.idle();
        assertEquals(1, list.recycleView.getAdapter().getItemCount());

        list.recycleView.getChildAt(0).performClick();
        ShadowActivity.IntentForResult details = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AppDetails.class.getName(), details.intent.getComponent().getClassName());

        ActivityController<AppDetails> detailsScreen = Robolectric.buildActivity(AppDetails.class, details.intent).setup();
        boolean adBlocked = ServiceAPIManager.getInstance().getAdBlockedApps().contains("com.example.maps");
        boolean snoozed = AppPackageProvider.getInstance().getBlockedStatus("com.example.maps", 2);
        // each tap on its own frame (the rows drop a second tap within one frame)
        detailsScreen.get().findViewById(R.id.adBlockSetting).performClick();
        UiTestSupport.idle();
        detailsScreen.get().findViewById(R.id.snoozeSetting).performClick();
        UiTestSupport.idle();
        assertEquals(!adBlocked, ServiceAPIManager.getInstance().getAdBlockedApps().contains("com.example.maps"));
        assertEquals(!snoozed, AppPackageProvider.getInstance().getBlockedStatus("com.example.maps", 2));

        // the firewall switches sit in the settings screen AppDetails opens for the app
        UIPreferenceProvider.getInstance().setFirewallEnabled(true);
        shadowOf(app).clearNextStartedActivities();
        detailsScreen.get().findViewById(R.id.firewallSetting).performClick();
        Intent firewall = shadowOf(app).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, firewall).setup().get();
        UiTestSupport.idle();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .findPreference("block_wifi_data").performClick();
        assertTrue(AppPackageProvider.getInstance().getBlockedStatus("com.example.maps", 0));

        detailsScreen.pause().resume();
        detailsScreen.get().finish();
        ShadowActivity finished = shadowOf(detailsScreen.get());
        assertEquals(Activity.RESULT_OK, finished.getResultCode());
        shadowOf(list).receiveResult(details.intent, finished.getResultCode(), finished.getResultIntent());

        AppManageViewModel maps = find(list, "com.example.maps");
        assertNotNull(maps);
        assertEquals(!adBlocked, maps.getIsBlocked());
        assertEquals(!snoozed, maps.getIsSnoozeEnabled());
        assertTrue(maps.getIsFirewallWifiEnabled());
    }
}
