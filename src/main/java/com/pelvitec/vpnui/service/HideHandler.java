package com.pelvitec.vpnui.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Message 1: the hide timer of the notify head ran out; the head goes and its count starts over. */
class HideHandler extends Handler {
    private final NotifyHeadService service;

    HideHandler(NotifyHeadService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && service.isShowing) {
            service.windowManager.removeView(service.headView);
            NotifyHeadService.markHidden(service);
            NotifyHeadService.resetCount(service);
        }
    }
}
