package com.pelvitec.asimov.ocengine.upc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelvitec.asimov.ocengine.EnginePreferenceProvider;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.TableBlockHistory;
import com.pelvitec.conf.BlockHistoryBase;
import com.pelvitec.conf.BlockType;
import com.pelvitec.crcs.SystemFieldTypes;
import com.pelvitec.util.JobCheckService;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UPCReportServiceTest {

    private static Intent nextStartOf(Class<?> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void engineStartReportsProfileAndYesterdaysBlocksThenReschedules() throws Exception {
        EngineProcess.init();
        long yesterday = BlockHistoryBase.daysFromEpoch(new DateTime(DateTimeZone.UTC).minusDays(1).getMillis());
        TableBlockHistory.getInstance().increaseBlockCount(10123, BlockType.TYPE_EASYLIST_BLOCKED_AD.getValue(), 7, yesterday);
        EngineProcess.startEngine();

        // the engine start asked for a report; Android starts the service with that intent
        Intent run = nextStartOf(UPCReportService.class);
        assertEquals(JobCheckService.ACTION_RUN, run.getAction());
        Robolectric.buildService(UPCReportService.class, run).create().startCommand(0, 1);
        EngineProcess.await("report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EngineProcess.reports().contains("|CLIENT_STATISTIC|") && EnginePreferenceProvider.getInstance().getLastDailyStatisticReportTime() > 0;
            }
        });
        String profileType = "system|" + SystemFieldTypes.SystemReportType.CLIENT_PROFILE.getNumber() + "|";
        assertTrue(EngineProcess.reports().contains(profileType));
        assertTrue(EngineProcess.reports().contains("\"ad\":7"));

        EngineProcess.await("job finished", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent finished = nextStartOf(UPCReportService.class);
                if (finished == null) {
                    return false;
                }
                assertEquals(JobCheckService.ACTION_FINISHED, finished.getAction());
                Robolectric.buildService(UPCReportService.class, finished).create().startCommand(0, 2);
                return true;
            }
        });
        EngineProcess.await("next report scheduled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EngineProcess.alarmFor(UPCReportService.ACTION_UPC_REPORT_TIMER) != null;
            }
        });
        ShadowAlarmManager.ScheduledAlarm next = EngineProcess.alarmFor(UPCReportService.ACTION_UPC_REPORT_TIMER);
        assertEquals(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(12), next.triggerAtTime, TimeUnit.MINUTES.toMillis(1));
    }
}
