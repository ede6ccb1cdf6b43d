package com.pelvitec.vpnui.activity;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * Base of the screens shown full screen, without the status bar.
 */
public abstract class BaseFullScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
