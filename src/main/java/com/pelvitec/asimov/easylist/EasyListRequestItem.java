package com.pelvitec.asimov.easylist;

import java.io.Serializable;

/**
 * One list the client already holds, as sent to the list server: its id and version.
 */
public class EasyListRequestItem implements Serializable {
	private String id;
	private String version;

	public EasyListRequestItem(String id, String version) {
		this.id = id;
		this.version = version;
	}
}
