package com.pelvitec.asimov.ocengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OCEngineSettingTest {

    @Test
    public void globalOptionsReachTheEngineAndOutliveARestart() {
        EngineProcess.init();
        OCEngineSetting.setSslIntercept(false);
        OCEngineSetting.enableDnsBlock(false);
        OCEngineSetting.setBlockAllCookie(true);
        OCEngineSetting.setADMode(2);

        // what the native engine reads through its upcalls
        assertFalse(OCEngine.getGlobalOptEnabled(5));
        assertFalse(OCEngine.getGlobalOptEnabled(6));
        assertTrue(OCEngine.getGlobalOptEnabled(4));
        assertEquals(2, OCEngine.getADMode());
        assertEquals(System.currentTimeMillis(), OCEngineSetting.getAdModeStartTime(), 60000);

        // a restarted engine loads them from the settings file (here changed behind its back)
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(),
                Context.MODE_PRIVATE).edit().putBoolean("KEY_GLOBAL_SSL_ENABLED", true).putInt("KEY_AD_BLOCK_SETTING", 3).commit();
        OCEngineSetting.loadGlobalOptSetting();
        assertTrue(OCEngine.getGlobalOptEnabled(5));
        assertFalse(OCEngine.getGlobalOptEnabled(6));
        assertTrue(OCEngine.getGlobalOptEnabled(4));
        assertEquals(3, OCEngine.getADMode());
    }
}
