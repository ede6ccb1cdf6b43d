/*
 * Reads network traffic counters from the per-interface statistics files under /sys/class/net and
 * combines them. Mobile figures add up a fixed list of cellular interfaces. 4G figures take the
 * first interface in a fixed list with a positive count. Totals add every listed interface except
 * those whose name starts with "lo". Every lookup parses a file's leading decimal digits through
 * readStatsFile, and callers may pass a reusable byte buffer, or null to have one allocated per
 * read.
 */
package com.pelvitec.asimov.update.downloader.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 
 * Util class for collect traffic statistics over the specified network interface
 */
public final class TrafficStats {
	
	/**
	 * Each constant holds one interface's statistics directory, ending in a slash so a counter
	 * file name can be appended directly.
	 */
	public enum NetInterface {
		RMNET0("/sys/class/net/rmnet0/statistics/"),
		PPP("/sys/class/net/ppp0/statistics/"),
		PDP("/sys/class/net/pdp0/statistics/"),
		RMNET1("/sys/class/net/rmnet1/statistics/"),
		RMNET2("/sys/class/net/rmnet2/statistics/"),
		RMNET3("/sys/class/net/rmnet3/statistics/"),
		CDMA_RMNET4("/sys/class/net/cdma_rmnet4/statistics/"),
        RMNET_SDIO0("/sys/class/net/rmnet_sdio0/statistics/"),
        WIMAX("/sys/class/net/wimax0/statistics/"),
        UWBR("/sys/class/net/uwbr0/statistics/"),
                BOND1("/sys/class/net/bond1/statistics/"),
                SVNET("/sys/class/net/svnet0/statistics/")
        ;

		private final String path;
		
		private NetInterface(String path) {
			this.path = path;
		}

		public String getPath() {
			return path;
		}
		
	}
	
	/**
	 * Twenty bytes cover the 19 digits of the largest long with a byte to spare, and parsing stops
	 * at the first non-digit anyway.
	 */
	private static int bufferSize = 20;
	
	/**
	 * These file arrays are built once when the class loads; a missing interface only shows up
	 * later, when reading its file returns -1.
	 */
	private static final File[] fourGInBytesFiles = build4GStatFiles("rx_bytes");
	private static final File[] fourGOutBytesFiles = build4GStatFiles("tx_bytes");
	
	private static final File[] mobileInPacketsFiles = buildMobileStatFiles("rx_packets");
    private static final File[] mobileOutPacketsFiles = buildMobileStatFiles("tx_packets");
    private static final File[] mobileInBytesFiles = buildMobileStatFiles("rx_bytes");
    private static final File[] mobileOutBytesFiles = buildMobileStatFiles("tx_bytes");
	
	private TrafficStats() {}
	
	// Mobile networks
	
	public static long getMobileInPackets(byte[] readerBuffer) {
		return sumStatsFiles(mobileInPacketsFiles, readerBuffer);
	}
	
	public static long getMobileOutPackets(byte[] readerBuffer) {
		return sumStatsFiles(mobileOutPacketsFiles, readerBuffer);
	}
	
	public static long getMobileInBytes(byte[] readerBuffer) {
		return sumStatsFiles(mobileInBytesFiles, readerBuffer);
	}
	
	public static long getMobileOutBytes(byte[] readerBuffer) {
		return sumStatsFiles(mobileOutBytesFiles, readerBuffer);
	}
	
	// 4G interfaces
	
	public static long get4GInBytes(byte[] readerBuffer) {
		return readFirstNonZeroStats(readerBuffer, fourGInBytesFiles);
	}
	
	public static long get4GOutBytes(byte[] readerBuffer) {
		return readFirstNonZeroStats(readerBuffer, fourGOutBytesFiles);
	}
	
	// All interfaces
	
	public static long getTotalInBytes(byte[] readerBuffer) {
		return sumInterfaceStats("/statistics/rx_bytes", readerBuffer);
	}
	
	public static long getTotalOutBytes(byte[] readerBuffer) {
		return sumInterfaceStats("/statistics/tx_bytes", readerBuffer);			
	}
	
	private static long sumInterfaceStats(String stats, byte[] readerBuffer) {
		long result = 0;
		String[] interfaces = new File("/sys/class/net/").list();
		if (interfaces != null) {
			for (String i : interfaces) {
				// Skips the loopback interface, and any other name starting with "lo", so local
				// traffic is not counted.
				if (!i.startsWith("lo")) {
					long ifResult = readStatsFile(new File("/sys/class/net/" + i + stats), readerBuffer);
					if (ifResult > 0) {
						result += ifResult;
					}
				}
			}
		}
		return result;
	}
	
	private static long readStatsFile(File f, byte[] buffer) {
		// Stays -1 when the file is null, missing, or cannot be opened or read. It becomes 0 when
		// the file is empty or starts with a non-digit.
		long num = -1;
		if (f != null && f.exists()) {
			if (buffer == null) {
				buffer = new byte[bufferSize];
			}
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(f, "r");				
				int len = raf.read(buffer);
				num = 0;
				if (len >= 0) {
					for (int i = 0; i < len; i++) {
						// Parses ASCII digits up to the first other byte; for contents "1234\n"
						// the loop builds 1, 12, 123, 1234 and stops at the newline.
						if (buffer[i] >= 48 && buffer[i] <= 57) {
							num = num * 10 + buffer[i] - 48;		
						} else {
							break;
						}
					}
				}
			} catch (IOException e) {
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return num;
	} 
	
	private static long sumStatsFiles(File[] statFiles, byte[] readerBuffer) {
		long result = 0;
		if (statFiles != null) {
			for (File s : statFiles) {
				long stat = readStatsFile(s, readerBuffer);
				// Only positive values are added, so a missing file's -1 does not lower the sum.
				if (stat > 0) {
					result += stat;
				}
			}
		}
		return result;
	}
	
	private static long readFirstNonZeroStats(byte[] readerBuffer, File... statFiles) {
		long result = 0;
		if (statFiles != null) {
			for (File f : statFiles) {
				result = TrafficStats.readStatsFile(f, readerBuffer);
				if (result > 0) {
					break;
				}
			}
		}
		// If every file is missing, the last result is -1, which is reported as 0. For example,
		// WIMAX missing (-1) and UWBR reading 500 gives 500 without reading the remaining files.
		return result < 0 ? 0 : result; 
	}
	
	private static File[] build4GStatFiles(String statName) {
        return new File[] {
		        new File(NetInterface.WIMAX.getPath() + statName),
		        new File(NetInterface.UWBR.getPath() + statName),
		        new File(NetInterface.BOND1.getPath() + statName),
		        new File(NetInterface.SVNET.getPath() + statName)};
	}
	
	private static File[] buildMobileStatFiles(String statName) {
		return new File[] {
				new File(NetInterface.RMNET0.getPath() + statName),
				new File(NetInterface.RMNET1.getPath() + statName),
				new File(NetInterface.RMNET2.getPath() + statName),
				new File(NetInterface.RMNET3.getPath() + statName),
				new File(NetInterface.CDMA_RMNET4.getPath() + statName),
				new File(NetInterface.PPP.getPath() + statName),
				new File(NetInterface.PDP.getPath() + statName),
                new File(NetInterface.RMNET_SDIO0.getPath() + statName)
		};
	}
	
}
