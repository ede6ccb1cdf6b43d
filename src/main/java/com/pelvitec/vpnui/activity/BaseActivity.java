/*
 * Common base for the app's AppCompat activities. Each lifecycle callback is forwarded to
 * AsimovApplication. The activity registers with LocaleHelper and NightModeHelper, so a locale or
 * night-mode change finishes and restarts it. attachBaseContext wraps the context with the current
 * locale. It also provides toolbar setup, styled snackbars, tap-target hints, an in-app web view,
 * a feedback shortcut and a CA certificate check. The static LOG is reassigned by every instance
 * in attachBaseContext and onCreate, so it is named after the most recently attached or created
 * activity class.
 */
package com.pelvitec.vpnui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.util.R;
import com.pelvitec.util.Utils;
import com.pelvitec.vpnui.app.AsimovApplication;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.ContextWrapper;
import com.pelvitec.vpnui.util.LocaleHelper;
import com.pelvitec.vpnui.util.NightModeHelper;
import com.thefinestartist.finestwebview.FinestWebView;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity implements LocaleHelper.OnLocalChangedListener,
        NightModeHelper.NightModeChangeListener {
    private AsimovApplication asimovApp;
    protected ActionBar actionBar;
    protected Toolbar toolbar;
    protected Snackbar snackbar;
    protected TextView textView;
    protected Context mContext;
    protected String mClassname;
    /**
     * Static and shared by all subclasses, so each new activity overwrites it.
     */
    protected static Logger LOG;

    /**
     * Subclasses can override this to recolor the snackbars built in showMessage and
     * showMessageWithAction.
     */
    @ColorInt
    protected int getSnackBarColor() {
        return ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These registrations are undone in onDestroy; without the removal, the helpers would keep
        // calling finished activities.
        LocaleHelper.getInstance().addListener(this);
        NightModeHelper.getInstance().addListener(this);

        // The cast requires the application class to be AsimovApplication; any other class would
        // throw ClassCastException here.
        asimovApp = (AsimovApplication) getApplication();
        asimovApp.onActivityCreated(this, savedInstanceState);

        mContext = this;
        mClassname = getClass().getSimpleName();
        LOG = Logger.getLogger(getClass());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on resume so that a night-mode change made while this activity was in the
        // background still triggers a restart.
        NightModeHelper.getInstance().updateNightMode(getResources().getConfiguration());
        asimovApp.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        asimovApp.onActivityPaused(this);
    }

    /**
     * The layout must already be set and contain the toolbar id; getSupportActionBar is non-null
     * only after setSupportActionBar.
     */
    public void getToolbar(String title, Boolean enableUpButton) {
        toolbar = (Toolbar) findViewById(com.pelvitec.adclear.R.id.toolbar);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(enableUpButton);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocaleHelper.getInstance().removeListener(this);
        NightModeHelper.getInstance().removeListener(this);
        asimovApp.onActivityDestroyed(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        asimovApp.onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        asimovApp.onActivityStopped(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        asimovApp.onActivitySaveInstanceState(this, outState);
    }

    /**
     * isDestroyed exists only from API 17, so on older devices only isFinishing is checked.
     */
    protected boolean isActivityStopped() {
        return isFinishing() || (Utils.isJellyBeanMR1AndAbove() && isDestroyed());
    }

    /**
     * Requires a view with the coordinatorLayout id in the current layout. Nothing is shown once
     * the activity is finishing or destroyed.
     */
    public void showMessage(String message, int lengthShort) {
        if (!isActivityStopped()) {
            snackbar = Snackbar.make(findViewById(com.pelvitec.adclear.R.id.coordinatorLayout), message, lengthShort).setActionTextColor(Color.WHITE);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(getSnackBarColor());
            textView = (TextView) snackbarView.findViewById(com.pelvitec.adclear.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    public void showMessageWithAction(String message, int lengthShort, String actionResource, View.OnClickListener onClickListener) {
        if (!isActivityStopped()) {
            snackbar = Snackbar.make(findViewById(com.pelvitec.adclear.R.id.coordinatorLayout), message, lengthShort).setActionTextColor(Color.WHITE).setAction(actionResource, onClickListener);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(getSnackBarColor());
            textView = (TextView) snackbarView.findViewById(com.pelvitec.adclear.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Ignores back presses while the activity is already finishing.
        if(!isFinishing()) {
            super.onBackPressed();
        }
    }

    /**
     * SettingsActivity reads the FRAGMENT_EXTRA value to choose the screen to open; the view is
     * used only for its context.
     */
    public void sendFeedback(final View view) {
        Intent i = new Intent(view.getContext(), SettingsActivity.class);
        i.putExtra("FRAGMENT_EXTRA", "FeedbackFragment");
        startActivity(i);
    }

    public void showHint(View view, String title, String desc, TapTargetView.Listener listener) {
        TapTargetView.showFor(this,
                TapTarget.forView(view, title, desc)
                        .outerCircleColor(R.color.colorPrimary)
                        .targetCircleColor(com.pelvitec.adclear.R.color.md_grey_500)
                        .outerCircleAlpha(0.9f)
                        .titleTextSize(20) // In SP
                        .descriptionTextSize(14) // In SP
                        .descriptionTextColor(R.color.colorPrimary)
                        .textColor(com.pelvitec.adclear.R.color.appBarIconsAndText)
                        .textTypeface(Typeface.SANS_SERIF)
                        .dimColor(com.pelvitec.adclear.R.color.textColorPrimary)
                        .drawShadow(true)
                        .cancelable(true)
                        .tintTarget(true)
                        .targetRadius(60), listener);
    }

    /**
     * The helpers are updated before super, so a detected change can restart the activity through
     * the listener callbacks.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LOG.finetrace("onConfigurationChanged");
        NightModeHelper.getInstance().updateNightMode(newConfig);
        LocaleHelper.getInstance().updateLocale(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    public void showWebview(String title, String URL) {
        AnalyticsLogger.logItemViewed("FinestWebView", URL);
        LOG.debug("Opening webview " + title);
        new FinestWebView.Builder(this)
                .titleDefault(title)
                .updateTitleFromHtml(false)
                .statusBarColor(ContextCompat.getColor(this, com.pelvitec.adclear.R.color.colorPrimaryDark))
                .toolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .titleColor(ContextCompat.getColor(this, com.pelvitec.adclear.R.color.md_white_1000))
                .iconDefaultColor(ContextCompat.getColor(this, com.pelvitec.adclear.R.color.md_white_1000))
                .show(URL);
    }

    /**
     * Returns true only when the certificate is installed and not invalid; any exception from the
     * service yields false.
     */
    public boolean isCertInstalled() {
        boolean result = false;
        try {
            result = ServiceAPIManager.getInstance().isCACertInstalled() && !(ServiceAPIManager.getInstance().isCACertInvalid());
        } catch (Exception e) {
            LOG.error("Could not detect cert was installed", e);
        }
        return result;
    }

    /**
     * Runs before onCreate, so LOG is assigned here to be usable from the start. The new base
     * context carries the locale chosen in LocaleHelper.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        LOG = Logger.getLogger(getClass());
        super.attachBaseContext(ContextWrapper.wrap(newBase, LocaleHelper.getInstance().getLocale()));
    }

    public interface OnSnackbarActionClickListener {
        void onActionBtnClicked(String action);
    }

    @Override
    public void onLocaleChanged(Locale newLocale) {
        restartActivity();
    }

    @Override
    public void onNightModeChange() {
        restartActivity();
    }

    /**
     * Restarts with the same intent and no animation. CLEAR_TOP removes any instances above an
     * existing copy of this activity in the task.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
    }

    /**
     * Same as the view-based overload, but uses this activity as the context.
     */
    public void sendFeedback() {
        Intent i = new Intent(this, SettingsActivity.class);
        i.putExtra("FRAGMENT_EXTRA", "FeedbackFragment");
        startActivity(i);
    }
}
