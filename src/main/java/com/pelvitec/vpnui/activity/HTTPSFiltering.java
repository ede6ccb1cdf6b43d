/*
 * Preference screen whose switch shows whether ServiceAPIManager reports the CA certificate as
 * installed and not invalid. Turning the switch on runs installCertificate, which either shows a
 * message or starts the install screen for a result. When that screen returns, onActivityResult
 * may offer a Firefox dialog that leads to an FAQ page. The other rows open the per-app and
 * per-domain editors, and onPostCreate inserts a toolbar above the list.
 */
package com.pelvitec.vpnui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.AdvancedProtectionChangedListener;
import com.pelvitec.vpnui.util.SwitchPreference;
import com.pelvitec.vpnui.util.Utils;

public class HTTPSFiltering extends BasePreference implements AdvancedProtectionChangedListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell which
     * screen returned and hands any other code to the superclass.
     */
    private static final int REQUEST_CODE_CLEAR_CA = 1001;
    private static final int REQUEST_CODE_INSTALL_CA = 1002;

    private static final String SSL_EXCEPTIONS_APPS_FILE_NAME = "ssl_exception_app.cfg";
    private static final String FB_LOGGER_TYPE = "AdvancedProtection";
    private static final String RESOURCE_ID = "RESOURCE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_advanced_protection);
        // Runs after the XML is loaded, because the Firefox row must exist before it can be
        // removed.
        checkFirefoxPreference();

    }

    private void checkFirefoxPreference() {
        // The Firefox row stays only when Firefox is installed.
        if (!Utils.isFirefoxInstalled(this)) {
            Preference firefoxPref = findPreference("pref_firefox_cert");
            getPreferenceScreen().removePreference(firefoxPref);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        // Routes rows by key. Keys with no case do nothing, yet the method still returns true for
        // every click, marking each one as handled.
        switch(preference.getKey()) {
            case "pref_apps_using_network":
                startActivity(new Intent(getApplicationContext(), SSLInterceptApps.class));
                break;
            case "pref_domain_whitelist":
                startActivity(new Intent(getApplicationContext(), DomainsEditActivity.class));
                break;
            case "pref_firefox_cert":
                openFirefoxFAQ();
                break;
        }

        return true;
    }

    /**
     * Adds the settings toolbar above the preference list.
     * @param savedInstanceState
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Climbs three parents up from the list view; the cast needs that ancestor to be a
        // LinearLayout, or a ClassCastException is thrown.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar_settings, root, false);
        bar.setTitle(getString(R.string.menu_item_cert_option));
        // Index 0 puts the toolbar before the list; its navigation button closes the screen with
        // finish.
        root.addView(bar, 0); // insert at top
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Displays a Snack bar
     *
     * @param intervals
     * @param displaluLength
     */
    private void showSnackbar(String intervals, int displaluLength) {
        // Nothing is shown when activity is null.
        if (activity != null) {
            snackbar = Snackbar.make(activity.findViewById(R.id.coordinatorLayout),
                    intervals, displaluLength).setActionTextColor(Color.WHITE);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(getResources().getColor(com.pelvitec.util.R.color.colorPrimary));
            textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsLogger.logContentView(mClassname, mClassname, "Entering_" + FB_LOGGER_TYPE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SwitchPreference sp = (SwitchPreference) findPreference("pref_advanced_protection_switch");
        boolean isEnabled = false;
        // If either service call throws, the exception is logged and the switch shows off, since
        // isEnabled stays false.
        try {
            isEnabled = ServiceAPIManager.getInstance().isCACertInstalled()
                    && (!ServiceAPIManager.getInstance().isCACertInvalid());
        } catch (Exception e) {
            AnalyticsLogger.logCrashlyticsException(e, mClassname);
        }
        // This runs on every resume, so the switch catches up when the user comes back from the
        // install or settings screens.
        sp.setToggleButton(isEnabled);

        AnalyticsLogger.logContentView(mClassname, mClassname, "OnResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsLogger.logContentView(mClassname, mClassname, "Exiting_" + FB_LOGGER_TYPE);
    }

    /**
     * on selecting an item from the option menu
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            //this must be present when manifest has hierachical structure
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * Called when the switch turns on, or after the certificate was removed in settings. A valid
     * installed certificate only produces a message. Otherwise the install screen starts, and its
     * return arrives in onActivityResult under REQUEST_CODE_INSTALL_CA. Exceptions from the checks
     * are logged and nothing is launched.
     */
    public void installCertificate() {
        try {
            if (ServiceAPIManager.getInstance().isCACertInstalled()
                    && (!ServiceAPIManager.getInstance().isCACertInvalid())) {
                showMessage(getString(R.string.advanced_protection_enabled_prompt), -1);
            } else {
                // Missing or invalid certificates go through the same install flow
                Intent intent = new Intent(this, AdBlockInstallCertificate.class);
                startActivityForResult(intent, REQUEST_CODE_INSTALL_CA);
            }
        } catch (Exception e) {
            LOG.error("Found exception when checking CA", e);
        }
    }

    /**
     * Sends the user to the system security settings; the return arrives under
     * REQUEST_CODE_CLEAR_CA, where a missing certificate restarts installCertificate.
     */
    private void showCAInvalidDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.ca_reinstall_dialog_msg);
        builder.setTitle(R.string.ca_reinstall_dialog_title);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                startActivityForResult(intent, REQUEST_CODE_CLEAR_CA);
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.debug("requestCode is " + requestCode + ", result is " + resultCode + " data is " + data);
        if (REQUEST_CODE_CLEAR_CA == requestCode) {
            try {
                // The install flow restarts only if the certificate is gone; if it is still
                // installed, nothing more happens.
                if (!ServiceAPIManager.getInstance().isCACertInstalled()) {
                    installCertificate();
                }
            } catch (Exception e) {
                if(Logger.isError()) {
                    LOG.error("Found exception when checking CA", e);
                }
            }
        } else if (REQUEST_CODE_INSTALL_CA == requestCode) {
            // resultCode is not checked here; the Firefox prompt depends only on Firefox being
            // present and Utils.isCertInstalled returning true.
            if (Utils.isFirefoxInstalled(this) && Utils.isCertInstalled()) {
                LOG.debug("Ask user to install the certificate for firefox");
                installCAForFirefox();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSwitchChanged(boolean checked) {
        // Only turning the switch on acts here; turning it off changes nothing.
        if (checked) {
            installCertificate();
        }
    }

    private void installCAForFirefox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_cert_firefox_message);
        builder.setTitle(R.string.dialog_cert_firefox_title);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //proceed installing for firefox
                openFirefoxFAQ();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //do nothing
            }
        });

        // Not cancelable, so the user must answer Yes, which opens the FAQ, or No, which just
        // closes the dialog.
        builder.setCancelable(false);
        builder.show();
    }

    public void openFirefoxFAQ() {
        Intent intent = new Intent(getApplicationContext(), FAQItem.class);
        // The FAQ screen receives the layout resource to show under the RESOURCE_ID extra key.
        intent.putExtra(RESOURCE_ID, R.layout.faq_firefox_cert_cn);
        startActivity(intent);
    }

}
