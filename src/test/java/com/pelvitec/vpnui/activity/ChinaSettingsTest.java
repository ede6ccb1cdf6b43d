package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

import com.pelvitec.adclear.china.R;
import com.pelvitec.vpnui.app.AsimovApplication;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = AsimovApplication.class)
public class ChinaSettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static void toggle(AdBlockSettings screen, int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void adBlockSettingsSwitchesStoreWhatTheyControl() throws Exception {
        OldScreens.withServices();
        AdBlockSettings screen = Robolectric.buildActivity(AdBlockSettings.class).setup().get();
        UIPreferenceProvider prefs = UIPreferenceProvider.getInstance();
        boolean startup = prefs.getVPNAutoRestartEnabled();
        boolean remind = prefs.getFirewallNotificationsEnabled();
        boolean notify = prefs.getShowAppAlertNotificationEnable();
        assertEquals(startup, ((ToggleButton) screen.findViewById(R.id.advance_settings_enable_vpn_startup_switch)).isChecked());
        assertEquals(notify, ((ToggleButton) screen.findViewById(R.id.advance_settings_notification_switch)).isChecked());
        boolean privacy = ServiceAPIManager.getInstance().isNewSafeBrowserEnable();
        assertEquals(privacy, ((ToggleButton) screen.findViewById(R.id.advance_settings_privacy_switch)).isChecked());

        toggle(screen, R.id.advance_settings_enable_vpn_startup_switch);
        toggle(screen, R.id.advance_settings_enable_block_remind);
        toggle(screen, R.id.advance_settings_notification_switch);
        toggle(screen, R.id.advance_settings_privacy_switch);
        assertEquals(!startup, prefs.getVPNAutoRestartEnabled());
        assertEquals(!remind, prefs.getFirewallNotificationsEnabled());
        assertEquals(!notify, prefs.getShowAppAlertNotificationEnable());
        assertEquals(!privacy, ServiceAPIManager.getInstance().isNewSafeBrowserEnable());

        screen.findViewById(R.id.advance_settings_block_layout).performClick();
        assertEquals(AppADStatsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sevenQuickToolbarTapsUnlockTheAdditionalFilters() {
        AdBlockSettings screen = Robolectric.buildActivity(AdBlockSettings.class).setup().get();
        View toolbar = screen.findViewById(R.id.toolbar);
        View filters = screen.findViewById(R.id.advance_settings_additional_filters_layout);
        for (int i = 0; i < 6; i++) {
            toolbar.performClick();
        }
        assertEquals(View.GONE, filters.getVisibility());

        toolbar.performClick();
        assertEquals(View.VISIBLE, filters.getVisibility());
        assertEquals(app.getString(R.string.additional_filters_enabled), ShadowToast.getTextOfLatestToast());
        filters.performClick();
        assertEquals(AdBlockAdditionalFilters.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // unlocked for good
        AdBlockSettings again = Robolectric.buildActivity(AdBlockSettings.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.advance_settings_additional_filters_layout).getVisibility());
    }

    @Test
    public void aTapPastTheFiveSecondDeadlineCountsFromOneAgain() {
        AdBlockSettings screen = Robolectric.buildActivity(AdBlockSettings.class).setup().get();
        for (int i = 0; i < 6; i++) {
            AdBlockSettings.onToolbarTapped(screen);
        }
        screen.lastTapTime = System.currentTimeMillis() - 1;

        AdBlockSettings.onToolbarTapped(screen);
        assertEquals(1, screen.tapCount);
        assertEquals(View.GONE, screen.findViewById(R.id.advance_settings_additional_filters_layout).getVisibility());
    }
}
