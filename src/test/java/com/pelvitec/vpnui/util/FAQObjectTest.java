package com.pelvitec.vpnui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.stubs.faq.FAQServer;
import com.pelvitec.vpnui.service.RetrofitService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** The FAQ's cache: kept for the lifetime the server gives (a week), the server asked after it. */
@RunWith(RobolectricTestRunner.class)
public class FAQObjectTest {

    private FAQServer server;
    private SharedPreferences preferences;
    private FAQObject delivered;
    private boolean failed;

    @Before
    public void setUp() throws Exception {
        Z7Shared.context = RuntimeEnvironment.getApplication();
        server = new FAQServer(new File("stubs/server/com/pelvitec/stubs/faq/data"), 0);
        preferences = PreferenceManager.getDefaultSharedPreferences(Z7Shared.context);
        preferences.edit().putString(RetrofitService.KEY_FAQ_SERVER_URL, server.url()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aWeekOldCacheIsFetchedAgain() {
        fetch(false);
        fetch(false);
        assertEquals(1, server.requests.get());

        age(TimeUnit.DAYS.toMillis(6));
        fetch(false);
        assertEquals(1, server.requests.get());

        age(TimeUnit.DAYS.toMillis(8));
        fetch(false);
        assertEquals(2, server.requests.get());
        assertEquals(2, delivered.getCategories().size());
    }

    @Test
    public void withTheServerDownTheCacheStandsInElseTheFetchFails() {
        fetch(false);
        server.stop();

        fetch(true);
        assertEquals("Protection", delivered.getCategories().get(0).getCategoryName());
        assertFalse(failed);

        preferences.edit().remove(FAQObject.FAQ_PREF_NAME).commit();
        fetch(false);
        assertNull(delivered);
        assertTrue(failed);
    }

    /** makes the cached FAQ as old as given */
    private void age(long millis) {
        JsonObject cached = new JsonParser().parse(preferences.getString(FAQObject.FAQ_PREF_NAME, "{}")).getAsJsonObject();
        cached.add("fetchedAt", new Gson().toJsonTree(new Date(System.currentTimeMillis() - millis)));
        preferences.edit().putString(FAQObject.FAQ_PREF_NAME, cached.toString()).commit();
    }

    private void fetch(boolean forceRefresh) {
        delivered = null;
        failed = false;
        new FAQObject.FAQFetcher(Z7Shared.context).getFAQ(forceRefresh, callback());
        await();
    }

    private FAQObject.FAQCallbackHandler callback() {
        return new FAQObject.FAQCallbackHandler() {
            @Override
            public void onSuccess(FAQObject faqObject) {
                delivered = faqObject;
            }

            @Override
            public void onFailure() {
                failed = true;
            }
        };
    }

    private void await() {
        long end = System.currentTimeMillis() + 10000;
        while (delivered == null && !failed && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // saveFaq writes with apply()
        shadowOf(Looper.getMainLooper()).idle();
    }
}
