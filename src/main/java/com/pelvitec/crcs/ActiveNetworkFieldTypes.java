/*
 * Holds nine int field identifiers numbered 1 to 9 with no gaps or repeats. The same small numbers
 * recur in the other field-type classes of this package, so an identifier only has meaning
 * together with the class that defines it.
 */
package com.pelvitec.crcs;

public final class ActiveNetworkFieldTypes{

    private ActiveNetworkFieldTypes(){} // To make un-instantiable

    public static final int NETWORK_FIELD_TYPE = 1;
    public static final int NETWORK_FIELD_SUBTYPE = 2;
    public static final int NETWORK_FIELD_STATE = 3;
    public static final int NETWORK_FIELD_ROAMING = 4;
    public static final int NETWORK_FIELD_REASON = 5;
    public static final int NETWORK_FIELD_OPERATOR = 6;
    public static final int NETWORK_FIELD_CELL_ID = 7;
    public static final int NETWORK_FIELD_CELL_AREA_CODE = 8;
    public static final int NETWORK_FIELD_SEQUENCE_NUM = 9;
}
