/*
 * A list row for one app in the ad-blocking list, bound to the AdBlockApp held in adBlockApp,
 * which the adapter must assign before any click or status call. Flipping the switch updates the
 * model and label, records analytics, and pushes the change to ServiceAPIManager. If that push
 * fails, the model and switch are rolled back. Clicking the row sends the app and its position to
 * the adapter, which acts as the listener. setBlockStatus and setBypassedStatus set the switch and
 * the line of text under the name, and setHelpButton adds an explanation dialog for apps that
 * cannot be blocked.
 */
package com.pelvitec.vpnui.views;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.instabug.library.Instabug;
import com.instabug.library.user.UserEventParam;
import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.AppManagement;
import com.pelvitec.vpnui.adapters.AdBlockAppsAdapter;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.AdBlockApp;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.Z7Prefs;
import com.pelvitec.vpnui.views.dialogs.SimpleDialogFragment;

public class AppViewHolder extends BaseViewHolder<AppViewHolder.OnAppClickedListener> implements SimpleDialogFragment.OnDialogFragmentClickListener {

    private static final Logger log = Logger.getLogger(AppViewHolder.class);

    public interface OnAppClickedListener {
        void onAppClicked(AdBlockApp item, int position);
    }

    public ImageView appIcon;
    public TextView appName;
    public TextView packageName;
    public ImageButton helpButton;
    public SwitchCompat switchButton;
    public View view;
    /**
     * Set by the adapter on each bind; every listener and status method dereferences it.
     */
    public AdBlockApp adBlockApp;

    public AppViewHolder(View view, final AdBlockAppsAdapter adapter) {
        super(adapter, view);

        this.switchButton = (SwitchCompat) view.findViewById(R.id.switch_button);
        this.appIcon = (ImageView) view.findViewById(R.id.app_icon);
        this.appName = (TextView) view.findViewById(R.id.app_name);
        this.packageName = (TextView) view.findViewById(R.id.package_name);
        this.helpButton = (ImageButton) view.findViewById(R.id.help_button);
        this.view = view;
        this.view.setVisibility(View.VISIBLE);
        // The help button starts hidden and is shown only by setHelpButton for block-forbidden
        // apps.
        helpButton.setVisibility(View.GONE);

        switchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The model and label change before the service call so the row responds at once.
                adBlockApp.setIsBlocked(switchButton.isChecked());
                setBlockStatus(switchButton.isChecked());

                // The analytics events are logged even if the service call below throws.
                Instabug.logUserEvent("USER_UPDATED_BLOCK_APP_EVENT",
                        new UserEventParam().setKey("APP_PACKAGE").setValue(adBlockApp.getPackageName()),
                        new UserEventParam().setKey("BLOCK_STATE").setValue(switchButton.isChecked() + ""));
                AnalyticsLogger.logUserUpdatedBlockedApp(adBlockApp.getPackageName(), switchButton.isChecked());
                try {
                    ServiceAPIManager.getInstance().setAppAdBlocked(adBlockApp.getPackageName(), switchButton.isChecked());
                    // The restart flag is raised only after the service accepted the change.
                    AppManagement.restartVPN = true;
                } catch (Exception e) {
                    log.error(e);
                    // Rolls back to the opposite of the switch, i.e. the state before the click;
                    // setBlockStatus then also resets the switch itself.
                    adBlockApp.setIsBlocked(!switchButton.isChecked());
                    setBlockStatus(adBlockApp.getIsBlocked());
                    return;
                }
                // The Firefox certificate dialog needs all four: the app is now blocked, its
                // package is in Utils.firefoxBrowsers, a certificate is installed, and the dialog
                // has not been shown before according to Z7Prefs.
                if(adBlockApp.getIsBlocked()
                        && Utils.firefoxBrowsers.contains(adBlockApp.getPackageName())
                        && Utils.isCertInstalled()
                        && !Z7Prefs.getFirefoxCertificateDialogShown(view.getContext())
                        ) {
                    // The host context is cast to AppManagement; under any other host the cast
                    // throws, the error is logged, and no dialog appears.
                    try {
                        ((AppManagement)view.getContext()).showFirefoxCertDialog();
                    } catch (Exception e) {
                        log.error(e);
                    }
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger.logContentSelected(AppManagement.class.getSimpleName(), "openApp: " + adBlockApp.getPackageName());
                // The adapter is the listener here, since BaseViewHolder casts the adapter to the
                // listener type.
                getActivityInstance().onAppClicked(adBlockApp, getAdapterPosition());
            }
        });
    }

    /**
     * Re-enables the switch, undoing setBypassedStatus on a recycled row, and resets the text
     * colour before a branch may override it. Examples: blocked, needs SSL, certificate installed
     * gives the HTTPS warning in the primary colour; blocked otherwise gives the blocking text;
     * unblocked with ad networks gives the ad-network message; unblocked without them gives empty
     * text.
     */
    public void setBlockStatus(boolean isChecked) {
        switchButton.setEnabled(true);
        switchButton.setChecked(isChecked);
        packageName.setTextColor(ContextCompat.getColor(view.getContext(), R.color.sysBlack));
        if (isChecked) {
            if (adBlockApp.isSSLRequired() && AppManagement.isCertInstalled) {
                packageName.setText(R.string.https_filtering_warning);
                packageName.setTextColor(ContextCompat.getColor(view.getContext(), com.pelvitec.util.R.color.colorPrimary));
            } else {
                packageName.setText(R.string.blocking_ads_list);
            }
        } else {
            if (adBlockApp.isHasAdNetworks()) {
                packageName.setText(R.string.ad_network_message);
            } else {
                packageName.setText("");
            }
        }
    }

    /**
     * A bypassed app shows an unchecked, disabled switch that the user cannot toggle.
     */
    public void setBypassedStatus() {
        switchButton.setChecked(false);
        switchButton.setEnabled(false);
        packageName.setText(R.string.bypassed_app_list);
        packageName.setTextColor(ContextCompat.getColor(view.getContext(), R.color.sysBlack));
    }

    @Override
    public void onConfirmClick(SimpleDialogFragment fragment) {
        fragment.dismissAllowingStateLoss();
    }

    /**
     * A new listener is attached on each bind, so the dialog always uses the app bound at that
     * moment.
     */
    public void setHelpButton() {
        if (adBlockApp.getIsBlockForbidden()) {
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setOnClickListener(new View. OnClickListener() {
                public void onClick(View v) {
                    SimpleDialogFragment dialogFragment = SimpleDialogFragment.newInstance(Utils.getBypassReason(adBlockApp.getPackageName()), view.getContext().getString(R.string.got_it_button));
                    Activity hostActivity = Utils.getActivity(v.getContext());
                    // The dialog is shown only while the host activity is alive; a null or
                    // finishing activity silently drops the tap.
                    if (hostActivity != null && !hostActivity.isFinishing()) {
                        dialogFragment.showAllowingStateLoss(hostActivity.getFragmentManager(), "bypassAppExplanationDialog");
                    }
                }
            });
        } else {
            helpButton.setVisibility(View.GONE);
        }
    }
}
