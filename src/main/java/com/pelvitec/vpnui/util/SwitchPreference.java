/*
 * A settings row whose toggle turns HTTPS interception on or off through the ServiceAPIManager
 * singleton. Each time the row is bound, it reads the CA certificate status and sets the toggle.
 * Turning the toggle on with a usable certificate turns interception on at once. Turning it on
 * without one checks the certificate again, then either enables interception or opens certificate
 * management. Service failures are logged and not rethrown.
 */
package com.pelvitec.vpnui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelvitec.adclear.R;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.ManageCertificate;
import com.pelvitec.vpnui.activity.SettingsActivity;
import com.pelvitec.vpnui.app.ServiceAPIManager;

public class SwitchPreference extends Preference {

    /**
     * True only when a CA certificate is installed and not marked invalid, as read by
     * refreshCaStatus; it is refreshed on each bind, not while the row is shown.
     */
    private boolean caCertReady;
    private static final Logger log = Logger.getLogger(SettingsActivity.HTTPSFilteringFragment.class);

    private ToggleButton toggleButton;

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        refreshCaStatus();
        toggleButton = (ToggleButton) view.findViewById(R.id.advanced_protection_switch);
        try {
            // Checked only when both the cached certificate state and the service flag are true,
            // so a missing certificate shows the toggle off whatever the service reports.
            toggleButton.setChecked(caCertReady && ServiceAPIManager.getInstance().sslInterceptEnabled());
        } catch (Exception e) {
            log.error(e);
        }
        final Activity activity = ((Activity) view.getContext());
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only switching on depends on the certificate: off always goes straight to the
                // service, and on goes there only when the cached state was already ready.
                if (isChecked) {
                    if (!caCertReady) {
                        handleEnableRequest(activity);
                    } else {
                        applySslIntercept(isChecked);
                    }
                }
                else {
                    applySslIntercept(isChecked);
                }
            }
        });
    }

    /**
     * Does nothing before the first bind, because the button reference is set in onBindView.
     */
    public void setToggleButton(Boolean isChecked) {
        if (toggleButton != null)
            toggleButton.setChecked(isChecked);
    }

    private void refreshCaStatus() {

        try {

            // If the service throws, the flag keeps its previous value and is not reset to false.
            caCertReady = ServiceAPIManager.getInstance().isCACertInstalled()
                    && (!ServiceAPIManager.getInstance().isCACertInvalid());

        } catch (Exception e) {
            log.error(e);
        }
    }


    private void applySslIntercept(boolean z) {

        try {
            ServiceAPIManager.getInstance().setSslIntercept(z);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Asks the service again instead of trusting caCertReady, so a certificate installed since the
     * last bind enables interception here. Otherwise ManageCertificate is started with request
     * code 1002 for the host activity to handle.
     */
    private void handleEnableRequest(Activity activity) {

        try {
            if (ServiceAPIManager.getInstance().isCACertInstalled()
                    && (!ServiceAPIManager.getInstance().isCACertInvalid())) {
                applySslIntercept(true);
                showMessage(activity.getString(R.string.advanced_protection_enabled_prompt), Toast.LENGTH_SHORT, activity);
            } else {
                activity.startActivityForResult(new Intent(activity,
                        ManageCertificate.class), 1002);
            }

        } catch (Exception e) {
            log.error("Found exception when checking CA", e);
        }
    }

    /**
     * A null activity makes this a no-op; the toast uses the application context.
     */
    protected void showMessage(String message, int duration, Activity activity) {
        if (activity != null)
            Toast.makeText(activity.getApplicationContext(), message, duration).show();
    }
}
