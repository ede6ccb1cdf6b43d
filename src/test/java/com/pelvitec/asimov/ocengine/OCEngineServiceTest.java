package com.pelvitec.asimov.ocengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.pelvitec.asimov.install.Configuration;
import com.pelvitec.asimov.ocengine.upc.UPCReportService;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.crcs.SystemFieldTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OCEngineServiceTest {

    @Test
    public void startInstallsConfigurationAndCompletesNativeStart() throws Exception {
        EngineProcess.init();
        Application app = RuntimeEnvironment.getApplication();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent("com.example.game", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        Robolectric.buildService(OCEngineService.class).create().startCommand(0, 1);

        EngineProcess.await("engine start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return OCEngine.isOCEngineStarted();
            }
        });
        // the install step put the bundled configuration into the OC home directory
        assertTrue(new File(Configuration.getConfigIniPath()).isFile());
        assertTrue(new File(Configuration.getOCHomePath(), "config.data").isFile());
        assertTrue(new File(Configuration.getAdsEasylistConfigPath()).isFile());
        assertTrue(new File(Configuration.getOCHomePath(), "oc_engine.pid").isFile());
        // the first run stored the app's version
        assertEquals(RuntimeEnvironment.getApplication().getPackageManager()
                        .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode,
                EnginePreferenceProvider.getInstance().getVersionCode());

        // start-up registered the receivers and started the report and list jobs
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("com.pelvitec.proxy.NOTIFY_VPN_STATUS")));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
        boolean upc = false, easylist = false;
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String cls = started.getComponent() == null ? "" : started.getComponent().getClassName();
            upc |= cls.equals(UPCReportService.class.getName());
            easylist |= cls.equals("com.pelvitec.asimov.easylist.EasyListSyncService");
        }
        assertTrue(upc);
        assertTrue(easylist);
        // and watches the foreground app for the proxy's firewall
        EngineProcess.await("foreground app", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                    if ("com.pelvitec.proxy.NOTIFY_FOREGROUND_APP_CHANGE".equals(sent.getAction())) {
                        return "com.example.game".equals(sent.getStringExtra("com.pelvitec.proxy.FOREGROUND_APP_PACKAGE"));
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void ringingCallIsReportedAsRinging() throws Exception {
        Z7Shared.context = RuntimeEnvironment.getApplication();
        EngineProcess.startEngine();
        TelephonyStateMonitor.getInstance().onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
        assertTrue(EngineProcess.reports(), EngineProcess.reports().contains("system|"
                + SystemFieldTypes.SystemReportType.CALL_STATE.getNumber() + "|RINGING|"));
    }
}
