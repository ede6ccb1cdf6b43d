/*
 * Five int field identifiers, numbered 1 to 5, sit beside a single enum whose constants each hold
 * a one-byte code and a label equal to the constant's name in lower case. The codes run
 * contiguously from 0x00 to 0x14 across 21 constants, so each code currently equals ordinal(),
 * although it is stored explicitly and would not follow a reordering.
 */
package com.pelvitec.crcs;

public final class RadioStateFieldTypes
{
    private RadioStateFieldTypes(){} // To make un-instantiable

    public static final int RADIO_FIELD_STATE = 1;
    public static final int RADIO_FIELD_PREV_STATE = 2;
    public static final int RADIO_FIELD_PREV_TIME = 3;
    public static final int RADIO_FIELD_OPTIMIZATION = 4;
    public static final int RADIO_FIELD_SEQUENCE_NUM = 5;

    public enum RadioState
    {
        /**
         * Code 0 is DATA_ACTIVITY_NONE rather than an unknown state; STATE_UNKNOWN sits in the
         * middle of the range at 0x0E.
         */
        DATA_ACTIVITY_NONE((byte)0x00, "data_activity_none"),
        DATA_ACTIVITY_IN((byte)0x01, "data_activity_in"),
        DATA_ACTIVITY_OUT((byte)0x02, "data_activity_out"),
        DATA_ACTIVITY_INOUT((byte)0x03, "data_activity_inout"),
        DATA_ACTIVITY_DORMANT((byte)0x04, "data_activity_dormant"),

        DATA_ACTIVITY_CONNECTED((byte)0x05, "data_activity_connected"),
        DATA_DISCONNECTED((byte)0x06, "data_disconnected"),
        DATA_CONNECTING((byte)0x07, "data_connecting"),
        DATA_CONNECTED((byte)0x08, "data_connected"),
        DATA_SUSPENDED((byte)0x09, "data_suspended"),

        STATE_EMERGENCY_ONLY((byte)0x0A, "state_emergency_only"),
        STATE_IN_SERVICE((byte)0x0B, "state_in_service"),
        STATE_OUT_OF_SERVICE((byte)0x0C, "state_out_of_service"),
        STATE_POWER_OFF((byte)0x0D, "state_power_off"),
        STATE_UNKNOWN((byte)0x0E, "state_unknown"),

        CELL_DCH((byte)0x0F, "cell_dch"),
        CELL_FACH((byte)0x10, "cell_fach"),
        CELL_PCH((byte)0x11, "cell_pch"),
        IDLE((byte)0x12, "idle"),

        RRC_IDLE((byte)0x13, "rrc_idle"),
        /**
         * 0x14 is the highest code; IDLE at 0x12 and RRC_IDLE at 0x13 are distinct constants with
         * distinct labels.
         */
        RRC_CONNECTED((byte)0x14, "rrc_connected");

        private final byte number;
        private final String state;
        RadioState(byte num, String rState)
        {
            number = num;
            state = rState;
        }

        public byte getNumber()
        {
            return this.number;
        }

        public String getState()
        {
            return this.state;
        }
    }
}
