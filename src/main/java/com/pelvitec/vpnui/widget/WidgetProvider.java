/*
 * Drives a home-screen widget with one button whose image shows the VPN state, and sends taps to
 * WidgetActivity. AppWidgetProvider dispatches the standard widget broadcasts to onEnabled,
 * onUpdate and onDeleted. A static VPNStatusReceiver is registered in onEnabled and removed once
 * the last widget is deleted, and it pushes live changes through onVPNEnabled and onVPNDisabled.
 * Two builders produce the same RemoteViews. updateWidgets works per widget id with the caller's
 * context. updateWidget redraws every instance at once through Z7Shared.context.
 */
package com.pelvitec.vpnui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pelvitec.adclear.R;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.activity.VPNStatusReceiver;
import com.pelvitec.vpnui.activity.WidgetActivity;
import com.pelvitec.vpnui.util.Utils;
import com.pelvitec.vpnui.util.Z7Prefs;

public class WidgetProvider extends AppWidgetProvider implements VPNStatusReceiver.Callback {

    /**
     * Both view builders use this action in the button's PendingIntent, and onReceive matches it
     * to open WidgetActivity.
     */
    public static String ACTION_WIDGET_CLICK_EVENT = "android.appwidget.action.ACTION_WIDGET_CLICK_EVENT";
    public static String WIDGET_VPN_UPDATE = "android.appwidget.action.WIDGET_VPN_UPDATE";
    private static Logger log = Logger.getLogger(WidgetProvider.class);
    /**
     * This is static because the system creates a new provider instance for each broadcast. A
     * later onDeleted must still reach the receiver registered in onEnabled, and the field is lost
     * if the process dies.
     */
    private static VPNStatusReceiver vpnReceiver;

    @Override
    public void onEnabled(Context context) {
        log.debug("OnEnabled calling");
        super.onEnabled(context);
        vpnReceiver = new VPNStatusReceiver(this);
        vpnReceiver.register(context.getApplicationContext());
        Z7Prefs.setWidgetEnabled(context, true);
        // onEnabled is given no ids, so it asks the manager for every widget of this provider.
        int[] allWidgetsIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        updateWidgets(context, AppWidgetManager.getInstance(Z7Shared.context), allWidgetsIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        log.debug("onDeleted");
        super.onDisabled(context);
        // onDeleted receives only the removed ids, so it counts the widgets that remain. When none
        // are left, it drops the receiver and clears the enabled flag.
        int[] remainingIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        if (remainingIds.length == 0) {
            if (vpnReceiver != null) {
                vpnReceiver.unregister(context.getApplicationContext());
                vpnReceiver = null;
            }
            Z7Prefs.setWidgetEnabled(context, false);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        log.debug("OnUpdate calling");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive routes the standard widget actions to the callbacks above, and the
        // custom actions are handled below.
        super.onReceive(context, intent);
        log.debug("OnRecieve Method");

        final String action = intent.getAction();
        log.debug("Intent Action: " + action);

        if (action.equals(ACTION_WIDGET_CLICK_EVENT)) {
            Intent launchActivity = new Intent(context, WidgetActivity.class);
            // NEW_TASK is needed to start an activity outside an activity context. Together with
            // CLEAR_TASK, it replaces any existing task of WidgetActivity with a fresh one.
            launchActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(launchActivity);
        } else if (action.equals(WIDGET_VPN_UPDATE)) {
            // The state is read again instead of being taken from the broadcast.
            boolean isVpnEnabled = Utils.isVPNEnabled();
            updateWidget(isVpnEnabled);
        }
    }

    @Override
    public void onVPNEnabled() {
        log.debug("onVPNEnabled");
        updateWidget(true);
    }

    @Override
    public void onVPNDisabled(int reason) {
        log.debug("onVPNDisabled");
        updateWidget(false);
    }


    /**
     * The view is addressed by ComponentName, so one call replaces the view of every instance of
     * this widget.
     */
    public void updateWidget(Boolean isVpnEnabled) {
        RemoteViews view = new RemoteViews(Z7Shared.context.getPackageName(), R.layout.widgetlayout);
        final boolean vpnEnabled = isVpnEnabled;

        if (vpnEnabled) {
            view.setImageViewResource(R.id.button, R.drawable.widget_on);
        } else {
            view.setImageViewResource(R.id.button, R.drawable.widget_off);
        }
        // The button is set enabled again on every redraw.
        view.setBoolean(R.id.button, "setEnabled", true);
        // Addressed to this app: from API 26 an implicit broadcast no longer reaches a manifest receiver.
        Intent intent = new Intent(ACTION_WIDGET_CLICK_EVENT).setPackage(Z7Shared.context.getPackageName());
        // Request code 0 and the same action make the two builders' intents equal. They share one
        // PendingIntent, which FLAG_UPDATE_CURRENT refreshes instead of creating a duplicate.
        PendingIntent pending = PendingIntent.getBroadcast(Z7Shared.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.button, pending);
        ComponentName cn = new ComponentName(Z7Shared.context, WidgetProvider.class);
        AppWidgetManager.getInstance(Z7Shared.context).updateAppWidget(cn, view);
    }

    private void updateWidgets(final Context ctx, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Builds one RemoteViews per id, so an empty array updates nothing.
        int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int widgetId = appWidgetIds[i];
            log.debug("updateWidget of " + N + " widgets");

            RemoteViews view = new RemoteViews(ctx.getPackageName(), R.layout.widgetlayout);
            Intent widgetClick = new Intent(ACTION_WIDGET_CLICK_EVENT).setPackage(ctx.getPackageName());
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, widgetClick,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The VPN state is read on each pass, so every widget shows the state at the moment it
            // is drawn.
            boolean isVpnEnabled = Utils.isVPNEnabled();

            if (isVpnEnabled) {
                view.setImageViewResource(R.id.button, R.drawable.widget_on);
            } else {
                view.setImageViewResource(R.id.button, R.drawable.widget_off);
            }

            view.setOnClickPendingIntent(R.id.button, pendingIntent);
            // This updates only this id, unlike the ComponentName update in updateWidget.
            appWidgetManager.updateAppWidget(widgetId, view);
        }
    }
}
