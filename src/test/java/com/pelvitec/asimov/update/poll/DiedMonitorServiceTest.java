package com.pelvitec.asimov.update.poll;

import static com.pelvitec.asimov.update.UpdateTestSupport.sent;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DiedMonitorServiceTest {

    /** A client's binder; the host delivers no binder deaths, so the test does it as the kernel would. */
    private static class Client extends Binder {
        IBinder.DeathRecipient recipient;

        @Override
        public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
            this.recipient = recipient;
        }
    }

    @Test
    public void clientDeathAsksForTheEngineUnlessAClientReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IDiedMonitor monitor = IDiedMonitor.Stub.asInterface(
                Robolectric.buildService(DiedMonitorService.class).create().get().onBind(new Intent()));
        Client client = new Client();
        monitor.setBlock(true);
        monitor.setBinder(client);

        client.recipient.binderDied();
        Client returning = new Client();
        monitor.setBinder(returning); // back within two seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(sent(app, "android.intent.action.OC_ENGINE"));

        returning.recipient.binderDied();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(sent(app, "android.intent.action.OC_ENGINE"));
    }
}
