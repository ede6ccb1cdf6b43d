/*
 * Five int field identifiers, numbered 1 to 5, sit beside two enums, Type and Action, whose
 * constants each hold a one-byte code and a text label. Both enums number their constants from
 * 0x00 in declaration order without gaps, Type through 0x0E and Action through 0x0D, so each code
 * equals ordinal(). Because both enums start at 0, a code only names a constant once it is known
 * which enum it belongs to.
 */
package com.pelvitec.crcs;

public final class ServiceMessageFieldTypes {

    private ServiceMessageFieldTypes(){} // To make un-instantiable

    public static final int SERVICE_FIELD_TYPE = 1;
    public static final int SERVICE_FIELD_ACTION = 2;
    public static final int SERVICE_FIELD_EXTRA_1 = 3;
    public static final int SERVICE_FIELD_EXTRA_2 = 4;
    public static final int SERVICE_FIELD_SEQUENCE_NUM = 5;


    public enum Type
    {
        FAILOVER((byte)0x00, "failover"),
        SERVICE((byte)0x01, "service"),
        PROXY((byte)0x02, "proxy"),
        POLICY((byte)0x03, "policy"),
        VALIDATION((byte)0x04, "validation"),
        OPTIMIZATION((byte)0x05, "optimization"),
        /**
         * The label relay_connection is not the constant name in lower case, so name() and the
         * label differ for this constant.
         */
        CONNECTION((byte)0x06, "relay_connection"),
        SSP_FAILOVER((byte)0x07, "ssp_failover"),
        /**
         * Labels keep the case shown, as with OS, caRejection and appUIDConflict, so not every
         * label in this enum is lower case.
         */
        OS((byte)0x08, "OS"),
        IPTABLES((byte)0x09, "iptables"),
        CA_INSTALL_FAILED((byte)0x0A, "ca_install_failed"),
        WAKELOCK((byte)0x0B, "wakelock"),
        CAREJECTION((byte)0x0C, "caRejection"),
        APPUIDCONFLICT((byte)0x0D, "appUIDConflict"),
        USER((byte)0x0E, "user");

        private final byte number;
        private final String type;
        Type(byte num, String ev)
        {
            number = num;
            this.type = ev;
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

    /**
     * This nested Action shares its simple name with com.pelvitec.crcs.Action. Elsewhere in the
     * package a bare Action resolves to the top-level enum, so refer to this one as
     * ServiceMessageFieldTypes.Action.
     */
    public enum Action
    {
        STARTED((byte)0x00,"started"),
        ENDED((byte)0x01,"ended"),
        APPLIED((byte)0x02,"applied"),
        /**
         * INITIALIZED has code 0x03 here, while ScriptFieldTypes.ScriptEvent.INITIALIZED has code
         * 0x01, so equal names in different enums do not imply equal codes.
         */
        INITIALIZED((byte)0x03,"initialized"),
        EVENT((byte)0x04,"event"),
        BOOTED((byte)0x05, "booted"),
        RESTARTED((byte)0x06, "restarted"),
        UNSTABLE((byte)0x07, "unstable"),
        STABLE((byte)0x08, "stable"),
        AVAILABLE((byte)0x09, "available"),
        UNAVAILABLE((byte)0x0A, "unavailable"),
        ERROR((byte)0x0B, "error"),
        ACTIVITY((byte)0x0C, "activity"),
        /**
         * 0x0D is the highest code. BATTERY also names a constant of PowerSourceFieldTypes.Event,
         * where its code is 0x01.
         */
        BATTERY((byte)0x0D, "battery");

        private final byte number;
        private final String action;

        Action(byte num, String ev)
        {
            number = num;
            this.action = ev;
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
}
