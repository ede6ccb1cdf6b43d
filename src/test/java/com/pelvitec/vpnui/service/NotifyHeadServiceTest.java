package com.pelvitec.vpnui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.vpnui.datablocking.DataBlockingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotifyHeadServiceTest {

    private static Intent blocked(String dataType) {
        return new Intent(RuntimeEnvironment.getApplication(), NotifyHeadService.class).putExtra("DataType", dataType);
    }

    private static void touch(NotifyHeadService service, int action, float x) {
        service.headView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    @Test
    public void headCountsBlocksHidesAfterAWhileAndItsTapOpensTheBlockedList() {
        ServiceController<NotifyHeadService> controller = Robolectric.buildService(NotifyHeadService.class, blocked("Ads"))
                .create().startCommand(0, 1);
        NotifyHeadService service = controller.get();
        service.onStartCommand(blocked("Images"), 0, 2);
        TextView count = (TextView) service.headView.findViewById(R.id.track_count);
        assertEquals("2", count.getText().toString());
        assertEquals("Images", ((TextView) service.headView.findViewById(R.id.track_count_txt)).getText().toString());
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().contains(service.headView));

        // a drag moves the head, a tap opens the blocked-data list
        touch(service, MotionEvent.ACTION_DOWN, 10);
        touch(service, MotionEvent.ACTION_MOVE, 60);
        assertEquals(50, ((WindowManager.LayoutParams) service.headView.getLayoutParams()).x);
        touch(service, MotionEvent.ACTION_UP, 60);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        touch(service, MotionEvent.ACTION_DOWN, 60);
        touch(service, MotionEvent.ACTION_UP, 62);
        assertEquals(DataBlockingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // 5 s without blocks: the head goes and the count starts over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(windows.getViews().contains(service.headView));
        service.onStartCommand(blocked("Ads"), 0, 3);
        assertTrue(windows.getViews().contains(service.headView));
        assertEquals("1", count.getText().toString());
    }
}
