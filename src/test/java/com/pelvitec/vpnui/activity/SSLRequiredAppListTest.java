package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SSLRequiredAppListTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent fromSettings(String fragmentTag, String key) {
        Intent intent = new Intent(app, SettingsActivity.class);
        if (fragmentTag != null) {
            intent.putExtra(SettingsActivity.FRAGMENT_EXTRA, fragmentTag);
        }
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        UiTestSupport.idle();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .findPreference(key).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void appsNeedingHttpsFilteringAreListedAndUninstallStarts() throws Exception {
        UiTestSupport.services();
        // an app built with an ad network that serves its ads over HTTPS, and one without ads
        UiTestSupport.installApp("com.example.game", "Game", 0, "com.google.android.gms.ads.AdActivity");
        UiTestSupport.installApp("com.example.notes", "Notes");
        ServiceAPIManager.getInstance().setAppAdBlocked("com.example.game", true);
        ServiceAPIManager.getInstance().setAppAdBlocked("com.example.notes", true);

        Intent https = fromSettings(SettingsActivity.HTTPSFilteringFragment.HTTPS_TAG, "pref_install_cert");
        final SSLRequiredAppList screen = Robolectric.buildActivity(SSLRequiredAppList.class, https).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycleView);
        UiTestSupport.await("apps", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Game", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        Button certificate = (Button) screen.findViewById(R.id.continue_button);
        assertEquals(app.getString(R.string.install_trusted_certificate), certificate.getText().toString());
        certificate.performClick();
        assertEquals(ManageCertificate.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Intent uninstall = fromSettings(null, "uninstall");
        UninstallActivity uninstaller = Robolectric.buildActivity(UninstallActivity.class, uninstall).setup().get();
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + app.getPackageName(), delete.getDataString());
        assertTrue(uninstaller.isFinishing());
    }
}
