/*
 * Six int field identifiers, numbered 1 to 6, sit beside one nested enum whose constants each hold
 * a one-byte code and a text label. Event codes run from 0 to 5 in declaration order, with UNKNOWN
 * last at 5 rather than at 0, so a zero code is CHARGER.
 */
package com.pelvitec.crcs;

public final class PowerSourceFieldTypes
{
    private PowerSourceFieldTypes(){} // To make un-instantiable

    public static final int POWER_FIELD_SOURCE = 1;
    public static final int POWER_FIELD_LEVEL = 2;
    public static final int POWER_FIELD_DELTA = 3;
    public static final int POWER_FIELD_INTERVAL = 4;
    public static final int POWER_FIELD_OPTIMIZATION = 5;
    public static final int POWER_FIELD_SEQUENCE_NUM = 6;

    public enum Event
    {
        CHARGER((byte)0x00, "charger"),
        BATTERY((byte)0x01, "battery"),
        TO_BATTERY((byte)0x02, "to_battery"),
        TO_CHARGER((byte)0x03, "to_charger"),
        DEVICE_ON((byte)0x04, "device_on"),
        UNKNOWN((byte)0x05, "unknown");

        private final byte number;
        private final String event;
        Event(byte num, String ev)
        {
            number = num;
            event = ev;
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
