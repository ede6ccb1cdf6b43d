/*
 * Answers questions about the device's network links from two sources. Interface state comes from
 * the kernel's /sys/class/net/<name>/flags file, read as hex or decimal and tested bit by bit. The
 * active connection comes from ConnectivityManager and TelephonyManager codes, which are mapped
 * onto the NetworkInterface enum. getActiveNetworkInterface gives only a coarse result, while
 * getActiveNetworkInterfaceType passes mobile connections to getMobileNetworkType to pick a radio
 * technology. The file reading helpers are shared by both flag checks.
 */
package com.pelvitec.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/*
 * class to access various information of different network
 * interfaces.
 */
public class NetworkInterfaceUtils {

	private static final Logger logger = Logger.getLogger(NetworkInterfaceUtils.class);

	/**
	 * Each constant carries a distinct byte code from 0 to 29, a lowercase name and a mobile flag.
	 * The two-argument constructor sets mobile to false, so IF_MOBILE_DUN, IF_MOBILE_HIPRI,
	 * IF_MOBILE_MMS, IF_MOBILE_SUPL and MOBILE_NETWORK_TYPE_NAME_UNKNOWN all report isMobile
	 * false.
	 */
	public enum NetworkInterface {
		IF_UNKNOWN((byte) 0, "unknown"),
		IF_MOBILE((byte) 1, "mobile", true),
		IF_WIFI((byte) 2, "wifi"),
		IF_SMS((byte) 3, "sms"),
		MOBILE_NETWORK_TYPE_NAME_UNKNOWN((byte) 4, "mobile_unknown"),
		MOBILE_NETWORK_TYPE_NAME_GPRS((byte) 5, "mobile_gprs", true),
		MOBILE_NETWORK_TYPE_NAME_EDGE((byte) 6, "mobile_edge", true),
		MOBILE_NETWORK_TYPE_NAME_UMTS((byte) 7, "mobile_umts", true),
		MOBILE_NETWORK_TYPE_NAME_HSDPA((byte) 8, "mobile_hsdpa", true),
		MOBILE_NETWORK_TYPE_NAME_HSUPA((byte) 9, "mobile_hsupa", true),
		MOBILE_NETWORK_TYPE_NAME_HSPA((byte) 10, "mobile_hspa", true),
		MOBILE_NETWORK_TYPE_NAME_CDMA((byte) 11, "mobile_cdma", true),
		MOBILE_NETWORK_TYPE_NAME_EVDO_0((byte) 12, "mobile_evdo_0", true),
		MOBILE_NETWORK_TYPE_NAME_EVDO_A((byte) 13, "mobile_evdo_a", true),
		MOBILE_NETWORK_TYPE_NAME_EVDO_B((byte) 14, "mobile_evdo_b", true),
		MOBILE_NETWORK_TYPE_NAME_EVDO_1xRTT((byte) 15, "mobile_1xrtt", true),
		IF_WIMAX((byte) 16, "wimax"),
		MOBILE_NETWORK_TYPE_LTE((byte) 17, "mobile_lte", true),
		MOBILE_NETWORK_TYPE_EHRPD((byte) 18, "mobile_ehrpd", true),
		MOBILE_NETWORK_TYPE_HSPAP((byte) 19, "mobile_hspap", true),
		MOBILE_NETWORK_TYPE_IDEN((byte) 20, "mobile_iden", true),
		IF_BLUETOOTH((byte) 21, "bluetooth"),
		IF_DUMMY((byte) 22, "dummy"),
		IF_ETHERNET((byte) 23, "ethernet"),
		IF_MOBILE_DUN((byte) 24, "mobile_dun"),
		IF_MOBILE_HIPRI((byte) 25, "mobile_hipri"),
		IF_MOBILE_MMS((byte) 26, "mobile_mms"),
		IF_MOBILE_SUPL((byte) 27, "mobile_supl"),

		MOBILE_NETWORK_TYPE_GSM((byte) 28, "mobile_gsm", true),
		MOBILE_NETWORK_TYPE_TD_SCDMA((byte) 29, "mobile_td_scdma", true);

