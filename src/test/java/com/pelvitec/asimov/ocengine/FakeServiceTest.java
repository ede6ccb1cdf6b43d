package com.pelvitec.asimov.ocengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelvitec.asimov.install.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FakeServiceTest {

    @Test
    public void bootStartMarksTheVpnOffResetsRestartsAndForwardsToTheEngineService() throws Exception {
        EngineProcess.init();
        Application app = RuntimeEnvironment.getApplication();
        File state = new File(Configuration.getOCHomePath(), "stat/oc.restarts.state");
        state.getParentFile().mkdirs();
        Files.write(state.toPath(), "Type\tId\tState\tRestart Reason\n2\t1\t1020\t0\n".getBytes());

        Intent boot = new Intent(app, FakeService.class).putExtra("boot_completed", true);
        Robolectric.buildService(FakeService.class, boot).create().startCommand(0, 1);

        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        assertEquals(2, prefs.getInt("KEY_LATEST_VPN_STATUS", 0));
        assertEquals(4, prefs.getInt("KEY_LATEST_DISABLE_REASON", 0));
        // failover left, restart reason "first boot"
        String restarts = new String(Files.readAllBytes(state.toPath()));
        assertTrue(restarts, restarts.contains("2\t1\t0010\t7"));

        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals("com.pelvitec.asimov.ocengine.OCENGINESERVICE", forwarded.getAction());
        assertTrue(forwarded.getBooleanExtra("fakeservice", false));
        assertTrue(forwarded.getBooleanExtra("boot_completed", false));
        assertEquals(OCEngineService.class.getName(),
                app.getPackageManager().resolveService(forwarded, 0).serviceInfo.name);
    }
}
