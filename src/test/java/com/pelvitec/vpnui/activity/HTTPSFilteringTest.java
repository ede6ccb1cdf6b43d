package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.common.DomainSSLInfo;
import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class HTTPSFilteringTest {
    private static final String GAME = "com.example.game";
    private static final String MAIL = "com.example.mail";

    @Test
    public void advancedProtectionEditsTheSslAppsAndDomainsThroughTheEngine() throws Exception {
        OldScreens.installApp(GAME, 10077);
        OldScreens.withServices();
        ServiceAPIManager api = ServiceAPIManager.getInstance();

        HTTPSFiltering screen = Robolectric.buildActivity(HTTPSFiltering.class).setup().get();
        PreferenceScreen prefs = screen.getPreferenceScreen();
        screen.onPreferenceTreeClick(prefs, screen.findPreference("pref_apps_using_network"));
        assertEquals(SSLInterceptApps.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.onPreferenceTreeClick(prefs, screen.findPreference("pref_domain_whitelist"));
        assertEquals(DomainsEditActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // the SSL-intercept app list: the user switches the app and leaves
        boolean intercepted = api.getSslEnabledApps().contains(GAME);
        ActivityController<SSLInterceptApps> apps = Robolectric.buildActivity(SSLInterceptApps.class).setup();
        OldScreens.row((RecyclerView) apps.get().findViewById(R.id.recycleView), api.getAppLabel(GAME))
                .findViewById(R.id.switch_button).performClick();
        apps.pause();
        assertEquals(!intercepted, api.getSslEnabledApps().contains(GAME));

        // the domain list: one domain a line
        DomainsEditActivity domains = Robolectric.buildActivity(DomainsEditActivity.class).setup().get();
        ((EditText) domains.findViewById(R.id.domains)).setText("bank.example\n");
        domains.findViewById(R.id.ok_button).performClick();
        boolean saved = false;
        for (DomainSSLInfo info : api.getDomainSSLInfo()) {
            saved |= "bank.example".equals(info.domain) && info.sslFlag == 1;
        }
        assertTrue(saved);
        assertTrue(domains.isFinishing());
    }

    @Test
    public void appsHiddenByASearchKeepTheirInterceptionWhenTheScreenIsLeft() throws Exception {
        OldScreens.installApp(GAME, 10077);
        OldScreens.installApp(MAIL, 10078);
        OldScreens.withServices();
        ServiceAPIManager api = ServiceAPIManager.getInstance();
        api.setSslEnabledApps(Arrays.asList(GAME, MAIL));

        ActivityController<SSLInterceptApps> apps = Robolectric.buildActivity(SSLInterceptApps.class).setup();
        final RecyclerView list = apps.get().findViewById(R.id.recycleView);
        OldScreens.firstRow(list);
        // the user searches for the game and switches it off
        MenuItem search = ((Toolbar) apps.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(api.getAppLabel(GAME), true);
        EngineProcess.await("the search", () -> list.getAdapter().getItemCount() == 1);
        OldScreens.row(list, api.getAppLabel(GAME)).findViewById(R.id.switch_button).performClick();
        apps.pause();

        assertFalse(api.getSslEnabledApps().contains(GAME));
        assertTrue(api.getSslEnabledApps().contains(MAIL));
    }
}
