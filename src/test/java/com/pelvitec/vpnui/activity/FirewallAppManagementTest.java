package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class FirewallAppManagementTest {
    private static final String GAME = "com.example.game";

    @Test
    public void blockedAppsAreListedAndTheResetComesBackAsUpdateAppsArg() throws Exception {
        OldScreens.installApp(GAME, 10077);
        OldScreens.withServices();
        final ServiceAPIManager api = ServiceAPIManager.getInstance();
        api.changeTrafficBlockedApp(GAME, 1, true); // cellular data
        api.changeTrafficBlockedApp(GAME, 0, false); // Wi-Fi

        ActivityController<FirewallAppManagement> controller = Robolectric.buildActivity(FirewallAppManagement.class).setup();
        FirewallAppManagement activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycleView);
        OldScreens.firstRow(list);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(3); // cellular data blocked
        OldScreens.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(4); // Wi-Fi blocked
        OldScreens.idle();
        assertEquals(0, list.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.firewall_settings);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<FirewallSettings> settings = Robolectric.buildActivity(FirewallSettings.class, open).setup();
        PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager()
                .findFragmentById(R.id.preference_content);
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("pref_reset_firewall_settings"));
        EngineProcess.await("the firewall reset", () -> {
            OldScreens.idle();
            return !api.getTrafficBlockedApps(1).contains(GAME);
        });
        settings.get().onBackPressed();
        Intent result = shadowOf(settings.get()).getResultIntent();
        assertTrue(result.getBooleanExtra("updateAppsArg", false));
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, result);
        EngineProcess.await("the list reloaded", () -> {
            OldScreens.idle();
            return activity.loadAppsTask.getStatus() == android.os.AsyncTask.Status.FINISHED;
        });
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(3);
        OldScreens.idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
