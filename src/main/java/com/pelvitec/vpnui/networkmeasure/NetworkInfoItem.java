package com.pelvitec.vpnui.networkmeasure;

/** A row of the network measure list. */
class NetworkInfoItem {
    String label;
    String value;
}
