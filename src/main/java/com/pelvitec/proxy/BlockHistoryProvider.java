/*
 * Provides a single, lazily created instance that passes per-app block counts into the history
 * storage inherited from its base class.
 */
package com.pelvitec.proxy;

import com.pelvitec.conf.BlockHistoryBase;
import com.pelvitec.util.Logger;

/**
 * data layer for BlockHistory
 */
public class BlockHistoryProvider extends BlockHistoryBase {
	private final static Logger logger = Logger.getLogger(BlockHistoryProvider.class);
	private static volatile BlockHistoryProvider instance = null;

	private BlockHistoryProvider() {
	}

	public static BlockHistoryProvider getInstance() {
		if (instance == null) {
			synchronized (BlockHistoryProvider.class) {
				if (instance == null) {
					instance = new BlockHistoryProvider();
				}
			}
		}
		return instance;
	}

	public void updateBlockHistory(BlockedAppCount[] appCounts) {
		logger.debug("update block history for " + appCounts.length + " apps");
		// Each entry is passed on separately by uid, type and count, so duplicate uids become
		// separate calls. A null array fails at the length read in the log line above.
		for (BlockedAppCount count : appCounts) {
			increaseBlockCount(count.uid, count.type, count.count);
		}
	}

}
