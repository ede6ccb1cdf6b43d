/*
 * Reads the Linux per-interface network counters under /sys/class/net, where each statistics file
 * holds a decimal count, and returns single values or sums. The File arrays for the fixed mobile
 * and WiMAX name lists are built once at class load by buildStatFiles. The public getters hand
 * them to sumStatFiles, which calls readStatValue on each file. The total getters instead go
 * through sumInterfaceStats, which lists every interface directory and skips the names in
 * ignoredInterfaces. Callers may pass one byte buffer to reuse across reads; if they pass null,
 * readStatValue allocates a bufferSize array for that read.
 */
package com.pelvitec.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/*cs-ignore-restricted-classes*/

/**
 * Utility class for collecting statistics about the traffic originating from a particular network interface.
 *
 */
public final class TrafficStats {

    public static final String PROPERTY_NAME = "name";

    public static final String PROPERTY_NAMES = "names";

    private static final Logger LOGGER = Logger.getLogger(TrafficStats.class);

    private static final List<String> MOBILE_INTERFACES = Collections.unmodifiableList(Arrays.asList(new String[]{
            "rmnet0", "ppp0", "pdp0", "rmnet1", "rmnet2", "rmnet3", "cdma_rmnet4", "rmnet_sdio0", "rmnet_usb0"}));

    private static final List<String> WIMAX_INTERFACES = Collections.unmodifiableList(Arrays.asList(new String[]{
            "wimax0", "uwbr0", "bond1"}));

    private static final List<String> DEFAULT_IGNORED_INTERFACES =
        Collections.unmodifiableList(
            Arrays.asList(new String[]{"lo", "svnet0", "wl0.1"}));

    /**
     * Mutable copy of the defaults, matched by exact name. Only sumInterfaceStats consults it, so
     * the fixed-list sums still include any ignored name they contain.
     */
    private static List<String> ignoredInterfaces = new ArrayList<String>(DEFAULT_IGNORED_INTERFACES);

    /**
     * Size of the buffer allocated when a caller passes null; at most this many bytes of a counter
     * file are read. Twenty bytes is one more than the 19 digits of the largest long.
     */
    private static int bufferSize = 20;

    /**
     * Each interface's existence is checked again at every read, so a listed interface that is
     * absent just contributes nothing.
     */
    private static File[] wimaxInByteFiles = buildStatFiles(WIMAX_INTERFACES, "rx_bytes");

    private static File[] wimaxOutByteFiles = buildStatFiles(WIMAX_INTERFACES, "tx_bytes");

    private static File[] mobileInPacketFiles = buildStatFiles(MOBILE_INTERFACES, "rx_packets");

    private static File[] mobileOutPacketFiles = buildStatFiles(MOBILE_INTERFACES, "tx_packets");

    private static File[] mobileInByteFiles = buildStatFiles(MOBILE_INTERFACES, "rx_bytes");

    private static File[] mobileOutByteFiles = buildStatFiles(MOBILE_INTERFACES, "tx_bytes");

    public static long getMobileInPackets(byte[] buffer) {
        return sumStatFiles(mobileInPacketFiles, buffer);
    }

    public static long getMobileOutPackets(byte[] buffer) {
        return sumStatFiles(mobileOutPacketFiles, buffer);
    }

    public static long getMobileInBytes(byte[] buffer) {
        return sumStatFiles(mobileInByteFiles, buffer);
    }

    /**
     * Builds a fresh File array on each call, so any interface names can be summed, not only the
     * mobile list.
     */
    public static long getMobileInBytes(List<String> interfaceList, byte[] buffer) {
        return sumStatFiles(buildStatFiles(interfaceList, "rx_bytes"), buffer);
    }

    public static long getMobileOutBytes(byte[] buffer) {
        return sumStatFiles(mobileOutByteFiles, buffer);
    }

    public static long get4GInBytes(byte[] buffer) {
        return sumStatFiles(wimaxInByteFiles, buffer);
    }

    public static long get4GOutBytes(byte[] buffer) {
        return sumStatFiles(wimaxOutByteFiles, buffer);
    }

