package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvitec.adclear.R;
import com.pelvitec.asimov.install.Configuration;
import com.pelvitec.asimov.ocengine.common.EasyListInfo;
import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.util.prefs.SharedPrefs;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class FeedbackActivityTest {

    @Test
    public void theScanListsVpnFilterListAndUpdateIssuesAndTheirFixesFixThem() throws Exception {
        AppHost.startBackEnd();
        Application app = RuntimeEnvironment.getApplication();
        // protection was turned on without the user's VPN consent
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.action.PREPARE"));
        ServiceAPIManager.getInstance().enableOptimization();
        AppHost.run(1000);
        // a filter list of the user's language, off, as the list server delivered it
        File config = new File(Configuration.getAdsEasylistConfigPath());
        JsonObject lists = new JsonParser().parse(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        lists.getAsJsonArray("easylists").add(new JsonParser().parse(
                "{\"id\":\"english\",\"name\":\"English filters\",\"desc\":\"English ad servers\",\"locales\":\"en-US\","
                + "\"version\":\"0\",\"fileName\":\"english\",\"active\":false,\"isDefault\":false}"));
        Files.write(config.toPath(), lists.toString().getBytes(StandardCharsets.UTF_8));
        // a newer build is waiting
        SharedPrefs.putStringPreference("update_version", "99.0.0");

        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity screen = controller.get();
        awaitScan(screen);

        assertEquals("3 issues found", ((CollapsingToolbarLayout) screen.findViewById(R.id.toolbar_layout)).getTitle().toString());
        View vpn = screen.findViewById(R.id.vpn_card);
        assertEquals(View.VISIBLE, vpn.getVisibility());
        assertEquals(screen.getString(R.string.vpn_disable_reason_no_permissions), text(vpn, R.id.content));
        View easylist = screen.findViewById(R.id.easylist_card);
        assertEquals("1 recommended filter lists are off", text(easylist, com.pelvitec.util.R.id.title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.update_card).getVisibility());

        // turning the list on
        easylist.findViewById(R.id.button).performClick();
        AppHost.run(100);
        EasyListInfo english = ServiceAPIManager.getInstance().getEasyListInfoForLanguageTags(Arrays.asList("en-US")).get(0);
        assertEquals(1, english.active);
        assertEquals(View.GONE, easylist.getVisibility());

        // turning protection on again: Android asks for the consent, the user gives it
        vpn.findViewById(R.id.button).performClick();
        Intent consent = shadowOf(screen).getNextStartedActivityForResult().intent;
        ShadowVpnService.setPrepareResult(null);
        shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, null);
        AppHost.run(1000);
        assertEquals(1, ServiceAPIManager.getInstance().getLatestVPNStatus());
        assertEquals(View.GONE, vpn.getVisibility());
    }

    private static void awaitScan(FeedbackActivity screen) {
        long end = System.currentTimeMillis() + 30000;
        while (screen.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            AppHost.run(100);
            AppHost.sleep(50);
        }
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
