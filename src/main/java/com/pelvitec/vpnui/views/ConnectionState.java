package com.pelvitec.vpnui.views;

/** What the data tab's warning panel reports about the VPN. */
final class ConnectionState {
    static final int CONNECTED = 0;
    static final int DISCONNECTED = 1;
    static final int USER_ENABLED_MOBILE_DATA = 2;

    private ConnectionState() {
    }
}
