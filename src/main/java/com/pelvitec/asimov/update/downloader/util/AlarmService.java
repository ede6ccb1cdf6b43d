package com.pelvitec.asimov.update.downloader.util;

public interface AlarmService {
	/**
	 * Sets and alarm  in given millis in the future from now. When the Alarm triggers, calls provided callback 
	 * @param triggerAfterMs time after
	 * @param alarmCallback callback that is called when eitvent triggers (unless cancel is called)
	 */
	public void set(long triggerAfterMs, AlarmCallback alarmCallback);
	
	/**
	 * If alarm has been started with calling set, and set has not yet been triggered, cancels the set. 
	 * If alarm has already rung, or there is no outstanding alarm, does nothing. 
	 */
	public void cancel();

}