    public static long getTotalInBytes(byte[] buffer) {
        return sumInterfaceStats("/statistics/rx_bytes", buffer);
    }

    public static long getTotalOutBytes(byte[] buffer) {
        return sumInterfaceStats("/statistics/tx_bytes", buffer);
    }

    /**
     * Unlike the summing getters, these single-interface reads pass errors through: they return -1
     * if the file is missing or reading fails, and 0 for an empty file.
     */
    public static long getNIFInBytes(String nifName, byte[] buffer) {
        return readStatValue(new File("/sys/class/net/" + nifName + "/statistics/rx_bytes"), buffer);
    }

    public static long getNIFOutBytes(String nifName, byte[] buffer) {
        return readStatValue(new File("/sys/class/net/" + nifName + "/statistics/tx_bytes"), buffer);
    }

    public static long getNIFInPackets(String nifName, byte[] buffer) {
        return readStatValue(new File("/sys/class/net/" + nifName + "/statistics/rx_packets"), buffer);
    }

    public static long getNIFOutPackets(String nifName, byte[] buffer) {
        return readStatValue(new File("/sys/class/net/" + nifName + "/statistics/tx_packets"), buffer);
    }

    private static long sumInterfaceStats(String ifaceStatsSuffix, byte[] buffer) {
        long result = 0L;

        // list() returns null if the directory is missing or unreadable, which leaves the total at
        // 0.
        String[] interfaceNames = new File("/sys/class/net/").list();
        if (interfaceNames != null) {
            for (String interfaceName : interfaceNames) {
                if (!ignoredInterfaces.contains(interfaceName)) {
                    long value = readStatValue(new File("/sys/class/net/" + interfaceName + ifaceStatsSuffix), buffer);
                    // Skipping values of zero or below keeps the -1 error result from lowering the
                    // total.
                    if (value > 0L) {
                        result += value;
                    }
                }
            }
        }

        return result;
    }

    private static long readStatValue(File file, byte[] buffer) {
        // Stays -1 when the file is null or missing, so callers can tell that apart from a zero
        // counter.
        long result = -1L;

        if ((file != null) && file.exists()) {
            if (buffer == null) {
                buffer = new byte[bufferSize];
            }

            RandomAccessFile reader = null;
            try {
                reader = new RandomAccessFile(file, "r");
                // One read from the start of the file fills at most buffer.length bytes. Any
                // longer content is cut off.
                int bytes = reader.read(buffer);
                if (bytes < 0) {
                    return 0L;
                }

                result = 0L;
                // Parses only leading decimal digits and stops at the first other byte, such as a
                // trailing newline. For example, "1234\n" gives 1, 12, 123 and then 1234. Bounding
                // the loop by bytes ignores stale data left in a reused buffer.
                for (int i = 0; i < bytes && buffer[i] >= '0' && buffer[i] <= '9'; i++) {
                    result = buffer[i] - '0' + 10 * result;
                }
            } catch (IOException exception) {
                result = -1L;
                if (Logger.isDebug()) {
                    LOGGER.debug("Exception thrown during reading of the stats file " + file.getPath() + ": " + exception);
                }
            } finally {
                // Closing in finally releases the file handle even when read throws.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException exception) {
                        // Silently ignored
                    }
                }
            }
        }

        return result;
    }

    private static long sumStatFiles(File[] files, byte[] buffer) {
        long result = 0L;

        // A null array gives 0. Missing files return -1 and are skipped below.
        if (files != null) {
            for (File file : files) {
                long value = readStatValue(file, buffer);
                if (value > 0L) {
                    result += value;
                }
            }
        }
        return result;
    }

    private static File[] buildStatFiles(List<String> interfaces, String suffix) {
        // Entries follow the list order, with one path per interface name.
        File[] result = new File[interfaces.size()];
        int i = 0;
        for (String iface : interfaces) {
            String filePath = "/sys/class/net/" + iface + "/statistics/" + suffix;
            result[i] = new File(filePath);
            i++;
        }
        return result;
    }

}
