/*
 * Subscribing to push topics does nothing here beyond logging an error whenever subscribeToTopic
 * is called.
 */
package com.pelvitec.vpnui.service;

import com.pelvitec.util.Logger;

public class PushMessageService {

	private static final Logger LOG = Logger.getLogger(PushMessageService.class);

	public static void subscribeToTopic() {
		LOG.error("Not implemented for China version");
	}
}
