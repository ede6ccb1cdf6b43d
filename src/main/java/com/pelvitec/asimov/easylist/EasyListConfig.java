/*
 * Holds a status number and a list of EasyListItem entries, written to and read from JSON by
 * EasyListUtil; getItem finds an entry by id and toString renders every entry.
 */
package com.pelvitec.asimov.easylist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EasyListConfig implements Serializable {
	
	private int status = 0;
	
	private List<EasyListItem> easylists = new ArrayList<EasyListItem>();

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<EasyListItem> getEasylists() {
		return easylists;
	}

	public void setEasylists(List<EasyListItem> easylists) {
		this.easylists = easylists;
	}
	
	public void addEasyList(EasyListItem easyListItem) {
		easylists.add(easyListItem);
	}
	
	public int getEasyListCount() {
		// setEasylists can store null, and the count then reads 0 instead of throwing.
		return easylists == null ? 0 : easylists.size();
	}
	
	/**
	 * Returns the first entry whose id matches ignoring case, so "EasyList" finds "easylist";
	 * returns null when none matches.
	 */
	public EasyListItem getItem(String id) {
		for (EasyListItem item: easylists) {
			if (item.getId().equalsIgnoreCase(id)) {
				return item;
			}
		}
		return null;
	}
	
	public String toString() {
		String listItemStr = "";
		for (EasyListItem item: easylists) {
			// Each entry keeps a trailing ", ", so two entries render as easylists={[a], [b], }.
			listItemStr += "[" + item.toString() + "]" + ", ";
		}
		return "EasyListConfig{status=" + status + ", easylists={" + listItemStr + "}}";
	}

}
