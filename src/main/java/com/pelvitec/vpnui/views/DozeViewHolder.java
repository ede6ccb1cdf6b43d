/*
 * A list row for one app on the doze screen: it shows the app's icon, title and one switch
 * standing for both the Wi-Fi and mobile doze flags of its DozeApp. setDozeApp binds an app,
 * loading and caching its icon from PackageManager when needed. The switch then writes both flags
 * to the model and to ServiceAPIManager, and a row click is forwarded to the adapter, which acts
 * as the listener.
 */
package com.pelvitec.vpnui.views;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.DozeAppManagement;
import com.pelvitec.vpnui.adapters.DozeAdapter;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.DozeApp;

public class DozeViewHolder extends BaseViewHolder<DozeViewHolder.OnAppClickedListener> {

    private static final Logger log = Logger.getLogger(DozeViewHolder.class);
    private static final String logTag = DozeViewHolder.class.getSimpleName();

    public interface OnAppClickedListener {
        void onAppClicked(DozeApp item, int position);
    }

    public ImageView appIcon;
    public TextView appName;
    public TextView packageName;
    public View view;
    /**
     * Assigned at the end of setDozeApp; the click listeners read it, so a row clicked before its
     * first successful bind has no app.
     */
    public DozeApp dozeApp;
    private SwitchCompat switchButton;

    public DozeViewHolder(View view, final DozeAdapter adapter) {
        super(adapter, view);
        this.appIcon = (ImageView) view.findViewById(R.id.app_icon);
        this.appName = (TextView) view.findViewById(R.id.app_name);
        this.packageName = (TextView) view.findViewById(R.id.package_name);
        this.switchButton = (SwitchCompat) view.findViewById(R.id.switch_button);
        this.view = view;

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsLogger.logContentSelected(logTag, "openApp: " + dozeApp.getPackageName());
                getActivityInstance().onAppClicked(dozeApp, getAdapterPosition());
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = switchButton.isChecked();
                // The switch sets both flags to the same value, so an app with only one flag set
                // becomes fully on or fully off after one click.
                dozeApp.setBlockedWifiDoze(isChecked);
                dozeApp.setBlockedMobileDoze(isChecked);
                // The restart flag is raised before the service calls, so it is set even if they
                // fail.
                DozeAppManagement.restartVPN = true;
                AnalyticsLogger.logContentSelected(logTag, "doze_switch_checked " + isChecked);
                try {
                    // Two separate calls with codes 2 and 3, each given the same checked value; if
                    // the first throws, the second is skipped and only the package name is logged,
                    // without the exception.
                    ServiceAPIManager.getInstance().changeTrafficBlockedApp(dozeApp.getPackageName(), 2, isChecked);
                    ServiceAPIManager.getInstance().changeTrafficBlockedApp(dozeApp.getPackageName(), 3, isChecked);
                } catch (Exception ex) {
                    log.error("Cannot update doze settings for app: " + dozeApp.getPackageName());
                }
            }
        });
    }

    /**
     * On a cache miss the icon is loaded through PackageManager and stored on the DozeApp, so
     * later binds skip the lookup.
     */
    public void setDozeApp(PackageManager pm, DozeApp app) {
        Drawable icon = app.getIcon();
        if (icon == null) {
            PackageInfo packageInfo;
            try {
                packageInfo = pm.getPackageInfo(app.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                log.error(e);
                // An uninstalled or unknown package hides the row but keeps its space, and leaves
                // dozeApp at whatever it held before.
                view.setVisibility(View.INVISIBLE);
                return;
            }
            if (packageInfo == null) {
                view.setVisibility(View.INVISIBLE);
                return;
            }
            icon = packageInfo.applicationInfo.loadIcon(pm);
            app.setIcon(icon);
        }
        // Visibility is restored because a recycled row may have been hidden by an earlier failed
        // bind.
        view.setVisibility(View.VISIBLE);
        appIcon.setImageDrawable(icon);
        appName.setText(app.getTitle());
        // Checked only when both flags are true; for example mobile on and Wi-Fi off shows the
        // switch off.
        setSwitchStatusChecked(app.isBlockedMobileDoze() && app.isBlockedWifiDoze());
        dozeApp = app;
    }

    public void setSwitchStatusChecked(boolean isChecked) {
        switchButton.setChecked(isChecked);
    }
}
