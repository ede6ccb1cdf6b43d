package com.pelvitec.asimov.ocengine.userevent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelvitec.asimov.ocengine.EngineProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UserEventReceiverTest {

    @Test
    public void eventsWaitForTheEngineAcrossARestart() throws Exception {
        EngineProcess.init();
        final File store = RuntimeEnvironment.getApplication().getFileStreamPath("UserEventStore.persisted_events");

        EngineProcess.deliver(new Intent("com.pelvitec.asimov.ocengine.userevent.USER_EVENT")
                .putExtra("KEY_EVENT_NAME", "screen_opened").putExtra("KEY_EVENT_CONTENT", "home"));
        // before the engine runs, the event is only kept, and saved when the service stops
        UserEventManager.getInstance().persistToDisk();
        EngineProcess.await("events saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.isFile();
            }
        });
        assertFalse(EngineProcess.reports().contains("screen_opened"));

        EngineProcess.startEngine();
        EngineProcess.await("event reported", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EngineProcess.reports().contains("|screen_opened|home");
            }
        });
        assertFalse(store.exists());

        // once the engine is ready, events go straight to it
        EngineProcess.deliver(new Intent("com.pelvitec.asimov.ocengine.userevent.USER_EVENT")
                .putExtra("KEY_EVENT_NAME", "filter_added").putExtra("KEY_EVENT_CONTENT", "1"));
        EngineProcess.await("second event reported", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EngineProcess.reports().contains("|filter_added|1");
            }
        });
        assertTrue(EngineProcess.reports().indexOf("screen_opened") < EngineProcess.reports().indexOf("filter_added"));
    }
}
