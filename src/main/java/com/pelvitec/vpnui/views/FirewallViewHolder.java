/*
 * A firewall list row that shows an app with three status icons: Wi-Fi, cellular and notification.
 * Each setter tints its icon with the accent colour for allowed or red for blocked, and the
 * cellular and notification icons also swap their drawables. The notification icon depends on the
 * bound app's own setting and on the adapter's static usage-access flag. A row click logs an
 * analytics event and passes the app and position to the adapter, which acts as the listener.
 */
package com.pelvitec.vpnui.views;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvitec.adclear.R;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.adapters.FirewallAdapter;
import com.pelvitec.vpnui.util.FirewallApp;

public class FirewallViewHolder extends BaseViewHolder<FirewallViewHolder.OnAppClickedListener> {

    private static final Logger log = Logger.getLogger(FirewallViewHolder.class);
    public static final String CLASS_NAME = FirewallViewHolder.class.getSimpleName();

    public interface OnAppClickedListener {
        void onAppClicked(FirewallApp item, int position);
    }

    public ImageView appIcon;
    public TextView appName;
    public ImageView wifiIcon;
    public ImageView cellularIcon;
    public ImageView notificationIcon;
    public View view;
    /**
     * Must be set by the adapter before a click or before setNotificationStatusEnabled runs, both
     * of which dereference it.
     */
    public FirewallApp firewallApp;

    public FirewallViewHolder(View view, final FirewallAdapter adapter) {
        super(adapter, view);
        this.appIcon = (ImageView) view.findViewById(R.id.app_icon);
        this.appName = (TextView) view.findViewById(R.id.app_name);
        this.wifiIcon = (ImageView) view.findViewById(R.id.wifi_status);
        this.cellularIcon = (ImageView) view.findViewById(R.id.cellular_status);
        this.notificationIcon = (ImageView) view.findViewById(R.id.notification_status);
        this.view = view;

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // CLASS_NAME tags the analytics event with this holder's simple class name.
                AnalyticsLogger.logContentSelected(CLASS_NAME, "openApp: " + firewallApp.getPackageName());
                getActivityInstance().onAppClicked(firewallApp, getAdapterPosition());
            }
        });
    }

    /**
     * Only the tint changes here; the Wi-Fi drawable stays the same in both states.
     */
    public void setWifiStatusEnabled(boolean isEnabled, Context context) {
        if (isEnabled) {
            wifiIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            wifiIcon.setColorFilter(ContextCompat.getColor(context, R.color.adBlockerRed));
        }
    }

    /**
     * Both the drawable and the tint change, so the off state shows a different signal icon as
     * well as the red colour.
     */
    public void setMobileStatusEnabled(boolean isEnabled, Context context) {
        if (isEnabled) {
            cellularIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_network_cell_black_24dp));
            cellularIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            cellularIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_signal_cellular_off_black_24dp));
            cellularIcon.setColorFilter(ContextCompat.getColor(context, R.color.adBlockerRed));
        }
    }

    public void setNotificationStatusEnabled(boolean isEnabled, Context context) {
        // The state comes from firewallApp and FirewallAdapter.hasUsageAccessPermission rather
        // than the isEnabled argument. For example an app with notifications on shows the on icon
        // below Lollipop, but on Lollipop or later it shows the red off icon until usage access is
        // granted.
        if (firewallApp.isFirewallNotification()) {
            if (!FirewallAdapter.hasUsageAccessPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_off_black_24dp));
                notificationIcon.setColorFilter(ContextCompat.getColor(context, R.color.adBlockerRed));
            }
            else {
                notificationIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_black_24dp));
                notificationIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
            }
        } else {
            notificationIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_notifications_off_black_24dp));
            notificationIcon.setColorFilter(ContextCompat.getColor(context, R.color.adBlockerRed));
        }
    }
}
