package com.pelvitec.proxy;

/**
 * Packets the native proxy blocked for one app and block type since the last poll. The native side
 * builds these and ProxyEngine.get_pktblock_info returns them as a BlockedAppCount[].
 */
public class BlockedAppCount {
    public int uid;
    public int type;
    public int count;
}
