package com.pelvitec.asimov.ocengine.datacontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.client.core.alarm.Z7AlarmManagerImpl;
import com.pelvitec.statistic.TimeConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DataControlMonitorTest {

    private static Boolean lastPauseBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Boolean paused = null;
        for (Intent intent : sent) {
            if (DataControlMonitor.ACTION_NOTIFY_DATACONTROL_STATUS.equals(intent.getAction())) {
                paused = intent.getBooleanExtra(DataControlMonitor.EXTRA_RESTRICTION_PAUSE_STATUS, false);
            }
        }
        return paused;
    }

    @Test
    public void crossingThePlanThresholdBlocksUntilPaused() throws Exception {
        EngineProcess.init();
        CategoryTrafficSetting setting = CategoryTrafficSetting.getInstance();
        setting.setMonthlyLimitation(1000 * CategoryTrafficSetting.MB);
        setting.setHighThreshold(90);
        setting.setLowThreshold(80);
        setting.setWarningEnable(DataCondition.PLAN_HIGH, true);
        DataControlMonitor monitor = DataControlMonitor.getInstance();
        monitor.setCategoryConditions(DataCategory.DATA_CATEGORY_BACKGROUND, DataCondition.PLAN_HIGH.getId());

        monitor.updateTotalTraffic(850 * CategoryTrafficSetting.MB, true);
        assertTrue(monitor.isConditionMeet(DataCondition.PLAN_LOW));
        assertFalse(monitor.isConditionMeet(DataCondition.PLAN_HIGH));
        assertTrue(monitor.getActiveRestrictions().isEmpty());

        monitor.updateNetworkBytes(60 * CategoryTrafficSetting.MB);
        assertTrue(monitor.isConditionMeet(DataCondition.PLAN_HIGH));
        assertEquals(DataCategory.DATA_CATEGORY_BACKGROUND, monitor.getActiveRestrictions().get(0));
        assertTrue(monitor.isOverBlockedLimit());

        // the user pauses the restriction for 30 minutes; the UI hears of it
        monitor.pauseRestriction(30);
        assertTrue(monitor.isRestrctionPause());
        assertEquals(Boolean.TRUE, lastPauseBroadcast());
        assertEquals(29, monitor.getRemainingMinutesOfPause(), 1);

        monitor.cancelPauseRestriction();
        assertFalse(monitor.isRestrctionPause());
        assertEquals(Boolean.FALSE, lastPauseBroadcast());
        assertTrue(monitor.isOverBlockedLimit());
    }

    @Test
    public void aTwentyThreeHourLastDayOfThePlanStillCountsAsADayLeft() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // clocks go forward on 2025-03-09 in New York: the last day of a plan billed on the 10th
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            long noon = TimeConverter.localTimetoUnixTime(2025, 3, 9, 12, 0, 0);

            // getTodayLimit spreads what is left of the plan over these days
            assertEquals(1, TimeConverter.getLeftDaysInPlan(noon, 10, false));
            assertEquals(28, TimeConverter.getMaxDaysInPlan(noon, 10, false));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
