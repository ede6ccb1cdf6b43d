package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.views.dialogs.TipsDialog;
import com.pelvitec.vpnui.views.fragments.FirewallFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A tip asked for from the settings' tips list opens the tab it belongs to, with its dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTipsTest {

    @Test
    public void aTipOpensItsTabAndItsDialog() {
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        HomeScreenActivity home = controller.get();
        controller.newIntent(new Intent(home, HomeScreenActivity.class).putExtra("ARG_HINT", "firewallEnabledTipTag"));
        AppHost.run(100);

        assertTrue(home.currentFragment instanceof FirewallFragment);
        assertTrue(home.navigationView.getMenu().findItem(R.id.firewall).isChecked());
        TipsDialog tip = (TipsDialog) ShadowDialog.getLatestDialog();
        View content = tip.getWindow().getDecorView();
        assertEquals(home.getString(R.string.firewall_hint_dialog), ((TextView) content.findViewById(R.id.description)).getText().toString());
        content.findViewById(R.id.positive_button).performClick();
        assertEquals(FirewallAppSelection.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
