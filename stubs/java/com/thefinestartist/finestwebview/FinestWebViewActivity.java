/*
 * Stand-in for the FinestWebView library's browser screen: a WebView that loads the URL it is
 * given, titled with the given title or, when asked, the page's own.
 */
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FinestWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(FinestWebView.EXTRA_TITLE));
        if (getActionBar() != null && getIntent().getIntExtra(FinestWebView.EXTRA_TOOLBAR_COLOR, 0) != 0) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(getIntent().getIntExtra(FinestWebView.EXTRA_TOOLBAR_COLOR, 0)));
        }
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        if (getIntent().getBooleanExtra(FinestWebView.EXTRA_TITLE_FROM_HTML, true)) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    setTitle(title);
                }
            });
        }
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(FinestWebView.EXTRA_URL));
    }
}
