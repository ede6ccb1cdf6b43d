package com.pelvitec.vpnui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.asimov.ocengine.TableBlockLogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FilterLogTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void blockedRequestsAreListedNewestFirst() throws Exception {
        UiTestSupport.engine();
        UiTestSupport.installApp("com.example.news", "News");
        TableBlockLogs.getInstance().addBlockLog(1, "com.example.news", "ads.example.net", 0x20, 3);
        Thread.sleep(20);
        TableBlockLogs.getInstance().addBlockLog(2, "com.example.video", "track.example.org", 0x40000000, 5);

        final FilterLog log = Robolectric.buildActivity(FilterLog.class).setup().get();
        final ListView list = (ListView) log.findViewById(R.id.listViewBlockedItems);
        UiTestSupport.await("filter log", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });

        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("com.example.video", text(newest, R.id.textViewAppName));
        assertEquals("Tracker", text(newest, R.id.textViewContentTypeLeft));
        assertEquals("track.example.org", text(newest, R.id.textViewContentTypeRight));
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("News", text(older, R.id.textViewAppName));
        assertEquals("Ads", text(older, R.id.textViewContentTypeLeft));
    }
}
