/*
 * View holder for one app row in the IPv6 blocking list. setApp fills the row from an
 * IPv6BlockApp, loading and caching the icon through PackageManager when needed. Tapping the row
 * passes the app and its adapter position to the listener returned by getActivityInstance().
 * Tapping the switch writes the new blocked state into the model, sets the shared
 * IPv6BlockAppManagement.restartVPN flag and sends the change to the service. Both click handlers
 * read the app field, which setApp assigns only at its end, so setApp must bind the row before it
 * can be clicked.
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
import com.pelvitec.vpnui.activity.IPv6BlockAppManagement;
import com.pelvitec.vpnui.adapters.IPv6BlockAdapter;
import com.pelvitec.vpnui.app.ServiceAPIManager;
import com.pelvitec.vpnui.util.IPv6BlockApp;

/**
 * The listener type parameter fixes what getActivityInstance() returns, which lets the row click
 * call onAppClicked.
 */
public class IPv6BlockViewHolder extends BaseViewHolder<IPv6BlockViewHolder.OnAppClickedListener> {
    private static final Logger logger = Logger.getLogger(IPv6BlockViewHolder.class);
    private static final String tag = IPv6BlockViewHolder.class.getSimpleName();
    public View view;
    public ImageView appIcon;
    public TextView appName;
    public TextView packageName;
    private SwitchCompat switchButton;
    /**
     * Set only when setApp completes. Both click handlers dereference it.
     */
    public IPv6BlockApp app;
    /**
     * Kept so that setSwitchStatusChecked can read the adapter's isBlockAllEnabled flag on every
     * bind.
     */
    private IPv6BlockAdapter adapter;

    public IPv6BlockViewHolder(final View itemView, final IPv6BlockAdapter adapter) {
        super(adapter, itemView);
        this.adapter = adapter;
        appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
        appName = (TextView) itemView.findViewById(R.id.app_name);
        packageName = (TextView) itemView.findViewById(R.id.package_name);
        switchButton = (SwitchCompat) itemView.findViewById(R.id.switch_button);
        this.view = itemView;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logContentSelected(tag, "openApp: " + app.getPackageName());
                // getAdapterPosition() is read at click time, so the listener gets the row's
                // current position rather than the one it had when bound.
                getActivityInstance().onAppClicked(app, getAdapterPosition());
            }
        });

        // app item's switch button click event
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SwitchCompat has already toggled itself by the time onClick runs, so isChecked()
                // is the new state the user asked for.
                final boolean isChecked = switchButton.isChecked();
                // The model is updated before the service call. If that call fails, the model and
                // the switch are set back to the old state and the error is logged.
                app.setIPv6Blocked(isChecked);
                // Raised before the service call and not lowered on failure, so a failed change
                // still leaves the flag set.
                IPv6BlockAppManagement.restartVPN = true;

                AnalyticsLogger.logContentSelected(tag, "ipv6_switch_checked " + isChecked);

                try {
                    ServiceAPIManager.getInstance().changeTrafficBlockedApp(app.getPackageName(), 4, isChecked);
                } catch (Exception e) {
                    logger.error("Cannot update ipv6 settings for app: " + app.getPackageName());
                    app.setIPv6Blocked(!isChecked);
                    switchButton.setChecked(!isChecked);
                }
            }
        });
    }

    public void setApp(final PackageManager packageManager, final IPv6BlockApp app) {
        // An icon cached on the model skips the PackageManager lookup entirely.
        Drawable icon = app.getIcon();

        if (icon == null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(app.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                logger.error(e);
                // INVISIBLE hides the row but keeps its space in the list, and the early return
                // leaves the other views and the app field as they were.
                view.setVisibility(View.INVISIBLE);
                return;
            }

            if (packageInfo == null) {
                view.setVisibility(View.INVISIBLE);
                return;
            }

            // The loaded icon is stored back on the model so later binds of the same app take the
            // cached path at the top.
            icon = packageInfo.applicationInfo.loadIcon(packageManager);
            app.setIcon(icon);
        }

        view.setVisibility(View.VISIBLE);
        appIcon.setImageDrawable(icon);
        appName.setText(app.getTitle());
        // Runs before this.app is replaced, but it touches only the switch, so the order does not
        // matter to it.
        setSwitchStatusChecked(app.isIPv6Blocked());
        this.app = app;
    }

    public void setSwitchStatusChecked(final boolean checked) {
        switchButton.setChecked(checked);
        // The switch can be used only while the adapter's block-all flag is true. The header row
        // sets that flag, so row switches are locked whenever block-all is off.
        switchButton.setEnabled(adapter.isBlockAllEnabled);
    }

    public interface OnAppClickedListener {
        void onAppClicked(IPv6BlockApp app, int position);
    }
}
