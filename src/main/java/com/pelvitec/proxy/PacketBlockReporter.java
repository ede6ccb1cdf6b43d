/*
 * Pulls per-app packet block counts from the native proxy engine and hands them to the block
 * history provider. Every request goes through messages on the shared non-blocking handler thread,
 * so the paused flag is only read and written on that looper. A start message clears paused and
 * queues a poll five seconds later. Each poll runs and then queues the next one while not paused.
 * A stop message only sets paused, so a poll that is already queued still runs once.
 */
package com.pelvitec.proxy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvitec.util.Logger;

public class PacketBlockReporter {
	
	private static final Logger logger = Logger.getLogger(PacketBlockReporter.class);
	
	private static PacketBlockReporter instance;
	
	private PollHandler pollHandler;
	
	public static PacketBlockReporter getInstance() {
		if (instance == null) {
			synchronized (PacketBlockReporter.class) {
				if (instance == null) {
					instance = new PacketBlockReporter();
				}
			}
		}
		return instance;
	} 
	
	private PacketBlockReporter() {
		pollHandler = new PollHandler(com.pelvitec.util.Utils.getSharedNonBlockHandlerThread().getLooper());
	}
	
	/**
	 * Do the history update
	 */
	private void pollBlockHistory() {
		logger.debug("poll and update block history");
		// A null result means the engine returned no counts, and the history is left unchanged.
		BlockedAppCount[] counts = (BlockedAppCount[]) ProxyEngine.get_pktblock_info();		
		if (counts != null) {			
			BlockHistoryProvider.getInstance().updateBlockHistory(counts);
		}
	}
	
	/**
	 * Schedule the next query
	 */
	private void scheduleNextRun() {
		logger.debug("schedule next run");
		pollHandler.sendEmptyMessageDelayed(PollHandler.WHAT_POLL,
				5 * 1000);
	}
	
	public void delayStart() {
		logger.trace("recover reporting in next run");
		pollHandler.sendEmptyMessage(PollHandler.WHAT_START);
	}
	
	public void delayStop() {
		logger.trace("stop reporting after next run");
		pollHandler.sendEmptyMessage(PollHandler.WHAT_STOP);
	}
	
	private final class PollHandler extends Handler {
		
		private static final int WHAT_START = 1;
		private static final int WHAT_POLL = 2;
		private static final int WHAT_STOP = 3;
		
		private boolean paused = true;
		
		PollHandler(Looper looper) {
			super(looper);
		}
	
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case WHAT_START:
					// Ignoring a repeated start keeps a single poll chain queued. Without this
					// check, each start would add another five-second loop.
					if (paused) {
						paused = false;
						scheduleNextRun();
					} else {
						logger.finetrace("ignore duplicated start poll request");
					}
					break;
				case WHAT_POLL:
					pollBlockHistory();
					if (!paused) {
						scheduleNextRun();						
					}
					break;
				case WHAT_STOP:
					paused = true;
					break;
				default:
					throw new IllegalArgumentException("Unknown what: " + msg.what);
			}
		}
	}

}
