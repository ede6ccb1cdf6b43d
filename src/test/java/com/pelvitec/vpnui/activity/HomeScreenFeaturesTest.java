package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.pelvitec.adclear.R;
import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.stubs.update.UpdateServer;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.APKUpdateHelper;
import com.pelvitec.vpnui.views.dialogs.TipsDialog;
import com.pelvitec.vpnui.views.fragments.AdBlockFragment;
import com.pelvitec.vpnui.views.fragments.FirewallFragment;
import com.pelvitec.vpnui.views.fragments.HomeScreenFragment;
import com.pelvitec.vpnui.views.fragments.SnoozeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;

/**
 * The home screen with protection on: the home tab's update card and feature cards, and the
 * firewall, ad-blocker and snooze tabs with their cards, first tips and hints.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class HomeScreenFeaturesTest {
    @Rule public TemporaryFolder builds = new TemporaryFolder();

    @Test
    public void tabsShowTheFeaturesTheirTipsAndTheWaitingUpdate() throws Exception {
        AppHost.startBackEnd();
        ShadowVpnService.setPrepareResult(null);
        ServiceAPIManager.getInstance().enableOptimization();
        new File(builds.getRoot(), "3.1.0.apk").createNewFile();
        UpdateServer server = AppHost.updateServer(builds.getRoot());
        try {
            APKUpdateHelper.getInstance().forceUpdateCheck();
            AppHost.runDueJobs();
        } finally {
            server.stop();
        }

        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        AppHost.run(100);
        assertTrue(home.currentFragment instanceof HomeScreenFragment);
        View tab = home.currentFragment.getView();
        View update = tab.findViewById(R.id.update_card);
        assertEquals("1 update pending", text(update, R.id.title));
        assertTrue(text(tab.findViewById(R.id.update_table), R.id.description).startsWith("Version 3.1.0, found "));
        assertEquals("Download", text(tab.findViewById(R.id.update_table), R.id.button));
        assertShown(tab, R.id.firewall_feature_card, "Firewall");
        assertShown(tab, R.id.snooze_feature_card, "Snooze");
        assertShown(tab, R.id.adblock_card, "Ad blocker");
        assertTrue(((CheckBox) tab.findViewById(R.id.adblock_card).findViewById(R.id.checkbox)).isChecked());
        assertEquals("0 ads and 0 domains blocked by 1 active filters.", text(tab.findViewById(R.id.adblock_card), R.id.description));

        select(home, R.id.firewall);
        assertTrue(home.currentFragment instanceof FirewallFragment);
        TipsDialog tip = (TipsDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(home.getString(R.string.firewall_hint_before_dialog), text(tip.getWindow().getDecorView(), R.id.description));
        tip.getWindow().getDecorView().findViewById(R.id.positive_button).performClick();
        assertFalse(tip.isShowing());
        // "show me how": the hint over the firewall's checkbox
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof TapTargetView);
        tab = home.currentFragment.getView();
        assertEquals("The firewall is off", text(tab, R.id.disable_reason));
        tab.findViewById(R.id.feature_disable_card).performClick();
        assertShown(tab, R.id.firewall_card, "Firewall");
        assertTrue(((CheckBox) tab.findViewById(R.id.firewall_card).findViewById(R.id.checkbox)).isChecked());

        select(home, R.id.adblocker);
        assertTrue(home.currentFragment instanceof AdBlockFragment);
        tab = home.currentFragment.getView();
        assertShown(tab, R.id.adblock_card, "Ad blocker");
        assertTrue(text(tab.findViewById(R.id.adblock_card), R.id.description).startsWith("0 ads and 0 domains blocked."));
        assertShown(tab, R.id.https_card, "HTTPS filtering");
        assertShown(tab, R.id.top_blocked_apps_card, "Top blocked apps");

        select(home, R.id.snooze);
        assertTrue(home.currentFragment instanceof SnoozeFragment);
        assertEquals("Snooze is off", text(home.currentFragment.getView(), R.id.disable_reason));
    }

    /** The user taps the tab in the bottom navigation. */
    private static void select(HomeScreenActivity home, int tab) {
        home.findViewById(tab).performClick();
        AppHost.run(100);
    }

    private static void assertShown(View tab, int card, String title) {
        View view = tab.findViewById(card);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(title, text(view, R.id.title));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
