/*
 * Seven int field identifiers, numbered 1 to 7, accompany two enums that hold only a one-byte code
 * per constant, with no text label, unlike the enums of the other field-type classes in this
 * package.
 */
package com.pelvitec.crcs;

public final class ScriptFieldTypes
{
    private ScriptFieldTypes(){} // To make un-instantiable

    public static final int FIELD_APPLICATION_NAME = 1;
    public static final int FIELD_SCRIPT_NAME = 2;
    public static final int FIELD_SCRIPT_STATE = 3;
    public static final int FIELD_SCRIPT_EVENT = 4;
    public static final int FIELD_SCRIPT_ERROR_CODE = 5;
    public static final int FIELD_SCRIPT_EVENT_DATA = 6;
    public static final int FIELD_SEQUENCE_NUM = 7;

    public enum ScriptState
    {
        /**
         * NOT_INITIALIZED takes code 0, and the codes run to 4 in declaration order.
         */
        NOT_INITIALIZED((byte)0x00),
        DISABLE((byte)0x01),
        WAITING((byte)0x02),
        EXITED((byte)0x03),
        ENTERED((byte)0x04);

        private final byte number;
        ScriptState(byte num)
        {
            this.number = num;
        }

        public byte getNumber()
        {
            return this.number;
        }
    }

    /**
     * ScriptEvent starts at 0x01, so its code is ordinal() + 1: INITIALIZED has ordinal 0 and code
     * 1, and no constant has code 0.
     */
    public enum ScriptEvent
    {
        INITIALIZED((byte)0x01),
        DESTROYED((byte)0x02),
        STATE_SWITCHED((byte)0x03),
        ERROR_OCCURED((byte)0x04);

        private final byte number;
        ScriptEvent(byte num)
        {
            this.number = num;
        }

        public byte getNumber()
        {
            return this.number;
        }
    }

}
