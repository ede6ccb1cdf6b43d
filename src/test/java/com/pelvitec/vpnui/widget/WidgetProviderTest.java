package com.pelvitec.vpnui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ImageButton;

import com.pelvitec.adclear.R;
import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.vpnui.activity.WidgetActivity;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

/** The home-screen widget: shows the VPN off, a tap opens WidgetActivity, which turns it on, and the widget follows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowVpnBuilder.class, ShadowWidgetHost.class})
public class WidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tapTogglesTheVpnAndTheWidgetFollows() throws Exception {
        AppHost.startBackEnd();
        ShadowVpnService.setPrepareResult(null);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.widgetlayout);
        assertEquals(R.drawable.widget_off, image(widgets, id));

        shadowOf(widgets).getViewFor(id).findViewById(R.id.button).performClick();
        AppHost.run(0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(WidgetActivity.class, opened).setup();
        AppHost.run(1000);

        assertEquals(1, ServiceAPIManager.getInstance().getLatestVPNStatus());
        assertEquals(R.drawable.widget_on, image(widgets, id));
    }

    private static int image(AppWidgetManager widgets, int id) {
        ImageButton button = (ImageButton) shadowOf(widgets).getViewFor(id).findViewById(R.id.button);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }
}
