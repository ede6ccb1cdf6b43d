package com.pelvitec.asimov.ocengine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;

import com.pelvitec.asimov.ocengine.common.BlockDataInfo;
import com.pelvitec.conf.BlockType;
import com.pelvitec.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TableBlockLogsTest {
    private static final Uri LOGS = Uri.parse("content://com.pelvitec.asimov.ocengine.engineContentProvider/block_logs");
    private static final Uri PER_APP = Uri.parse("content://com.pelvitec.asimov.ocengine.engineContentProvider/block_history/daily_per_app");

    private static int count(Uri uri, String column) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        int n = 0;
        while (c.moveToNext()) {
            n += column == null ? 1 : c.getInt(c.getColumnIndex(column));
        }
        c.close();
        return n;
    }

    @Test
    public void blockedRequestsAreLoggedCountedAndPurged() throws Exception {
        EngineProcess.startEngine();
        int ad = BlockType.TYPE_EASYLIST_BLOCKED_AD.getValue();

        // the engine reports blocked requests through its upcall
        OCEngine.notifydataBlocked(10123, "com.example.news", "ads.example.com", 1, ad);
        OCEngine.notifydataBlocked(10123, "com.example.news", "track.example.com", 1, ad);

        List<BlockDataInfo> log = TableBlockLogs.getInstance().queryBlockLogs(10, 60);
        assertEquals(1, log.size());
        assertEquals("com.example.news", log.get(0).getAppName());
        assertEquals(2, log.get(0).getBlockedObjList().size());
        // the counts go to the daily history in one write once 5 s have passed
        Thread.sleep(5100);
        shadowOf(Utils.getSharedNonBlockHandlerThread().getLooper()).idleFor(Duration.ofSeconds(5));
        EngineProcess.await("daily count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(PER_APP, "total") == 2;
            }
        });

        for (int i = 0; i < 1000; i++) {
            OCEngine.notifydataBlocked(10124, "com.example.game", "ads" + i + ".example.com", 1, ad);
        }
        assertEquals(1002, count(LOGS, null));
        // the daily purge alarm keeps the newest 1000
        EngineProcess.fire("com.pelvitec.asimov.ocengine.PURGE_OLD_BLOCK_LOGS_TIMER");
        EngineProcess.await("purge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(LOGS, null) == 1000;
            }
        });
    }
}
