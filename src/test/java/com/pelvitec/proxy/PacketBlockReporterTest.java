package com.pelvitec.proxy;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.pelvitec.conf.BlockHistoryBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketBlockReporterTest {

    @Test
    public void blockedCountsBecomeBlockHistoryRows() {
        Application app = ProxyHost.proxyProcess();
        // some uid is blocked: the reporter polls the native side every 5 s; the stand-in blocks
        // no packet, so there is nothing to record yet
        PacketBlockReporter.getInstance().delayStart();
        ProxyHost.run(5000);
        assertEquals(0, rows(app).getCount());

        BlockedAppCount blocked = new BlockedAppCount();
        blocked.uid = 10200;
        blocked.type = 0;
        blocked.count = 3;
        BlockHistoryProvider.getInstance().updateBlockHistory(new BlockedAppCount[] {blocked, blocked});

        Cursor row = rows(app);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(10200, row.getInt(row.getColumnIndexOrThrow("app_name")));
        assertEquals(0, row.getInt(row.getColumnIndexOrThrow("block_type")));
        assertEquals(6, row.getInt(row.getColumnIndexOrThrow("count")));
        assertEquals(BlockHistoryBase.daysFromEpoch(System.currentTimeMillis()),
                row.getLong(row.getColumnIndexOrThrow("timestamp")));
    }

    private static Cursor rows(Application app) {
        return app.getContentResolver().query(BlockHistoryBase.CONTENT_HISTORY_URI, null, null, null, null);
    }
}