		private final byte number;
		private final String network;
		private final boolean mobile;

		NetworkInterface(byte number, String network) {
			this.number = number;
			this.network = network;
			this.mobile = false;
		}

		NetworkInterface(byte number, String network, boolean mobile) {
			this.number = number;
			this.network = network;
			this.mobile = mobile;
		}

		public byte getNumber() {
			return number;
		}

		public String getNetwork() {
			return network;
		}

		public boolean isMobile() {
			return mobile;
		}
	}

	/**
	 * Bit 0x1 of the Linux interface flags word is IFF_UP; bit 0x8, used by isLoopback, is
	 * IFF_LOOPBACK.
	 */
	public static boolean isUp (String interfaceName) {
		return isFlagSet(interfaceName, 0x1);
	}

	public static boolean isLoopback(String interfaceName) {
		return isFlagSet(interfaceName, 0x8);
	}

	/**
	 * Any failure to read or parse the flags file is logged and reported as false, so a missing
	 * interface looks the same as one without the flag.
	 */
	private static boolean isFlagSet (String interfaceName, int flag) {
		boolean isSet = false;
		try {
			int flags = readIntFromFile("/sys/class/net/" + interfaceName + "/flags");
			// For example, a flags file holding 0x1003 gives 4099; 4099 & 0x1 is 1, so isUp is
			// true, and 4099 & 0x8 is 0, so isLoopback is false.
			if ((flags & flag) != 0) {
				isSet = true;
			}
		} catch (Exception e) {
			if (Logger.isError()) {
				logger.error(e);
			}
		}

		return isSet;
	}

	private static int readIntFromFile(String fileName) throws IOException, NumberFormatException {
		// trim strips the trailing newline that would otherwise make parseInt throw
		// NumberFormatException.
		String content = readFileAsString(fileName).trim();
		int val;
		// Only a lowercase "0x" prefix selects base 16: "0x1003" parses "1003" as hex, while "10"
		// is read as decimal ten.
		if (content.startsWith("0x")) {
			val = Integer.parseInt(content.substring(2), 16);
		} else {
			val = Integer.parseInt(content);
		}
		return val;
	}

	public static String readFileAsString(String fileName) throws IOException {
		return readFileBytes(fileName).toString("UTF-8");
	}

	/**
	 * The file's reported length only sizes the initial buffer. Reading continues until read
	 * returns -1, so the whole content is returned even when that length differs from what is
	 * actually read.
	 */
	private static ByteArrayOutputStream readFileBytes(final String fileName) throws IOException {
		@SuppressWarnings("resource")
		final RandomAccessFile f = new RandomAccessFile(fileName, "r");
		try {
			// Read in chunks until the end of the file is reached.
			final ByteArrayOutputStream bytes =
					new ByteArrayOutputStream((int) f.length());
			final byte[] buf = new byte[8192];
			while (true) {
				final int n = f.read(buf);
				if (n < 0) {
					break;
				}
				bytes.write(buf, 0, n);
			}
			return bytes;
		} finally {
			// The file is closed on both the normal and the exception path.
			f.close();
		}
	}

	/*
	 * determines active network interface (if any).
	 */
	public static NetworkInterface getActiveNetworkInterface(Context context) {
		// Maps the currently active connection to a coarse enum value; with no active network,
		// getActiveNetworkInfo returns null and the result is IF_UNKNOWN.
		NetworkInterface networkInterface;

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (activeNetwork == null) {
			networkInterface = NetworkInterface.IF_UNKNOWN;
		} else {
			int type = activeNetwork.getType();

			// Only the type is used, so every mobile connection becomes IF_MOBILE here. Ethernet,
			// Bluetooth and any other type become IF_UNKNOWN.
			switch (type) {
			case ConnectivityManager.TYPE_WIFI:
				networkInterface = NetworkInterface.IF_WIFI;
				break;
			case ConnectivityManager.TYPE_MOBILE:
				networkInterface = NetworkInterface.IF_MOBILE;
				break;
			case ConnectivityManager.TYPE_WIMAX:
				networkInterface = NetworkInterface.IF_WIMAX;
				break;
			default:
				networkInterface = NetworkInterface.IF_UNKNOWN;
				break;
			}
		}
		return networkInterface;
	}

