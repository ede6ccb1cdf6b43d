package com.pelvitec.vpnui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;

import com.pelvitec.asimov.ocengine.OCEngineService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * The Application's rules in every process: only memory pressure that threatens the process is
 * reported to the engine, and an unsupported system language falls back to English.
 */
@RunWith(RobolectricTestRunner.class)
public class AsimovApplicationTest {

    @Test
    public void memoryPressureIsReportedAndTheLanguageFallsBack() {
        AsimovApplication app = (AsimovApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertNull(shadowOf(app).getNextStartedService());
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals(OCEngineService.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getBooleanExtra("FORCE_REPORT_MEMORY_EVENT", false));

        Locale.setDefault(Locale.FRENCH);
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals("en", Locale.getDefault().getLanguage());
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals("zh", Locale.getDefault().getLanguage());
    }
}
