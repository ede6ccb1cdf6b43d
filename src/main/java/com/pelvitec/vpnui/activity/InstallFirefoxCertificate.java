/*
 * Explains how to install the CA certificate for Firefox and starts that install from a button. If
 * no certificate is installed, a snackbar offers a link to SSLRequiredAppList. Otherwise a CA
 * installer server is started and its URL is opened through a chooser limited to
 * Utils.firefoxBrowsers. awaitingCaInstall links the handoff to onResume, which closes this screen
 * once the user comes back.
 */
package com.pelvitec.vpnui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.CustomBrowserChooserIntent;
import com.pelvitec.vpnui.util.Utils;

public class InstallFirefoxCertificate extends SettingsBaseActivity {

    private static final String logTag = InstallFirefoxCertificate.class.getSimpleName();

    @BindView(com.pelvitec.util.R.id.title) TextView title;
    @BindView(R.id.description) TextView description;
    @BindView(R.id.description_secondary) TextView descriptionSecondary;
    @BindView(com.pelvitec.util.R.id.image) ImageView imageView;
    @BindView(R.id.learn_more_btn) Button button;

    /**
     * True only between a successful handoff to the browser chooser and the next onResume. Every
     * failure path resets it to false.
     */
    private boolean awaitingCaInstall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firefox_certificate);
        getToolbar(getString(R.string.install_firefox_certificate), true);
        ButterKnife.bind(this);

        awaitingCaInstall = false;
        setupViews();
    }

    private void setupViews(){
        title.setText(getString(R.string.title_firefox_cert));
        description.setText(getString(R.string.content_firefox_cert_part_1));
        descriptionSecondary.setText(getString(R.string.content_firefox_cert_part_2));
        button.setText(getString(R.string.install_firefox_certificate));
        imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.firefox_install));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installFirefoxCertificate(v);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(awaitingCaInstall){
            // Leaves the screen on the first resume after the handoff.
            onBackPressed();
            awaitingCaInstall = false;
        }
    }

    public void installFirefoxCertificate(
            View view) {

        try {
            AnalyticsLogger.logContentSelected(logTag,"onOptionsItemSelected, installFirefoxCert");

            // Without an installed certificate, no server is started and the flag stays false.
            if (!Utils.isCertInstalled()) {
                LOG.debug("Certificate is not installed, displaying snackbar warning");
                showMessageWithAction(getString(R.string.no_ca_installed_error), Snackbar.LENGTH_LONG, getString(R.string.adclear_enable), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(v.getContext(), SSLRequiredAppList.class));
                    }
                });
            }
            else {
                // Set before the server starts, and reset when the returned URL is null.
                awaitingCaInstall = true;
                String installUrl = ServiceAPIManager.getInstance().startCAInstallerServer();
                if (installUrl == null) {
                    LOG.error("start Ca installer server failed");
                    awaitingCaInstall = false;
                    showMessage(
                            getResources().getString(R.string.install_ca_for_firefox_failed),
                            Snackbar.LENGTH_LONG);
                } else {
                    LOG.debug("get ca installer url:" + installUrl);

                    Intent targetIntent = new Intent(Intent.ACTION_VIEW);
                    targetIntent.setData(Uri.parse(installUrl));

                    final PackageManager pm = getApplicationContext()
                            .getPackageManager();
                    // The view intent for the installer URL is offered only to the browsers in
                    // Utils.firefoxBrowsers.
                    CustomBrowserChooserIntent.start(this, pm, targetIntent,
                            getString(R.string.choose_program), Utils.firefoxBrowsers);
                }

            }
        } catch (Exception e) {
            LOG.error("start Ca installer server failed with :" + e);
            // Any exception is only logged, and clearing the flag keeps the next resume from
            // closing the screen.
            awaitingCaInstall = false;
        }

    }

}
