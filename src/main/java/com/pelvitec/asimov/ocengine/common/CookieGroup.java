package com.pelvitec.asimov.ocengine.common;

import com.pelvitec.asimov.ocengine.profilingNprivacy.CookieBlockedInfo;

import java.io.Serializable;

/**
 * Cookies gathered under one name (a cookie domain, or an app): how often they were blocked and
 * allowed. Serializable, so a screen can hand it to the next in an intent.
 */
public class CookieGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private int blockedCount;
	private int allowedCount;

	public CookieGroup(String name) {
		this.name = name;
	}

	public void addCookie(CookieBlockedInfo cookie) {
		blockedCount += cookie.getBlockedCount();
		allowedCount += cookie.getAllowedCount();
	}

	public String getName() {
		return name;
	}

	public int getBlockedCount() {
		return blockedCount;
	}

	public int getAllowedCount() {
		return allowedCount;
	}
}
