package com.pelvitec.vpnui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelvitec.adclear.R;
import com.pelvitec.conf.CommonPreferenceProvider;
import com.pelvitec.vpnui.activity.EnableDeviceAdminFromNotification;
import com.pelvitec.vpnui.activity.HelpActivity;
import com.pelvitec.vpnui.activity.PrepareVPNFromNotification;
import com.pelvitec.vpnui.app.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The UI's manifest receiver: notification actions open their screens, update broadcasts reach
 * the APKUpdateHelper listeners, and a change of the system language switches the app's.
 */
@RunWith(RobolectricTestRunner.class)
public class UIBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void actionsOpenScreensUpdatesReachListenersLanguageFollowsTheSystem() {
        assertEquals(PrepareVPNFromNotification.class.getName(), opened("com.pelvitec.asimov.OPEN_VPN_FROM_NOTIFICATION_ACTION").getComponent().getClassName());
        assertEquals(EnableDeviceAdminFromNotification.class.getName(), opened("com.pelvitec.asimov.ENABLE_DEVICE_ADMIN_FROM_NOTIFICATION_ACTION").getComponent().getClassName());
        Intent help = opened("com.pelvitec.asimov.FAQ_DEVICE_ADMIN_FROM_NOTIFICATION_ACTION");
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(R.layout.faq_device_admin, help.getIntExtra("RESOURCE_ID", 0));

        final List<String> heard = new ArrayList<>();
        APKUpdateHelper.getInstance().addListener(new APKUpdateHelper.APKUpdateListener() {
            @Override
            public void onAPKAvailableForDownload(String version, String apkURL) {
                heard.add("available " + version + " " + apkURL);
            }

            @Override
            public void onAPKDownloaded() {
                heard.add("downloaded");
            }
        });
        app.sendBroadcast(new Intent("com.pelvitec.update.ACTION_UPDATE_AVAILABLE")
                .putExtra("version", "3.1.0").putExtra("download_url", "http://localhost/builds/3.1.0.apk"));
        app.sendBroadcast(new Intent("com.pelvitec.update.ACTION_UPDATE_DOWNLOADED"));
        AppHost.run(0);
        assertEquals("[available 3.1.0 http://localhost/builds/3.1.0.apk, downloaded]", heard.toString());

        final List<Locale> switched = new ArrayList<>();
        LocaleHelper.getInstance().addListener(new LocaleHelper.OnLocalChangedListener() {
            @Override
            public void onLocaleChanged(Locale newLocale) {
                switched.add(newLocale);
            }
        });
        RuntimeEnvironment.setQualifiers("es");
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        AppHost.run(0);
        assertEquals("es", LocaleHelper.getInstance().getLocale().getLanguage());
        assertEquals("es", switched.get(0).getLanguage());
        assertTrue(CommonPreferenceProvider.getInstance().isLanguageOverride());
        assertEquals(2, CommonPreferenceProvider.getInstance().getLanguage());
    }

    private Intent opened(String action) {
        app.sendBroadcast(new Intent(action));
        AppHost.run(0);
        return shadowOf(app).getNextStartedActivity();
    }
}
