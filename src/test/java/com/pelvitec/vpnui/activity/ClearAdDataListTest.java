package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.provider.Settings;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.easylist.EasyListSyncService;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.OCEngineServiceAPIManager;
import com.pelvitec.proxy.ShadowVpnBuilder;
import com.pelvitec.vpnui.util.Z7Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class ClearAdDataListTest {

    @Test
    public void continueOpensTheAccessibilitySettings() throws Exception {
        Application app = OldScreens.withServices();
        android.content.pm.ResolveInfo settings = new android.content.pm.ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "AccessibilitySettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), settings);
        ClearAdDataList activity = Robolectric.buildActivity(ClearAdDataList.class).setup().get();
        activity.findViewById(R.id.continue_button).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next.getAction());
    }

    @Test
    public void syncIntervalIsStoredAndSyncNowStartsTheEasylistSync() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        FilterSyncronizationSettings activity = Robolectric.buildActivity(FilterSyncronizationSettings.class).setup().get();
        activity.findViewById(R.id.sync_hour).performClick();
        assertEquals(3600000L, Z7Prefs.getSyncTime(app));
        assertEquals(app.getString(R.string.hour), activity.textView.getText().toString());

        activity.SyncNow(null);
        EngineProcess.await("the forced sync", () -> {
            OldScreens.idle();
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (EasyListSyncService.class.getName().equals(started.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        assertEquals(3600000L, Z7Prefs.getSyncTime(app));
    }

    @Test
    public void laterBackgroundTasksRunOnceTheListIsLeftWhileTheEngineIsDown() throws Exception {
        OldScreens.withServices();
        // the engine's process dies; Android tells the UI's connection to it
        ReflectionHelpers.<ServiceConnection>getField(OCEngineServiceAPIManager.getInstance(), "serviceConnection")
                .onServiceDisconnected(null);
        Robolectric.buildActivity(ClearAdDataList.class).setup().destroy();
        CountDownLatch ran = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
