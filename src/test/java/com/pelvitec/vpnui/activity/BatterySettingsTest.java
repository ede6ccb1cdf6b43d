package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.pelvitec.adclear.china.R;
import com.pelvitec.vpnui.app.AsimovApplication;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.util.VpnUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Its own class: the connection to the engine, once made, stays for the JVM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AsimovApplication.class)
public class BatterySettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void batterySettingsForwardsTheEngineOptionsOnlyOnceTheEngineIsConnected() throws Exception {
        UIPreferenceProvider prefs = UIPreferenceProvider.getInstance();
        String notifications = app.getString(R.string.key_oc_notification_setting);
        prefs.setShowAppAlertNotificationEnable(true);
        BatterySettings screen = Robolectric.buildActivity(BatterySettings.class).setup().get();
        CheckBoxPreference notify = (CheckBoxPreference) ((PreferenceFragment) screen.getFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference(notifications);

        notify.setChecked(false);
        assertTrue(prefs.getShowAppAlertNotificationEnable());

        OldScreens.withServices();
        notify.setChecked(true);
        notify.setChecked(false);
        assertEquals(false, prefs.getShowAppAlertNotificationEnable());
    }

    @Test
    public void batterySettingsForwardsTheVpnStartupPreference() {
        BatterySettings screen = Robolectric.buildActivity(BatterySettings.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        CheckBoxPreference startup = (CheckBoxPreference) fragment.findPreference(app.getString(R.string.key_oc_reboot_vpn_connect_setting));

        startup.setChecked(false);
        assertEquals(false, VpnUtils.isVpnStartupEnabled(app));
        startup.setChecked(true);
        assertTrue(VpnUtils.isVpnStartupEnabled(app));
    }
}
