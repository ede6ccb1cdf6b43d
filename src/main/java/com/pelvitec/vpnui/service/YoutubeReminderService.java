/*
 * Shows a small floating reminder over other apps for a few seconds. onCreate inflates the
 * overlay, attaches it at the bottom centre of the screen and schedules hideRunnable for 6000 ms.
 * onStartCommand sets the text from the ReminderContent extra. A tap opens certificate management
 * when no certificate is installed and then stops the service, as does the timer. onDestroy
 * cancels the pending timer and detaches the view.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.vpnui.activity.ManageCertificate;
import com.pelvitec.vpnui.util.Utils;

public class YoutubeReminderService extends Service {
    private WindowManager windowManager = null;
    private TextView reminderText = null;
    private View overlayView = null;
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * Tracks whether overlayView is attached, so onStartCommand does not add it to the window a
     * second time.
     */
    private boolean overlayAdded = false;
    /**
     * Read when stopSelf runs, so the timer and the tap both use the most recent start id.
     */
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Context context = getApplicationContext();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        overlayView = layoutInflater.inflate(R.layout.youtube_notify_head, null);
        reminderText = (TextView) overlayView.findViewById(R.id.reminder_text);

        overlayView.setOnTouchListener(new View.OnTouchListener() {
            // Set on ACTION_DOWN and consumed by ACTION_UP. Moves do not clear it, so a press that
            // drags still counts as a tap.
            private boolean tapPending = true;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tapPending = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (tapPending) {
                            handleReminderTap();
                        }

                        tapPending = false;
                        break;
                    default:
                        // Other actions, such as ACTION_CANCEL, are not consumed and leave
                        // tapPending as it was.
                        return false;
                }

                return true;
            }
        });

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // TYPE_PHONE draws over other apps and needs the draw-over-other-apps permission.
        // NOT_FOCUSABLE keeps key input with the app underneath, and NOT_TOUCH_MODAL passes
        // touches outside the overlay to the windows behind it.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.x = 0;
        // With BOTTOM gravity, y is the offset in pixels up from the bottom edge.
        layoutParams.y = 20;
        windowManager.addView(overlayView, layoutParams);
        overlayAdded = true;
        handler.postDelayed(hideRunnable, 6000);
    }

    /**
     * Created together with the service on the main thread, so hideRunnable runs on the main
     * looper.
     */
    Handler handler = new Handler();
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            stopSelf(lastStartId);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        // Without a window manager or an intent nothing is shown or updated, but the start id is
        // still recorded.
        if (windowManager != null && intent != null) {
            if (!overlayAdded) {
                windowManager.addView(overlayView, layoutParams);
                overlayAdded = true;
                handler.postDelayed(hideRunnable, 6000);
            }

            String content = intent.getStringExtra("ReminderContent");

            updateReminder(content);
        }

        // Redelivery restores the reminder text if the process is killed before the service stops.
        return START_REDELIVER_INTENT;
    }

    private void updateReminder(final String content) {
        try {
            if (reminderText != null) {
                reminderText.setText(content);
            }
        }
        catch (Exception e)
        {
            Log.e("YoutubeReminderService", "Error in updateReminder ", e);
        }
    }

    private void handleReminderTap() {
        try {
            // Any exception from the check or the launch is ignored, and the finally block stops
            // the service either way.
            if (Utils.isCertInstalled() == false) {
                Intent certIntent = new Intent(this, ManageCertificate.class);
                // CLEAR_TASK together with NEW_TASK starts ManageCertificate in a fresh task and
                // removes the activities already in it.
                certIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(certIntent);
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            stopSelf(lastStartId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending hide so it cannot call stopSelf after this instance is gone.
        handler.removeCallbacks(hideRunnable);
        if (overlayView != null){
            windowManager.removeView(overlayView);
        }
        overlayView = null;
        reminderText = null;
        windowManager = null;
    }
}
