package com.pelvitec.vpnui.protect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.TableBlockLogs;
import com.pelvitec.asimov.ocengine.common.AppProfileChangeInfo;
import com.pelvitec.asimov.ocengine.common.AppProfileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ProtectDetailActivityTest {

    @Test
    public void detailShowsWhatTheEngineBlockedForTheApp() {
        EngineProcess.init();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TableBlockLogs.getInstance().addBlockLog(10061, "com.example.news", "ads.example.com", 32, 1);
        TableBlockLogs.getInstance().addBlockLog(10062, "com.example.game", "track.example.org", 32, 1);
        TableBlockLogs.getInstance().addBlockLog(10061, "com.example.news", "pixel.example.net", 8, 1);

        AppProfileInfo news = new AppProfileInfo(10061, "com.example.news", "", 0, 1, 0);
        news.add(new AppProfileChangeInfo("ads.example.com", (short) 0, (short) 0, 32, System.currentTimeMillis()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtectDetailActivity.class)
                .putExtra("appProfileInfo", news);
        Activity screen = Robolectric.buildActivity(ProtectDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.example.news", ((TextView) screen.findViewById(R.id.app_name)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.list_pretect_detail);
        Set<String> hosts = new HashSet<String>();
        for (int i = 0; i < list.getCount(); i++) {
            hosts.add(((AppProfileChangeInfo) list.getAdapter().getItem(i)).getHostName());
        }
        assertEquals(new HashSet<String>(java.util.Arrays.asList("ads.example.com", "pixel.example.net")), hosts);
    }
}
