package com.pelvitec.asimov.ocengine.common;

/**
 * app profile utils
 */
public class AppProfileUtil {
	public static final short PROTOCOL_HTTP = 1;
	public static final short PROTOCOL_HTTPS = 2;

	/**
	 * byte[] to short
	 * 
	 * @param src
	 *            byte[]
	 * @param offset
	 *            offset
	 * @return short
	 */
	public static short bytesToShort(byte[] src, int offset) {
		// Little-endian: the byte at offset is the low byte, so {0x34, 0x12} gives 0x1234. Masking
		// stops sign extension. offset+1 must be in range.
		return (short) ((src[offset] & 0x00FF) | ((src[offset + 1] & 0x00FF) << 8));
	}

	/**
	 * transfer short to byte[]
	 * 
	 * @param value
	 *            short
	 * @param dst
	 *            byte[]
	 * @param offset
	 *            in byte[], hold transferd short to bytes.
	 */
	public static void shortToBytes(short value, byte[] dst, int offset) {
		// The inverse of bytesToShort, writing the low byte at offset.
		dst[offset + 1] = (byte) ((value >> 8) & 0x00FF);
		dst[offset] = (byte) (value & 0x00FF);
	}

	/**
	 * byte[] to int
	 * 
	 * @param src
	 *            byte[]
	 * @param offset
	 *            offset in byte[]
	 * @return int
	 */
	public static int bytesToInt(byte[] src, int offset) {
		// Little-endian: {0x78, 0x56, 0x34, 0x12} gives 0x12345678. offset+3 must be in range.
		return (src[offset] & 0x000000FF)
				| ((src[offset + 1] & 0x000000FF) << 8)
				| ((src[offset + 2] & 0x000000FF) << 16)
				| ((src[offset + 3] & 0x000000FF) << 24);
	}

	/**
	 * transfer int to byte
	 * 
	 * @param value
	 *            int
	 * @param dst
	 *            byte[]
	 * @param offset
	 *            transfer int into dst[], bytes from offset to offset+3.
	 */
	public static void intToBytes(int value, byte[] dst, int offset) {
		dst[offset + 3] = (byte) ((value >> 24) & 0x000000FF);
		dst[offset + 2] = (byte) ((value >> 16) & 0x000000FF);
		dst[offset + 1] = (byte) ((value >> 8) & 0x000000FF);
		dst[offset] = (byte) (value & 0x000000FF);
	}

	/**
	 * Reads 8 bytes from offset, most significant byte first.
	 * 
	 * @param src
	 *            byte[]
	 * @param offset
	 *            offset in src[]
	 * @return long from src
	 */
	public static long bytesToLong(byte[] src, int offset) {
		// Big-endian, unlike the short and int helpers. Seven zero bytes followed by 0x01 give 1.
		long l = 0;
		for (int i = offset; i < offset + 8; i++) {
			l = (l << 8) | (src[i] & 0x00FF);
		}
		return l;
	}

	/**
	 * Transfer long to bytes, into 8 bytes from offset to offset+7
	 * 
	 * @param value
	 *            long
	 * @param dst
	 * @param offset
	 */
	public static void longToBytes(long value, byte[] dst, int offset) {
		// Big-endian: the low byte is written at offset+7, walking back to offset.
		for (int i = offset + 7; i >= offset; i--) {
			dst[i] = (byte) (0xff & value);
			value = value >> 8;
		}
	}

	/**
	 * transfer protocol type to new flag.
	 * 
	 * @param t
	 *            protocol type
	 * @return PROTOCOL_HTTP, PROTOCOL_HTTPS or 0 otherwise
	 */
	public static short protocolTransfer(short t) {
		short protocol;
		// Only input codes 0x05 and 0x06 map to a protocol. Every other code gives 0.
		switch (t) {
		case 0x05:
			protocol = PROTOCOL_HTTP;
			break;
		case 0x06:
			protocol = PROTOCOL_HTTPS;
			break;
		default:
			protocol = 0;
		}
		return protocol;
	}

	/**
	 * protocol --> string
	 * 
	 * @param protocol
	 * @return String
	 */
	public static String protocolToString(short protocol) {
		String type;
		// Gives "unknown" for 0, which protocolTransfer returns for unmapped codes.
		switch (protocol) {
		case PROTOCOL_HTTP:
			type = "http";
			break;
		case PROTOCOL_HTTPS:
			type = "https";
			break;
		default:
			type = "unknown";
		}
		return type;
	}

}
