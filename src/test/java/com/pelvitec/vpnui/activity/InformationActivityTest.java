package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.Button;
import android.widget.TextView;

import com.pelvitec.adclear.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The settings entry's information item, as the settings screen sends it. */
    private Intent informationFromSettings(String fragmentTag, String key) {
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

    private static String text(InformationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void informationItemsShowTheirCard() {
        Intent widget = informationFromSettings(SettingsActivity.DeviceMoreFragment.DEVICE_MORE_FRAGMENT, "add_widget");
        InformationActivity widgetInfo = Robolectric.buildActivity(InformationActivity.class, widget).setup().get();
        assertEquals(app.getString(R.string.pref_header_widget_summary), text(widgetInfo, com.pelvitec.util.R.id.title));
        assertEquals(app.getString(R.string.content_add_widget), text(widgetInfo, R.id.description));
        Button button = (Button) widgetInfo.findViewById(R.id.learn_more_btn);
        assertEquals(app.getString(R.string.setup_widget_btn), button.getText().toString());
        button.performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        Intent admin = informationFromSettings(null, "device_admin");
        InformationActivity adminInfo = Robolectric.buildActivity(InformationActivity.class, admin).setup().get();
        assertEquals(app.getString(R.string.device_admin_required_title), text(adminInfo, com.pelvitec.util.R.id.title));
        assertEquals(app.getString(com.pelvitec.proxy.R.string.enable_device_admin_text),
                ((Button) adminInfo.findViewById(R.id.learn_more_btn)).getText().toString());
    }

    @Test
    public void manifestViewerShowsAnInstalledAppsManifest() {
        Intent intent = new Intent(app, ManifestViewerActivity.class)
                .putExtra("appName", "AdClear").putExtra("packageName", app.getPackageName());
        ManifestViewerActivity viewer = Robolectric.buildActivity(ManifestViewerActivity.class, intent).setup().get();

        assertEquals("AdClear manifest", viewer.getTitle().toString());
        String manifest = ((TextView) viewer.findViewById(R.id.manifest_text)).getText().toString();
        assertTrue(manifest, manifest.contains("<manifest"));
        assertTrue(manifest, manifest.contains(SettingsActivity.class.getName()));
    }
}