	/*
	 * determine the network interface for the active network, based on the connection type
	 */
	public static NetworkInterface getActiveNetworkInterfaceType(Context context, 
			int connectionType, int connectionSubtype) {
		// Takes type and subtype from the caller rather than querying them. Only the mobile case
		// uses context and the subtype, to pick a specific radio technology.
		NetworkInterface networkInterface = NetworkInterface.IF_UNKNOWN;
		switch (connectionType) {
		case ConnectivityManager.TYPE_WIFI:
			networkInterface = NetworkInterface.IF_WIFI;
			break;
		case ConnectivityManager.TYPE_MOBILE:
			networkInterface = getMobileNetworkType(context, connectionSubtype);
			break;
		case ConnectivityManager.TYPE_WIMAX:
			networkInterface = NetworkInterface.IF_WIMAX;
			break;
		default:
			if (Logger.isDebug()) {
				logger.debug("Unknown data connection type " +
						"(" + connectionType + ", " + connectionSubtype + ")");
			}
			break;
		}
		return networkInterface;
	}

	/*
	 * determine the network interface for the active mobile connection, based on the connection subtype
	 */
	public static NetworkInterface getMobileNetworkType(Context context, int connectionSubtype) {
		NetworkInterface networkInterface;

		// If the subtype is unknown then ask the TelephonyManager for the current network type.
		int connSubType = connectionSubtype;
		// An unknown subtype is replaced by TelephonyManager's current network type; if that is
		// also unknown, the switch yields MOBILE_NETWORK_TYPE_NAME_UNKNOWN.
		if (connSubType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			connSubType = tm.getNetworkType();
		}

		switch (connSubType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			networkInterface = NetworkInterface.MOBILE_NETWORK_TYPE_NAME_EVDO_1xRTT;
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			networkInterface = NetworkInterface.MOBILE_NETWORK_TYPE_NAME_CDMA;
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			networkInterface = NetworkInterface.MOBILE_NETWORK_TYPE_NAME_HSDPA;
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			networkInterface = NetworkInterface.MOBILE_NETWORK_TYPE_NAME_HSUPA;
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			networkInterface = NetworkInterface.MOBILE_NETWORK_TYPE_NAME_EDGE;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			networkInterface = NetworkInterface.MOBILE_NETWORK_TYPE_NAME_EVDO_0;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			networkInterface = NetworkInterface.MOBILE_NETWORK_TYPE_NAME_EVDO_A;
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			networkInterface = NetworkInterface.MOBILE_NETWORK_TYPE_NAME_GPRS;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			networkInterface = NetworkInterface.MOBILE_NETWORK_TYPE_NAME_HSPA;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			networkInterface = NetworkInterface.MOBILE_NETWORK_TYPE_NAME_UMTS;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			networkInterface = NetworkInterface.MOBILE_NETWORK_TYPE_NAME_EVDO_B;
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			networkInterface = NetworkInterface.MOBILE_NETWORK_TYPE_LTE;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			networkInterface = NetworkInterface.MOBILE_NETWORK_TYPE_HSPAP;
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			networkInterface = NetworkInterface.MOBILE_NETWORK_TYPE_IDEN;
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			networkInterface = NetworkInterface.MOBILE_NETWORK_TYPE_EHRPD;
			break;
		case TelephonyManager.NETWORK_TYPE_GSM:
			networkInterface = NetworkInterface.MOBILE_NETWORK_TYPE_GSM;
			break;
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			networkInterface = NetworkInterface.MOBILE_NETWORK_TYPE_TD_SCDMA;
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			networkInterface = NetworkInterface.MOBILE_NETWORK_TYPE_NAME_UNKNOWN;
			break;
		// Subtype codes with no matching enum constant fall back to the generic IF_MOBILE, which
		// is still marked mobile.
		default:
			networkInterface = NetworkInterface.IF_MOBILE;
			break;
		}
		return networkInterface;
	}
}
