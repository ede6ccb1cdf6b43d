/*
 * Base for PreferenceActivity screens, mirroring BaseActivity by forwarding each lifecycle
 * callback to AsimovApplication. On API 21 and later it tints the status and navigation bars grey.
 * The activity field is set in onResume and cleared in onDestroy, and showMessage reads it to find
 * the snackbar anchor.
 */
package com.pelvitec.vpnui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.app.AsimovApplication;

public abstract class BasePreference extends PreferenceActivity {
    private AsimovApplication asimovApp;
    /**
     * An instance field here, unlike the static logger in BaseActivity.
     */
    protected Logger LOG;
    protected Toolbar toolbar;
    protected Context mContext;
    protected String mClassname;
    protected Activity activity;
    protected Snackbar snackbar;
    protected TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        asimovApp = (AsimovApplication) getApplication();
        asimovApp.onActivityCreated(this, savedInstanceState);
        mContext = this;
        mClassname = getClass().getSimpleName();
        LOG = Logger.getLogger(getClass());

        // Clearing the translucent flag and enabling system bar backgrounds is required for
        // setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.md_grey_500));
            window.setNavigationBarColor(getResources().getColor(R.color.md_grey_500));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        asimovApp.onActivityResumed(this);
        // Set only once the activity resumes, so showMessage can be used only after onResume and
        // before onDestroy.
        activity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        asimovApp.onActivityDestroyed(this);
        activity = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        asimovApp.onActivitySaveInstanceState(this, outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        asimovApp.onActivityStopped(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        asimovApp.onActivityStarted(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        asimovApp.onActivityPaused(this);
    }

    /**
     * Requires a view with the coordinatorLayout id; the "Action" button has no listener, so
     * tapping it only dismisses the snackbar.
     */
    protected void showMessage(String message, int lengthShort) {
        snackbar = Snackbar.make(activity.findViewById(R.id.coordinatorLayout), message, lengthShort).setActionTextColor(Color.WHITE).setAction("Action", null);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.md_grey_500));
        textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }
}
