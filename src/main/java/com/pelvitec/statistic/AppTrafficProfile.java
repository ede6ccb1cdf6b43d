/*
 * Groups a port, a data category number and a host, each set once by the package-private
 * constructor.
 */
package com.pelvitec.statistic;

import com.pelvitec.util.Logger;

class AppTrafficProfile {
	private static final Logger mLogger = Logger
			.getLogger(AppTrafficProfile.class);
	int port;
	int dataCategory;
	String host;

	AppTrafficProfile(int port, int dataCategory, String host) {
		this.port = port;
		this.dataCategory = dataCategory;
		this.host = host;
	}
}
