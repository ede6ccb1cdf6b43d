package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.common.CookieGroup;
import com.pelvitec.asimov.ocengine.profilingNprivacy.App;
import com.pelvitec.asimov.ocengine.profilingNprivacy.AppCookieBlockedInfo;
import com.pelvitec.asimov.ocengine.profilingNprivacy.CookieBlockedInfo;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Host;
import com.pelvitec.asimov.ocengine.profilingNprivacy.State;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;
import com.pelvitec.vpnui.app.AsimovApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AsimovApplication.class)
public class CookieScreensTest {

    private static App privacyApp(String packageName, String... hostsAndStates) {
        App app = new App();
        app.setName(packageName);
        for (int i = 0; i < hostsAndStates.length; i += 2) {
            Host host = new Host(hostsAndStates[i]);
            host.setState(State.valueOf(hostsAndStates[i + 1]));
            app.addHost(host);
        }
        return app;
    }

    @Test
    public void anAppsCookiesAreListedAndADomainOpensTheAppsThatSetIt() throws Exception {
        Application app = OldScreens.withServices();
        AppService.getInstance().saveApp(TYPE.Privacy, privacyApp("com.example.news",
                "ads.example.net", "Disabled", "cdn.example.org", "Enabled"));

        AppCookiesScreen screen = Robolectric.buildActivity(AppCookiesScreen.class,
                new Intent(app, AppCookiesScreen.class).putExtra("key_pkg_name", "com.example.news")).setup().get();
        OldScreens.idle();
        assertEquals(2, screen.getActionBar().getTabCount());
        assertEquals(app.getString(R.string.title_hourly), screen.getActionBar().getTabAt(0).getText());
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager_home);
        ListView domains = (ListView) screen.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(2, domains.getAdapter().getCount());
        // most blocked first
        assertEquals("ads.example.net", ((CookieGroup) domains.getAdapter().getItem(0)).getName());

        screen.getActionBar().selectTab(screen.getActionBar().getTabAt(1));
        assertEquals(1, pager.getCurrentItem());

        View row = domains.getAdapter().getView(0, null, domains);
        assertEquals("1 blocked, 0 allowed", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        row.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(CookieDetailActivity.class.getName(), detail.getComponent().getClassName());

        CookieDetailActivity details = Robolectric.buildActivity(CookieDetailActivity.class, detail).setup().get();
        final ListView apps = (ListView) details.findViewById(R.id.listViewCookieDetail);
        EngineProcess.await("the apps", () -> {
            OldScreens.idle();
            return apps.getAdapter().getCount() > 0;
        });
        assertEquals("ads.example.net", ((TextView) details.findViewById(R.id.mainBar).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(1, apps.getAdapter().getCount());
        assertEquals("com.example.news", ((CookieGroup) apps.getAdapter().getItem(0)).getName());
    }

    @Test
    public void cookiesAreGroupedByAppWhenTheirDomainHoldsTheText() {
        AppCookieBlockedInfo news = new AppCookieBlockedInfo("news");
        news.getCookieBlockedInfo().add(new CookieBlockedInfo("a.tracker.net", 2, 0));
        news.getCookieBlockedInfo().add(new CookieBlockedInfo("tracker.network", 1, 0));
        news.getCookieBlockedInfo().add(new CookieBlockedInfo("other.org", 9, 0));
        AppCookieBlockedInfo shop = new AppCookieBlockedInfo("shop");
        shop.getCookieBlockedInfo().add(new CookieBlockedInfo("tracker.net", 5, 0));
        AppCookieBlockedInfo shopAgain = new AppCookieBlockedInfo("shop");
        shopAgain.getCookieBlockedInfo().add(new CookieBlockedInfo("x.tracker.net", 1, 0));

        List groups = CookieDetailActivity.groupCookiesByApp("tracker.net", Arrays.asList(news, shop, shopAgain));

        assertEquals(2, groups.size());
        // shop: 5 + 1 blocked, first; news: the substring also matches tracker.network, 2 + 1
        assertEquals("shop", ((CookieGroup) groups.get(0)).getName());
        assertEquals(6, ((CookieGroup) groups.get(0)).getBlockedCount());
        assertEquals(3, ((CookieGroup) groups.get(1)).getBlockedCount());
    }
}
