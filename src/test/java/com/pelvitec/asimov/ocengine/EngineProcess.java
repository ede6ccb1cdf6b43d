package com.pelvitec.asimov.ocengine;

import static org.junit.Assert.fail;

import com.pelvitec.vpnui.app.AppHost;

import java.util.concurrent.Callable;

/**
 * Test support for the engine jobs. Under Robolectric there is one process; the Application's own
 * set-up for the ":engine" process name runs through AppHost.
 */
public final class EngineProcess {
    private EngineProcess() {
    }

    /** What the engine process's Application does before any engine component runs. */
    public static void init() {
        AppHost.engineProcess();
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
