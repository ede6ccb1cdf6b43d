package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.easylist.EasyListSyncService;
import com.pelvitec.asimov.ocengine.EnginePreferenceProvider;
import com.pelvitec.asimov.ocengine.common.EasyListInfo;
import com.pelvitec.stubs.easylist.EasyListServer;
import com.pelvitec.util.JobCheckService;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EasyListActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private EasyListServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static void write(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    /** A finger on the view: the switches react to touches only. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        UiTestSupport.idle();
    }

    private static int active(String name) throws Exception {
        for (EasyListInfo list : ServiceAPIManager.getInstance().getEasyListInfo()) {
            if (list.name.equals(name)) {
                return list.active;
            }
        }
        return -1;
    }

    /** The engine's scheduled sync of the lists against the list server, run as Android runs the service. */
    private void syncLists() throws Exception {
        File lists = folder.newFolder("Easylist");
        write(new File(lists, "lists.cfg"), "[{\"id\":\"easylist\",\"name\":\"Filter List\",\"fileName\":\"easylist\",\"isDefault\":true},"
                + "{\"id\":\"de\",\"name\":\"German\",\"desc\":\"German sites\",\"fileName\":\"german\",\"isDefault\":false},"
                + "{\"id\":\"fr\",\"name\":\"French\",\"desc\":\"French sites\",\"fileName\":\"french\",\"isDefault\":true}]");
        write(new File(lists, "easylist.esy"), "[Adblock Plus 2.0]\n||ads.example.com^\n");
        write(new File(lists, "german.esy"), "[Adblock Plus 2.0]\n||werbung.example.de^\n");
        write(new File(lists, "french.esy"), "[Adblock Plus 2.0]\n||pub.example.fr^\n");
        server = new EasyListServer(folder.getRoot()).start(0);
        EnginePreferenceProvider.getInstance().putStringPreference(EasyListSyncService.KEY_EASYLIST_SERVER_URL, server.url());
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        EasyListSyncService.triggerForceSync(app);
        Robolectric.buildService(EasyListSyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        UiTestSupport.await("list sync", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(app).getNextStartedService();
                return next != null && JobCheckService.ACTION_FINISHED.equals(next.getAction());
            }
        });
    }

    @Test
    public void subscriptionsAreTheEnginesAndEachToggleReachesIt() throws Exception {
        UiTestSupport.services();
        syncLists();

        final EasyListActivity screen = Robolectric.buildActivity(EasyListActivity.class).setup().get();
        final RecyclerView list = screen.mRecyclerView;
        UiTestSupport.await("lists", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        // the engine's lists by name, less the global ones
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(com.pelvitec.util.R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("French", "German"), shown);

        assertEquals(0, active("German"));
        tap(list.getChildAt(1).findViewById(R.id.switch_button));
        assertEquals(1, active("German"));
        tap(list.getChildAt(1).findViewById(R.id.switch_button));
        assertEquals("off again in the same visit", 0, active("German"));
    }
}
