package com.pelvitec.vpnui.protect;

/**
 * What the protect tab's warning panel shows: nothing (NORMAL), the VPN being off, or mobile data
 * the user turned on past the limits.
 */
public final class ProtectState {
    public static final int NORMAL = 0;
    public static final int DISCONNECTED = 1;
    public static final int MOBILE_DATA = 2;

    private ProtectState() {
    }
}
