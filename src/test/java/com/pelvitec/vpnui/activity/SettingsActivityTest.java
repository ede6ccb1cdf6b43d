package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v14.preference.SwitchPreference;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.pelvitec.adclear.R;
import com.pelvitec.proxy.ProxyPreferenceProvider;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.util.AppPackageProvider;
import com.pelvitec.vpnui.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static Fragment shown(SettingsActivity activity) {
        UiTestSupport.idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static SettingsActivity open(String fragmentTag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        if (fragmentTag != null) {
            intent.putExtra(SettingsActivity.FRAGMENT_EXTRA, fragmentTag);
        }
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static void click(SettingsActivity activity, String key) {
        ((PreferenceFragmentCompat) shown(activity)).findPreference(key).performClick();
    }

    @Test
    public void screensOpenAndAPreferenceReachesTheProxy() {
        Object[][] byTag = {
                {SettingsActivity.AdBlockingFragment.ADBLOCK_TAG, SettingsActivity.AdBlockingFragment.class},
                {SettingsActivity.HTTPSFilteringFragment.HTTPS_TAG, SettingsActivity.HTTPSFilteringFragment.class},
                {SettingsActivity.NotificationsFragment.NOTIFICATIONS_TAG, SettingsActivity.NotificationsFragment.class},
                {SettingsActivity.FeedbackFragment.FEEDBACK_TAG, SettingsActivity.FeedbackFragment.class},
                {SettingsActivity.TipsFragment.TIPS_TAG, SettingsActivity.TipsFragment.class},
                {SettingsActivity.MoreFragment.MORE_TAG, SettingsActivity.MoreFragment.class},
                {SettingsActivity.DeviceMoreFragment.DEVICE_MORE_FRAGMENT, SettingsActivity.DeviceMoreFragment.class},
        };
        for (Object[] screen : byTag) {
            assertEquals(screen[1], shown(open((String) screen[0])).getClass());
        }

        // the root screen opens the others in place, or starts their activity
        SettingsActivity settings = open(null);
        assertTrue(shown(settings) instanceof SettingsActivity.SettingsFragment);
        click(settings, "ad_block");
        assertTrue(shown(settings) instanceof SettingsActivity.AdBlockingFragment);
        settings.onBackPressed();
        click(settings, "manage_apps");
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(AppManagement.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(settings, "notifications");

        // the proxy reads the setting before it asks to turn protection back on
        boolean prompt = ProxyPreferenceProvider.getInstance().getVPNReactivePromptEnabled();
        click(settings, "vpn_status_updates");
        assertEquals(!prompt, ProxyPreferenceProvider.getInstance().getVPNReactivePromptEnabled());
    }

    @Test
    public void blockAllNotificationsHidesAndClearsTheOthers() {
        UIPreferenceProvider.getInstance().setShowAppAlertNotificationEnable(true);
        SettingsActivity settings = open(SettingsActivity.NotificationsFragment.NOTIFICATIONS_TAG);
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) shown(settings);

        click(settings, "block_all");

        assertTrue(UIPreferenceProvider.getInstance().getBlockAllNotifications());
        assertFalse(UIPreferenceProvider.getInstance().getShowAppAlertNotificationEnable());
        assertFalse(screen.findPreference("app_alerts").isVisible());
    }

    @Test
    public void appIpv6BlockConfirmedWhileBlockingIsOffIsStoredAndStaysOn() throws Exception {
        UiTestSupport.services();
        UiTestSupport.installApp("com.example.radio", "Radio");
        UIPreferenceProvider.getInstance().enableIPV6Blocking(false);
        // the app details page opens its "more" settings with the app
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(SettingsActivity.FRAGMENT_EXTRA, SettingsActivity.AppDetailsMoreFragment.APP_DETAILS_MORE_FRAGMENT_TAG)
                .putExtra("APP", Parcels.wrap(Utils.createAppModel("com.example.radio", "Radio")));
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();

        click(settings.get(), "ipv6_block");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiTestSupport.idle();

        assertTrue(AppPackageProvider.getInstance().getBlockedStatus("com.example.radio", 4));
        settings.pause().resume();
        assertTrue(((SwitchPreference) ((PreferenceFragmentCompat) shown(settings.get()))
                .findPreference("ipv6_block")).isChecked());
    }
}
