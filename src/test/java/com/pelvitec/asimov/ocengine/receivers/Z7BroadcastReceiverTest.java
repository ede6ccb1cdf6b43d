package com.pelvitec.asimov.ocengine.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.pelvitec.asimov.ocengine.EngineContentProvider;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.OCEngineService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Z7BroadcastReceiverTest {

    private static Cursor app(Uri uri, String name) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[] { "installed", "uid", "label" }, "name=?", new String[] { name }, null);
    }

    @Test
    public void packageBroadcastsAddAndRemoveTheAppsRow() throws Exception {
        EngineProcess.init();
        Application app = RuntimeEnvironment.getApplication();
        EngineProcess.installApp("com.example.news", 10123);

        EngineProcess.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.news")));

        Cursor c = app(EngineContentProvider.CONTENT_APP_URI, "com.example.news");
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertEquals(10123, c.getInt(1));
        c.close();
        c = app(Uri.parse("content://com.pelvitec.asimov.ocengine.engineContentProvider/pktblock"), "com.example.news");
        assertTrue(c.moveToFirst());
        c.close();
        // the engine service is told of the change
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OCEngineService.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_PACKAGE_ADDED, started.getStringExtra(OCEngineService.PKG_ACTION));
        assertEquals("com.example.news", started.getStringExtra(OCEngineService.PKG_NAME));

        EngineProcess.deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.news")));
        c = app(EngineContentProvider.CONTENT_APP_URI, "com.example.news");
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(0));
        c.close();
    }
}
