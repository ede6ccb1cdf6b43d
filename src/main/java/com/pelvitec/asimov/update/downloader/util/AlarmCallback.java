/*
 * Invoked when an alarm set through the alarm service goes off, unless that alarm was cancelled
 * first.
 */
package com.pelvitec.asimov.update.downloader.util;

public interface AlarmCallback {
	public void alarmTriggered();
}
