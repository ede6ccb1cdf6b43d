package com.pelvitec.vpnui.activity;

/**
 * Told of VPN status broadcasts by a {@link VPNStatusReceiver}: every change, and the reason when
 * the VPN went off.
 */
public interface VpnStatusListener {

    void onStatusChanged();

    void onVpnError(int reason);
}
