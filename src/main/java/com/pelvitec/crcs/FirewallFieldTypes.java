/*
 * Pairs eight int field identifiers, numbered 1 to 8, with three nested enums whose constants each
 * carry a one-byte code and a lower-case text label. The identifiers and the enum codes are
 * separate numbering spaces: identifier 4 is the action field, while byte 4 within FirewallAction
 * is RETURN. Every enum here numbers its constants from 0 in declaration order, so each code
 * currently equals ordinal(). The code is stored explicitly, so reordering the declarations would
 * change ordinal() but not getNumber().
 */
package com.pelvitec.crcs;

public final class FirewallFieldTypes
{
    private FirewallFieldTypes(){} // To make un-instantiable

    public static final int FIREWALL_FIELD_TYPE = 1;
    public static final int FIREWALL_FIELD_CHAIN_ID = 2;
    public static final int FIREWALL_FIELD_NAME = 3;
    public static final int FIREWALL_FIELD_ACTION = 4;
    public static final int FIREWALL_FIELD_EVENT = 5;
    public static final int FIREWALL_FIELD_NETWORK_IFACE = 6;
    public static final int FIREWALL_FIELD_IP_VERSION = 7;
    public static final int FIREWALL_FIELD_SEQUENCE_NUM = 8;

    public enum FirewallType
    {
        CHAIN((byte)0x00, "chain"),
        RULE((byte)0x01, "rule");

        /**
         * Set once per constant in the constructor and final, so a constant's code cannot change
         * at run time.
         */
        private final byte number;
        private final String type;
        FirewallType(byte num, String type)
        {
            number = num;
            this.type = type;
        }

        public byte getNumber()
        {
            return this.number;
        }

        public String getType()
        {
            return this.type;
        }
    }

    public enum FirewallAction
    {
        /**
         * NONE takes code 0, so every code from 0 to 4 belongs to some constant.
         */
        NONE((byte)0x00, "none"),
        ACCEPT((byte)0x01, "accept"),
        DROP((byte)0x02, "drop"),
        REJECT((byte)0x03, "reject"),
        RETURN((byte)0x04, "return");

        private final byte number;
        private final String action;
        FirewallAction(byte num, String action)
        {
            number = num;
            this.action = action;
        }

        public byte getNumber()
        {
            return this.number;
        }

        public String getAction()
        {
            return this.action;
        }
    }

    public enum FirewallEvent
    {
        CREATED((byte)0x00, "created"),
        DELETED((byte)0x01, "deleted"),
        INSERTED((byte)0x02, "inserted"),
        ENABLED((byte)0x03, "enabled"),
        DISABLED((byte)0x04, "disabled"),
        FLUSHED((byte)0x05, "flushed");

        private final byte number;
        private final String event;
        FirewallEvent(byte num, String event)
        {
            number = num;
            this.event = event;
        }

        public byte getNumber()
        {
            return this.number;
        }

        public String getEvent()
        {
            return this.event;
        }
    }
}
