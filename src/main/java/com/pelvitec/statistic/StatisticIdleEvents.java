/*
 * Tracks the on/off state of four idle-related events plus the radio and derives two combined
 * states from them. updateIdleStatus records a change, ignores repeats, and recomputes the idle
 * state (all four events known and off) and the connected-idle state (idle on and radio on). A
 * boot event with false forces both states to OFF. Updates are synchronized and the derived states
 * are volatile, so the getters read them without locking.
 */
package com.pelvitec.statistic;

import com.pelvitec.util.Logger;

public class StatisticIdleEvents {
	private final Logger mLogger = Logger.getLogger(StatisticIdleEvents.class);
	
	public enum Status {
		UNKNOWN,
		OFF,
		ON;
	}
	
	// idle status
	public static final int BLK_LIGTH_EVENT = 0;
	public static final int GPS_EVENT 		= 1;
	public static final int AUDIO_EVENT 	= 2;
	public static final int CALL_EVENT 		= 3;	
	// connected idle status, depends on radio status
	public static final int RADIO_EVENT 	= 4;
	
	/**
	 * The idle state covers only indices 0 to 3; the radio, at index 4, feeds only the
	 * connected-idle state, which is why the cache holds five slots.
	 */
	private static final int IDLE_EVENT_COUNT = RADIO_EVENT;
	private static final int CONN_IDLE_EVENT_COUNT = RADIO_EVENT + 1;
	// for shutdown event, power off
	public static final int BOOT_EVENT = 99;
	
	private Status[] eventsCached = new Status[CONN_IDLE_EVENT_COUNT];
	
	private volatile Status latestIdleStatus;
	private volatile Status latestConnIdleStatus;
	
	public StatisticIdleEvents() {
		for (int i = 0; i < CONN_IDLE_EVENT_COUNT; ++i) {
			eventsCached[i] = Status.UNKNOWN;
		}
		
		latestIdleStatus = Status.UNKNOWN;
		latestConnIdleStatus = Status.UNKNOWN;
	}

	/*
	 * return:
	 * 	true		update
	 * 	false		no need to update
	 */
	public synchronized
	boolean updateIdleStatus(int type, boolean status) {
		boolean rc = false;
		
		// Indexed events update the cache. BOOT_EVENT changes only the derived states, and
		// BOOT_EVENT with true changes nothing yet still returns true.
		if (type >= 0 && type < CONN_IDLE_EVENT_COUNT) {
			boolean filtered = checkEventStatusUnchanged(type, status);
		
			if (!filtered) {
				eventsCached[type] = status ? Status.ON : Status.OFF;
				
				latestIdleStatus = calculateIdleStatus();
				latestConnIdleStatus = calculateConnIdleStatus(latestIdleStatus, eventsCached[RADIO_EVENT]);
			
				rc = true;
			}
		} else if (type == BOOT_EVENT) {
			if (!status) {
				latestIdleStatus = Status.OFF;
				latestConnIdleStatus = Status.OFF;
				if(Logger.isInfo()){
					mLogger.info("updateIdleStatus: device shut down");
				}
			}
		
			rc = true;
		} else {
			if(Logger.isError()){
				mLogger.error("updateIdleStatus unsupported idle type: " + type + " status: " + status);
			}
		}
		
		return rc;
	}
	
	/*
	 * if the status of an event does not change, discard it
	 */
	private boolean checkEventStatusUnchanged(int type, boolean status) {
		boolean rc = false;
		
		// An UNKNOWN slot never counts as unchanged, so the first report of each event is always
		// applied.
		if ((eventsCached[type] == Status.ON && status)
			|| (eventsCached[type] == Status.OFF && !status)) {
			rc = true;
		}
		
		return rc;
	}
	
	/*
	 * calculate idle status from all idle events status
	 */
	private Status calculateIdleStatus() {
		Status newStatus = Status.OFF;
		
		for (int i = 0; i < IDLE_EVENT_COUNT; ++i) {
			if (Status.UNKNOWN == eventsCached[i]) {
				newStatus = Status.UNKNOWN;
				
				break;
			}
		}
		
		// Any UNKNOWN event keeps the idle state UNKNOWN; otherwise the state is ON only if all
		// four events are OFF, e.g. audio ON alone gives OFF.
		if (Status.UNKNOWN != newStatus) {
			int and = 1;
			for (int i = 0; i < IDLE_EVENT_COUNT; ++i) {
				and &= (Status.OFF == eventsCached[i]) ? 1 : 0;
			}
			
			newStatus = (and == 1) ? Status.ON : Status.OFF;
		}
		
		return newStatus;
	}
	
	/*
	 * calculate connected idle status from idle status & radio status
	 */
	private Status calculateConnIdleStatus(Status idleStatus, Status radioStatus) {
		Status newStatus = Status.UNKNOWN;
		
		// The result is UNKNOWN if either input is unknown; otherwise it is ON only when both
		// inputs are ON.
		if (Status.UNKNOWN != idleStatus && Status.UNKNOWN != radioStatus) {
			// both idle & radio status are known
			if (Status.ON == idleStatus && Status.ON == radioStatus) {
				newStatus = Status.ON;
			} else {
				newStatus = Status.OFF;
			}
		}
		
		return newStatus;
	}
	
	public Status getCurrentIdle() {
		return latestIdleStatus;
	}
	
	public Status getCurrentConnIdle() {
		return latestConnIdleStatus;
	}
	
	public void printCurr() {
		StringBuffer sb = new StringBuffer();
		
		for (Status status : eventsCached) {
			sb.append(status.toString() + "|");
		}
		
		sb.append(latestIdleStatus.toString() + "|").append(latestConnIdleStatus.toString());
		
		if(Logger.isTrace()){
			mLogger.trace("print curr event status: " + sb.toString());
		}
	}

	/**
	 * Builds a log record that matches the state updateIdleStatus(BOOT_EVENT, false) sets: both
	 * derived states OFF and bOn 0.
	 */
	public static StatisticDBAPI.EventLogT generatePowerDownEvent(long ts) {
		StatisticDBAPI.EventLogT event = new StatisticDBAPI.EventLogT();

		event.timestamp = ts;
		event.eventId = StatisticIdleEvents.BOOT_EVENT;
		event.bOn = (byte)0;
		event.idle = StatisticIdleEvents.Status.OFF;
		event.connIdle = StatisticIdleEvents.Status.OFF;

		return event;
	}
}
