package com.pelvitec.vpnui.service;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Drags the notify head over the screen; a touch that hardly moves is a tap, which opens the
 * blocked-data list.
 */
class DragTouchListener implements View.OnTouchListener {
    /** Pixels a finger may move and still tap. */
    private static final int TAP_SLOP = 10;
    private final NotifyHeadService service;
    private int startX;
    private int startY;
    private float touchX;
    private float touchY;

    DragTouchListener(NotifyHeadService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.headView.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = params.x;
                startY = params.y;
                touchX = event.getRawX();
                touchY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                params.x = startX + (int) (event.getRawX() - touchX);
                params.y = startY + (int) (event.getRawY() - touchY);
                service.windowManager.updateViewLayout(service.headView, params);
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getRawX() - touchX) < TAP_SLOP && Math.abs(event.getRawY() - touchY) < TAP_SLOP) {
                    NotifyHeadService.openDataBlocking(service);
                }
                return true;
            default:
                return false;
        }
    }
}
