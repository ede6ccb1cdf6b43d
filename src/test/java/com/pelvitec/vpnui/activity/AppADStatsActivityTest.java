package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.OCEngineServiceAPIManager;
import com.pelvitec.asimov.ocengine.TableBlockLogs;
import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.statistic.OptimizationReportProvider;
import com.pelvitec.vpnui.datablocking.DataBlockingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class AppADStatsActivityTest {

    @Test
    public void adsBlockedPerAppAreListed() throws Exception {
        OldScreens.withServices();
        OptimizationReportProvider.getInstance().addDCBlocked(1, "com.example.news", "ads.example", 1);
        OptimizationReportProvider.getInstance().addDCBlocked(1, "com.example.news", "tracker.example", 1);

        AppADStatsActivity activity = Robolectric.buildActivity(AppADStatsActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.adListViewBlockedItems);
        EngineProcess.await("the statistics", () -> {
            OldScreens.idle();
            return list.getAdapter() != null;
        });

        assertEquals(1, list.getAdapter().getCount());
        TextView count = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.adRvBlockCount);
        assertEquals(activity.getString(R.string.adstats_count_prefix) + "2", count.getText().toString());
    }

    @Test
    public void blockedDataListShowsWhatTheEngineLogged() throws Exception {
        OldScreens.withServices();
        TableBlockLogs.getInstance().addBlockLog(10050, "com.example.news", "ads.example", 1, 1);

        DataBlockingActivity activity = Robolectric.buildActivity(DataBlockingActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.listViewBlockedItems);
        EngineProcess.await("the blocked data", () -> {
            OldScreens.idle();
            return list.getAdapter() != null;
        });

        TextView app = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewAppName);
        assertEquals("com.example.news", app.getText().toString());
    }

    @Test
    public void laterBackgroundTasksRunOnceTheAdStatsAreLeftWhileTheEngineIsDown() throws Exception {
        OldScreens.withServices();
        // the engine's process dies; Android tells the UI's connection to it
        ReflectionHelpers.<ServiceConnection>getField(OCEngineServiceAPIManager.getInstance(), "serviceConnection")
                .onServiceDisconnected(null);
        Robolectric.buildActivity(AppADStatsActivity.class).setup().destroy();
        CountDownLatch ran = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
