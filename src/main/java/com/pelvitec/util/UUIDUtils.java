package com.pelvitec.util;

import java.util.UUID;

/**
 * Utility class to support some operations on UUID's.
 */
public class UUIDUtils {

    private UUIDUtils() {
    }

    /**
     * Get byte array representation of the UUID
     *
     * @param uuid UUID to be transformed to byte array
     * @return byte array representation of the UUID
     */
    public static byte[] toByteArray(UUID uuid) {
        if (uuid == null) {
            throw new IllegalArgumentException("uuid cannot be null");
        }
        // The 16 bytes are the most significant half then the least, so fromByteArray restores the
        // same UUID.
        long msb = uuid.getMostSignificantBits();
        long lsb = uuid.getLeastSignificantBits();
        byte[] result = new byte[16];

        putLongBigEndian(result, 0, msb);
        putLongBigEndian(result, 8, lsb);

        return result;
    }

    /**
     * Fill the passed byte array with passed long
     *
     * @param array array to contain representation the passed long
     * @param index index in the array where from the representation of the long is starting
     * @param value long value to be placed to the array
     */
    private static void putLongBigEndian(byte[] array, int index, long value) {
        // Writes the lowest byte last, e.g. 0x0102030405060708 becomes 01 02 ... 08 from index to
        // index + 7.
        for (int i = 0; i < 8; i++) {
            array[index + 7 - i] = (byte) (value & 0xFF);
            value >>>= 8;
        }
    }

    /**
     * Get UUID based on the byte array provided as parameter
     *
     * @param array byte array representation of the UUID
     * @return UUID based on the provided array
     */
    public static UUID fromByteArray(byte[] array) {
        if (array == null) {
            throw new IllegalArgumentException("array cannot be null");
        }
        if (array.length != 16) {
            throw new IllegalArgumentException("array length should be 16");
        }

        long high = 0x0L;
        long low = 0x0L;

        for (int i = 0; i < 8; i++) {
            // The & 0xFF stops a negative byte such as 0x80 from sign-extending and setting all
            // the higher bits of the long.
            high = (high << 8) | (array[i] & 0xFF);
        }

        for (int i = 8; i < 16; i++) {
            low = (low << 8) | (array[i] & 0xFF);
        }

        return new UUID(high, low);
    }

}
