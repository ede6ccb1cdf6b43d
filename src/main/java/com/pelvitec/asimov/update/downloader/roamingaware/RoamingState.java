/*
 * The roaming-aware downloader consults this before each download, and a true result blocks the
 * download.
 */
package com.pelvitec.asimov.update.downloader.roamingaware;

public interface RoamingState {
	public boolean isRoaming();
}
