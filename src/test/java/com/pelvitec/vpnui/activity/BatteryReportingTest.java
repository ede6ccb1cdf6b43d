package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;
import com.pelvitec.vpnui.service.BaseAccessibilityService;
import com.pelvitec.vpnui.app.AsimovApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AsimovApplication.class) // until the manifest names it
public class BatteryReportingTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Z7Shared.context = app; // the Application keeps the first test's context in this static
        // the user turned the app's accessibility service on; the device has developer options
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + BaseAccessibilityService.class.getCanonicalName());
        ComponentName devOptions = new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings");
        settingsScreen(devOptions, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
    }

    @Test
    public void bugReportStepsThroughTheDeveloperOptionsAndEndsOnTheReportScreen() {
        BatteryReporting screen = Robolectric.buildActivity(BatteryReporting.class).setup().get();
        Button create = screen.findViewById(R.id.button);
        assertEquals(screen.getString(R.string.button_create_bug_report), create.getText().toString());
        create.performClick();

        BaseAccessibilityService service = startedService();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // the developer options list: the bug report item is below the first screen
        AccessibilityNodeInfo list = node(null, false);
        list.setScrollable(true);
        shadowOf(service).setRootInActiveWindow(list);
        event(service);
        assertTrue(shadowOf(list).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD));

        AccessibilityNodeInfo row = node(null, true);
        shadowOf(row).addChild(node("Take bug report", false));
        shadowOf(list).addChild(row);
        event(service);
        assertTrue(shadowOf(row).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // the report dialog
        AccessibilityNodeInfo dialog = node(null, false);
        AccessibilityNodeInfo report = node("REPORT", true);
        shadowOf(dialog).addChild(report);
        shadowOf(service).setRootInActiveWindow(dialog);
        event(service);
        assertTrue(shadowOf(report).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryReporting.class.getName(), next.getComponent().getClassName());
        BatteryReporting done = Robolectric.buildActivity(BatteryReporting.class, next).setup().get();
        assertEquals(done.getString(R.string.bug_report_send_instabug_description),
                ((TextView) done.findViewById(R.id.description)).getText().toString());
        assertEquals(View.GONE, done.findViewById(R.id.button).getVisibility());
    }

    @Test
    public void developerOptionsWithoutBugReportGoBackAndEndTheFlow() {
        Robolectric.buildActivity(BatteryReporting.class).setup().get().findViewById(R.id.button).performClick();
        BaseAccessibilityService service = startedService();
        shadowOf(service).setRootInActiveWindow(node(null, false));

        event(service);

        assertEquals(AccessibilityService.GLOBAL_ACTION_BACK, (int) shadowOf(service).getGlobalActionsPerformed().get(0));
        assertTrue(!UIPreferenceProvider.getInstance().isBatteryReportSuccessful());
        // the flow has ended: later events are not acted on
        AccessibilityNodeInfo root = node(null, false);
        root.setScrollable(true);
        shadowOf(service).setRootInActiveWindow(root);
        event(service);
        assertTrue(shadowOf(root).getPerformedActions().isEmpty());
    }

    @Test
    public void withoutTheServiceTheScreenOffersToEnableIt() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        ComponentName accessibility = new ComponentName("com.android.settings", "com.android.settings.AccessibilitySettings");
        settingsScreen(accessibility, Settings.ACTION_ACCESSIBILITY_SETTINGS);
        BatteryReporting screen = Robolectric.buildActivity(BatteryReporting.class).setup().get();
        Button enable = screen.findViewById(R.id.button);
        assertEquals(screen.getString(R.string.enable_auto_bug_report), enable.getText().toString());

        enable.performClick();

        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    private void settingsScreen(ComponentName screen, String action) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(screen, filter);
    }

    /** The service as the system starts it for the screen's start intent. */
    private BaseAccessibilityService startedService() {
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!BaseAccessibilityService.class.getName().equals(start.getComponent().getClassName()));
        return Robolectric.buildService(BaseAccessibilityService.class, start).create().startCommand(0, 1).get();
    }

    private static void event(BaseAccessibilityService service) {
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
    }

    private static AccessibilityNodeInfo node(String text, boolean clickable) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setClickable(clickable);
        return node;
    }
}
