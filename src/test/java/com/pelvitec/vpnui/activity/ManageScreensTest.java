package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.TableAppPackage;
import com.pelvitec.asimov.ocengine.TableBlockHistory;
import com.pelvitec.asimov.ocengine.common.AppOptInfo;
import com.pelvitec.asimov.ocengine.common.DomainSSLInfo;
import com.pelvitec.asimov.ocengine.profilingNprivacy.App;
import com.pelvitec.asimov.ocengine.profilingNprivacy.Host;
import com.pelvitec.asimov.ocengine.profilingNprivacy.TYPE;
import com.pelvitec.conf.BlockType;
import com.pelvitec.vpnui.app.AsimovApplication;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.views.TimeFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = AsimovApplication.class)
public class ManageScreensTest {

    private static final String NEWS = "com.example.news";

    /** An app the user installed, known to the engine. */
    private static void installNews(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = NEWS;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = NEWS;
        info.applicationInfo.uid = 10061;
        info.applicationInfo.nonLocalizedLabel = "News";
        info.requestedPermissions = new String[] { android.Manifest.permission.INTERNET };
        shadowOf(app.getPackageManager()).installPackage(info);
        TableAppPackage.getInstance().updateRec(NEWS, true);
    }

    private static void seenReaching(String packageName, String site) {
        App app = new App();
        app.setName(packageName);
        app.addHost(new Host(site));
        AppService.getInstance().saveApp(TYPE.SSL_intercept, app);
    }

    @Test
    public void sitesOfAnAppAndAppsOfASiteAreShownAndTheirHttpsFilteringSet() throws Exception {
        Application app = OldScreens.withServices();
        installNews(app);
        seenReaching(NEWS, "cdn.example.org");

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ManageSitesScreen.launch(caller, new AppOptInfo(NEWS, true));
        ManageSitesScreen sites = Robolectric.buildActivity(ManageSitesScreen.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        assertEquals("News", sites.getTitle().toString());
        ListView siteList = (ListView) sites.findViewById(R.id.list);
        assertEquals("cdn.example.org", siteList.getAdapter().getItem(0));
        Switch appSwitch = (Switch) sites.findViewById(R.id.switch_button);
        assertTrue(appSwitch.isChecked());
        appSwitch.performClick();
        assertFalse(ServiceAPIManager.getInstance().getSslEnabledApps().contains(NEWS));

        ManageAppsScreen.launch(caller, new DomainSSLInfo("cdn.example.org", DomainSSLInfo.OPT_ENABLED));
        ManageAppsScreen apps = Robolectric.buildActivity(ManageAppsScreen.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        assertEquals("cdn.example.org", apps.getTitle().toString());
        assertEquals("News", ((ListView) apps.findViewById(R.id.list)).getAdapter().getItem(0));
        apps.findViewById(R.id.switch_button).performClick();
        boolean found = false;
        for (DomainSSLInfo info : ServiceAPIManager.getInstance().getDomainSSLInfo()) {
            if (info.domain.equals("cdn.example.org")) {
                found = info.sslFlag == DomainSSLInfo.OPT_DISABLED;
            }
        }
        assertTrue(found);
    }

    @Test
    public void adRulesShowTheAppsTrafficAndSetItsAdBlocking() throws Exception {
        Application app = OldScreens.withServices();
        installNews(app);

        AdRulesActivity rules = Robolectric.buildActivity(AdRulesActivity.class, new Intent(app, AdRulesActivity.class)
                .putExtra("key_pkg_name", NEWS).putExtra("AD_TRAFFIC", 1000L).putExtra("TOTAL_TRAFFIC", 4000L)).setup().get();
        assertEquals("News", ((TextView) rules.findViewById(R.id.app_name)).getText().toString());
        assertEquals("Ad traffic: 1.0 kB of 4.0 kB", ((TextView) rules.findViewById(R.id.description)).getText().toString());

        Switch block = (Switch) rules.findViewById(R.id.adblock_switch);
        boolean blocked = ServiceAPIManager.getInstance().getAdBlockedApps().contains(NEWS);
        assertEquals(blocked, block.isChecked());
        block.performClick();
        assertEquals(!blocked, ServiceAPIManager.getInstance().getAdBlockedApps().contains(NEWS));
    }

    @Test
    public void soloAppStatsShowWhatWasBlockedOverTheRangeAndReportAProblem() throws Exception {
        Application app = OldScreens.withServices();
        installNews(app);
        TableBlockHistory.getInstance().increaseBlockCount(10061, BlockType.TYPE_EASYLIST_BLOCKED_AD.getValue(), 3);

        SoloAppSettings stats = Robolectric.buildActivity(SoloAppSettings.class, new Intent(app, SoloAppSettings.class)
                .putExtra("key_pkg_name", NEWS).putExtra("key_stats_type", TimeFilter.LASTWEEK)).setup().get();
        OldScreens.idle();
        assertEquals(app.getString(R.string.title_daily), stats.getActionBar().getSelectedTab().getText());
        View list = stats.dailyFragment.getView();
        assertEquals("Ads blocked: 3", ((ListView) list).getAdapter().getItem(0));

        stats.onOptionsItemSelected(new RoboMenuItem(R.id.report_problem));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Problems with News (" + NEWS + ")", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
