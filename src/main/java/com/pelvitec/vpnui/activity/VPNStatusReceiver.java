package com.pelvitec.vpnui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvitec.util.Constants;

/**
 * Receives the proxy's VPN status broadcast (status 1 on, 2 off, with the reason it went off) and
 * passes it to a {@link Callback} or a {@link VpnStatusListener}.
 */
public class VPNStatusReceiver extends BroadcastReceiver {

    public interface Callback {
        void onVPNEnabled();

        void onVPNDisabled(int reason);
    }

    private Callback callback;
    private VpnStatusListener listener;

    public VPNStatusReceiver(Callback callback) {
        this.callback = callback;
    }

    public VPNStatusReceiver(VpnStatusListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(Constants.INTENT_VPN_EVENT.ACTION_NOTIFY_VPN_STATUS));
    }

    public void unregister(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // not registered with this context
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra(Constants.INTENT_VPN_EVENT.EXTRA_VPN_STATUS, 0);
        int reason = intent.getIntExtra(Constants.INTENT_VPN_EVENT.EXTRA_VPN_REASON, 0);
        if (callback != null) {
            if (status == 1) {
                callback.onVPNEnabled();
            } else if (status == 2) {
                callback.onVPNDisabled(reason);
            }
        }
        if (listener != null) {
            listener.onStatusChanged();
            if (status == 2) {
                listener.onVpnError(reason);
            }
        }
    }
}
