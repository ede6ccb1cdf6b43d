/*
 * Maps each blocking reason to a fixed integer code and a short text name, with a lookup from code
 * back to constant.
 */
package com.pelvitec.conf;

public enum BlockType {
    TYPE_UNKNOWN(-1, "unknown"),
    TYPE_PKTBLOCKED_FIREWALL(0, "firewall"),
    TYPE_PKTBLOCKED_SNOOZE(1, "snooze"),
    TYPE_TAG_BLOCKED(2, "tag_blocked"),
    TYPE_EASYLIST_BLOCKED_AD(3, "ad"),
    TYPE_EASYLIST_BLOCKED_MALWARE(4, "malware"),
    TYPE_EASYLIST_BLOCKED_TRACKER(5, "tracker"),
    TYPE_DNS_BLOCKED(6, "dns_blocked");



    private final int value;
    private final String name;

    BlockType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Scans the constants in order. A code with no match, such as 7, returns TYPE_UNKNOWN, as does
     * -1 itself.
     */
    public static BlockType fromInteger(int value) {
        for (BlockType bt : BlockType.values()) {
            if (bt.getValue() == value)
                return bt;
        }
        return TYPE_UNKNOWN;
    }
}
