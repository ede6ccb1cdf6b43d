package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.vpnui.service.BaseAccessibilityService;
import com.pelvitec.vpnui.app.AsimovApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The help pages: FAQItem, HelpActivity and FAQYouTube show their item and their buttons act. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AsimovApplication.class) // until the manifest names it
public class FAQItemTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Z7Shared.context = app;
    }

    @Test
    public void faqItemShowsTheBatteryReportPageAndStartsTheReport() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + BaseAccessibilityService.class.getCanonicalName());
        FAQItem page = Robolectric.buildActivity(FAQItem.class, new Intent(app, FAQItem.class)
                .putExtra("RESOURCE_ID", R.layout.faq_battery_report_instruction)).setup().get();
        assertEquals(page.getString(R.string.faq_battery_report_instruction_text), text(page, R.id.text_explain));

        button(page).performClick();

        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!BaseAccessibilityService.class.getName().equals(service.getComponent().getClassName()));
        assertEquals(BaseAccessibilityService.ACTION_TAKE_BUG_REPORT, service.getStringExtra(BaseAccessibilityService.CURRENT_ACTION));
    }

    @Test
    public void helpShowsTheScreenLockPageAndOpensTheLockSettings() {
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, new Intent(app, HelpActivity.class)
                .putExtra("RESOURCE_ID", R.layout.faq_delete_screen_lock)).setup().get();
        assertEquals(page.getString(R.string.faq_delete_screen_lock_text), text(page, R.id.text_explain));

        button(page).performClick();

        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void youTubeHelpFromTheEngineNotificationLeadsToTheCertificateAndTheYouTubeCache() {
        Intent fromNotification = new Intent("com.pelvitec.asimov.adclear.START_YOUTUBE_FAQ").setPackage(app.getPackageName());
        ResolveInfo target = app.getPackageManager().resolveActivity(fromNotification, 0);
        assertEquals(FAQYouTube.class.getName(), target.activityInfo.name);
        FAQYouTube page = Robolectric.buildActivity(FAQYouTube.class,
                fromNotification.setClassName(app, target.activityInfo.name)).setup().get();
        // no certificate yet: installing it is step 1
        assertEquals(page.getString(R.string.content_youtube_intro_no_cert), text(page, R.id.text_explain_intro));
        assertEquals(page.getString(R.string.content_youtube_ads_2, 2), text(page, R.id.text_explain_1));

        page.findViewById(R.id.btn_install_cert).performClick();
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("HTTPSFilteringFragment", settings.getStringExtra(SettingsActivity.FRAGMENT_EXTRA));

        View step = page.findViewById(R.id.text_explain_1);
        ViewGroup steps = (ViewGroup) step.getParent();
        steps.getChildAt(steps.indexOfChild(step) + 1).performClick();
        Intent cache = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, cache.getAction());
        assertEquals("package:com.google.android.youtube", cache.getDataString());
    }

    private static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** the page's one button, added under R.id.faq */
    private static View button(android.app.Activity page) {
        ViewGroup item = (ViewGroup) ((ViewGroup) page.findViewById(R.id.faq)).getChildAt(0);
        return item.getChildAt(item.getChildCount() - 1);
    }
}
