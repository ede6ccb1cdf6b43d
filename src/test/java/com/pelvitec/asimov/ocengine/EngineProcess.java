package com.pelvitec.asimov.ocengine;

import static org.junit.Assert.fail;

import com.evernote.android.job.JobManager;
import com.pelvitec.asimov.install.Configuration;
import com.pelvitec.asimov.update.adclear.JobCreator;
import com.pelvitec.client.core.Z7Shared;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Test support for the engine jobs. Under Robolectric there is one process; what the Application
 * does for the ":engine" process name is not in the build yet, so tests call the same engine
 * entry points (see vpnui/app/AsimovApplication.initProcess and OCEngineService.onCreate).
 */
public final class EngineProcess {
    private EngineProcess() {
    }

    /** What the engine process's Application does before any engine component runs. */
    public static void init() {
        JobManager.create(RuntimeEnvironment.getApplication()).addJobCreator(new JobCreator());
        Z7Shared.setContextIfNull(RuntimeEnvironment.getApplication());
        Configuration.createOCHomePath(RuntimeEnvironment.getApplication());
        OCEngine.loadNativeLibrary();
        PreferenceDBHelper.getInstance();
    }

    /** Waits up to 20 s for the condition, which background threads make true. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
