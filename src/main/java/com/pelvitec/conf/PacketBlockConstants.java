/*
 * Integer codes for packet-block reasons, with -1 meaning unknown.
 */
package com.pelvitec.conf;

public interface PacketBlockConstants {
    int TYPE_UNKNOWN = -1;
    int TYPE_FIREWALL_WIFI = 0;
    int TYPE_FIREWALL_MOBILE = 1;
    int TYPE_SNOOZE = 2;
    int TYPE_FIREWALL_NOTIFY = 5;
    int TYPE_IPV6_PACKET_BLOCK = 4;
}
