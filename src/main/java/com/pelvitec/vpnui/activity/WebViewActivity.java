package com.pelvitec.vpnui.activity;

import android.os.Bundle;

/**
 * Shows the page of its "url" extra (web or file URL) under its "title" extra, in the app's web
 * view (BaseActivity.showWebview), then steps out of the way.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showWebview(getIntent().getStringExtra("title"), getIntent().getStringExtra("url"));
        finish();
    }
}
