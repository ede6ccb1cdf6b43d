package com.pelvitec.vpnui.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.Switch;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;
import com.pelvitec.app.ServicesHost;
import com.pelvitec.asimov.ocengine.TableAppPackage;
import com.pelvitec.asimov.ocengine.profilingNprivacy.App;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;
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
        ServicesHost.connect();
        // an installed network app the engine recorded
        PackageInfo shop = new PackageInfo();
        shop.packageName = "com.example.shop";
        shop.applicationInfo = new ApplicationInfo();
        shop.applicationInfo.packageName = shop.packageName;
        shop.applicationInfo.nonLocalizedLabel = "Shop";
        shop.requestedPermissions = new String[] {Manifest.permission.INTERNET};
        shop.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(shop);
        TableAppPackage.getInstance().updateRec(shop.packageName, true);
        ServiceAPIManager.getInstance().setSslEnabledApps(Collections.singletonList("com.example.shop"));
        App app = new App();
        app.setName("com.example.shop");
        app.getHost("pay.example.com");
        AppService.getInstance().saveApp(TYPE.SSL_intercept, app);

        ActivityController<SSLActivity> controller = Robolectric.buildActivity(SSLActivity.class).setup();
        SSLActivity screen = controller.get();
        ServicesHost.idle();
        ListView apps = (ListView) screen.appsHandler.getView();
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < apps.getCount(); i++) {
            rows.add(apps.getAdapter().getItem(i));
        }
        assertTrue(rows.toString(), rows.contains("Shop (intercepted)"));
        screen.getActionBar().selectTab(screen.requestTab);
        ServicesHost.idle();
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
