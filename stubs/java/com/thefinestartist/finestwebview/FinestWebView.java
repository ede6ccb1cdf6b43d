/*
 * Stand-in for the FinestWebView library (an in-app web browser; not served on Maven Central):
 * the builder keeps the title and the toolbar colour and show() opens FinestWebViewActivity,
 * which loads the URL in a WebView.
 */
package com.thefinestartist.finestwebview;

import android.content.Context;
import android.content.Intent;

public class FinestWebView {

    static final String EXTRA_URL = "url";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_TITLE_FROM_HTML = "titleFromHtml";
    static final String EXTRA_TOOLBAR_COLOR = "toolbarColor";

    public static class Builder {
        private final Context context;
        private String title = "";
        private boolean titleFromHtml = true;
        private int toolbarColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder titleDefault(String title) {
            this.title = title;
            return this;
        }

        public Builder updateTitleFromHtml(boolean update) {
            this.titleFromHtml = update;
            return this;
        }

        public Builder toolbarColor(int color) {
            this.toolbarColor = color;
            return this;
        }

        // Looks of the library's own toolbar that the stand-in's plain screen leaves as they are.
        public Builder showIconMenu(boolean show) { return this; }
        public Builder statusBarColor(int color) { return this; }
        public Builder titleColor(int color) { return this; }
        public Builder iconDefaultColor(int color) { return this; }

        public void show(String url) {
            Intent intent = new Intent(context, FinestWebViewActivity.class)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_TITLE_FROM_HTML, titleFromHtml)
                    .putExtra(EXTRA_TOOLBAR_COLOR, toolbarColor)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
