package com.pelvitec.vpnui.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Switch;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.TableAppPackage;
import com.pelvitec.asimov.ocengine.profilingNprivacy.App;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SSLActivityTest {

    @Test
    public void tabsListAppsAndRequestsAndTheSwitchTurnsInterceptionOnInTheEngine() throws Exception {
        AppHost.startBackEnd();
        // an installed network app the engine recorded
        EngineProcess.installApp("com.example.shop", 10071);
        TableAppPackage.getInstance().updateRec("com.example.shop", true);
        ServiceAPIManager.getInstance().setSslEnabledApps(Collections.singletonList("com.example.shop"));
        App app = new App();
        app.setName("com.example.shop");
        app.getHost("pay.example.com");
        AppService.getInstance().saveApp(TYPE.SSL_intercept, app);

        ActivityController<SSLActivity> controller = Robolectric.buildActivity(SSLActivity.class).setup();
        SSLActivity screen = controller.get();
        AppHost.run(0);
        ListView apps = (ListView) screen.appsHandler.getView();
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < apps.getCount(); i++) {
            rows.add(apps.getAdapter().getItem(i));
        }
        assertTrue(rows.toString(), rows.contains("com.example.shop (intercepted)"));
        screen.getActionBar().selectTab(screen.requestTab);
        AppHost.run(0);
        ListView requests = (ListView) screen.requestHandler.getView();
        assertEquals("pay.example.com\ncom.example.shop", requests.getAdapter().getItem(0));

        ShadowActivity shadow = shadowOf(screen);
        Switch intercept = (Switch) shadow.getOptionsMenu().findItem(R.id.my_ssl_switch).getActionView();
        boolean before = AppService.getInstance().isSslInterceptEnabled();
        assertEquals(before, intercept.isChecked());
        intercept.performClick();
        assertEquals(!before, AppService.getInstance().isSslInterceptEnabled());
        assertEquals(!before, requests.isEnabled());
        intercept.performClick();
        assertEquals(before, AppService.getInstance().isSslInterceptEnabled());
        assertEquals(before, requests.isEnabled());
    }
}
