package com.pelvitec.asimov.ocengine.ad;

/**
 * The policy for app.
 */
public enum AdState {
	/**
	 * Just mark ad.
	 */
	Mark,
	/**
	 * Block ad.
	 */
	Block
}
