package com.pelvitec.vpnui.activity;

/**
 * Told how starting the VPN goes, through {@link VPNBaseActivity#stateListener}.
 */
public interface VpnStateListener {

    void onVpnStarted();

    void onVpnPending();

    void onVpnError();

    void onVpnStopped();
}
