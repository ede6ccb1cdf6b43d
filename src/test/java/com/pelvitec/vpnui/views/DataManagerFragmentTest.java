package com.pelvitec.vpnui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.app.AppService;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.datacontrol.CategoryTrafficSetting;
import com.pelvitec.asimov.ocengine.datacontrol.DataCondition;
import com.pelvitec.asimov.ocengine.datacontrol.DataControlMonitor;
import com.pelvitec.vpnui.activity.HomeScreen;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.util.Z7Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DataManagerFragmentTest {
    private static final long MB = 1024 * 1024;

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /** The user taps, a while after the last tap (the tab ignores taps closer than 800 ms). */
    private static void tap(View tab, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        tab.findViewById(id).performClick();
        AppHost.run(0);
    }

    @Test
    public void planIsStoredThresholdsWarnLimitsPauseAndResume() throws Exception {
        AppHost.startBackEnd();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Z7Prefs.setCertInstalled(app, true);
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        HomeScreen home = controller.get();
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        AppHost.run(0);
        final View tab = home.findViewById(R.id.fragment_container);

        // first the help text; OK goes on to the tab
        assertEquals("What's this?", text(tab, R.id.homescreen_warning_title));
        tap(tab, R.id.action_button);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.PlanNotSet).getVisibility());

        // the data plan: bill start day 5, 1 GB, 900 MB used so far
        tap(tab, R.id.SetDataPlanButton);
        AlertDialog plan = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) plan.findViewById(R.id.editTextBillStartDate)).setValue(5);
        ((EditText) plan.findViewById(R.id.editTextMobileDataLimit)).setText("1");
        ((RadioButton) plan.findViewById(R.id.radioMobileDataLimitGB)).setChecked(true);
        ((EditText) plan.findViewById(R.id.editTextDataUsed)).setText("900");
        plan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(0);
        assertEquals(5, CategoryTrafficSetting.getInstance().getBillingDate());
        assertEquals(1024 * MB, CategoryTrafficSetting.getInstance().getMonthlyLimitation());
        assertEquals(900 * MB, CategoryTrafficSetting.getInstance().getPlanUsedOffset());
        EngineProcess.await("the plan's statistics", () -> {
            AppHost.run(0);
            return tab.findViewById(R.id.data_used_group).getVisibility() == View.VISIBLE;
        });

        // 900 MB of 1 GB is past both thresholds (80 %, 50 %): the tab warns
        assertTrue(DataControlMonitor.getInstance().getActiveDataCondition().contains(DataCondition.PLAN_HIGH));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.data_tab_warning).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.upper_threshold_badge_warning).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.lower_threshold_badge_warning).getVisibility());
        assertEquals("Not limiting mobile data", text(tab, R.id.datatab_warning_description));

        // the limits dialog offers the thresholds; the first option limits all mobile data
        tap(tab, R.id.right_region);
        AlertDialog limits = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("80% of plan", limits.getListView().getAdapter().getItem(1).toString());
        limits.getListView().performItemClick(limits.getListView().getAdapter().getView(0, null, limits.getListView()), 0, 0);
        limits.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(0);
        assertEquals(1, AppService.getInstance().getRestrictionFlags(
                com.pelvitec.asimov.ocengine.datacontrol.DataCategory.DATA_CATEGORY_ALL));
        controller.pause().resume();
        AppHost.run(0);
        assertEquals("Limiting all mobile data", text(tab, R.id.datatab_warning_description));

        // "Allow data" pauses the limits for 30 minutes, which count down
        tap(tab, R.id.data_action_button);
        AppHost.run(0);
        assertEquals("Limiting paused for 29 mins", text(tab, R.id.datatab_warning_description));
        // Resume ends the pause: the limits hold again
        tap(tab, R.id.data_action_button);
        assertEquals(0, AppService.getInstance().getPauseMinutesLeft());
        assertEquals("Limiting all mobile data", text(tab, R.id.datatab_warning_description));
    }
}
