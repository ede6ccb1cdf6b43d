package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceFragment;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class DozeAppManagementTest {
    private static final String GAME = "com.example.game";

    @Test
    public void perAppToggleAndBulkDefaultsAreStored() throws Exception {
        OldScreens.installApp(GAME, 10077);
        OldScreens.withServices();
        final ServiceAPIManager api = ServiceAPIManager.getInstance();
        boolean snoozed = api.getTrafficBlockedApps(2).contains(GAME);

        DozeAppManagement list = Robolectric.buildActivity(DozeAppManagement.class).setup().get();
        android.widget.CompoundButton toggle = OldScreens.row((RecyclerView) list.findViewById(R.id.recycleView),
                api.getAppLabel(GAME)).findViewById(R.id.switch_button);
        assertEquals(snoozed, toggle.isChecked());
        toggle.performClick();
        assertEquals(!snoozed, api.getTrafficBlockedApps(2).contains(GAME));
        assertEquals(!snoozed, api.getTrafficBlockedApps(3).contains(GAME));

        // the doze defaults: allow every app while snoozing
        ActivityController<DozeSettings> settings = Robolectric.buildActivity(DozeSettings.class).setup();
        PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager()
                .findFragmentById(R.id.preference_content);
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("pref_update_settings"));
        OldScreens.idle();
        Dialog bulk = ShadowDialog.getLatestDialog();
        ((Spinner) bulk.findViewById(R.id.status_spinner)).setSelection(1);
        ((Spinner) bulk.findViewById(R.id.category_spinner)).setSelection(2);
        ((AlertDialog) bulk).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EngineProcess.await("the bulk change", () -> {
            OldScreens.idle();
            return !api.getTrafficBlockedApps(2).contains(GAME) && !api.getTrafficBlockedApps(3).contains(GAME);
        });

        settings.get().onBackPressed();
        assertTrue(shadowOf(settings.get()).getResultIntent().getBooleanExtra(DozeSettings.APP_UPDATE_ARG, false));
    }
}
