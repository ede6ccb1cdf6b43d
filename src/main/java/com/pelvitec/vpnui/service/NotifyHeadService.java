/*
 * Shows a small floating overlay window that counts incoming data events and names the latest
 * event type. onCreate inflates the view and attaches it at once. Each start command re-attaches
 * the view if isShowing is false, increments the shared count and updates both labels. It then
 * reschedules message 1 on its handler five seconds later. isShowing must be cleared whenever the
 * view leaves the window, or the next command will not add it back. The static helpers take the
 * service as an argument, so other classes can clear isShowing, zero the count or open the data
 * blocking screen.
 */
package com.pelvitec.vpnui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvitec.adclear.china.R;
import com.pelvitec.logging.Logger;
import com.pelvitec.vpnui.datablocking.DataBlockingActivity;

public class NotifyHeadService extends Service {
    private final static Logger log = Logger.getLogger(NotifyHeadService.class);

    WindowManager windowManager = null;
    private TextView countView = null;
    private TextView countTextView = null;
    View headView = null;
    int count = 0;
    private Handler handler = null;
    /**
     * Delay before message 1 is handled; each command restarts the countdown from this value.
     */
    private long hideDelayMillis = 5000; // 5 sec
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * True while headView is attached to the window manager; onStartCommand checks it so the same
     * view is never added twice.
     */
    boolean isShowing = false;

    // Marks the head view as no longer shown
    static boolean markHidden(NotifyHeadService service) {
        service.isShowing = false;
        return false;
    }

    /**
     * Zeroes the running count and returns the new value, so the next command shows 1.
     */
    static int resetCount(NotifyHeadService service) {
        service.count = 0;
        return 0;
    }

    /**
     * Starts the data blocking activity from the service context. NEW_TASK is needed because a
     * service has no task of its own. SINGLE_TOP with CLEAR_TOP reuses an existing instance
     * instead of stacking another one. Any failure to start it is ignored.
     */
    static void openDataBlocking(NotifyHeadService service) {
        try {
            Intent intent = new Intent(service.getApplicationContext(), DataBlockingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            service.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        count = 0;
        handler = new HideHandler(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it becomes the root of its own overlay window.
        headView = inflater.inflate(R.layout.oc_notify_head, null);
        countView = (TextView) headView.findViewById(R.id.track_count);
        if (countView != null) {
            countView.setText("");
        }

        countTextView = (TextView) headView.findViewById(R.id.track_count_txt);
        if (countTextView != null) {
            countTextView.setText("");
        }

        headView.setOnTouchListener(new DragTouchListener(this));
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // TYPE_PHONE places the window above other apps. NOT_FOCUSABLE leaves key input with the
        // app underneath, and NOT_TOUCH_MODAL passes touches outside the head to the windows
        // behind it.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // Make it the top left corner
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner: left edge, 100
        // pixels down.
        layoutParams.x = 0;
        layoutParams.y = 100;
        windowManager.addView(headView, layoutParams);
        isShowing = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (headView != null) {
            windowManager.removeView(headView);
        }

        // Drops a pending message 1 so the handler does not run after the fields below are
        // cleared.
        handler.removeMessages(1);

        headView = null;
        count = 0;
        countView = null;
        windowManager = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // windowManager is null only after onDestroy, so commands arriving late are ignored.
        if (windowManager != null) {
            // START_STICKY restarts can deliver a null intent; such calls change nothing.
            if (intent != null) {
                // First set to shown since the Message Handler may try to hide it when timer expires
                if (!isShowing) {
                    windowManager.addView(headView, layoutParams);
                    isShowing = true;
                }

                // Null when the sender sets no DataType extra; the label then shows empty.
                String dataType = intent.getStringExtra("DataType");

                try {
                    if (countView != null) {
                        // Example: after three commands with no reset the label reads 3; after
                        // resetCount the next command reads 1.
                        count++;
                        countView.setText("" + count);
                        countTextView.setText(dataType);
                        log.d(" Data Shield Count " + count + " DataType " + dataType);

                        // This resets the hide timer
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, hideDelayMillis);

                    }
                } catch (Exception e) {
                    Log.e("NotifyHeadService", "Error in updateCount ", e);
                }
            }
        }
        // Asks the system to recreate the service after it is killed; onCreate then starts the
        // count again from zero.
        return START_STICKY;
    }

}
