package com.pelvitec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.pelvitec.client.core.Z7Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoggerTest {

    @Test
    public void eventsGoOutAsInAppUserEventsAndScreensReachUmeng() {
        Application app = RuntimeEnvironment.getApplication();
        Z7Shared.context = app;
        AnalyticsLogger.init(app, "device", "flavor", 3, 3);

        AnalyticsLogger.logUserUpdatedBlockedApp("com.example.news", true);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent event = sent.get(sent.size() - 1);
        assertEquals("com.pelvitec.asimov.ocengine.userevent.USER_EVENT", event.getAction());
        assertEquals(app.getPackageName(), event.getPackage());
        assertEquals(AnalyticsLogger.USER_UPDATED_BLOCK_APP_EVENT, event.getStringExtra("KEY_EVENT_NAME"));
        Bundle parameters = event.getBundleExtra("KEY_EVENT_PARAMETERS");
        assertEquals("com.example.news", parameters.getString(AnalyticsLogger.APP_PACKAGE));
        assertTrue(parameters.getBoolean(AnalyticsLogger.BLOCK_STATE));

        // a resumed screen reaches umeng through the callbacks init registered: it opens its store
        Robolectric.buildActivity(Activity.class).setup().pause();
        assertTrue(new File(app.getFilesDir(), ".um").isDirectory());
    }
}
