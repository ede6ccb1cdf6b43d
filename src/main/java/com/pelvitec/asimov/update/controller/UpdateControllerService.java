/*
 * Wake-locked intent service that passes the worker name UpdateController to its base class
 * constructor.
 */
package com.pelvitec.asimov.update.controller;

import android.content.Intent;

import com.pelvitec.asimov.update.wakelock.WakeLockedIntentService;

public class UpdateControllerService extends WakeLockedIntentService {

    public UpdateControllerService() {
        super("UpdateController");
    }

    @Override
    protected void handleIntent(Intent intent) {
    }
}
