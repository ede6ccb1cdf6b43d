/*
 * Collects EasyListRequestItem entries into a list that starts empty; nothing here reads them
 * back.
 */
package com.pelvitec.asimov.easylist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EasyListConfigRequest implements Serializable {
	private List<EasyListRequestItem> easylists = new ArrayList<EasyListRequestItem>();
	
	public void addEasyList(EasyListRequestItem item) {
		easylists.add(item);
	}
}
